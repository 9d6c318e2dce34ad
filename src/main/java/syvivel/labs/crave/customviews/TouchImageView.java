/*
 * Every touch goes to both a pinch detector and a gesture detector. Pinches and double taps change
 * the zoom through zoomBy, and drags move the shared matrix directly. Each change ends in
 * keepInBounds, which corrects the position and pushes the matrix to the view. resetZoom rebuilds
 * the starting fit whenever the image or the view size changes. The matrix and the zoom counter
 * are the only shared state.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch or a double tap and pans while zoomed. Zoom 1 shows the whole
 * image centred in the view; the image never moves away from an edge it covers.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * This is the one matrix handed to setImageMatrix. Gestures edit it in place with post
     * operations, so each change applies in screen coordinates on top of the fit set by resetZoom.
     */
    private Matrix imageMatrix;
    /**
     * Zoom is counted relative to the fitted scale rather than as an absolute scale, which is why
     * resetZoom sets it back to 1 whatever scale it picks.
     */
    private float currentZoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        imageMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives distances as old position minus new position, so they are
                // negated here. keepInBounds then undoes any part of the move that would open a
                // gap.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms in on the tapped point, or back out when already zoomed.
                if (currentZoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap, not the first tap of a double tap, is reported as a
                // click.
                return performClick();
            }
        });

        resetZoom();
    }

    /**
     * 1 is the starting size; pinching stays between 1 and 3.
     */
    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Back to zoom 1 with the image centred.
     */
    public void resetZoom() {
        // Called from ImageView's constructor (android:src) before init has run.
        if (imageMatrix == null) {
            return;
        }

        currentZoom = 1f;
        imageMatrix.reset();

        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float scaleX = (float) viewWidth / drawable.getIntrinsicWidth();
            float scaleY = (float) viewHeight / drawable.getIntrinsicHeight();
            // The larger ratio fills the view and crops the image, while the smaller one shows the
            // whole image. For example, a 400x200 image in a 200x200 view gets 0.5 to fit or 1.0
            // to cover, and is then centred by the translation below.
            float scale = coversView() ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        }

        // This runs even when no scale was computed, so with no image or before layout the view
        // keeps the identity matrix.
        setImageMatrix(imageMatrix);
    }

    /**
     * At zoom 1 the image fits inside the view; subclasses return true to have it cover the view
     * instead.
     */
    protected boolean coversView() {
        return false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so both detectors see
        // every event.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The running zoom is clamped first, and only the ratio actually allowed is applied. For
        // example, at zoom 2.5 a factor of 2 gives newZoom 3 and applied 1.2. The scale is taken
        // about the focus point, so that point stays in place.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, currentZoom * factor));
        float applied = newZoom / currentZoom;
        currentZoom = newZoom;

        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
    }

    /**
     * A side smaller than the view is centred; a larger one may not leave a gap at either edge.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Maps the drawable's own rectangle through the matrix to find where it sits on screen
        // now.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);

        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the shift for one axis. A 100 px span at 10..110 in a 200 px view moves by 40, to
     * the centred 50..150. A 300 px span at 20..320 moves by -20, so it starts at the edge.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
