/*
 * Shows a background that cross-fades between two stacked ImageViews, bringing in one new image
 * every 60 seconds while the fragment is resumed. onViewCreated fills a queue of six drawable ids
 * and shows the first view. onResume posts a delayed Runnable that fades in the next queued image
 * and reschedules itself until the queue is empty. onPause removes pending posts, and because the
 * queue keeps its place, the next onResume continues with the next unshown image.
 */
package syvivel.labs.crave.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;

public class ChatBackgroundFragment extends BaseFragment {

	private ImageView[] imageViews;
	private int currentIndex;
	private ArrayList<Integer> drawableQueue;
	private Handler handler;

	public static ChatBackgroundFragment newInstance() {
		ChatBackgroundFragment fragment = new ChatBackgroundFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_app_chat_background, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		handler = new Handler();
		drawableQueue = new ArrayList<>();
		// Queues three images twice, six entries in total, so six fades happen before the cycle
		// stops.
		for (int i = 0; i < 2; i++) {
			drawableQueue.add(R.drawable.onboarding_bg_step01);
			drawableQueue.add(R.drawable.onboarding_bg_step02);
			drawableQueue.add(R.drawable.onboarding_bg_step03);
		}

		imageViews = new ImageView[2];
		imageViews[0] = (ImageView) view.findViewById(R.id.image_1);
		imageViews[1] = (ImageView) view.findViewById(R.id.image_2);

		// The first view starts visible and the second hidden, so currentIndex 0 points at the
		// view on screen.
		imageViews[0].setVisibility(View.VISIBLE);
		imageViews[1].setVisibility(View.GONE);
		currentIndex = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume posts a fresh timer, so the 60-second wait starts again after every pause.
		scheduleNextCrossFade();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A null token removes every pending post on this handler, which stops the fade chain.
		handler.removeCallbacksAndMessages(null);
	}

	private void scheduleNextCrossFade() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Trace: with currentIndex 0, image_1 fades out, image_2 gets the queued drawable
				// and fades in, and the index becomes 1. After the sixth run the queue is empty,
				// nothing more is posted, and the last image stays shown.
				if (!drawableQueue.isEmpty()) {
					int drawableId = drawableQueue.get(0);
					final ImageView outView = imageViews[currentIndex];
					final ImageView inView = imageViews[(currentIndex + 1) % imageViews.length];
					inView.setImageResource(drawableId);
					crossFade(outView, inView);
					currentIndex = (currentIndex + 1) % imageViews.length;
					drawableQueue.remove(0);
				}

				if (!drawableQueue.isEmpty()) {
					scheduleNextCrossFade();
				}
			}
		}, 60000);
	}

	private void crossFade(final ImageView outView, ImageView inView) {

		// The outgoing view is set to GONE when its one-second fade ends.
		outView.animate().alpha(0).setDuration(1000)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						outView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

		inView.setVisibility(View.VISIBLE);
		// Alpha is reset to 0 before the fade-in, because a view that faded out earlier keeps
		// alpha 0 while one never faded still has 1.
		inView.setAlpha(0.0f);

		inView.animate().alpha(1).setDuration(1000)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
	}

}
