/*
 * Shows discovered users, each row holding a linked full name, a picture, a follow button and a
 * preview of the user's content. The preview depends on how many items the user has: none hides
 * it, one uses a single large thumbnail, and two or more fill up to six small thumbnails. The
 * adapter shares the caller's list, which addUsers and clearUsers change in place before notifying
 * the view. Taps on the name, picture, thumbnails and follow button go to the listeners given at
 * construction.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.FollowButton.OnFollowingStateChangedListener;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.LinkableTextView.TextLinkListener;
import syvivel.labs.crave.customviews.StreamEntityThumbnail;
import syvivel.labs.crave.customviews.StreamEntityThumbnail.OnThumbnailClickListener;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.UserContents;
import syvivel.labs.crave.util.ConversationImageBinder;

public class UsersDiscoveryAdapter extends BaseAdapter {
	public UsersDiscoveryAdapter(Context context, List<UserContents> entities, TextLinkListener linkListener,
			final OnThumbnailClickListener thumbnailListener, final OnFollowingStateChangedListener followListener) {
		this.entities = entities;
		this.context = context;
		this.linkListener = linkListener;
		this.thumbnailListener = thumbnailListener;
		this.followListener = followListener;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserDiscoveryViewHolder holder;
		if (convertView == null) {
			// Inflates without a parent, then stores the holder in the tag so that recycled rows
			// skip the lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.users_discovery_row, null);
			holder = new UserDiscoveryViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UserDiscoveryViewHolder) convertView.getTag();
		}
		final UserContents userContents = entities.get(position);
		// Called before the new user and template are set, since the view may already have been
		// bound to another user.
		holder.fullNameText.reset();
		holder.fullNameText.setUser(userContents.getUser());
		holder.fullNameText.setLinkableTextViewListener(linkListener);
		holder.fullNameText.setTemplate(R.string.x_user);

		ConversationImageBinder.bind(userContents.getUser(), holder.pictureImage);
		
		com.squareup.picasso.Picasso.with(context).load(userContents.getUser().getImageUrl()).fit().centerCrop()
				.transform(holder.pictureImage.getImageTransformation()).error(R.drawable.general_male_placeholder).noFade()
				.placeholder(R.drawable.general_male_placeholder).into(holder.pictureImage.getImageView());
		holder.pictureImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the picture is reported as a tap on the name link, with the user's full
				// name and id. Nothing happens if there is no link listener.
				if (linkListener != null)
					linkListener.onTextClick(userContents.getUser().getFullName(),userContents.getUser().getId());
			}
		});
		holder.followButton.setUserProfile(userContents.getUser());
		holder.followButton.setFollowingStatus(userContents.getUser().getFollowingStatus());
		holder.followButton.setOnFollowingStateChangedListener(followListener);

		// Each content item is cast to StreamEntity below, so the list must hold only StreamEntity
		// objects.
		int count = userContents.getContents().size();
		if (count == 0) {
			holder.imagesContainer.setVisibility(View.GONE);
			holder.largeThumbnail.setVisibility(View.GONE);
		} else if (count == 1) {
			holder.largeThumbnail.setStreamEntity((StreamEntity) userContents.getContents().get(0));
			holder.largeThumbnail.setVisibility(View.VISIBLE);
			holder.largeThumbnail.setOnThumbnailClickListener(thumbnailListener);
			holder.imagesContainer.setVisibility(View.GONE);
		} else {
			holder.imagesContainer.setVisibility(View.VISIBLE);
			holder.largeThumbnail.setVisibility(View.GONE);

			// Example: four items show thumbnails 0 to 3 and hide 4 and 5. Items past the sixth
			// are not shown.
			for (int i = 0; i < holder.thumbnails.size(); i++) {
				StreamEntityThumbnail thumbnail = holder.thumbnails.get(i);

				// Hiding unused slots matters because a recycled row may have shown more items
				// before.
				if (i >= count) {
					thumbnail.setVisibility(View.GONE);
				} else {
					thumbnail.setStreamEntity((StreamEntity) userContents.getContents().get(i));
					thumbnail.setOnThumbnailClickListener(thumbnailListener);

					thumbnail.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	public void addUsers(List<UserContents> users) {
		// A null list is ignored; otherwise the users are appended to the shared list.
		if (users == null)
			return;

		entities.addAll(users);
		notifyDataSetChanged();
	}

	public void clearUsers() {
		// Clears the shared list itself, so the caller's reference empties too.
		if (entities == null)
			return;
		entities.clear();
		notifyDataSetChanged();
	}

	private final List<UserContents> entities;
	private final Context context;
	private final TextLinkListener linkListener;
	private final OnThumbnailClickListener thumbnailListener;
	private final OnFollowingStateChangedListener followListener;

	/**
	 * Holds a row's views, looked up once per inflated row.
	 */
	public static class UserDiscoveryViewHolder {
		LinkableTextView fullNameText;
		UserImage pictureImage;
		FollowButton followButton;
		StreamEntityThumbnail largeThumbnail;
		StreamEntityThumbnail thumbnail1;
		StreamEntityThumbnail thumbnail2;
		StreamEntityThumbnail thumbnail3;
		StreamEntityThumbnail thumbnail4;
		StreamEntityThumbnail thumbnail5;
		StreamEntityThumbnail thumbnail6;
		RelativeLayout imagesContainer;
		/**
		 * Filled in img1 to img6 order, so index i of the content list goes to slot i+1.
		 */
		List<StreamEntityThumbnail> thumbnails;

		UserDiscoveryViewHolder(View view) {
			fullNameText = (LinkableTextView) view.findViewById(R.id.txtFullName);
			pictureImage = (UserImage) view.findViewById(R.id.imgPicture);
			followButton = (FollowButton) view.findViewById(R.id.btnFollow);
			largeThumbnail = (StreamEntityThumbnail) view.findViewById(R.id.largeImg);
			thumbnail1 = (StreamEntityThumbnail) view.findViewById(R.id.img1);
			thumbnail2 = (StreamEntityThumbnail) view.findViewById(R.id.img2);
			thumbnail3 = (StreamEntityThumbnail) view.findViewById(R.id.img3);
			thumbnail4 = (StreamEntityThumbnail) view.findViewById(R.id.img4);
			thumbnail5 = (StreamEntityThumbnail) view.findViewById(R.id.img5);
			thumbnail6 = (StreamEntityThumbnail) view.findViewById(R.id.img6);
			imagesContainer = (RelativeLayout) view.findViewById(R.id.imagesContainer);

			thumbnails = new ArrayList<StreamEntityThumbnail>();
			thumbnails.add(thumbnail1);
			thumbnails.add(thumbnail2);
			thumbnails.add(thumbnail3);
			thumbnails.add(thumbnail4);
			thumbnails.add(thumbnail5);
			thumbnails.add(thumbnail6);
		}
	}

}
