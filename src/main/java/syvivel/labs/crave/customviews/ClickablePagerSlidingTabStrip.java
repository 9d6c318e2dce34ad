/*
 * Adds a click handler for one tab of a PagerSlidingTabStrip by reading the library's private
 * tabsContainer and pager fields with reflection. The constructor looks up and caches those
 * fields. attachTabClickListener uses them to replace that tab's click listener with one that
 * selects the tab's page and then forwards the click.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;

import syvivel.labs.crave.util.Logger2;

public class ClickablePagerSlidingTabStrip extends CraveStreamsTabs {
    private Field tabsContainerField, pagerField;
    private int tabIndex;
    private View.OnClickListener tabClickListener;

    private TextView listenedTabView;

    public ClickablePagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ClickablePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickablePagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findReflectedFields();
    }

    public TextView getListenedTabView() {
        return listenedTabView;
    }

    @Override
    public void attachTabClickListener() {
        super.attachTabClickListener();
        try {
            // Any failure here, such as a missing field, a child that is not a TextView or no
            // child at tabIndex, is caught and logged below rather than thrown.
            ViewGroup tabsContainer = (ViewGroup)tabsContainerField.get(this);
            listenedTabView = (TextView)tabsContainer.getChildAt(tabIndex);
            // A View holds a single click listener, so this replaces whatever
            // super.attachTabClickListener set on this tab.
            listenedTabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ViewPager pager = (ViewPager) pagerField.get(ClickablePagerSlidingTabStrip.this);
                        pager.setCurrentItem(tabIndex);
                        if (tabClickListener != null) {
                            tabClickListener.onClick(view);
                        }
                    } catch (Exception ex) {
                        Logger2.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
    }

    private void findReflectedFields() {
        // getDeclaredFields covers only fields declared on PagerSlidingTabStrip itself, not on its
        // superclasses. Every one of them is made accessible. If a name is absent, its cached
        // Field stays null and later reads fall into the catch blocks.
        Field[] fields = PagerSlidingTabStrip.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().equals("tabsContainer")) {
                tabsContainerField = field;
            } else if (field.getName().equals("pager")) {
                pagerField = field;
            }
        }
    }

}
