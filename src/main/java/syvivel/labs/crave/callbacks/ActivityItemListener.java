package syvivel.labs.crave.callbacks;

/**
 * Taps on an activity row: its content item or its user.
 */
public interface ActivityItemListener {
    void onItemClick(String id);
    void onUserClick(String userId);
}
