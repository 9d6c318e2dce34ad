package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Author;

/**
 * Reports loaded ids and authors, plus follow and unfollow changes per user id.
 */
public interface UserListCallback {
    void onIdsLoaded(List<String> ids);
    void onAuthorsLoaded(List<Author> authors);
    void onFollowChanged(String userId);
    void onUnfollowChanged(String userId);
}
