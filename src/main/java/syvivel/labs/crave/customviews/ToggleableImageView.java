/*
 * An ImageView holding two drawables read from XML, where the checked state is judged by which
 * drawable instance is currently shown. toggle, setChecked and isChecked all compare or assign by
 * reference against uncheckedDrawable.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import syvivel.labs.crave.AppAttrs;

/**
 * ImageView that toggles between two drawables set via xml
 */
public class ToggleableImageView extends ImageView{

    Drawable checkedDrawable, uncheckedDrawable;

    public ToggleableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the XML attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                AppAttrs.Styleables.ToggleableImage,
                0, 0);

        try {
            // Index 0 of the ToggleableImage styleable array is the checked drawable and index 1
            // the unchecked one.
            checkedDrawable = typedArray.getDrawable(0);
            uncheckedDrawable = typedArray.getDrawable(1);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Toggle to alternate resource
     */
    public void toggle() {
        // This compares by reference: any drawable other than the unchecked instance, including
        // none, switches to unchecked.
        if (getDrawable() == uncheckedDrawable) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    /**
     * Set the checked state
     */
    public void setChecked(boolean checked) {
        if (checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    /**
     * Get current state
     */
    public boolean isChecked() {
        // This returns true for any drawable other than the unchecked instance, including when no
        // drawable is set.
        return (getDrawable() != uncheckedDrawable);
    }
}
