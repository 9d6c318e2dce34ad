package syvivel.labs.crave.colab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.List;

/**
 * Progress of the collaboration preview: the played part is filled, and a gap marks where each
 * segment ends. Positions and durations are in seconds.
 */
public class ColabVideoProgressBar extends View {
    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint gapPaint = new Paint();
    private List<VideoColabSegment> segments;
    private double totalDuration;
    private double currentPosition;

    public ColabVideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public ColabVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColabVideoProgressBar(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        trackPaint.setColor(getResources().getColor(R.color.transparent_white));
        progressPaint.setColor(getResources().getColor(R.color.master));
        gapPaint.setColor(getResources().getColor(R.color.dark));
    }

    public void setTotalDuration(double totalDuration) {
        this.totalDuration = totalDuration;
        invalidate();
    }

    public void setSegments(List<VideoColabSegment> segments) {
        this.segments = segments;
        invalidate();
    }

    public void clearSegments() {
        segments = null;
        invalidate();
    }

    public void setCurrentPosition(double position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);

        // Nothing can be scaled until the total is known.
        if (totalDuration <= 0) {
            return;
        }

        float played = (float) (width * Math.min(currentPosition, totalDuration) / totalDuration);
        canvas.drawRect(0, 0, played, height, progressPaint);

        if (segments != null) {
            float gap = getResources().getDisplayMetrics().density;
            double offset = 0;
            for (int i = 0; i < segments.size() - 1; i++) {
                offset += segments.get(i).getDuration();
                float x = (float) (width * offset / totalDuration);
                canvas.drawRect(x - gap, 0, x + gap, height, gapPaint);
            }
        }
    }
}
