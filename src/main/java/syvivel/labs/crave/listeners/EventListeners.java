/*
 * Holds one wide callback interface, Listener, through which adapters, custom views and fragments
 * report user actions to whoever implements it. An implementer must provide every callback:
 * activity results and selections tagged with an int source, follow toggles with the button and
 * list position, post actions on a StreamEntity with the tab they came from, dismissals,
 * refreshes, text and target selections. The enclosing abstract class declares nothing else and
 * serves only as a namespace for the interface.
 */
package syvivel.labs.crave.listeners;

import android.content.Intent;

import syvivel.labs.crave.adapters.PostCollectionAdapter;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.entities.Target;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;

public abstract class EventListeners {

    /**
     * A common and generic listener that can be generally applied to the lots of adapters/views
     * in the app.
     */
    public interface Listener {
        void onActivityResult2(int from, Intent intent);
        void onSelection(int from, LiveContentManager.ContentKey key);
        void onFollowToggled(int id, User user, FollowButton btnFollow, int position);
        void onUserClicked(String uid);

        void onTabSelected(String id, UsersListFragment.ListType listType);

        // UserSuggestionView (User People Browser) Triggers:
        void onViewAction(UserSuggestionView userSuggestionView, User user);

        void onPostSelected(StreamEntity entity);
        void onPostLiked(StreamEntity entity);
        void onPostReported(StreamEntity entity);
        void onPostShared(StreamEntity entity);
        void onPostDeleted(StreamEntity entity);
        void onPostHidden(StreamEntity entity);

        void onPostOption(StreamEntity entity, syvivel.labs.crave.entities.media.EntityThumbnailInfo updatedEntity);
        void onItemAction(PostCollectionAdapter adapter, StreamEntity entity,
                     syvivel.labs.crave.entities.media.EntityThumbnailInfo t, String sourceTab);
        void onPostAction(StreamEntity entity, String sourceTab);
        void onDismissed(TrackableItem entity);

        void onRefresh2();

        void onTextSelected();

        void onTargetSelected(Target announcementItem);
    }
}
