/*
 * Adds stream behaviour to BaseFragment by implementing the item, follow-button and event listener
 * interfaces. Most callbacks go to the activity's ItemCallback, which onAttach obtains, or to a
 * LikePresenter created in onCreate. onItemRemoved dispatches a user action by the ActivityItem's
 * numeric action code, and onItemAdded applies the matching result to the adapter that the
 * subclass supplies through getAdapter2. Subclasses provide getAdapter2 and onEmptyStream, and
 * onAttach must run before any callback so that getStreamServices has an activity to return.
 */
package syvivel.labs.crave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.adapters.HeaderAdapter;
import syvivel.labs.crave.adapters.PostCollectionAdapter;
import syvivel.labs.crave.billing.IapLauncher;
import syvivel.labs.crave.callbacks.ItemCallback;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.Target;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.listeners.EventListeners;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.presenter.LikePresenter;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.DimensionUtils;

public abstract class BaseStreamFragment extends BaseFragment implements
        ItemListeners.ItemActionListener,
        FollowButton.OnFollowingStateChangedListener,
        EventListeners.Listener {

    /**
     * Set in onAttach only when the activity implements ItemCallback.
     */
    private ItemCallback streamServices;
    /**
     * Handles the like and repost action codes 5 to 8, calling back to this fragment.
     */
    private LikePresenter actionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionHandler = new LikePresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume so that changes made while paused appear. The null check covers a
        // subclass whose adapter does not exist yet.
        if (getAdapter2() != null) {
            getAdapter2().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRemoved(int position, ActivityItem item) {
        Bundle data;
        StreamEntity postEntity = item.getEntity();
        // Dispatches on the action code. Codes 1 to 3 and 12 go to ItemCallback with this fragment
        // and the position, 5 and 6 like or unlike, 7 and 8 repost or unrepost, and 13 shares the
        // entity's share URL and records it in analytics. Any other code is ignored.
        switch (item.getAction()) {
            case 1:
                getStreamServices().createVoteCallback(item, this, position);
                break;
            case 2:
                getStreamServices().onFollowClicked(item, this, position);
                break;
            case 3:
                getStreamServices().onReportClicked(item, this, position);
                break;
            case 4:
                data = item.getData();
                if (data != null) {
                    // Code 4 acts only when a data bundle exists and contains "vote:answer";
                    // otherwise nothing happens.
                    if (data.containsKey("vote:answer")) {
                        getStreamServices().onDeleteClicked(item, this, position);
                    }
                }
                break;
            case 5:
                actionHandler.likeOrDislike(item, true, position);
                break;
            case 6:
                actionHandler.likeOrDislike(item, false, position);
                break;
            case 7:
                actionHandler.repostOrUnrepost(getActivity(), item, true, position);
                break;
            case 8:
                actionHandler.repostOrUnrepost(getActivity(), item, false, position);
                break;
            case 12:
                getStreamServices().onShareClicked(item, this, position);
                break;
            case 13:
                DimensionUtils.share(getContext(), postEntity.getShareUrl());
                AnalyticsManager.getInstance().trackExternalShare(postEntity);
                break;
        }
    }

    @Override
    public void onItemAdded(int index, ActivityItem item) {
        StreamEntity activityEntity = item.getEntity();
        // Applies a result by code. Codes 1 and 3 remove the row by entity id, and 3 also redraws
        // everything. Code 2 calls onEmptyStream. Codes 4 to 8 redraw the row at index, with 5 and
        // 6 also calling onLikeChanged and 7 and 8 calling onRepostChanged.
        switch (item.getAction()) {
            case 1:
                getAdapter2().removeItem(activityEntity.getId());
                break;
            case 2:
                onEmptyStream();
                break;
            case 3:
                getAdapter2().removeItem(activityEntity.getId());
                getAdapter2().notifyDataSetChanged();
                break;
            case 4:
                getAdapter2().notifyUpdateAt(index, item);
                break;
            case 5:
                getAdapter2().notifyUpdateAt(index, item);
                activityEntity.onLikeChanged();
                break;
            case 6:
                getAdapter2().notifyUpdateAt(index, item);
                activityEntity.onLikeChanged();
                break;
            case 7:
                getAdapter2().notifyUpdateAt(index, item);
                activityEntity.onRepostChanged();
                break;
            case 8:
                getAdapter2().notifyUpdateAt(index, item);
                activityEntity.onRepostChanged();
                break;
            case 11:
                Bundle data = item.getData();
                // Code 11 needs the id in the bundle. For example, data {"feedfollow:id": "abc"}
                // with index 3 calls insertItem("abc", 3).
                if (data != null && data.containsKey("feedfollow:id")) {
                    getAdapter2().insertItem(data.getString("feedfollow:id"), index);
                }
                break;
        }
    }

    @Override
    public void onPostOption(StreamEntity entity, EntityThumbnailInfo info) {
        final String type = info.getType();
        // The thumbnail type string selects both the handler and the cast, so info must be an
        // instance of the cast class. "youtube_video", "video" and "video_collab_completed" all
        // reach onDelete with AdSlots, and any other type does nothing.
        switch (type) {
            case "video_collab":
                getStreamServices().onShare(entity, (Artist)info);
                break;

            case "live":
                getStreamServices().onReport(entity, (ScheduledEvent)info);
                break;

            case "youtube_video":
            case "video":
                getStreamServices().onDelete(entity, (AdSlots)info);
                break;

            case "video_collab_completed":
                getStreamServices().onDelete(entity, (AdSlots)info);
                break;
        }
    }

    @Override
    public void onPostSelected(StreamEntity activityEntity) {
        getStreamServices().onItemClick(activityEntity);
    }

    @Override
    public void onPostLiked(StreamEntity activityEntity) {
        getStreamServices().onLongClick(activityEntity);
    }

    @Override
    public void onSelection(int count, LiveContentManager.ContentKey key) {

    }

    @Override
    public void onPostAction(StreamEntity activityEntity, String action) {
        getStreamServices().onItemSelected(activityEntity, action);
    }

    @Override
    public void onTabSelected(String filterId, UsersListFragment.ListType type) {
        getStreamServices().loadPage(filterId, type);
    }

    @Override
    public void onRefresh2() {
        getStreamServices().onHideCover();
    }

    @Override
    public void onTextSelected() {
        getStreamServices().onShowCover();
    }

    @Override
    public void onPostShared(StreamEntity activityEntity) {
        getStreamServices().onHide(activityEntity);
    }

    @Override
    public void onPostDeleted(StreamEntity activityEntity) {
        // Requires the entity's attachment to be a CollabEntity.
        getStreamServices().onLike(activityEntity, (CollabEntity) activityEntity.getAttachment());
    }

    @Override
    public void onActivityResult2(int requestCode, Intent data) {
        // Launches the purchase flow only while context, activity and attachment are all present.
        if (isValid()) {
            IapLauncher.launch(getContext(), requestCode, data);
        }
    }

    @Override
    public void onTargetSelected(Target target) {
        // Drops the stream row whose id equals the target's id.
        getAdapter2().removeItem(target.getId());
    }

    @Override
    public void onUserClicked(String userId) {

    }

    @Override
    public void onPostHidden(StreamEntity entity) {
        getStreamServices().onExpand(entity);
    }


    @Override
    public void onFollowToggled(int position, User user, FollowButton followButton, int newState) {
        getStreamServices().onFollowAction(position, user, followButton, newState, this);
    }

    @Override
    public void onItemAction(PostCollectionAdapter sender, StreamEntity entity, EntityThumbnailInfo info, String action) {
        getStreamServices().loadComments(sender, entity, info, action, this);
    }

    @Override
    public void onPostReported(StreamEntity entity) {
        getStreamServices().onMore(entity);
    }

    @Override
    public void onViewAction(UserSuggestionView sender, User user) {
        getStreamServices().onFollowToggled(sender, user, this);
    }

    @Override
    public void onStatusChanged(User user) {
        // A user's status change may affect any row, so the whole adapter is redrawn.
        if (getAdapter2() != null) {
            getAdapter2().notifyDataSetChanged();
        }
    }

    @Override
    public void onFollow(FollowButton sender, User user) {
        // Calls the activity's ActionCallback directly, passing this fragment as the
        // FollowButton.OnFollowingStateChangedListener.
        mActivityServices.onUnfollowClick(sender, user, this);
    }

    @Override
    public void onUnfollow(FollowButton sender, User user) {
        mActivityServices.onFollowClick(sender, user, this);
    }

    @Override
    protected String getLogsTag() {
        return "BaseStreamFragment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ItemCallback) {
            streamServices = (ItemCallback) activity;
        }
    }

    /**
     * Returns the ItemCallback saved in onAttach. When none was saved, it builds an exception
     * describing the missing attachment, passes it with a tag to com.h.a.a.d.a and returns null.
     */
    public ItemCallback getStreamServices() {
        if (streamServices != null) {
            return streamServices;
        } else {
            String tag = "BaseStreamFragment";
            Exception e;
            e = new Exception("Could't find IStreamActivityServices instance. Is the fragment attached to CraveStreamActivity?");
            com.h.a.a.d.a(tag, e);
        }
        return null;
    }

    /**
     * Supplies the adapter that onItemAdded, onResume and the other handlers update.
     */
    protected abstract HeaderAdapter getAdapter2();

    /**
     * Called when action code 2 arrives in onItemAdded.
     */
    protected abstract void onEmptyStream();

}
