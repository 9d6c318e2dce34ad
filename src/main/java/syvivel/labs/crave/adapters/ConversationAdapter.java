package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.util.ConversationImageBinder;

/**
 * Conversation list whose rows swipe left to reveal a delete button. A row stays open ("pinned")
 * until it is swiped again.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements SwipeableItemAdapter<RecyclerView.ViewHolder> {
	private List<Conversation> conversations;
	private Context context;
	private ConversationListener listener;

	public ConversationAdapter(Context context, ConversationListener listener) {
		this.context = context;
		this.conversations = new ArrayList<>();
		this.listener = listener;
		// Stable ids require getItemId to give each row a distinct id that does not change while
		// the row stays in the list.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(int position) {
		// The last-updated value serves as the row id. Two conversations with the same value would
		// share an id.
		return conversations.get(position).getLastUpdated();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_direct_messages,
						parent, false);

		return new ConversationViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final Conversation conversation = conversations.get(position);
		ConversationViewHolder holder = (ConversationViewHolder) viewHolder;

		// update swipe stuff based on current width on screen (in % of screen)
		double pixelSize = holder.deleteButton.getMeasuredWidth() * 1.0;
		double screenPixelSize = holder.rootView.getMeasuredWidth() * 1.0;
		double widthRatio = screenPixelSize / pixelSize;

		// Fraction of the row width taken by the delete button. Example: button 180px, row 1080px
		// gives ratio 6 and percent ≈ 0.167. A delete width of 0 gives an infinite ratio and a
		// percent of 0.
		float percent = (float) (1.0 / widthRatio);

		// Negative because the row opens to the left, and it opens only as far as the delete
		// button is wide.
		holder.setMaxLeftSwipeAmount(-percent);
		// Rebinding after a pin or unpin re-applies the slide, so a pinned row stays open and
		// others rest at 0.
		holder.setSwipeItemHorizontalSlideAmount(holder.pinned ? -percent : 0);

		// Click handlers read the conversation from the tag, which is reset on every bind, so a
		// recycled row reports its current conversation.
		holder.rootView.setTag(conversation);
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Conversation conversation = (Conversation) view.getTag();
				if (listener != null) {
					listener.onItemClick(conversation);
				}
			}
		});

		holder.deleteButton.setTag(conversation);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Conversation conversation = (Conversation) view.getTag();
				if (listener != null) {
					listener.onItemDelete(conversation);
				}
			}
		});

		holder.messageText.setText(buildPreviewText(conversation));
		holder.nameText.setText(conversation.getOtherUser().getName());
		holder.timeText.setText(conversation.getLastMessage().getTimeLabel());

		// The binder always runs first. Picasso then replaces the image only when the other user
		// has a non-empty URL.
		ConversationImageBinder.bind(conversation.getOtherUser(), holder.profileImage);

		if (!TextUtils.isEmpty(conversation.getOtherUser().getImageUrl())) {
			Picasso.with(CraveApplication.getContext())
					.load(conversation.getOtherUser().getImageUrl())
					.fit()
					.centerCrop()
					.transform(holder.profileImage.getImageTransformation())
					.error(R.drawable.general_male_placeholder)
					.noFade()
					.placeholder(R.drawable.general_male_placeholder)
					.into(holder.profileImage.getImageView());
		}

		if (conversation.getUnreadCount() == 0) {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			holder.unreadText.setVisibility(View.INVISIBLE);
		} else {
			holder.unreadText.setVisibility(View.VISIBLE);
			// Converted to a String because TextView.setText(int) would treat the count as a
			// resource id.
			holder.unreadText.setText("" + conversation.getUnreadCount());
		}
	}

	/**
	 * Shows the message itself when the current user sent the last message or the status is 1.
	 * Otherwise shows a "sent a message" line with the other user's name.
	 */
	private String buildPreviewText(Conversation conversation) {
		String text = "";

		if ((conversation.getLastMessage().getUserId().equals(CraveApplication.getCurrentUser().getId()))
				|| conversation.getStatus() == 1) {

			if (conversation.getLastMessage().hasMedia()) {

				// Switching on a String needs a non-null attachment type. Types other than these
				// three leave the preview empty.
				switch (conversation.getLastMessage().getMediaType()) {
					case "photo":
					case "video":
					case "gif":
						text = context.getResources()
								.getString(R.string.mesage_attachment_message_item);

						break;

					default:
						break;
				}
			} else {
				text = conversation.getLastMessage().getText();
			}
		} else {
			text = String.format(
					context.getResources().getString(R.string.sent_a_message_item),
					conversation.getOtherUser().getName());
		}

		return text;
	}

	@Override
	public int getItemCount() {
		return conversations.size();
	}

	/**
	 * The given list is kept, not copied. Later adds and removals change the caller's list.
	 */
	public void setConversations(List<Conversation> conversations) {
		this.conversations = conversations;
		notifyDataSetChanged();
	}

	/**
	 * Appends into whatever list was last passed to setConversations.
	 */
	public void addConversations(List<Conversation> newConversations) {
		this.conversations.addAll(newConversations);
		notifyDataSetChanged();
	}

	/**
	 * position must be inside the list. notifyItemRemoved lets the row animate out.
	 */
	public void removeAt(int position) {
		conversations.remove(position);
		notifyItemRemoved(position);
	}

	public void removeConversationById(String conversationId) {
		for (int i = 0; i < conversations.size(); i++) {
			// matches() reads conversationId as a regular expression that must match the whole id.
			// Only the first hit is removed.
			if (conversations.get(i).getConversationId().matches(conversationId)) {
				removeAt(i);
				break;
			}
		}
	}

	/**
	 * Maps the swipe result to pin, unpin or no action. The adapter and holder are handed to the
	 * action, which changes the row after the swipe.
	 */
	@Override
	public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
		SwipeResultAction action;

		switch (result) {
			// keep the item open on its delete button
			case 2:
				action = new PinSwipeAction(this, (ConversationViewHolder) holder, position);
				break;

			// close the item again
			case 4:
			case 1:
				action = new UnpinSwipeAction(this, (ConversationViewHolder) holder, position);
				break;

			default:
				action = new SwipeResultActionDefault();
		}

		return action;
	}

	@Override
	public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int i, int i1, int i2) {
		return 2;
	}

	@Override
	public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {

	}

	@Override
	public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
	}

	/**
	 * Leaves the row slid open and marks its holder pinned.
	 */
	private static class PinSwipeAction extends SwipeResultActionMoveToSwipedDirection {
		private ConversationAdapter adapter;
		private ConversationViewHolder holder;
		private int position;

		PinSwipeAction(ConversationAdapter adapter, ConversationViewHolder holder,
					   int position) {
			this.adapter = adapter;
			this.holder = holder;
			this.position = position;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();

			// The flag has to be set before notifyItemChanged, because the rebind reads it to keep
			// the row open.
			holder.pinned = true;
			adapter.notifyItemChanged(position);
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();

			// clear the adapter reference
			adapter = null;
		}
	}

	/**
	 * Slides the row back and clears its pinned flag.
	 */
	private static class UnpinSwipeAction extends SwipeResultActionDefault {
		private ConversationAdapter adapter;
		private ConversationViewHolder holder;
		private int position;

		UnpinSwipeAction(ConversationAdapter adapter, ConversationViewHolder holder,
						 int position) {
			this.adapter = adapter;
			this.holder = holder;
			this.position = position;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();

			holder.pinned = false;
			adapter.notifyItemChanged(position);
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();

			// clear the adapter reference
			adapter = null;
		}
	}

	private class ConversationViewHolder extends AbstractSwipeableItemViewHolder {
		TextView nameText;
		TextView messageText;
		TextView timeText;
		TextView unreadText;
		UserImage profileImage;
		ImageView deleteButton;
		boolean pinned;
		View rootView;

		public ConversationViewHolder(View itemView) {
			super(itemView);

			rootView = itemView.findViewById(
					R.id.list_item_direct_messages_screen_layout_root);

			deleteButton = (ImageView) itemView.findViewById(
					R.id.list_item_direct_messages_screen_image_delete);

			profileImage = (UserImage) itemView.findViewById(
					R.id.list_item_direct_messages_screen_image_profile);

			nameText = (TextView) itemView.findViewById(
					R.id.list_item_direct_messages_screen_text_name);

			messageText = (TextView) itemView.findViewById(
					R.id.list_item_direct_messages_screen_text_message);

			timeText = (TextView) itemView.findViewById(
					R.id.list_item_direct_messages_screen_text_time);

			unreadText = (TextView) itemView.findViewById(
					R.id.list_item_direct_messages_screen_text_unread_messages);
		}

		@Override
		public View getSwipeableContainerView() {
			// The root view is the part that slides, uncovering the delete button.
			return rootView;
		}
	}

	public interface ConversationListener {
		void onItemClick(Conversation conversation);

		void onItemDelete(Conversation conversation);
	}
}
