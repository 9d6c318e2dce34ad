package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.entities.User;

/**
 * Reports user selection, and users added to or removed from a conversation.
 */
public interface EntityCallback {

    void onUserSelected(User user);

    void onUserAdded(Conversation conversation, User ownUser);

    void onUserRemoved(Conversation conversation, User ownerUser);

    void onEmpty();
}
