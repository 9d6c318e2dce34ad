package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.adapters.TitledFragmentPagerAdapter;

/**
 * Tab strip for the stream pager. With a TitledFragmentPagerAdapter each page gets a TabItemView
 * carrying the page's stream id and on/off icons; any other adapter keeps the library's text tabs.
 * A tab click is offered to the TabClickListener before the page changes.
 */
public class CraveStreamsTabs extends PagerSlidingTabStrip {
    private ViewPager viewPager;
    private TabClickListener tabClickListener;

    public CraveStreamsTabs(Context context) {
        super(context);
    }

    public CraveStreamsTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CraveStreamsTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        // Kept first, because super.setViewPager builds the tabs through notifyDataSetChanged.
        viewPager = pager;
        super.setViewPager(pager);
    }

    /**
     * Rebuilds the tabs from the pager's adapter, then attaches the click handling.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (viewPager.getAdapter() instanceof TitledFragmentPagerAdapter) {
            replaceWithTabItems((TitledFragmentPagerAdapter) viewPager.getAdapter());
        }
        attachTabClickListener();
    }

    /**
     * The tab views in page order: TabItemViews for a TitledFragmentPagerAdapter, TextViews
     * otherwise.
     */
    public List<View> getTabs() {
        LinearLayout container = getTabsContainer();
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            tabs.add(container.getChildAt(i));
        }
        return tabs;
    }

    public void setOnTabClickedListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTextTabColor(int color) {
        setTextColor(color);
    }

    /**
     * The library colours only its text tabs, so TabItemViews are coloured here.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        for (View tab : getTabs()) {
            if (tab instanceof TabItemView) {
                ((TabItemView) tab).setTextColor(color);
            }
        }
    }

    /**
     * Gives every tab a click listener that asks the TabClickListener first (TabItemViews only)
     * and selects the tab's page unless it answers false. Subclasses may replace single tabs'
     * listeners after calling this.
     */
    protected void attachTabClickListener() {
        List<View> tabs = getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final View tab = tabs.get(i);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = true;
                    if (tabClickListener != null && tab instanceof TabItemView) {
                        select = tabClickListener.onTabClicked((TabItemView) tab, position);
                    }
                    if (select) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
        }
    }

    /**
     * The library keeps its tabs in a LinearLayout, the only child of this scroll view.
     */
    private LinearLayout getTabsContainer() {
        return (LinearLayout) getChildAt(0);
    }

    /**
     * Each text tab is swapped for a TabItemView in the same slot, with the same layout params,
     * padding and background.
     */
    private void replaceWithTabItems(TitledFragmentPagerAdapter adapter) {
        LinearLayout container = getTabsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            View textTab = container.getChildAt(i);

            TabItemView tab = new TabItemView(getContext());
            tab.setTabId(adapter.getPageLevel(i));
            tab.setTitle(String.valueOf(adapter.getPageTitle(i)));
            // Pages without icons return 0; setting 0 would still show the empty icon view.
            if (adapter.getPageKind(i) != 0) {
                tab.setOnImageResource(adapter.getPageKind(i));
            }
            if (adapter.getPageOrder(i) != 0) {
                tab.setOffImageResource(adapter.getPageOrder(i));
            }
            tab.setTextColor(getTextColor());
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(getTabBackground());
            tab.setPadding(textTab.getPaddingLeft(), textTab.getPaddingTop(),
                    textTab.getPaddingRight(), textTab.getPaddingBottom());
            tab.setSelected(i == viewPager.getCurrentItem());

            container.removeViewAt(i);
            container.addView(tab, i, textTab.getLayoutParams());
        }
    }

    public interface TabClickListener {
        /**
         * @return false to keep the current page
         */
        boolean onTabClicked(TabItemView tab, int position);
    }
}
