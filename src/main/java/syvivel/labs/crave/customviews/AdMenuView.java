/*
 * Builds a popup menu holding one item that closes the popup and reports a remove-ads click, and
 * passes popup dismissal on to the same listener. The listener given to setMenuViewListener is
 * kept by the parent and also kept here, cast to RemoveAdsListener. The callbacks in
 * createMenuContent read the cast copy, so a listener must be set for clicks to be reported.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.DimensionUtils;

/**
 * Popup menu with a single "remove ads" item
 */
public class AdMenuView extends PopupMenuView {

    /**
     * This is the same object the parent holds, typed so that onRemoveAdsClick can be called. It
     * stays null until setMenuViewListener runs.
     */
    private RemoveAdsListener menuListener2;

    public interface RemoveAdsListener extends MenuListener {
        void onRemoveAdsClick();
    }

    public AdMenuView(Context context) {
        super(context);
    }

    public AdMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void setMenuViewListener(final MenuListener listener) {
        super.setMenuViewListener(listener);

        // A listener that does not implement RemoveAdsListener makes this cast throw
        // ClassCastException, after the parent has already stored it.
        this.menuListener2 = (RemoveAdsListener) listener;
    }

    @Override
    protected View createMenuContent(LayoutInflater inflater) {

        View menuView = inflater.inflate(R.layout.post_menu_layout_cards, null);
        String blockString = getContext().getString(R.string.remove_ads_menu);

        //Create layout
        ViewGroup menuItems = (ViewGroup) menuView.findViewById(R.id.menu_items);

        View removeAdsMenuItem = createMenuItem(inflater, blockString, R.drawable.general_remove_ad_icon);

        removeAdsMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // PopupWindow.dismiss runs the dismiss listener set below right away, so the
                // listener gets onMenuDismissed before onRemoveAdsClick.
                getPopupMenu().dismiss();

                if (menuListener2 != null) {
                    menuListener2.onRemoveAdsClick();
                }
            }
        });
        addItem(menuItems, removeAdsMenuItem);

        getPopupMenu().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuListener2.onMenuDismissed();
            }
        });


        return menuView;
    }

    private void addItem(ViewGroup menuItems, View menuItem) {
        // A 1dp separator goes before each item except the first. With the single item added here,
        // no separator is drawn.
        if (menuItems.getChildCount() > 0) {
            ImageView separator = new ImageView(getContext());
            separator.setBackgroundColor(getResources().getColor(R.color.menu_separator));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(getContext(), 1));
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_left);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_right);
            separator.setLayoutParams(lp);
            menuItems.addView(separator);
        }
        menuItems.addView(menuItem);
    }
}
