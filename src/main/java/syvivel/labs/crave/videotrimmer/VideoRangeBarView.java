/*
 * A trim bar with draggable start and end markers over a timeline, plus a position marker. Pixels
 * and seconds convert through secondsPerPixel, which is videoLength divided by the timeline's
 * measured width. That value is only computed in onMeasure or updateSecondsPerPixel once
 * setVideoLength has given a positive length. Dragging keeps the range at least minRange and at
 * most maxRange, moving the other marker when the maximum is exceeded. The listener gets each
 * change and the end of every drag. After each change, updateInnerLine stretches a line between
 * the two marker centers.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

public class VideoRangeBarView extends RelativeLayout {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private View marker;
	/**
	 * Measured once the video length is known. Its width and margins define the pixel-to-second
	 * scale and the marker offsets.
	 */
	private View timeline;
	private RelativeLayout startMarker;
	private RelativeLayout endMarker;

	private ImageView startMarkerImg;
	private ImageView endMarkerImg;
	
	private RangeChangedListener rangeListener;
	private View innerLine;

	private double videoLength;

    private int timelineLeft;
    private int timelineRightMargin;

	/**
	 * Seconds per pixel of timeline. It stays 0 until the timeline is measured with a positive
	 * video length.
	 */
	double secondsPerPixel;

	/**
	 * Fixed at touch down so each move can compute the new margin from the raw x position.
	 */
	private int startDragOffset;
	private int endDragOffset;

	private double startTime;
	private double endTime;
	private double timelineWidth;

	/**
	 * Defaults to 0 and is compared on every drag, so setMaxRange is normally called first.
	 */
	private double maxRange;
	/**
	 * Minimum range in seconds.
	 */
	private double minRange = 2;

	// ===========================================================
	// Constructors
	// ===========================================================

	public VideoRangeBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public VideoRangeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VideoRangeBarView(Context context) {
		super(context);
		initViews();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void setMaxRange(double maxRange) {
		this.maxRange = maxRange;
	}
	
	private void initViews() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_video_rangebar, null);
		addView(view);
		timeline = view.findViewById(R.id.timeline);
		startMarker = (RelativeLayout) view.findViewById(R.id.startMarker);
		endMarker = (RelativeLayout) view.findViewById(R.id.endMarker);
		startMarkerImg = (ImageView) startMarker.findViewById(R.id.startMarkerImg);
		endMarkerImg = (ImageView) endMarker.findViewById(R.id.endMarkerImg);
		marker = findViewById(R.id.marker);
        innerLine = view.findViewById(R.id.innerLine);
		startMarker.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Half the marker width, used to turn between the marker's center and its margin.
				int width2 = v.getMeasuredWidth() / 2;
				int rawX = (int) event.getRawX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startMarkerImg.setImageResource(R.drawable.distributer_trim_top_btn_highlighted);
					LayoutParams llp = (LayoutParams) v.getLayoutParams();
					// Screen x adjusted by the current left margin, used below as offset = rawX -
					// startDragOffset.
					startDragOffset = (rawX - llp.leftMargin + width2);
				}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
                    startMarkerImg.setImageResource(R.drawable.distributer_trim_top_btn);
                    if(rangeListener != null) {
						rangeListener.onRangeChangeFinished();
					}
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					int offset = rawX - startDragOffset;
					// The marker center in seconds, e.g. offset 90, half width 10 and 0.05 s/px
					// give 5.0 s. Negative times are ignored.
					final double seconds = (offset + width2) * secondsPerPixel;
					if (!(seconds < 0)) {
						double seconds2 = seconds;
						// Keeps the range at least minRange, e.g. end 10 and minRange 2 stop the
						// start at 8.
						if (endTime - seconds < minRange) {
							seconds2 = endTime - minRange;
						}
						LayoutParams llp = (LayoutParams) v.getLayoutParams();
						llp.leftMargin = offset;
						v.setLayoutParams(llp);
						v.requestLayout();
						startTime = seconds2;
						// A range over maxRange drags the end along. For example, start 5 with
						// maxRange 15 sets end 20, and with length 60 and 0.1 s/px the end margin
						// becomes 400 minus the half width.
						if (startTime > 0 && (endTime - startTime) > maxRange) {
							endTime = startTime + maxRange;
							int rightMargin = (int) ((videoLength - endTime) / secondsPerPixel - width2);
							LayoutParams llp2 = (LayoutParams) endMarker.getLayoutParams();
							llp2.rightMargin = rightMargin;
							endMarker.setLayoutParams(llp2);
							endMarker.requestLayout();
						}
						if(rangeListener != null) {
							rangeListener.onRangeChanged(startTime, endTime);
						}
					}
				}
					break;
				}
				updateInnerLine();
				return true;
			}
		});
		endMarker.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width2 = v.getMeasuredWidth() / 2;
				int rawX = (int) event.getRawX();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					endMarkerImg.setImageResource(R.drawable.distributer_trim_bottom_btn_highlighted);
					LayoutParams llp = (LayoutParams) v.getLayoutParams();
					// Combines the current right margin with screen x, so moving right reduces the
					// margin below.
					endDragOffset = llp.rightMargin + rawX - width2;
				}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
                    endMarkerImg.setImageResource(R.drawable.distributer_trim_bottom_btn);
					if (rangeListener != null) {
						rangeListener.onRangeChangeFinished();
					}
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					int offset = endDragOffset - rawX;
					// Seconds measured back from the timeline's right edge, e.g. width 600, offset
					// 90, half width 10 and 0.1 s/px give 50 s. Positions past videoLength are
					// ignored.
					final double seconds = (timelineWidth - (offset + width2)) * secondsPerPixel;
					if (!(seconds > videoLength)) {
						double seconds2 = seconds;
						// Holds the end at least minRange after the start.
						if (seconds - startTime < minRange) {
							seconds2 = startTime + minRange;
						}
						LayoutParams llp = (LayoutParams) v.getLayoutParams();
						llp.rightMargin = offset;
						v.setLayoutParams(llp);
						v.requestLayout();
						endTime = seconds2;
						// A range over maxRange pulls the start along, and its margin is
						// recomputed from the new start time.
						if (endTime < videoLength && (endTime - startTime) > maxRange) {
							startTime = endTime - maxRange;
							int leftMargin = (int) (startTime / secondsPerPixel) - width2;
							LayoutParams llp2 = (LayoutParams) startMarker.getLayoutParams();
							llp2.leftMargin = leftMargin;
							startMarker.setLayoutParams(llp2);
							startMarker.requestLayout();
						}
						if(rangeListener != null) {
							rangeListener.onRangeChanged(startTime, endTime);
						}
					}
				}
					break;
				}
				updateInnerLine();
				return true;
			}
		});
	}

    private void updateInnerLine() {
        // The line runs from the start marker's center to the end marker's center.
        int startWidth2 = startMarker.getMeasuredWidth() / 2;
        int endWidth2 = endMarker.getMeasuredWidth() / 2;

        LayoutParams llp = (LayoutParams) startMarker.getLayoutParams();
		LayoutParams llp2 = (LayoutParams) endMarker.getLayoutParams();
        LayoutParams ilp = (LayoutParams) innerLine.getLayoutParams();

        ilp.leftMargin = llp.leftMargin + startWidth2;
        // For example, view width 700, end margin 60 and half width 10 put the right end at 630;
        // with a left of 50 the width is 580.
        ilp.width = (getMeasuredWidth() - (llp2.rightMargin + endWidth2)) - ilp.leftMargin;
        innerLine.setLayoutParams(ilp);
        innerLine.requestLayout();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs only when the timeline width changes and the length is known, so setVideoLength
		// must precede the measure that sets the scale.
		if(timelineWidth != timeline.getMeasuredWidth() && videoLength > 0) {
			timelineWidth = timeline.getMeasuredWidth();
			LayoutParams llp = (LayoutParams) timeline.getLayoutParams();
			timelineLeft = llp.leftMargin;
			// Space right of the timeline, used to offset the end marker in setRange.
			timelineRightMargin = (int) (getMeasuredWidth() - (timelineLeft + timelineWidth));
			recalculateScale();
		}
	}

	public void setVideoLength(double videoLength) {
		this.videoLength = videoLength;
	}

	public void setOnRangeChangedListener(RangeChangedListener rangeListener) {
		this.rangeListener = rangeListener;
	}

	public void updateSecondsPerPixel() {
		if(timelineWidth > 0 && videoLength > 0) {
			// Guarded form of the scale update for callers; it keeps the old value while either
			// size is 0.
			secondsPerPixel = videoLength / timelineWidth;
		}
	}

	private void recalculateScale() {
		secondsPerPixel = videoLength / timelineWidth;
		// Re-places a range that was stored before the scale existed.
		if(startTime > 0 || endTime > 0) {
			setRange(startTime, endTime);
		}
	}
	
	public void setCurrentPosition(double position) {
		int width2 = marker.getMeasuredWidth() / 2;
		// Seconds to a centered margin, e.g. 12 s at 0.1 s/px gives 120 px minus half the marker
		// width, plus the timeline's left margin.
		int offset = (int) ((position / secondsPerPixel) - width2);
        offset += timelineLeft;
		LayoutParams llp = (LayoutParams) marker.getLayoutParams();
		llp.leftMargin = offset;
		marker.setLayoutParams(llp);
		marker.requestLayout();
	}
	
	public void setRange(double start, double end) {
		if(start < 0) {
			start = 0;
		}
		if(end > videoLength) {
			end = videoLength;
		}
		// A short range is widened by moving the start back, keeping the end.
		if(end - start < minRange) {
			start = end - minRange;
		}
		int width2 = startMarker.getMeasuredWidth() / 2;
		int width2_2 = endMarker.getMeasuredWidth() / 2;
		
		// Times are stored even without a scale, so recalculateScale can place the markers later.
		startTime = start;
		endTime = end;

        if(secondsPerPixel == 0) {
            return;
        }

		// Time to pixels plus the timeline offset, e.g. start 5 s at 0.1 s/px with half width 10
		// and timelineLeft 20 gives 60.
		int leftMargin = (int) ((start / secondsPerPixel) - width2);
		leftMargin += timelineLeft;
		int rightMargin = (int) (((videoLength - end) / secondsPerPixel) - width2_2);
		rightMargin += timelineRightMargin;
		// The start marker's center never goes left of the timeline's left edge.
		int minLeftMargin = timelineLeft - width2;
        if(leftMargin < minLeftMargin) {
            leftMargin = minLeftMargin;
        }
		LayoutParams llp = (LayoutParams) startMarker.getLayoutParams();
		llp.leftMargin = leftMargin;
		startMarker.setLayoutParams(llp);
		startMarker.requestLayout();
		LayoutParams llp2 = (LayoutParams) endMarker.getLayoutParams();
		llp2.rightMargin = rightMargin;
		endMarker.setLayoutParams(llp2);
		endMarker.requestLayout();

		updateInnerLine();
	}

	public double getVideoLength() {
		return videoLength;
	}

	public void setMinRange(double minRange) {
		this.minRange = minRange;
	}
	
	public interface RangeChangedListener {
		void onRangeChangeFinished();
		void onRangeChanged(double start, double end);
	}
	
}
