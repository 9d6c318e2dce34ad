/*
 * Builds the contents of a popup menu of actions for one stream post and reports taps back to a
 * listener. createMenuContent inflates a layout and appends one item for each action whose static
 * predicate (isCollabPost, isPublishable and the others) accepts the entity, with thin separators
 * between items. It adds items only when both the entity and the listener have been set. Each item
 * dismisses the popup and then hands its MenuAction and the entity to the listener, and showing
 * and dismissing the popup are reported too. The predicates are public and static, so callers can
 * use hasNoActions to learn whether a menu would be empty before offering one.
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

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;

public class CardPostMenuView extends PopupMenuView {
    /**
     * The post the menu acts on. It must be set through setStreamEntity before createMenuContent
     * runs, or the menu is built with no items.
     */
    private StreamEntity streamEntity;
    /**
     * Receives every action, show and dismiss event. If it is null, the menu is built empty and no
     * dismiss hook is registered.
     */
    private MenuActionListener listener;

    public CardPostMenuView(Context context) {
        super(context);
    }

    public CardPostMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPostMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createMenuContent(LayoutInflater inflater) {
        // Inflated without a parent, so layout_ attributes on the layout's root are not applied at
        // this point.
        View content = inflater.inflate(R.layout.post_menu_layout_cards, null);
        // add menu actions
        if (listener != null && streamEntity != null) {
            // Items are added to this container in a fixed order: collab, publish, view, delete,
            // report, block, save to camera roll.
            ViewGroup menuItemsContainer = (ViewGroup)content.findViewById(R.id.menu_items);
            // collab post info
            if (isCollabPost(streamEntity)) {
                // The cast succeeds because isCollabPost has already checked that the collab data
                // is a CollabEntity.
                CollabEntity collabEntity = (CollabEntity)streamEntity.getCollabData();
                // The collab name is filled into the collab_menu resource string with
                // String.format.
                View collabMenuItem = createMenuItem(inflater, String.format(getResources().getString(R.string.collab_menu),
                        collabEntity.getName()), R.drawable.general_post_source_indicators_side_menu_collab);
                collabMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed before the listener acts, and every item keeps this
                        // dismiss-then-notify order.
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.COLAB, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, collabMenuItem);
            }
            // publish
            if (isPublishable(streamEntity)) {
                View publishMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_publish),
                        R.drawable.general_publish_icon);
                publishMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.PUBLISH, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, publishMenuItem);
            }
            // view in...
            if (isViewable(streamEntity)) {
                // Label and icon both come from the source network. For example, network "rss"
                // gives the post_menu_view_web label and the rss icon. isViewable has already
                // ruled out "ugc" and empty links.
                View viewMenuItem = createMenuItem(inflater, getViewLabel(streamEntity.getSource().getNetwork()),
                        getSourceIconResId(streamEntity.getSource().getNetwork()));
                viewMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.VIEW, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, viewMenuItem);
            }
            // delete
            if (isDeletable(streamEntity)) {
                View deleteMenuItem;
                // Label choice: a scheduled post gets the delete-schedule text. Otherwise a collab
                // type of exactly "video_collab" gets the delete-collab text, and anything else
                // gets the plain delete text. All three share one icon.
                if (streamEntity.isScheduled()) {
                    deleteMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_delete_schedule),
                            R.drawable.general_post_source_indicators_side_menu_delete);
                } else {
                    if (streamEntity.getCollabData() != null && streamEntity.getCollabData().getType().equals("video_collab")) {
                        deleteMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_delete_collab),
                                R.drawable.general_post_source_indicators_side_menu_delete);
                    } else {
                        deleteMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_delete),
                                R.drawable.general_post_source_indicators_side_menu_delete);
                    }
                }
                deleteMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.DELETE, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, deleteMenuItem);
            }
            // report
            if (isReportable(streamEntity)) {
                View reportMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_report),
                        R.drawable.general_post_source_indicators_side_menu_flag);
                reportMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.REPORT, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, reportMenuItem);
            }
            // block
            if (isBlockable(streamEntity)) {
                // The author's trimmed name replaces the literal "%s" through String.replace
                // rather than String.format, so any other format specifiers in block_x stay as
                // written.
                View reportMenuItem = createMenuItem(inflater, getResources().getString(R.string.block_x)
                        .replace("%s", streamEntity.getSource().getAuthor().getName().trim()), R.drawable.general_post_source_indicators_side_menu_block);
                reportMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.BLOCK, streamEntity);
                    }
                });
                addMenuItem(menuItemsContainer, reportMenuItem);
            }

            // save to camera roll
            if (isSaveable(streamEntity)) {
                // Offered only to admins or the post's own author, and only for the photo and
                // video post types that isSaveable lists.
                View saveMenuItem = createMenuItem(inflater, getResources().getString(R.string.post_menu_save_to_camera_roll),
                        R.drawable.general_save_to_camera_icon);
                saveMenuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPopupMenu().dismiss();
                        listener.onMenuAction(MenuActionListener.MenuAction.SAVE_MEDIA, streamEntity);
                    }
                });

                addMenuItem(menuItemsContainer, saveMenuItem);
            }

            // The dismiss hook is registered only inside this branch, so onMenuDismissed fires
            // only for menus built with both an entity and a listener.
            getPopupMenu().setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    listener.onMenuDismissed();
                }
            });
        }
        return content;
    }

    @Override
    protected void show() {
        // onMenuShown is called after super.show() returns, and only when a listener is set.
        super.show();
        if (listener != null) {
            listener.onMenuShown();
        }
    }

    /**
     * Maps a network name to its side-menu icon. Any other name returns 0, and a null name throws
     * NullPointerException from the String switch.
     */
    public static int getSourceIconResId(String sourceName) {
        switch (sourceName) {
            case "facebook":
                return R.drawable.general_post_source_indicators_side_menu_facebook;
            case "twitter":
                return R.drawable.general_post_source_indicators_side_menu_twitter;
            case "instagram":
                return R.drawable.general_post_source_indicators_side_menu_instagram;
            case "youtube":
                return R.drawable.general_post_source_indicators_side_menu_youtube;
            case "rss":
                return R.drawable.general_post_source_indicators_side_menu_rss;
            case "vine":
                return R.drawable.general_post_source_indicators_side_menu_vine;
            default:
                return 0;
        }
    }

    public void setStreamEntity(StreamEntity streamEntity) {
        this.streamEntity = streamEntity;
    }

    public void setPostMenuViewListener(MenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the same network names as getSourceIconResId, but an unknown name yields null instead
     * of 0. "rss" maps to the generic web label.
     */
    private String getViewLabel(String source) {
        String label = null;
        switch (source) {
            case "facebook":
                label = getResources().getString(R.string.post_menu_view_facebook);
                break;
            case "twitter":
                label = getResources().getString(R.string.post_menu_view_twitter);
                break;
            case "instagram":
                label = getResources().getString(R.string.post_menu_view_instagram);
                break;
            case "youtube":
                label = getResources().getString(R.string.post_menu_view_youtube);
                break;
            case "rss":
                label = getResources().getString(R.string.post_menu_view_web);
                break;
            case "vine":
                label = getResources().getString(R.string.post_menu_view_vine);
                break;
        }
        return label;
    }

    /**
     * Inserts a full-width separator, 1dp high and using the card menu's left and right margins,
     * before every item except the first in the container. A menu of n items therefore gets n-1
     * separators.
     */
    private void addMenuItem(ViewGroup parentView, View menuItemView) {
        if (parentView.getChildCount() > 0) {
            ImageView separatorIcon = new ImageView(getContext());
            separatorIcon.setBackgroundColor(getResources().getColor(R.color.menu_separator));
            LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(getContext(), 1));
            separatorLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_left);
            separatorLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.cards_menu_separator_margin_right);
            separatorIcon.setLayoutParams(separatorLayoutParams);
            parentView.addView(separatorIcon);
        }
        parentView.addView(menuItemView);
    }

    /**
     * Requires collab type "video_collab_completed" and a CollabEntity instance. The instanceof
     * check is what lets the cast in createMenuContent succeed.
     */
    public static boolean isCollabPost(StreamEntity streamEntity) {
        return streamEntity.getCollabData() != null && streamEntity.getCollabData().getType().equals("video_collab_completed") && streamEntity.getCollabData() instanceof CollabEntity;
    }

    public static boolean isPublishable(StreamEntity streamEntity) {
        return streamEntity.canPublish();
    }

    public static boolean isViewable(StreamEntity streamEntity) {
        // Needs a network other than "ugc" and a link URL that is neither null nor empty.
        return !streamEntity.getSource().getNetwork().equals("ugc") && streamEntity.getLinkUrl() != null && !"".equals(streamEntity.getLinkUrl());
    }

    public static boolean isDeletable(StreamEntity streamEntity) {
        // Any one of three conditions grants deletion. The first is the entity's own canDelete
        // flag and the second is an admin user. The third is a parent of type 2 whose collection
        // is found in EntityStore and whose owner id is matched by the current user's id.
        // String.matches treats the current user's id as a regular expression that must match the
        // whole owner id, and the collection is looked up twice.
        return streamEntity.canDelete()
                || CraveApplication.isAdmin()
                || ((streamEntity.getParentType() == 2) && streamEntity.getParentId() != null && EntityStore.findCollection(streamEntity.getParentId()) != null
                && EntityStore.findCollection(streamEntity.getParentId()).getOwner().getId().matches(CraveApplication.getCurrentUser().getId()));
    }

    public static boolean isReportable(StreamEntity streamEntity) {
        // Posts by official authors cannot be reported; every other post can.
        return !streamEntity.getSource().getAuthor().isOfficial();
    }

    public static boolean isBlockable(StreamEntity streamEntity) {
        // Like isReportable, but it also hides the action on the current user's own posts.
        return !streamEntity.getSource().getAuthor().isOfficial() && !CraveApplication.isCurrentUser(streamEntity.getSource().getAuthor());
    }

    public static boolean isSaveable(StreamEntity streamEntity) {
        // Requires an admin or the post's own author, and a post type of exactly "photo", "video",
        // "video_collab_completed" or "video_collab".
        return (CraveApplication.isAdmin() || CraveApplication.isCurrentUser(streamEntity.getSource().getAuthor())) &&
                (streamEntity.getPostType().equals("photo") || streamEntity.getPostType().equals("video") ||
                streamEntity.getPostType().equals("video_collab_completed") ||
                streamEntity.getPostType().equals("video_collab"));
    }

    public static boolean hasNoActions(StreamEntity streamEntity) {
        // True only when all seven predicates that gate menu items are false. It does not check
        // for a listener, so it reflects what createMenuContent would add once a listener is set.
        return !isCollabPost(streamEntity) && !isPublishable(streamEntity)
                && !isViewable(streamEntity) && !isDeletable(streamEntity)
                && !isReportable(streamEntity) && !isBlockable(streamEntity) && !isSaveable(streamEntity);
    }

    /**
     * Extends MenuListener, which supplies the onMenuShown and onMenuDismissed callbacks this view
     * calls.
     */
    public interface MenuActionListener extends MenuListener {
        void onMenuAction(MenuAction action, StreamEntity streamEntity);

        /**
         * One value per menu item: COLAB pairs with the collab info item and SAVE_MEDIA with save
         * to camera roll.
         */
        public enum MenuAction {
            VIEW,
            REPORT,
            DELETE,
            PUBLISH,
            BLOCK,
            COLAB,
            SAVE_MEDIA
        }
    }
}
