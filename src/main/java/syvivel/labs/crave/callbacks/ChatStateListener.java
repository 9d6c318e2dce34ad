package syvivel.labs.crave.callbacks;

/**
 * Hears the outcome of chat block and unblock requests.
 */
public interface ChatStateListener {
    void setChatState(String userId, String status, boolean enabled);
    void notifyChange(String oldId, String userId);
    void onBlockRequestFailed();
}
