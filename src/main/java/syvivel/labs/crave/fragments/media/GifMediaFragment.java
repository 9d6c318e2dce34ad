/*
 * Base for GIF items: it inflates the GIF layout, loads the thumbnail and the GIF, and listens for
 * load and playback events from the GIF view. newInstance picks the fullscreen or thumbnail
 * subclass from the media's aspect ratio. While getGifState() returns 30, the A, C and E idle
 * handlers run their own version (set a state code, cancel pending idle callbacks, adjust the
 * layout, animate the overlays together); in any other GIF state they defer to MediaFragment. Idle
 * D is routed into the E handling and canEnterIdleD returns false. Playback changes either
 * schedule idle transitions or cancel them and bring the overlays back.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.GifLayoutView;
import syvivel.labs.crave.entities.media.GifMedia;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.GifLoader;

public abstract class GifMediaFragment extends MediaFragment implements GifLoader.GifLoadListener {

	protected GifLayoutView gifView;
	protected ImageView thumbnail;
	protected View loadingLayout;

	protected ImageView loadingIcon;
	protected ImageView loadingRing;


	/**
	 * Set in onPause when the GIF state is 30 and consumed once by onGifLoaded, which pauses the
	 * GIF and clears it.
	 */
	protected boolean wasPlaying;


    public static GifMediaFragment newInstance(String contentId) {
		GifMediaFragment fragment;

		// The entity for contentId must already be in EntityStore, because its media width and
		// height decide which subclass is built.
		if (isWideRatio(EntityStore.getEntity(contentId).getMedia().getWidth(), EntityStore.getEntity(contentId).getMedia().getHeight())) {
			fragment = new GifFullscreenFragment();
		} else {
			fragment = new GifThumbnailFragment();
		}

		Bundle args = new Bundle();
		args.putString("ContentId", contentId);
		fragment.setArguments(args);

		return fragment;
    }


	protected LinearLayout rootLayout3;

	
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_gif_media, container, false);

		rootLayout3 = (LinearLayout) rootView.findViewById(R.id.fragment_gif_media_layout_root);
		gifView = (GifLayoutView) rootView.findViewById(R.id.fragment_gif_media_gif_layout);
		thumbnail = (ImageView) gifView.findViewById(R.id.view_gif_layout_image_thumbnail);
		loadingLayout = gifView.findViewById(R.id.view_gif_layout_layout_loading);
		loadingIcon = (ImageView) gifView.findViewById(R.id.view_gif_layout_image_loading);
		loadingRing = (ImageView) gifView.findViewById(R.id.view_gif_layout_image_loading_ring);

		GifLoader loader = new GifLoader();
		gifView.loadThumbnail(mediaInfo.getThumbnailUrl());
		// The cast requires mediaInfo to be a GifMedia; the thumbnail load is started before the
		// GIF load.
		gifView.loadGif(((GifMedia) mediaInfo).getGifUrl(), loader);
		gifView.setGifLoaderListener(this);

		return rootView;
	}

	@Override
	protected void onViewReady(View rootView) {
		super.onViewReady(rootView);

		// The image viewer is opened without text here, while the collab and image fragments pass
		// the media text.
		openImageViewer((String) null);
		setDescription(content2.getThumbnailInfo().getDescription());
	}

	@Override
	protected void showStateAIdle() {
		if (gifView.getGifState() == 30) {
			// Nothing happens unless the idle flag is set, even though the GIF state matched.
			if (idle) {
				Log.d("MediaFragment", "State A Idle");

				// Pending idle callbacks are cancelled right after the state change so a queued
				// one cannot move the fragment to another state.
				setState(10);
				cancelIdleCallbacks();

				uncenterMedia();
				// The media is expanded only when the layout state is not already 2.
				if (getLayoutState() != 2) {
					expandMedia();
				}
				layoutChatDefault();

				ValueAnimator detailAnimator = animateView(detailsView, true);
				ValueAnimator topDetailAnimator = animateView(topDetailsView, false);

				ValueAnimator closeAnimator = animateView(closeButton, true);
				ValueAnimator countAnimator = animateView(viewersText, true);
				ValueAnimator likeAnimator = animateView(likesLayout, true);
				ValueAnimator collapseAnimator = animateView(collapseButton, true);

				// All six overlay animators are built first and started by one AnimatorSet so they
				// run in step.
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(detailAnimator, topDetailAnimator, closeAnimator, countAnimator, likeAnimator, collapseAnimator);
				animatorSet.start();
			}
		} else {
			super.showStateAIdle();
		}
	}

	@Override
	protected void showStateC() {
		super.showStateC();

		getMediaContainer().setY(0);
	}

	@Override
	protected void showStateCIdle() {
		if (gifView.getGifState() == 30) {
			// State C idle also needs canEnterIdleC() to allow it before the idle flag is checked.
			if (canEnterIdleC()) {
				if (idle) {
					Log.d("MediaFragment", "State C Idle");

					setState(30);
					cancelIdleCallbacks();

					// startTimeout runs before the chat switches to its overlay layout and the
					// overlays animate.
					startTimeout();
					layoutChatOverlay();

					ValueAnimator detailAnimator = animateView(detailsView, false);
					ValueAnimator topDetailAnimator = animateView(topDetailsView, false);

					ValueAnimator closeAnimator = animateView(closeButton, true);
					ValueAnimator countAnimator = animateView(viewersText, true);
					ValueAnimator likeAnimator = animateView(likesLayout, true);
					ValueAnimator collapseAnimator = animateView(collapseButton, false);

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(detailAnimator, topDetailAnimator, closeAnimator, countAnimator, likeAnimator, collapseAnimator);
					animatorSet.start();
				}
			}
		} else {
			super.showStateCIdle();
		}
	}

	@Override
	protected void showStateDIdle() {
		// Idle D gets exactly the E handling, including state code 50.
		showStateEIdle();
	}

	@Override
	protected void showStateEIdle() {
		if (gifView.getGifState() == 30) {
			if (idle) {
				Log.d("MediaFragment", "State E Idle");

				setState(50);
				cancelIdleCallbacks();

				// As in state A idle, expansion is skipped when the layout state is already 2.
				if (getLayoutState() != 2) {
					expandMedia();
				}
				layoutChatOverlay();

				ValueAnimator detailAnimator = animateView(detailsView, true);
				ValueAnimator topDetailAnimator = animateView(topDetailsView, false);

				ValueAnimator closeAnimator = animateView(closeButton, true);
				ValueAnimator countAnimator = animateView(viewersText, true);
				ValueAnimator likeAnimator = animateView(likesLayout, true);
				ValueAnimator collapseAnimator = animateView(collapseButton, true);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(detailAnimator, topDetailAnimator, closeAnimator, countAnimator, likeAnimator, collapseAnimator);
				animatorSet.start();
			}
		} else {
			super.showStateEIdle();
		}
	}

	@Override
	protected void onContainerTouch() {
		super.onContainerTouch();
	}

	@Override
	protected boolean canEnterIdleD() {
		return false;
	}

	@Override
	protected int[] getCollapsedSize() {
		return new int[]{sizeInfo.width, sizeInfo.height};
	}

	@Override
	protected int[] getExpandedSize() {
		return new int[]{altSizeInfo.width, altSizeInfo.height};
	}

	@Override
	public void layoutMediaSmall() {
		super.layoutMediaSmall();
	}

	@Override
	public void expandMedia() {
		super.expandMedia();
	}


	@Override
	public void uncenterMedia() {
		super.uncenterMedia();
	}

	@Override
	public void startTimeout() {
		super.startTimeout();
	}


	@Override
	public void onPause() {
		super.onPause();

		// Only a GIF in state 30 is recorded as playing when the fragment pauses.
		if (gifView.getGifState() == 30) {
			wasPlaying = true;
		}
	}

	@Override
	public void onGifLoaded(String s, pl.droidsonroids.gif.GifDrawable gifDrawable) {
        // When the GIF finishes loading after a pause recorded as playing, it is paused and the
        // flag cleared, so this fires once per pause.
        if (wasPlaying) {
	        gifView.pause();

	        wasPlaying = false;
        }
	}

	@Override
	public void onLoadError(String s, String event) {

	}

	@Override
	public void onPlayingChanged(boolean forward) {
		// Forward playback schedules the next idle state whether or not the media is centered;
		// stopping cancels pending idle callbacks and brings back the close, viewer count and like
		// overlays, plus the details view when not centered.
		if (forward && isCentered()) {
			scheduleIdleForState();
		} else if (forward && !isCentered()) {
			scheduleIdleForState();
		} else if (!forward && isCentered()) {
			cancelIdleCallbacks();

			// Any running details animator is cancelled first so two animators do not drive the
			// same view at once.
			if (animators.containsKey(detailsView)) {
				animators.get(detailsView).cancel();
			}
			ValueAnimator closeAnimator = animateView(closeButton, true);
			ValueAnimator countAnimator = animateView(viewersText, true);
			ValueAnimator likeAnimator = animateView(likesLayout, true);

			closeAnimator.start();
			countAnimator.start();
			likeAnimator.start();
		} else if (!forward && !isCentered()) {
			cancelIdleCallbacks();

			if (animators.containsKey(detailsView)) {
				animators.get(detailsView).cancel();
			}
			ValueAnimator detailsAnimator = animateView(detailsView, true);
			ValueAnimator closeAnimator = animateView(closeButton, true);
			ValueAnimator countAnimator = animateView(viewersText, true);
			ValueAnimator likeAnimator = animateView(likesLayout, true);

			detailsAnimator.start();
			closeAnimator.start();
			countAnimator.start();
			likeAnimator.start();
		}
	}
}
