/*
 * Turns each activity notification into a list row, picking one of three row views from the action
 * and the feed kind and then filling the row's header, avatar and follow button or post images.
 * getView gathers the notification's non-null actors, targets and posts, maps the action string to
 * an index into parallel template and list-type arrays, and passes these to the header text. The
 * adapter holds the caller's list and changes it in place through addItems and clearItems, and
 * each of them redraws the list. The item listener is read on every getView, so setting it later
 * affects rows as they are bound again.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks.ActivityItemListener;
import syvivel.labs.crave.customviews.ActivityItemView;
import syvivel.labs.crave.customviews.FollowActivityView;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.MultiContentActivityView;
import syvivel.labs.crave.customviews.SingleImageActivityView;
import syvivel.labs.crave.entities.ActivityNotification;
import syvivel.labs.crave.entities.NotificationAction;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.ActivityListFragment;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.util.EntityStore;

/**
 * One row per activity notification. A "follow" row has a follow button; "like", "comment" and
 * "repost" rows show the posts acted on. In a CONTENT feed the rows tell who acted on the viewer's
 * posts (or followed the viewer); in a USER feed they tell what one user did.
 */
public class ActivityAdapter extends BaseAdapter {

    public enum ItemKind {
        USER,
        CONTENT
    }

    /**
     * Index i here selects entry i of the four arrays below, so their orders must match; an action
     * added here needs an entry in each of them, or getView reads past their ends.
     */
    private static final String[] ACTIONS = {"like", "comment", "repost"};
    private static final int[] YOUR_POST_TEMPLATES = {R.string.activity_liked_your_post,
            R.string.activity_commented_your_post, R.string.activity_reposted_your_post};
    private static final int[] POST_TEMPLATES = {R.string.activity_liked_post,
            R.string.activity_commented_post, R.string.activity_reposted_post};
    private static final int[] POSTS_TEMPLATES = {R.string.activity_liked_posts,
            R.string.activity_commented_posts, R.string.activity_reposted_posts};
    private static final UsersListFragment.ListType[] LIST_TYPES = {UsersListFragment.ListType.LIKERS,
            UsersListFragment.ListType.COMMENTERS, UsersListFragment.ListType.REPOSTERS};

    private Context context;
    private ItemKind itemKind;
    private List<ActivityNotification> items;
    private FollowButton.OnFollowingStateChangedListener followListener;
    private LinkableTextView.TextLinkListener linkListener;
    private ActivityItemListener itemListener;

    /**
     * The items list is kept by reference, not copied, so it must be mutable and later changes
     * through this adapter also change the caller's list.
     */
    public ActivityAdapter(Context context, ActivityListFragment.ActivityType activityType, ItemKind itemKind,
                           List<ActivityNotification> items, FollowButton.OnFollowingStateChangedListener followListener,
                           LinkableTextView.TextLinkListener linkListener) {
        this.context = context;
        this.itemKind = itemKind;
        this.items = items;
        this.followListener = followListener;
        this.linkListener = linkListener;
    }

    /**
     * Rows take this listener only in getView, so rows already on screen keep the old one until
     * they are bound again.
     */
    public void setItemListener(ActivityItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void addItems(List<ActivityNotification> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are cleared or the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return (0, 1 and 2), since ListView
        // keeps a separate pool of recycled rows for each type.
        return 3;
    }

    /**
     * 0 a follow row, 1 a row about one post (CONTENT feeds), 2 a row about several (USER feeds).
     */
    @Override
    public int getItemViewType(int position) {
        // Checked before the feed kind, so a follow takes type 0 in both CONTENT and USER feeds.
        if ("follow".equals(items.get(position).getActionType())) {
            return 0;
        }
        return itemKind == ItemKind.CONTENT ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityNotification notification = items.get(position);
        int viewType = getItemViewType(position);
        // ListView passes back only a row of the same view type, so the cast matches the row class
        // built below for that type.
        ActivityItemView row = (ActivityItemView) convertView;

        if (row == null) {
            if (viewType == 0) {
                row = new FollowActivityView(context);
            } else if (viewType == 1) {
                row = new SingleImageActivityView(context);
            } else {
                row = new MultiContentActivityView(context);
            }
        }
        // Set on reused rows as well, so a recycled row never keeps the listener from an earlier
        // bind.
        row.setNotificationContentClickListener(itemListener);

        // For example, notifier users [null, A] give [A], and an empty list with single user B
        // gives [B].
        List<User> actors = usersOf(notification.getNotifierUsers(), notification.getNotifierUser());
        List<User> targets = usersOf(notification.getAffectedUsers(), notification.getAffectedUser());
        List<StreamEntity> contents = contentsOf(notification);
        // With no post found, the notification's own content id is still used for links and image
        // clicks.
        String contentId = contents.isEmpty() ? notification.getContentId() : contents.get(0).getId();
        // Gives -1 for "follow" and for any action not in ACTIONS.
        int action = indexOf(notification.getActionType());

        LinkableTextView header = row.getHeaderText();
        // Clears whatever a recycled row held before the new user, template and arguments are set.
        header.reset();
        header.setMyUsername(CraveApplication.getInstance().getUsername());
        header.setLinkableTextViewListener(linkListener);
        header.setTimeStamp(notification.getTimestamp());

        // A follow row also has action -1 but skips this branch because viewType is 0, falling
        // through to the follow branch of its feed kind.
        if (viewType != 0 && action < 0) {
            // An action this feed has no words for shows only who did it.
            header.setUser(actors.isEmpty() ? null : actors.get(0));
            header.setTemplate(R.string.x_user);
        } else if (itemKind == ItemKind.CONTENT) {
            // Several users may have acted on the same post; the rest fold into "x others".
            if (viewType == 0) {
                header.setUserList(CraveApplication.getInstance().getUsername(), actors,
                        UsersListFragment.ListType.FOLLOWERS);
                header.setTemplate(R.string.activity_followed_you);
            } else {
                // action is 0, 1 or 2 here because the branch above catches -1; "comment" gives
                // index 1, which selects COMMENTERS and the commented template.
                header.setUserList(contentId, actors, LIST_TYPES[action]);
                header.addArgument("post", contentId);
                header.setTemplate(YOUR_POST_TEMPLATES[action]);
            }
        } else {
            header.setUser(actors.isEmpty() ? null : actors.get(0));
            if (viewType == 0) {
                String title = actors.isEmpty() ? null : actors.get(0).getUsername();
                // The list is titled with the acting user's name and holds the users that user
                // followed.
                header.setOwnerList(title, targets, UsersListFragment.ListType.FOLLOWING);
                header.setTemplate(R.string.activity_followed);
            } else if (contents.size() > 1) {
                header.setCount(contents.size());
                header.setTemplate(POSTS_TEMPLATES[action]);
            } else {
                header.setOwner(targets.isEmpty() ? null : targets.get(0));
                header.addArgument("post", contentId);
                header.setTemplate(POST_TEMPLATES[action]);
            }
        }

        if (!actors.isEmpty()) {
            // Only the first actor gets the avatar, even when several users are grouped in the
            // header.
            row.setUserThumbnail(actors.get(0));
        }

        if (viewType == 0) {
            // The button follows the one user concerned: the follower in a CONTENT feed, the
            // followed user otherwise. Grouped follows have no button.
            List<User> concerned = itemKind == ItemKind.CONTENT ? actors : targets;
            if (concerned.size() == 1) {
                ((FollowActivityView) row).bindFollow(followListener, concerned.get(0));
            } else {
                ((FollowActivityView) row).hideFollow();
            }
        } else if (viewType == 1) {
            ((SingleImageActivityView) row).bindImage(contents.isEmpty() ? null : contents.get(0).getThumbnailUrl(),
                    contentId);
        } else {
            // previews and ids stay aligned by index, so the image at position i opens the post at
            // position i.
            List<String> previews = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (StreamEntity content : contents) {
                previews.add(content.getThumbnailUrl());
                ids.add(content.getId());
            }
            ((MultiContentActivityView) row).bindImages(previews, ids);
        }

        return row;
    }

    /**
     * Linear search over three entries; a null actionType finds no match and returns -1.
     */
    private static int indexOf(String actionType) {
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i].equals(actionType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The users of a grouped notification without the missing ones; the notification's own user
     * when it has no items.
     */
    private static List<User> usersOf(List<User> users, User single) {
        // Missing users are dropped so index 0 is always a real user when the list is non-empty;
        // an empty result means neither the list nor the single user gave anyone.
        List<User> result = new ArrayList<>();
        for (User user : users) {
            if (user != null) {
                result.add(user);
            }
        }
        if (result.isEmpty() && single != null) {
            result.add(single);
        }
        return result;
    }

    /**
     * The posts of the notification's items, or its own post when no item has one.
     */
    private static List<StreamEntity> contentsOf(ActivityNotification notification) {
        // Posts keep the order of the notification's items; the EntityStore fallback adds the
        // notification's post only when the store holds an entity for that id.
        List<StreamEntity> contents = new ArrayList<>();
        for (NotificationAction action : notification.getItems()) {
            if (action.getContent() != null) {
                contents.add(action.getContent());
            }
        }
        if (contents.isEmpty() && notification.getContentId() != null
                && EntityStore.getEntity(notification.getContentId()) != null) {
            contents.add(EntityStore.getEntity(notification.getContentId()));
        }
        return contents;
    }
}
