/*
 * Binds a list of user ids to rows, looking up each User in EntityStore when its row is drawn and
 * filling in the name, one-liner, picture and follow button. Row views are recycled through a view
 * holder stored in the view's tag. Subclasses change the row by overriding getLayoutId and
 * bindRow, which receives the view with id btnFollow. Tapping a row passes its user to the
 * selection listener.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.FollowButton.OnFollowingStateChangedListener;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.util.ConversationImageBinder;
import syvivel.labs.crave.util.EntityStore;

public class UserListAdapter extends ArrayAdapter<User> {
	public UserListAdapter(Context context, List<String> userIds, OnUserSelectedListener selectionListener) {
		// Resource 0 is never used for inflation, since getView inflates getLayoutId itself, and
		// the count comes from userIds.
		super(context, 0);
		this.userIds = userIds;
		this.inflater = LayoutInflater.from(context);
		this.selectionListener = selectionListener;
	}

	/**
	 * Affects only rows bound after this call; rows already on screen keep the listener they were
	 * given.
	 */
	public void setFollowListener(OnFollowingStateChangedListener followListener) {
		this.followListener = followListener;
	}

	@Override
	public View getView(int position, View pView, ViewGroup pParent) {
		UserViewHolder holder;
		if (pView == null) {
			// A new view gets a holder, so later reuses of it skip findViewById.
			pView = inflater.inflate(getLayoutId(), null);
			holder = new UserViewHolder(pView);
			pView.setTag(holder);
		} else {
			holder = (UserViewHolder) pView.getTag();
		}

		// The user is fetched from EntityStore by id on each bind rather than kept in the adapter.
		final User user = EntityStore.getUser(userIds.get(position));
		holder.nameText.setText(user.getFullName());
		holder.oneLinerText.setText(user.getOneLiner());
		
		ConversationImageBinder.bind(user, holder.pictureImage);
		
		// The general placeholder shows while loading and on error. The picture view's own
		// transformation is applied to the fitted, center-cropped image.
		com.squareup.picasso.Picasso.with(getContext()).load(user.getImageUrl()).fit().centerCrop()
			.transform(holder.pictureImage.getImageTransformation()).error(R.drawable.general_male_placeholder).noFade()
			.placeholder(R.drawable.general_male_placeholder).into(holder.pictureImage.getImageView());
		
		bindRow(holder.followButton, user);
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called without a null check, so a selection listener is required.
				selectionListener.onUserSelected(user);
			}
		});
		return pView;
	}

	protected int getLayoutId() {
		return R.layout.user_row_layout;
	}

	protected void bindRow(View pView, final User user) {
		FollowButton btnFollow = (FollowButton) pView;
		// The current user cannot follow themselves.
		if (user.getId().equals(CraveApplication.getSession().getUserId())) {
			// INVISIBLE keeps the button's space in the layout.
			btnFollow.setVisibility(View.INVISIBLE);
		} else {
			btnFollow.setVisibility(View.VISIBLE);
		}
		btnFollow.setUserProfile(user);
		btnFollow.setFollowingStatus(user.getFollowingStatus());
		btnFollow.setOnFollowingStateChangedListener(followListener);
	}

	@Override
	public int getCount() {
		return userIds.size();
	}

	public interface OnUserSelectedListener {
		void onUserSelected(User user);
	}

	protected static class UserViewHolder {
		public UserViewHolder(View v) {
			nameText = (TextView) v.findViewById(R.id.txtFullName);
			oneLinerText = (TextView) v.findViewById(R.id.txtOneLiner);
			pictureImage = (UserImage) v.findViewById(R.id.imgPicture);
			followButton = v.findViewById(R.id.btnFollow);
			mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
		}

		TextView nameText;
		TextView oneLinerText;
		UserImage pictureImage;
		RelativeLayout mainLayout;
		View followButton;
	}

	protected List<String> userIds;
	protected LayoutInflater inflater;
	private OnFollowingStateChangedListener followListener;
	protected OnUserSelectedListener selectionListener;
}
