package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.DimensionUtils;

/**
 * An indicator is used to locate the current progress in a seekbar on the appropriate
 * location by referencing a start and and an end value.
 */
public class ProgressTrackingLayout extends RelativeLayout
{
    /**
     * Value range mapped onto the track; scale is value units per pixel of track width.
     */
    private double minValue;
    private double maxValue;
    private double range;
    private int trackWidth;
    private double scale;
    private View indicator;
    private int startMargin;
    private double lastPosition = Double.NaN;


    public ProgressTrackingLayout(Context context)
    {
        super(context);
        initViews();
    }

    public ProgressTrackingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ProgressTrackingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rescale only when the measured width has changed and setRange has set a positive range.
        if (trackWidth != getMeasuredWidth() && range > 0)
        {
            trackWidth = getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Kept so setCurrentPosition can add it to every indicator offset.
            startMargin = layoutParams.leftMargin;
            updateScale();
            if (!Double.isNaN(lastPosition))
            {
                setCurrentPosition(lastPosition);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Initialises the child views
     */
    private void initViews()
    {
        // The indicator is 3dp wide, fills the height and stays hidden until an in-range position
        // is set.
        int width = DimensionUtils.dpToPx(getContext(), 3);
        indicator = new View(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        indicator.setLayoutParams(layoutParams);
        indicator.setBackgroundColor(getResources().getColor(R.color.action));
        indicator.setVisibility(View.GONE);
        this.addView(indicator);
    }

    /**
     * Updates the scale value depending on the range and the track width in pixels
     */
    private void updateScale()
    {
        // For example, a range of 100 over a 400 px track gives 0.25, so a value 50 above min sits
        // 200 px in.
        scale = range / (double) trackWidth;
    }

    /**
     * Updates the position of the ruler to let the user know a location while dragging the
     * seekbar thumb
     *
     * @param position  the current progress value
     */
    public void setCurrentPosition(double position)
    {
        // Out-of-range values hide the indicator; its margin is still updated below once the track
        // has been measured.
        if (position > maxValue || position < minValue)
        {
            indicator.setVisibility(View.GONE);
        }
        else
        {
            indicator.setVisibility(View.VISIBLE);
        }
        lastPosition = position;
        if (scale <= 0)
        {
            return;
        }
        // This is 0 until the indicator has been measured, so the first placement is not centred.
        int halfWidth = indicator.getMeasuredWidth() / 2;
        // Centres the indicator on the value: position 30, min 10, scale 0.25 and half width 4 px
        // give 80 - 4 = 76 px.
        int marginOffset = (int) ((position - minValue) / scale - halfWidth);
        int newPosition = startMargin + marginOffset;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        layoutParams.leftMargin = newPosition;
        indicator.setLayoutParams(layoutParams);
        indicator.requestLayout();
    }

    /**
     * Hides the indicator
     */
    public void hideIndicator()
    {
        this.indicator.setVisibility(View.GONE);
        lastPosition = Double.NaN;
    }

    /**
     * Set the min and max value of the progress
     */
    public void setRange(double min, double max)
    {
        minValue = min;
        maxValue = max;
        range = maxValue - minValue;
        // Before the first measure, onMeasure computes the scale instead.
        if (trackWidth > 0)
        {
            updateScale();
        }
    }
}
