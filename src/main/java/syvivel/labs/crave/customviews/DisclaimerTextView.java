/*
 * Builds styled text piece by piece, mixing plain runs with underlined clickable links, and shows
 * it only when showText is called. appendText and appendLink add to a shared
 * SpannableStringBuilder in call order, and showText hands that builder to the view.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

public class DisclaimerTextView extends CustomTextView {

    private SpannableStringBuilder content;

    public DisclaimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DisclaimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisclaimerTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        content = new SpannableStringBuilder();
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans. The
        // transparent highlight color hides the tap highlight.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public void appendText(String text) {
        // Empty strings are skipped. Pieces keep accumulating, so calling showText again shows
        // everything appended so far.
        if (content != null && text.length() > 0) {
            content.append(text);
        }
    }

    public void appendLink(String text, final OnLinkClickListener listener) {
        if (content != null && text.length() > 0) {
            SpannableString linkText = new SpannableString(text);
            linkText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLinkClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the span only adds the underline and leaves the link
                    // in the normal text color.
                    ds.setUnderlineText(true);
                }
            }, 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.append(linkText);
        }
    }

    public void showText() {
        setText(content);
    }

    public interface OnLinkClickListener {
        void onLinkClick();
    }
}
