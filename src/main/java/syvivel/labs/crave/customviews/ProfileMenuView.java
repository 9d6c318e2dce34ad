/*
 * A profile popup menu built on PopupMenuView that offers one Block or Unblock item for a user.
 * createMenuContent builds the item only when both a listener and a user are set. It then picks
 * the label and the click action from the user's blocked state through setAction. A click
 * dismisses the popup and passes the chosen action and the user to the listener. The listener also
 * hears when the menu is shown and dismissed.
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
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.util.DimensionUtils;

public class ProfileMenuView extends PopupMenuView {

    public interface ProfileViewListener {
        void onMenuShown();

        void onActionSelected(MenuAction action, User user);

        void onMenuDismissed();

        enum MenuAction {
            BLOCK,
            UNBLOCK
        }
    }

    private User userProfile;

    /**
     * Needed before the menu content is created. Without it, the menu is inflated with no items.
     */
    private ProfileViewListener profileListener;

    /**
     * Set only by createMenuContent. setAction relabels it and rebinds its click.
     */
    private View blockItem;

    public ProfileMenuView(Context context) {
        super(context);
    }

    public ProfileMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createMenuContent(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.post_menu_layout_cards, null);
        // With no listener or no user, the inflated layout is returned without items or a dismiss
        // listener.
        if (profileListener != null && userProfile != null) {
            ViewGroup menuItems = (ViewGroup) view.findViewById(R.id.menu_items);

            // The name is put into the text by a literal "%s" replace, not by a format call.
            blockItem = createMenuItem(inflater,
                    getResources().getString(R.string.block_x).replace("%s", userProfile.getName()),
                    R.drawable.general_post_source_indicators_side_menu_block);
            // This BLOCK handler is a default. setAction just below replaces it to match the
            // user's current state.
            blockItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopupMenu().dismiss();
                    profileListener.onActionSelected(ProfileViewListener.MenuAction.BLOCK, userProfile);
                }
            });
            addMenuItem(menuItems, blockItem);

            // Added here, so the dismiss callback exists only when the item was built.
            getPopupMenu().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    profileListener.onMenuDismissed();
                }
            });
            setAction(userProfile.isBlocked() ? ProfileViewListener.MenuAction.UNBLOCK : ProfileViewListener.MenuAction.BLOCK);

        }
        return view;
    }

    /**
     * The listener hears about the menu only after the base class has shown it.
     */
    @Override
    protected void show() {
        super.show();
        if (profileListener != null) {
            profileListener.onMenuShown();
        }
    }

    public void setUserProfile(User profile) {
        userProfile = profile;
    }

    public void setProfileViewListener(ProfileViewListener listener) {
        profileListener = listener;
    }

    /**
     * blockItem and userProfile must not be null here, so this can only run after
     * createMenuContent has built the item. Each branch sets both the label and a new click
     * handler, so the text and the action stay in step.
     */
    public void setAction(ProfileViewListener.MenuAction action) {
        TextView menuItem = (TextView) blockItem.findViewById(R.id.text);
        if (ProfileViewListener.MenuAction.BLOCK == action) {
            menuItem.setText(getResources().getString(R.string.block_x).replace("%s",
                    userProfile.getName()));
            blockItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopupMenu().dismiss();
                    profileListener.onActionSelected(ProfileViewListener.MenuAction.BLOCK, userProfile);
                }
            });
        } else if (ProfileViewListener.MenuAction.UNBLOCK == action) {
            menuItem.setText(getResources().getString(R.string.unblock_x).replace("%s",
                    userProfile.getName()));
            blockItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopupMenu().dismiss();
                    profileListener.onActionSelected(ProfileViewListener.MenuAction.UNBLOCK, userProfile);
                }
            });
        }
    }

    /**
     * A 1 dp separator is added only when the group already has children, so separators fall
     * between items and never before the first.
     */
    private void addMenuItem(ViewGroup menuItems, View item) {
        if (menuItems.getChildCount() > 0) {
            ImageView separator = new ImageView(getContext());
            separator.setBackgroundColor(getResources().getColor(R.color.menu_separator));
            LinearLayout.LayoutParams separatorLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(getContext(), 1));
            separatorLayout.leftMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_left);
            separatorLayout.rightMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_right);
            separator.setLayoutParams(separatorLayout);
            menuItems.addView(separator);
        }
        menuItems.addView(item);
    }
}
