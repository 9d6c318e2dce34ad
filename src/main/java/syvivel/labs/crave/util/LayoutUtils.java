package syvivel.labs.crave.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports a view's size once it is laid out. observeSize and addSizeChangeListener report once;
 * addSizeListener and observeSizeChanges report every later change of size as well.
 */
public class LayoutUtils
{
	public interface SizeChangeListener
	{
		void onSizeChanged(int width, int height);
	}

	/**
	 * Reports the size once: at once when the view already has a width, otherwise after the
	 * first layout pass that gives it one.
	 */
	public static void observeSize(final View view, final SizeChangeListener listener)
	{
		if (view.getWidth() > 0)
		{
			listener.onSizeChanged(view.getWidth(), view.getHeight());
			return;
		}

		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if (view.getWidth() > 0)
				{
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					listener.onSizeChanged(view.getWidth(), view.getHeight());
				}
			}
		});
	}

	public static void addSizeChangeListener(View view, SizeChangeListener listener)
	{
		observeSize(view, listener);
	}

	/**
	 * Reports the size after every layout that changes it, for as long as the view lives. A view
	 * that is already laid out is reported at its next change.
	 */
	public static void observeSizeChanges(View view, final SizeChangeListener listener)
	{
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				int width = right - left;
				int height = bottom - top;

				if (width != oldRight - oldLeft || height != oldBottom - oldTop)
				{
					listener.onSizeChanged(width, height);
				}
			}
		});
	}

	public static void addSizeListener(View view, SizeChangeListener listener)
	{
		observeSizeChanges(view, listener);
	}
}
