package syvivel.labs.crave.listeners;

import android.content.Intent;

import syvivel.labs.crave.adapters.PostCollectionAdapter;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.entities.Announcement;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;

/**
 * Holds no members of its own and cannot be instantiated. It only serves as the enclosing name for
 * Listener.
 */
public abstract class EventListeners {

    /**
     * A common and generic listener that can be generally applied to the lots of adapters/views
     * in the app.
     */
    public interface Listener {
        void onStartIntent(int from, Intent intent);
        void onContentSelected(int from, LiveContentManager.ContentKey key);
        void onFollowClicked(int id, User user, FollowButton btnFollow, int position);
        void onUserSelected(String uid);

        void onShowUsersList(String id, UsersListFragment.ListType listType);

        // UserSuggestionView (User People Browser) Triggers:
        void onUserSuggestionClicked(UserSuggestionView userSuggestionView, User user);

        void onEntityClicked(StreamEntity entity);
        void onEntityLikeClicked(StreamEntity entity);
        void onEntityCommentClicked(StreamEntity entity);
        void onEntityShareClicked(StreamEntity entity);
        void onEntityMoreClicked(StreamEntity entity);
        void onEntityOwnerClicked(StreamEntity entity);

        void onEntityUpdated(StreamEntity entity, syvivel.labs.crave.entities.media.EntityThumbnailInfo updatedEntity);
        /**
         * Receives the adapter, the entity, its thumbnail info and the tab the entity was opened
         * from.
         */
        void onEntityOpened(PostCollectionAdapter adapter, StreamEntity entity,
                     syvivel.labs.crave.entities.media.EntityThumbnailInfo t, String sourceTab);
        void onEntitySelected(StreamEntity entity, String sourceTab);
        void onItemTracked(TrackableItem entity);

        /**
         * Refresh and load-more carry no arguments, so the implementer tracks which list asked.
         */
        void onRefreshRequested();

        void onLoadMoreRequested();

        void onAnnouncementClicked(Announcement announcementItem);
    }
}
