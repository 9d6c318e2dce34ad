/*
 * Builds a 500 ms alpha animation that fades a view in or out. It is returned unstarted, so the
 * caller must call start on it.
 */
package syvivel.labs.crave.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class ViewFader
{
	public static ValueAnimator fade(View view, boolean show)
	{
		final int endVisibility = show ? View.VISIBLE : View.GONE;
		final float endAlpha = show ? 1.0f : 0.0f;

		ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, endAlpha).setDuration(500);

		animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{
				// Made visible at the start, so a fade-in from a GONE view can be seen.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{
				// Hiding ends in GONE, so the view also stops taking layout space.
				view.setVisibility(endVisibility);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animator)
			{
			}
		});

		return animator;
	}
}
