package syvivel.labs.crave.callbacks;

import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.responses.ResponseCallback;

/**
 * Services a host activity offers its fragments: sending requests, follow changes, chat blocking
 * and opening other screens.
 */
public interface ActionCallback {
    void sendRequest(RequestBuilder builder, ResponseCallback callback);
    void onFollowClick(FollowButton button, User user, FollowButton.OnFollowingStateChangedListener listener);
    void onUnfollowClick(FollowButton button, User user, FollowButton.OnFollowingStateChangedListener listener);
    void confirmUnblock(String themeId, String theme, ChatStateListener listener);
    void confirmBlock(String themeId, String theme, ChatStateListener listener);
    void dismissBanner(String entityId);
    void refresh();
    void showProfile(String id);
    void loadFollowers(String profileId, UsersListFragment.ListType listType, String username);
}
