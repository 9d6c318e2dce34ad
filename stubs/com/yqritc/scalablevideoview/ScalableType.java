// Stand-in for scalablevideoview's ScalableType (no registry serves that library under this name).
package com.yqritc.scalablevideoview;

/**
 * How a video is fitted into its view.
 */
public enum ScalableType {
    /** Scaled evenly to cover the whole view, centred; what lies outside is cut off. */
    CENTER_CROP
}
