package syvivel.labs.crave.util;

/**
 * Records the users the signed-in user subscribed to. A subscription is a follow, so the ids go
 * to FollowManager's following list.
 */
public class SubscriptionStore {

    private static SubscriptionStore instance;

    public static SubscriptionStore getInstance() {
        if (instance == null) {
            instance = new SubscriptionStore();
        }
        return instance;
    }

    public void add(String userId) {
        FollowManager.getInstance().addFollowing(userId);
    }
}
