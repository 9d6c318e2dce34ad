package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.GifItem;

/**
 * Reports loaded GIFs and ids, plus follow and unfollow changes by id.
 */
public interface UserCallback {
    void onGifsLoaded(List<GifItem> gifItems);
    void onIdsLoaded(List<String> ids);
    void onFollowChanged(String id);
    void onUnfollowChanged(String id);
}
