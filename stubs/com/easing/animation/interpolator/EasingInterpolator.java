// Stand-in for the easing interpolator library's EasingInterpolator (no registry serves that
// library under this name).
package com.easing.animation.interpolator;

import android.view.animation.Interpolator;

/**
 * An Interpolator that follows one of the easing curves.
 */
public class EasingInterpolator implements Interpolator {
    /** How far BACK_OUT overshoots: about 10% past the end. */
    private static final float BACK_OVERSHOOT = 1.70158f;

    private final EasingType type;

    public EasingInterpolator(EasingType type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float input) {
        switch (type) {
            case BACK_OUT:
                float t = input - 1;
                return t * t * ((BACK_OVERSHOOT + 1) * t + BACK_OVERSHOOT) + 1;
            default:
                return input;
        }
    }
}
