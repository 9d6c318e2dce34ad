/*
 * Media page with a player controls bar: it finds the controls once the view is ready, receives
 * their callbacks, and anchors the media container above whichever bar applies.
 */
package syvivel.labs.crave.fragments.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.MediaFragmentControlsView;
import syvivel.labs.crave.customviews.VideoControlsView;
import syvivel.labs.crave.fragments.media.MediaFragment;

public class MediaPlayerFragment extends MediaFragment implements VideoControlsView.VideoControlsListener {
	protected RelativeLayout playerControlsLayout;
	protected MediaFragmentControlsView controlsView;

	@Override
	protected void onViewReady(View view) {
		super.onViewReady(view);
		playerControlsLayout = (RelativeLayout) view.findViewById(R.id.playerControlsLayout);
		controlsView = (MediaFragmentControlsView) view.findViewById(R.id.videoPlayerControls);
		// Seek and play callbacks come to this fragment and are empty here for subclasses to fill;
		// the full-screen button is routed to onChatButtonClicked.
		controlsView.setVideoPlayerControlsListener(this);

		controlsView.setOnChatButtonClickedListener(new MediaFragmentControlsView.FullscreenListener() {
			@Override
			public void onFullscreenClick() {
				onChatButtonClicked();
			}
		});
	}

	protected void onChatButtonClicked() {

	}

	@Override
	public void onSeekTo(int pos) {

	}

	@Override
	public void onSeekStart() {

	}

	@Override
	public void onSeekEnd() {

	}

	@Override
	public void onPlayClicked() {

	}

	@Override
	protected View inflateMediaLayout(LayoutInflater inflateun, ViewGroup container) {
		return inflateun.inflate(R.layout.fragment_player_media, container, false);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		// No separate content view is created; the layout comes from inflateMediaLayout.
		return null;
	}

	@Override
	public void startTimeout() {
		super.startTimeout();
		// After the parent's timeout handling, the media sits above the player controls. Adding
		// ABOVE again replaces the previous anchor, so this and uncenterMedia switch between the
		// two bars.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, R.id.playerControlsLayout);
		mediaContainer.setLayoutParams(params);
	}

	@Override
	public void uncenterMedia() {
		super.uncenterMedia();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, R.id.app_chat_fragment_layout_media_upload_toolbar);
		mediaContainer.setLayoutParams(params);
	}
}
