package syvivel.labs.crave.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the users the signed-in user follows, as the server reported them: filled from the
 * following list, and changed after each follow or unfollow the server confirmed.
 */
public class FollowManager {

    private static FollowManager instance;

    private final Set<String> followingIds = new HashSet<>();
    private boolean loaded;

    public static FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }
        return instance;
    }

    public synchronized void addFollowing(String userId) {
        followingIds.add(userId);
    }

    public synchronized void removeFollowing(String userId) {
        followingIds.remove(userId);
    }

    /**
     * Set once the whole following list has been read from the server.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Forgets the list, e.g. when the user signs out.
     */
    public synchronized void clear() {
        followingIds.clear();
        loaded = false;
    }
}
