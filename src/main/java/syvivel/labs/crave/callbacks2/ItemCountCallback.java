package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.User;

/**
 * Reports a loaded item id, an item count change, and a loaded user.
 */
public interface ItemCountCallback {
    void onItemLoaded(String itemId);
    void onItemCountChanged(int count);
    void onUserLoaded(User user);
}
