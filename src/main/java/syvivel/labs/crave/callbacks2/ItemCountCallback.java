package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.User;

/**
 * Reports an error message, a new-messages count change, and a loaded user.
 */
public interface ItemCountCallback {
    void showMessage(String message);
    void setNewMessagesCount(int count);
    void showUser(User user);
}
