package syvivel.labs.crave.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that hands a tapped link's URL to onLinkClick instead of opening it. Taps
 * outside a link are handled as by LinkMovementMethod.
 */
public abstract class TextLinkMovement extends LinkMovementMethod
{
	public abstract void onLinkClick(String link);

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		Layout layout = widget.getLayout();

		if (event.getAction() == MotionEvent.ACTION_UP && layout != null)
		{
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			if (links.length > 0)
			{
				onLinkClick(links[0].getURL());
				return true;
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}
}
