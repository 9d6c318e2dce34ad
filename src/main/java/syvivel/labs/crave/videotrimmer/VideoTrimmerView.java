/*
 * Shows a video as a horizontally scrolling strip of thumbnail frames and lets the user pick a
 * window of it in seconds, kept in rangeStart and rangeEnd. updateTimeline turns that window into
 * a seconds-per-pixel scale, a list of frame times and a scroll offset, so the window always fills
 * the strip's width. Scrolling shifts the window, pinching widens or narrows it, and the two crop
 * handles narrow it from either side, animating on release. Each change goes through applyRange or
 * the scroll listener and is reported to a TrimmerListener. The first build happens in onMeasure
 * once a source and a positive maximum length are set.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.util.FrameExtractor;

public class VideoTrimmerView extends RelativeLayout {

    private TrimmerListener trimmerListener;

    private VideoTrimmerRecyclerView recyclerView;

    private View topBorder;
    private View bottomBorder;
    private View leftBorder;
    private View rightBorder;
    private View marker;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private ScrollListener scrollListener;
    private TouchListener touchListener;

    /**
     * Video length in seconds, read in setVideoSource; the frame list and all clamps use it.
     */
    private double duration;
    /**
     * rangeStart and rangeEnd are the window's bounds in seconds; a zero rangeEnd means none was
     * given yet.
     */
    private double rangeStart;
    private double rangeEnd;

    /**
     * Seconds per pixel at the current zoom. It stays zero until the first updateTimeline, and
     * setRange uses that to tell whether a timeline exists.
     */
    private double pixelScale;
    /**
     * Thumbnail spacing in seconds from the previous build. It is kept so small zoom changes reuse
     * the same spacing.
     */
    private double lastStep;

    private long scrollX;
    private long scrollEnd;

    private String videoSource;

    /**
     * Set by the first zero-distance scroll callback, which is then not reported as a range
     * change.
     */
    private boolean scrolledOnce = false;
    /**
     * The longest window allowed: it is the default end when none was given, and the ceiling for
     * pinch-out.
     */
    private double maxLength = 0d;
    /**
     * The shortest window in seconds that the handles and pinch-in may produce.
     */
    private double minRange = 2;
    private boolean enabled = false;
    private FrameAdapter adapter;

    private RelativeLayout startCropper;
    private ImageView startCropperImg;
    private View startCropperLine;
    private RelativeLayout endCropper;
    private ImageView endCropperImg;
    private View endCropperLine;

    private View rightCoverLine;
    private View leftCoverLine;

    /**
     * Recycler width used by the last build; onMeasure compares it with the new width to decide
     * whether to rebuild.
     */
    private int viewWidth;
    /**
     * Distance from the finger's raw X to the handle's margin at touch-down, so the handle keeps
     * its grip point while dragged.
     */
    private int leftDragOffset;
    private int rightDragOffset;
    /**
     * leftCropPx and rightCropPx are how far each handle has been dragged in from its edge, in
     * pixels.
     */
    private int leftCropPx;
    private int rightCropPx;

    public VideoTrimmerView(Context context) {
        super(context);

        initViews();
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Don't update if nothing has changed.
        if (viewWidth != recyclerView.getMeasuredWidth()) {
            // When these checks fail, viewWidth is left unchanged, so the next measure tries
            // again.
            if (maxLength > 0 && getMeasuredWidth() > 0 && !TextUtils.isEmpty(videoSource)) {
                updateTimeline();
            }
        }
    }

    /**
     * Starts the process of composing frames for video from range start to range end.
     *
     * @param start seconds
     * @param end   seconds
     */
    public void setRange(double start, double end) {
        this.rangeStart = start;
        this.rangeEnd = end;

        if (pixelScale != 0) {
            updateTimeline();
            notifyRangeChanged();
        }
    }

    public void updateTimeline() {
        // Without a given end, the first window spans maxLength seconds measured from zero, not
        // from rangeStart.
        if (rangeEnd == 0) {
            rangeEnd = maxLength;
        }

        double threshold;
        double end = rangeEnd;
        double start = rangeStart;

        viewWidth = recyclerView.getMeasuredWidth();

        // Thumbnails must be between a tenth and a quarter of the view wide. For example, a 1000
        // px view gives quarter 250 and frameSize 100.
        int quarter = viewWidth / 4;
        int frameSize = viewWidth / 10;

        // Width of the whole video on the view at the current zoom.
        double rangeOnView = viewWidth * (duration / (end - start));

        // Halves the whole-video width at least once, until it is at most a quarter of the view. A
        // 60 s video showing 0 to 15 s on 1000 px is 4000 px wide, so target goes 2000, 1000, 500,
        // 250.
        double target = rangeOnView;
        do {
            target /= 2.d;
        } while (target > quarter);

        // Keeps halving while half would still reach frameSize. It ends at the smallest
        // power-of-two fraction of rangeOnView that is at least frameSize: 4000 ends at 125.
        for (threshold = rangeOnView; !(threshold / 2.d < frameSize); threshold /= 2.d) {
        }

        // This equals (end - start) / viewWidth; 60 / 4000 gives 0.015 s per pixel.
        pixelScale = duration / rangeOnView;
        double thumbStep;

        // Hysteresis: the spacing is reset to the small threshold step when thumbnails would get
        // narrower than it, or to the target step when they would exceed a quarter of the view.
        // Otherwise the old spacing is kept. In the example, the first build gets 125 × 0.015 =
        // 1.875 s.
        if (lastStep == 0) {
            thumbStep = threshold * pixelScale;

        } else if (lastStep <= threshold * pixelScale) {
            thumbStep = threshold * pixelScale;

        } else if (lastStep > quarter * pixelScale) {
            thumbStep = target * pixelScale;

        } else {
            thumbStep = lastStep;
        }

        double position = 0;
        int startPosition = 0;
        int counter = 0;

        List<TrimmerPosition> frames =
                new ArrayList<>();

        // Lists a frame every thumbStep seconds up to the video's end: 32 frames for the example.
        // startPosition becomes the last frame that ends before start; frames.get needs at least
        // one frame, so duration must be above zero.
        while (position < duration) {
            if (position + thumbStep < start) {
                startPosition = counter;
            }

            TrimmerPosition pos = new TrimmerPosition();

            pos.setPosition(position);

            frames.add(pos);

            position += thumbStep;
            counter++;
        }

        // The adapter is created once; later builds only replace its path and frames.
        if (recyclerView.getAdapter() == null) {
            adapter = new FrameAdapter();
            recyclerView.setAdapter(adapter);
        }

        adapter.setVideoPath(videoSource);

        // Pixel width of each thumbnail; in the example, 1.875 / 0.015 gives 125 px.
        int size = (int) (thumbStep / pixelScale);

        adapter.setFrames(frames, size);

        lastStep = thumbStep;

        // Negative offset that slides startPosition's frame left, so pixel 0 shows start. With
        // start 4 s, frame 1 sits at 1.875 s, and (1.875 - 4) / 0.015 gives -141 px.
        int preScroll = (int) ((frames.get(startPosition).getPosition() - start) / pixelScale);

        recyclerView.getLinearLayoutManager().scrollToPositionWithOffset(startPosition, preScroll);
    }

    /**
     * Used by the pinch and handle gestures. It rebuilds the whole timeline on every call,
     * including each animation frame.
     */
    private void applyRange(double from, double to) {
        rangeStart = from;
        rangeEnd = to;

        updateTimeline();
        notifyRangeChanged();
    }

    private void notifyRangeChanged() {
        if (trimmerListener != null) {
            trimmerListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        RelativeLayout wrapper = (RelativeLayout) inflater.inflate(R.layout.view_trimmer, null);

        addView(wrapper);

        recyclerView = (VideoTrimmerRecyclerView) wrapper.findViewById(R.id.trimmerScrollView);

        topBorder = wrapper.findViewById(R.id.topBorder);
        bottomBorder = wrapper.findViewById(R.id.bottomBorder);
        leftBorder = wrapper.findViewById(R.id.leftBorder);
        rightBorder = wrapper.findViewById(R.id.rightBorder);
        leftCoverLine = wrapper.findViewById(R.id.leftCoverLine);
        rightCoverLine = wrapper.findViewById(R.id.rightCoverLine);
        marker = wrapper.findViewById(R.id.marker);

        gestureDetector = new GestureDetector(getContext(), new SingleTapListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        touchListener = new TouchListener();
        scrollListener = new ScrollListener();

        // One-finger scrolling stays with the recycler; TouchListener only consumes multi-touch so
        // pinches can zoom.
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);

        startCropper = (RelativeLayout) wrapper.findViewById(R.id.startCropper);
        startCropperImg = (ImageView) startCropper.findViewById(R.id.startCropperImg);
        startCropperLine = startCropper.findViewById(R.id.startCropperLine);

        endCropper = (RelativeLayout) wrapper.findViewById(R.id.endCropper);
        endCropperImg = (ImageView) endCropper.findViewById(R.id.endCropperImg);
        endCropperLine = endCropper.findViewById(R.id.endCropperLine);

        // The start handle moves through its left margin. Unlike the end handle, it also feeds the
        // scale detector, so a pinch can begin on it.
        startCropper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Half the handle's width. Used as the furthest a handle may sit past its edge,
                // and as the cover lines' inset.
                final int labelSize = v.getMeasuredWidth() / 2;

                scaleDetector.onTouchEvent(event);

                int pointerX = (int) event.getRawX();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startCropperImg.setImageResource(R.drawable.distributer_trim_circle_indicator_highlighted);
                        startCropperLine.setBackgroundColor(Color.WHITE);

                        if (trimmerListener != null) {
                            trimmerListener.onDragStart();
                        }

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                        leftDragOffset = pointerX - params.leftMargin;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (trimmerListener != null) {
                            trimmerListener.onDragEnd();
                        }

                        startCropperImg.setImageResource(R.drawable.distributer_trim_circle_indicator);
                        startCropperLine.setBackgroundColor(Color.parseColor("#02B8D4"));

                        // A handle that ended up more than half its width past the edge is snapped
                        // back to that limit.
                        if (leftCropPx <= 0 - labelSize) {
                            leftCropPx = 0 - labelSize;

                            RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                            endParams.leftMargin = leftCropPx;

                            v.setLayoutParams(endParams);
                            v.requestLayout();
                        }

                        // col is the time under the start handle and cos the time under the end
                        // handle; scroll keeps the old start so the animation can interpolate from
                        // it. With rangeStart 10, leftCropPx 200 and scale 0.015, col is 13.
                        final double col = rangeStart + (leftCropPx * pixelScale);
                        final double cos = rangeEnd - (rightCropPx * pixelScale);
                        final double scroll = rangeStart;

                        // Over 300 ms the start moves linearly from scroll to col while the
                        // timeline re-zooms, so the chosen part widens to fill the view. Meanwhile
                        // the handle slides back to its edge.
                        Animation animation = new Animation() {

                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                applyRange(scroll + (col * interpolatedTime - scroll * interpolatedTime), cos);

                                RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) startCropper.getLayoutParams();

                                // Each frame scales the current margin by (1 - t), not the
                                // starting margin. For example, 200 at t 0.5 gives 100, then t 0.6
                                // gives 40, and t 1 always reaches 0.
                                startParams.leftMargin = (int) (startParams.leftMargin - (startParams.leftMargin * interpolatedTime));

                                startCropper.setLayoutParams(startParams);

                                leftCropPx = startParams.leftMargin;

                                updateCoverLines(labelSize, leftCropPx, 0);
                            }
                        };

                        animation.setDuration(300);

                        // The animation is run on the recycler only to get per-frame callbacks;
                        // its transformation is never used to move anything.
                        recyclerView.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new left margin is the finger's position minus its grip offset.
                        final int newPos = pointerX - leftDragOffset;
                        final int ppx = newPos;

                        // Positions left of the handle's rest edge are ignored.
                        if (ppx >= 0) {
                            if (ppx != leftCropPx && trimmerListener != null) {
                                trimmerListener.onSeekStart();
                            }

                            // Time under the handle, measured from the window's start at the
                            // current scale.
                            final double startPos = rangeStart + ((double) ppx * (double) pixelScale);

                            // A move that would leave less than minRange before rangeEnd is
                            // dropped, so the handle stays where it was.
                            if (rangeEnd - startPos < minRange) {
                                break;
                            }

                            leftCropPx = newPos;

                            RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                            startParams.leftMargin = leftCropPx;

                            v.setLayoutParams(startParams);
                            v.requestLayout();

                            if (trimmerListener != null) {
                                trimmerListener.onLeftChanged(startPos);
                            }

                            updateCoverLines(labelSize, leftCropPx, 0);
                        }

                        break;
                }

                return true;
            }
        });

        // Mirrors the start handle with right margins and the window's end. This handle does not
        // feed the scale detector.
        endCropper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int labelSize = v.getMeasuredWidth() / 2;

                int pointerX = (int) event.getRawX();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        endCropperImg.setImageResource(R.drawable.distributer_trim_circle_indicator_highlighted);
                        endCropperLine.setBackgroundColor(Color.WHITE);

                        if (trimmerListener != null) {
                            trimmerListener.onDragStart();
                        }

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                        // Stored as rawX plus the margin, so subtracting the current rawX gives a
                        // margin that grows as the finger moves left.
                        rightDragOffset = pointerX + params.rightMargin;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (trimmerListener != null) {
                            trimmerListener.onDragEnd();

                        }

                        endCropperImg.setImageResource(R.drawable.distributer_trim_circle_indicator);
                        endCropperLine.setBackgroundColor(Color.parseColor("#02B8D4"));

                        // Only a margin strictly below minus half the handle width is snapped
                        // back.
                        if (rightCropPx < 0 - labelSize) {
                            rightCropPx = 0 - labelSize;

                            RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                            endParams.rightMargin = rightCropPx;

                            v.setLayoutParams(endParams);
                            v.requestLayout();
                        }

                        // The end animates from its old value to cos while the start jumps to col,
                        // which stays at rangeStart when the start handle is at rest.
                        final double col = rangeStart + (leftCropPx * pixelScale);
                        final double cos = rangeEnd - (rightCropPx * pixelScale);
                        final double scroll = rangeEnd;

                        Animation animation = new Animation() {

                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                applyRange(col, scroll + (cos * interpolatedTime - scroll * interpolatedTime));

                                RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) endCropper.getLayoutParams();

                                startParams.rightMargin = (int) (startParams.rightMargin - (startParams.rightMargin * interpolatedTime));

                                endCropper.setLayoutParams(startParams);

                                rightCropPx = startParams.rightMargin;

                                updateCoverLines(labelSize, 0, rightCropPx);
                            }
                        };

                        animation.setDuration(300);

                        recyclerView.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final int curCrop = rightDragOffset - pointerX;
                        final int newPos = curCrop;

                        if (newPos >= 0) {
                            if (newPos != rightCropPx && trimmerListener != null) {
                                trimmerListener.onSeekStart();
                            }

                            // Time under the end handle, counted back from rangeEnd.
                            final double endPos = rangeEnd - ((double) newPos * (double) pixelScale);

                            double rightEndDrag = endPos;

                            // A move that would leave less than minRange after rangeStart is
                            // dropped.
                            if (rightEndDrag - rangeStart < minRange) {
                                break;
                            }

                            rightCropPx = newPos;

                            RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                            startParams.rightMargin = rightCropPx;

                            v.setLayoutParams(startParams);
                            v.requestLayout();

                            if (trimmerListener != null) {
                                trimmerListener.onRightChanged(endPos);
                            }

                            updateCoverLines(labelSize, 0, rightCropPx);
                        }

                        break;
                }

                return true;
            }
        });
    }

    /**
     * Each cover line is inset by half the handle width and as wide as that side's crop. The side
     * passed as 0 has its line shrunk to nothing.
     */
    private void updateCoverLines(int labelSize, int leftMargin, int rightMargin) {
        RelativeLayout.LayoutParams startLineParams = (RelativeLayout.LayoutParams) leftCoverLine.getLayoutParams();

        startLineParams.leftMargin = labelSize;

        startLineParams.width = leftMargin;

        leftCoverLine.setLayoutParams(startLineParams);
        leftCoverLine.requestLayout();

        RelativeLayout.LayoutParams endLineParams = (RelativeLayout.LayoutParams) rightCoverLine.getLayoutParams();

        endLineParams.rightMargin = labelSize;

        endLineParams.width = rightMargin;

        rightCoverLine.setLayoutParams(endLineParams);
        rightCoverLine.requestLayout();
    }

    /**
     * A null or empty path is ignored, keeping the previous source and duration.
     */
    public void setVideoSource(String path) {

        if (!TextUtils.isEmpty(path)) {
            videoSource = path;

            duration = FrameExtractor.getDuration(getContext(), new File(videoSource));
        }
    }

    public String getVideoSource() {
        return videoSource;
    }

    /**
     * Reports drags and taps on the strip, feeds pinches to the scale detector, and consumes only
     * touches with two or more pointers.
     */
    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (trimmerListener != null) {
                        trimmerListener.onDragStart();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (trimmerListener != null) {
                        trimmerListener.onDragEnd();
                    }

                    // Lifting the finger turns thumbnail loading back on after a drag turned it
                    // off.
                    enableScrolling();

                    break;
            }

            // A single tap on the strip is reported as a seek start followed by a video tap.
            if (gestureDetector.onTouchEvent(event)) {
                if (trimmerListener != null) {
                    trimmerListener.onSeekStart();
                    trimmerListener.onVideoTap();
                }
            }

            scaleDetector.onTouchEvent(event);

            // Consuming multi-pointer events keeps the recycler from scrolling during a pinch.
            return event.getPointerCount() >= 2;
        }
    }

    /**
     * Each scale event moves both bounds by 1% of their own values, whatever the size of the
     * pinch. Range 10 to 20 widens to 9.9 to 20.2, or narrows to 10.1 to 19.8.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float scaleFactor;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor = detector.getScaleFactor();

            // Because the step is a share of the bound, a start of 0 stays at 0 and only the end
            // moves.
            double startUnit = rangeStart * 0.01;
            double endUnit = rangeEnd * 0.01;

            if (scaleFactor == 1) {
                return false;

            } else if (scaleFactor < 1) {
                // Widening is clamped to the video's first and last second.
                double start = rangeStart - startUnit;
                if (start < 0) {
                    start = 0;
                }

                double to = rangeEnd + endUnit;
                if (to > duration) {
                    to = duration;
                }

                // A widened window longer than maxLength is dropped, and the current range is
                // reapplied unchanged.
                if (to - start > maxLength) {
                    start = rangeStart;
                    to = rangeEnd;
                }

                applyRange(start, to);

            } else {
                double start = rangeStart + startUnit;
                double to = rangeEnd - endUnit;

                // A narrowed window shorter than minRange is dropped the same way.
                if (to - start < minRange) {
                    start = rangeStart;
                    to = rangeEnd;
                }

                applyRange(start, to);
            }

            // Returning false makes the detector keep measuring the scale factor from the last
            // handled event, so the zoom direction follows the whole gesture rather than the
            // latest step.
            return false;
        }
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Thumbnail loading is paused while the user drags and resumed once the list settles or stops.
     * Scroll distance is converted to seconds to move the window.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    enableScrolling();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    disableScrolling();

                    if (trimmerListener != null) {
                        trimmerListener.onSeekStart();
                    }

                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    enableScrolling();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // scrollX and scrollEnd track the list's pixel offset and its right edge.
            scrollX = scrollX + dx;
            scrollEnd = scrollX + VideoTrimmerView.this.recyclerView.getMeasuredWidth();

            // Shifts the window by the scrolled pixels times the scale; 100 px at 0.015 s/px moves
            // it 1.5 s.
            rangeStart = rangeStart + (pixelScale * dx);

            // Tiny leftovers from repeated floating-point additions are snapped to exactly zero.
            if (rangeStart < 0.001) {
                rangeStart = 0;
            }

            // The end follows the view's width from the start, so a clamp at the video's end
            // shortens only the range reported there and not the range after scrolling back.
            rangeEnd = rangeStart + (pixelScale * viewWidth);

            if (rangeEnd > duration) {
                rangeEnd = duration;
            }

            // Only the first zero-distance callback, as sent after a layout, is silenced.
            if (dx == 0 && !scrolledOnce) {
                scrolledOnce = true;
            } else {
                notifyRangeChanged();
            }
        }
    }

    /**
     * Before the first timeline build there is no adapter, and this does nothing.
     */
    public void releaseThumbnails() {
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    /**
     * Must be positive before onMeasure will build the timeline.
     */
    public void setMaxLength(double val) {
        maxLength = val;
    }

    public void setTrimmerListener(TrimmerListener trimmerListener) {
        this.trimmerListener = trimmerListener;
    }

    /**
     * Turns thumbnail loading on in the adapter; the list's scrolling is not touched. It does
     * nothing before the adapter exists.
     */
    public void enableScrolling() {
        if (adapter != null) {
            adapter.setLoadEnabled(true);
        }
    }

    public void disableScrolling() {
        if (adapter != null) {
            adapter.setLoadEnabled(false);
        }
    }

    public double getFrom() {
        return rangeStart;
    }

    public double getTo() {
        return rangeEnd;
    }

    /**
     * Selection shows the crop handles, hides the side borders and allows scrolling; deselection
     * reverses all three and recolours every border.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            topBorder.setBackgroundColor(getContext().getResources().getColor(R.color.trimmer_borders));
            bottomBorder.setBackgroundColor(getContext().getResources().getColor(R.color.trimmer_borders));

            leftBorder.setVisibility(View.GONE);
            rightBorder.setVisibility(View.GONE);

            startCropper.setVisibility(View.VISIBLE);
            endCropper.setVisibility(View.VISIBLE);

        } else {
            topBorder.setBackgroundColor(getContext().getResources().getColor(R.color.bright));
            bottomBorder.setBackgroundColor(getContext().getResources().getColor(R.color.bright));
            rightBorder.setBackgroundColor(getContext().getResources().getColor(R.color.bright));
            leftBorder.setBackgroundColor(getContext().getResources().getColor(R.color.bright));

            leftBorder.setVisibility(View.VISIBLE);
            rightBorder.setVisibility(View.VISIBLE);

            startCropper.setVisibility(View.GONE);
            endCropper.setVisibility(View.GONE);
        }

        recyclerView.setScrollingEnabled(selected);
    }

    /**
     * Shows every border and both handles and turns scrolling on. The touch and scroll listeners
     * are reattached, so scrolling updates the range again.
     */
    public void enableTrimmer() {
        enabled = true;

        topBorder.setVisibility(View.VISIBLE);
        bottomBorder.setVisibility(View.VISIBLE);
        leftBorder.setVisibility(View.VISIBLE);
        rightBorder.setVisibility(View.VISIBLE);
        startCropper.setVisibility(View.VISIBLE);
        endCropper.setVisibility(View.VISIBLE);

        if (touchListener != null) {
            recyclerView.setOnTouchListener(touchListener);
        }

        recyclerView.setScrollingEnabled(true);

        if (scrollListener != null) {
            // Removing all scroll listeners first stops scrollListener from being registered
            // twice.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Hides the frame and handles, stops scrolling and removes every scroll listener, so range
     * tracking stops. The touch listener remains attached.
     */
    public void disableTrimmer() {
        enabled = false;

        topBorder.setVisibility(View.GONE);
        bottomBorder.setVisibility(View.GONE);
        leftBorder.setVisibility(View.GONE);
        rightBorder.setVisibility(View.GONE);
        startCropper.setVisibility(View.GONE);
        endCropper.setVisibility(View.GONE);

        recyclerView.setScrollingEnabled(false);

        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.clearOnScrollListeners();
        }
    }

    public void setCurrentPosition(double seconds) {
        marker.setVisibility(View.GONE);
    }

    public void hideMarker() {
        marker.setVisibility(View.GONE);
    }

    /**
     * Applies to later handle drags and pinch-ins only; the current window is not rechecked.
     */
    public void setMinRange(double seconds) {
        minRange = seconds;
    }

    /**
     * Callbacks from the trimmer. onLeftChanged and onRightChanged carry the time under a handle
     * during a drag. onRangeChanged follows scrolls, zooms, setRange and each frame of a handle's
     * release animation.
     */
    public interface TrimmerListener {
        void onLeftChanged(double value);

        void onRightChanged(double value);

        void onRangeChanged(double from, double to);

        void onSeekStart();

        void onDragStart();

        void onDragEnd();

        void onVideoTap();
    }
}
