// Stand-in for the easing interpolator library's EasingType (no registry serves that library under
// this name).
package com.easing.animation.interpolator;

/**
 * Easing curves.
 */
public enum EasingType {
    /** Overshoots past the end and settles back onto it. */
    BACK_OUT
}
