package syvivel.labs.crave.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the users the signed-in user has blocked, as the server reported them: filled from
 * the block list, and changed after each block or unblock the server confirmed.
 */
public class BlockManager {

    private static BlockManager instance;

    private final Set<String> blockedIds = new HashSet<>();
    private boolean loaded;

    public static BlockManager getInstance() {
        if (instance == null) {
            instance = new BlockManager();
        }
        return instance;
    }

    public synchronized boolean isBlocked(String userId) {
        return blockedIds.contains(userId);
    }

    public synchronized void block(String userId) {
        blockedIds.add(userId);
    }

    public void addBlocked(String userId) {
        block(userId);
    }

    public void addBlockedUser(String userId) {
        block(userId);
    }

    public synchronized void unblock(String userId) {
        blockedIds.remove(userId);
    }

    public void remove(String userId) {
        unblock(userId);
    }

    public void removeBlockedUser(String userId) {
        unblock(userId);
    }

    /**
     * Set once the whole block list has been read from the server.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Forgets the list, e.g. when the user signs out.
     */
    public synchronized void clear() {
        blockedIds.clear();
        loaded = false;
    }
}
