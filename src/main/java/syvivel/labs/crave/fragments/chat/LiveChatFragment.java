/*
 * Adds live-stream features to the chat: an elapsed-time display with a live badge driven by
 * LiveTimer, a like toggle kept in step with the stored content, a likes counter, and a share
 * action. Subclasses start, stop or hide the timer and call onClick here before handling their own
 * buttons. The media toolbar is locked hidden for these screens.
 */
package syvivel.labs.crave.fragments.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.Date;

import syvivel.labs.crave.customviews.ToggleableImageView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.LiveTimer;

public abstract class LiveChatFragment extends ChatFragment implements View.OnClickListener, LiveTimer.TimerListener {
	private static final String TAG = LiveChatFragment.class.getSimpleName();

	protected TextView timerText;
	protected ImageView liveImage;

	protected View likesLayout;
	protected ToggleableImageView likesButton;
	protected TextView likesText;
	protected ImageView shareButton;

	protected LiveTimer timer;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The parent has already found the toolbar by this point, so it can be locked here.
		getMediaToolbar().lockHidden();

		timerText = (TextView) view.findViewById(R.id.app_chat_fragment_text_timer);
		liveImage = (ImageView) view.findViewById(R.id.app_chat_fragment_image_live_on);

		likesLayout = view.findViewById(R.id.app_chat_fragment_layout_likes);
		likesText = (TextView) view.findViewById(R.id.app_chat_fragment_text_likes);
		likesText.setVisibility(View.GONE);

		likesButton = (ToggleableImageView) view.findViewById(R.id.app_chat_fragment_image_likes);
		shareButton = (ImageView) view.findViewById(R.id.app_chat_fragment_image_share);
		likesButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// The like toggle starts from the stored liked state of content, which onCreate must have
		// loaded.
		updateLikeState();
	}

	@Override
	protected int getKeyboardClosedMargin() {
		return getResources().getDimensionPixelSize(R.dimen.chat_live_top_margin_keyboard_closed);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (timer != null)
			timer.stop();
	}

	/**
	 * Called by LiveTimer as the listener registered in startTimer.
	 */
	@Override
	public void setTimerText(String text) {
		timerText.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_chat_fragment_image_likes:
				toggleLike();
				break;
			case R.id.app_chat_fragment_image_share:
				shareLive();
				break;
		}
	}

	private void shareLive() {
		// Looks the stream up again by its id, and nothing is shared if the store has none. The
		// text is the formatted share message with the owner's display name, then the share URL on
		// its own line.
		StreamEntity stream = EntityStore.getEntity(getArguments().getString("ContentId"));

		if (stream != null) {
			String shareMessage = String.format(getString(R.string.share_live_message), stream.getOwner().getProfile().getDisplayName());
			shareMessage += "\n" + stream.getShareUrl();
			DimensionUtils.shareText(getContext(), shareMessage);
		}
	}

	/**
	 * The button's checked state decides the direction: checked unlikes, unchecked likes.
	 */
	private void toggleLike() {
		if (likesButton.isChecked()) {
			presenter.unlikeContent();
			setLiked(false);
		} else {
			presenter.likeContent();
			setLiked(true);
		}
	}

	/**
	 * Saves the liked flag and flips the button rather than setting it, so the button always ends
	 * opposite to its previous state whatever isLiked is.
	 */
	private void setLiked(boolean isLiked) {
		content.setLiked(isLiked);
		EntityStore.save(content);
		likesButton.toggle();
	}

	private void updateLikeState() {
		boolean liked = content.isLiked();
		likesButton.setChecked(liked);
	}

	@Override
	public void onReportSucceeded() {

	}

	@Override
	public void onBlockChanged() {
		setLiked(false);
	}

	@Override
	public void onUnblockChanged() {

	}

	@Override
	public void onMuteChanged() {
		setLiked(true);
	}

	@Override
	public void onUploadError(int count) {
		// Counts above 1000 show in whole thousands, truncated: 2,500 gives 2K, while 1,000 stays
		// 1000. Zero hides the label.
		String message = (count > 1000)?String.valueOf(count/1000)+"K":String.valueOf(count);

		if (count == 0){
			likesText.setVisibility(View.GONE);
		}
		else{
			likesText.setVisibility(View.VISIBLE);
			likesText.setText(message);
		}
	}

	protected boolean isTimerVisible() {
		return timerText.getVisibility() == View.VISIBLE;
	}

	/**
	 * Each call creates and starts a new timer; stopTimer stops only the latest one and needs
	 * startTimer to have run first.
	 */
	protected void startTimer(Date startDate) {
		timer = new LiveTimer(startDate);
		timer.setListener(this);
		timer.start();

		timerText.setVisibility(View.VISIBLE);
		liveImage.setVisibility(View.VISIBLE);
	}

	protected void stopTimer() {
		timer.stop();
	}

	protected void hideTimer() {
		timerText.setVisibility(View.GONE);
		liveImage.setVisibility(View.GONE);
	}
}
