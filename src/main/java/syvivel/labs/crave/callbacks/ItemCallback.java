package syvivel.labs.crave.callbacks;

import syvivel.labs.crave.adapters.PostCollectionAdapter;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.util.ActivityItem;

/**
 * Services a stream activity offers its stream fragments for the actions on stream items.
 */
public interface ItemCallback {
    void onItemClick(StreamEntity entity);
    void onReport(StreamEntity entity, ScheduledEvent event);
    void onShare(StreamEntity entity, Artist content);
    void onLike(StreamEntity entity, CollabEntity content);
    void onDelete(StreamEntity entity, AdSlots content);
    void onLongClick(StreamEntity entity);
    void onItemSelected(StreamEntity entity, String type);
    void loadPage(String nextUrl, UsersListFragment.ListType type);
    void onShowCover();
    void onHideCover();
    void createVoteCallback(ActivityItem item, ItemListeners.ItemActionListener listener, int position);
    void onFollowClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position);
    void onShareClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position);
    void onReportClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position);
    void onDeleteClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position);
    void loadComments(PostCollectionAdapter adapter, StreamEntity entity, EntityThumbnailInfo thumbnailInfo, String cursor, ItemListeners.ItemActionListener listener);
    void onMore(StreamEntity entity);
    void onHide(StreamEntity entity);
    void onFollowAction(int action, User user, FollowButton button, int position, ItemListeners.ItemActionListener listener);
    void onFollowToggled(UserSuggestionView view, User user, FollowButton.OnFollowingStateChangedListener callback);
    void onExpand(StreamEntity entity);
}
