package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaygame.jaygame.R;

/**
 * TextView in the app font. A bold text style (android:textStyle) takes the bold font file, any
 * other style the regular one; both file names are string resources.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyAppFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont();
    }

    private void applyAppFont() {
        // The layout editor has no assets to read fonts from.
        if (isInEditMode()) {
            return;
        }

        boolean bold = getTypeface() != null && getTypeface().isBold();
        String fontFile = getContext().getString(bold ? R.string.app_font_bold : R.string.app_font_regular);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontFile));
    }
}
