/*
 * Receives a live channel's events: chat items added, changed or removed, users joining or
 * leaving, counter values and the voter id list, the join flag, and the channel being attached or
 * detached.
 */
package syvivel.labs.crave.chat2;

public interface LiveChannelCallback {
    void onItemAdded(FirebaseChannel channel, Message2 item);
    void onItemChanged(FirebaseChannel channel, Message2 item);
    void onItemRemoved(FirebaseChannel channel, Message2 item);
    void onUserAdded(FirebaseChannel channel, String userId);
    void onUserRemoved(FirebaseChannel channel, String userId);
    void onCountChanged(int count);
    void onLikesChanged(int count);
    void onCommentCountChanged(int count);
    void onLikeCountChanged(int count);
    void onVotersChanged(int[] ids);
    void onJoinChanged(boolean joined);
    void onListenerAttached(FirebaseChannel channel);
    void onListenerDetached(FirebaseChannel channel);
}
