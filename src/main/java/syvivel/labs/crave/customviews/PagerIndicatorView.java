/*
 * A horizontal row of dot indicators, one per page of a PagerAdapter, with one dot highlighted at
 * a time. setViewPagerAdapter builds the dots and colours the first one. setSelectedIndicator
 * later recolours them by position. setCircleSize rebuilds the row at the new size when an adapter
 * is already set.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicatorView extends LinearLayout {

    private PagerAdapter adapter;
    /**
     * Each pair holds the page index and its dot. The index always equals the list position.
     */
    private List<Pair<Integer, ImageView>> indicators;
    /**
     * Pixel sizes, not dp. The gap between dots uses the same value as the dot size.
     */
    private int circleSize = 15;
    private int circleMargin = 15;

    public PagerIndicatorView(Context context) {
        super(context);
        init();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicators = new ArrayList<>();
        setOrientation(HORIZONTAL);
    }

    /**
     * Clears the views and the list before rebuilding, so the new row starts empty.
     */
    public void setCircleSize(int size) {
        circleSize = size;
        circleMargin = size;
        if (adapter != null) {
            removeAllViews();
            indicators.clear();
            setViewPagerAdapter(adapter);
        }
    }

    /**
     * A null adapter is ignored. The dot count is read once, so pages added to the adapter later
     * get no new dots.
     */
    public void setViewPagerAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                ImageView indicator = new ImageView(getContext());
                if (i == 0) {
                    indicator.setImageResource(R.drawable.colored_circle);
                } else {
                    indicator.setImageResource(R.drawable.light_grey_circle);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(circleSize, circleSize);
                // Only the dots before the last get a right margin. For example, 3 dots of 15 px
                // take 15+15+15+15+15 = 75 px of width.
                if (i < count - 1) {
                    params.setMargins(0, 0, circleMargin, 0);
                }
                addView(indicator);
                indicator.setLayoutParams(params);
                indicators.add(new Pair<>(i, indicator));
            }
        }
    }

    /**
     * Colours the dot at the given position and greys out all the others. A number outside the
     * range greys out every dot.
     */
    public void setSelectedIndicator(int number) {
        if (indicators != null) {
            for (int i = 0; i < indicators.size(); ++i) {
                if (indicators.get(i) != null) {
                    if (i == number) {
                        indicators.get(i).second.setImageResource(R.drawable.colored_circle);
                    } else {
                        indicators.get(i).second.setImageResource(R.drawable.light_grey_circle);
                    }
                }
            }
        }
    }
}
