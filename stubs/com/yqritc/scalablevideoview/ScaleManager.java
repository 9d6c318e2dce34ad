// Stand-in for scalablevideoview's ScaleManager (no registry serves that library under this name).
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

/**
 * Builds the transform for a TextureView that shows a video. A TextureView stretches the video to
 * its own size; the matrix undoes that stretch and applies the chosen scaling.
 */
public class ScaleManager {
    private final Size viewSize;
    private final Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /**
     * @return the matrix, or null when either size is empty
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        float viewWidth = viewSize.getWidth();
        float viewHeight = viewSize.getHeight();
        float videoWidth = videoSize.getWidth();
        float videoHeight = videoSize.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }

        switch (scalableType) {
            case CENTER_CROP:
                // The video keeps its aspect ratio and is scaled by the larger of the two ratios.
                float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
                Matrix matrix = new Matrix();
                matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                        viewWidth / 2, viewHeight / 2);
                return matrix;
            default:
                return null;
        }
    }
}
