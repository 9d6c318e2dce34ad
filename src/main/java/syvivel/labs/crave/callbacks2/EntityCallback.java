package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.entities.User;

/**
 * Reports an unsubscribed user, a loaded conversation, and whether the conversation is active.
 */
public interface EntityCallback {

    void onUnsubscribed(User user);

    void onConversationLoaded(Conversation conversation, User otherUser);

    void onConversationInactive(Conversation conversation, User otherUser);

    void onConversationActive();
}
