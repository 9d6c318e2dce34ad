/*
 * Uses the UserImage base class with two hooks overridden: a larger border stroke width from
 * resources and a profile-specific layout.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.jaygame.jaygame.R;

public class ProfileUserImage extends UserImage {

    public ProfileUserImage(Context context) {
        super(context);
    }

    public ProfileUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileUserImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getBorderWidth() {
        // Returns the dimension in pixels as a float, already scaled for the screen density.
        return getContext().getResources().getDimension(R.dimen.user_profile_premium_large_image_stroke_width);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_user_image_view;
    }
}
