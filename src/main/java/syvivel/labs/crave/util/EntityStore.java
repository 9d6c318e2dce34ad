package syvivel.labs.crave.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import syvivel.labs.crave.entities.ContentList;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.UserList;

/**
 * The posts and users the screens share, by id. A post or user stored again under the same id
 * replaces the one kept before, so every screen reads the latest copy. It also keeps the id lists
 * that outlive a screen: the own profile's items, the fan feed's items, and the hidden and pinned
 * posts. The many names below are the ones the callers use for the same few operations.
 */
public class EntityStore {

    private static final Map<String, StreamEntity> entities = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static final List<String> savedItems = new ArrayList<>();
    private static final List<String> itemIds = new ArrayList<>();
    private static final Set<String> hiddenIds = new HashSet<>();
    private static final Set<String> pinnedIds = new HashSet<>();

    /**
     * Returns null when no post with this id is kept.
     */
    public static synchronized StreamEntity getEntity(String id) {
        return entities.get(id);
    }

    public static StreamEntity getContent(String id) {
        return getEntity(id);
    }

    public static StreamEntity get(String id) {
        return getEntity(id);
    }

    public static StreamEntity getStreamEntity(String id) {
        return getEntity(id);
    }

    /**
     * The collection post with this id, e.g. a post's parent.
     */
    public static StreamEntity findCollection(String id) {
        return getEntity(id);
    }

    public static synchronized boolean hasEntity(String id) {
        return entities.containsKey(id);
    }

    public static boolean isCached(String id) {
        return hasEntity(id);
    }

    public static synchronized void removeCached(String id) {
        entities.remove(id);
    }

    /**
     * Keeps the post under its id, replacing any post kept under the same id.
     */
    public static synchronized void put(StreamEntity entity) {
        entities.put(entity.getId(), entity);
    }

    public static void putContent(StreamEntity entity) {
        put(entity);
    }

    public static void saveContent(StreamEntity entity) {
        put(entity);
    }

    public static void save(StreamEntity entity) {
        put(entity);
    }

    public static void store(StreamEntity entity) {
        put(entity);
    }

    public static void add(StreamEntity entity) {
        put(entity);
    }

    /**
     * Keeps every post of the page; a null page keeps nothing.
     */
    public static void addAll(ContentList contents) {
        if (contents != null) {
            for (StreamEntity entity : contents.getEntities()) {
                put(entity);
            }
        }
    }

    public static void save(ContentList contents) {
        addAll(contents);
    }

    public static void store(ContentList contents) {
        addAll(contents);
    }

    public static void addContents(ContentList contents) {
        addAll(contents);
    }

    public static void cacheEntities(ContentList contents) {
        addAll(contents);
    }

    /**
     * Keeps the user under its id, replacing any user kept under the same id.
     *
     * @return the user's id
     */
    public static synchronized String putUser(User user) {
        users.put(user.getId(), user);
        return user.getId();
    }

    public static void save(User user) {
        putUser(user);
    }

    public static void store(User user) {
        putUser(user);
    }

    public static void cacheUser(User user) {
        putUser(user);
    }

    public static void saveUsers(UserList list) {
        for (User user : list.getUsers()) {
            putUser(user);
        }
    }

    /**
     * Returns null when no user with this id is kept.
     */
    public static synchronized User getUser(String id) {
        return users.get(id);
    }

    /**
     * The item ids of the own profile's list, kept while the app runs.
     */
    public static List<String> getSavedItems() {
        return savedItems;
    }

    /**
     * The item ids of the fan feed, kept while the app runs.
     */
    public static List<String> getItemIds() {
        return itemIds;
    }

    public static Set<String> getHiddenIds() {
        return hiddenIds;
    }

    public static Set<String> getPinnedIds() {
        return pinnedIds;
    }
}
