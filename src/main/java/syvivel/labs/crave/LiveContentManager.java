/*
 * Keeps one live channel per content key and turns its count updates into activity items for a
 * single listener. trackContents is the entry point: it first detaches every tracked key missing
 * from the new list, then starts a channel for each listed key not yet tracked, so the map ends up
 * matching the list. Each channel's callbacks write the new value into the matching entity in
 * EntityStore through the update helpers. Only when that write succeeds do they send an
 * ActivityItem with the value in its extras to the listener. stopTracking and stopTrackingAll
 * detach channels and drop them from the map.
 */
package syvivel.labs.crave;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.entities.media.QuizContent;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.LiveChannel;
import syvivel.labs.crave.chat2.LiveChannelCallback;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.EntityStore;

public class LiveContentManager {

    /**
     * Maps each tracked key to its open channel; trackContent puts an entry right after creating
     * the channel and stopTracking removes it right after detaching, so presence here means the
     * channel is attached.
     */
    private HashMap<ContentKey, LiveChannel> trackers = new HashMap<>();
    /**
     * Chat service taken from the application; every channel is built on its root reference and
     * registered with it as a room.
     */
    private FirebaseChatManager chatService;
    /**
     * Receives every ActivityItem built by the channel callbacks; while null, entities are still
     * updated but no event is sent.
     */
    private ContentEventListener listener;

    public LiveContentManager(Context context) {
        CraveApplication app = (CraveApplication) context.getApplicationContext();
        this.chatService = CraveApplication.getChatManager();
    }

    public void setListener(ContentEventListener listener) {
        this.listener = listener;
    }

    public void stopTrackingAll() {
        // Keys are copied first because stopTracking removes entries, and removing while iterating
        // the map's key set would throw ConcurrentModificationException.
        List<ContentKey> removeKeys = new ArrayList<>();
        for (ContentKey contentKey : this.trackers.keySet()) {
            removeKeys.add(contentKey);
        }
        for (ContentKey removeKey : removeKeys) {
            this.stopTracking(removeKey);
        }
    }

    public void trackContents(List<ContentKey> contentIds) {

        // Pruning runs before adding, so a null or empty list detaches every channel and then adds
        // nothing.
        this.clearNotRelevantItems2(contentIds);

        if (contentIds != null && !contentIds.isEmpty()) {
            for (ContentKey key : contentIds) {
                this.trackContent(key);
            }
        }

        Log.d("LiveContentManager", "...Now tracking " + this.trackers.size() + " items.");
    }

    /**
     * Both id and type are compared here. A tracked key survives only if a requested key equals
     * it, so the same id with a different type is detached.
     */
    public void clearNotRelevantItems2(List<ContentKey> contentIds) {
        Log.d("LiveContentManager", "clearNotRelevantItems() called");
        // Collected first and removed after the loop for the same reason as in stopTrackingAll:
        // stopTracking changes the map.
        List<ContentKey> remove = new ArrayList<>();

        for (ContentKey contentKey : this.trackers.keySet()) {
            // Example: tracked ("a","video") and ("b","poll"), requested ("a","video") and
            // ("b","quiz"); only ("b","poll") is detached here, and trackContents then starts a
            // channel for ("b","quiz").
            if (contentIds == null || !contentIds.contains(contentKey))
                remove.add(contentKey);
        }

        for (ContentKey key : remove) {
            this.stopTracking(key);
        }
    }

    public void trackContent(final ContentKey key) {
        // TextUtils.isEmpty is true for null as well as empty, so such keys never reach the map,
        // where ContentKey.hashCode would throw on a null id.
        if (TextUtils.isEmpty(key.getId())) {
            return;
        }

        // The lookup uses ContentKey equality, so the same id with a different type counts as new
        // and gets a second channel for that id.
        if (this.trackers.containsKey(key)) {
            Log.d("LiveContentManager", "trackContent: Skipping " + key.getId() + " - Already tracked");
            return;
        } else {
            Log.d("LiveContentManager", "trackContent: " + key.getId());
        }

        // We first created a live channel...
        LiveChannel mLiveChannel = new LiveChannel(
                this.chatService.getRootRef(), key.getId(),
                new LiveChannelCallback() {
                    // The attach, detach, item and user callbacks are left empty; only the count
                    // and flag callbacks further down act on events.
                    @Override
                    public void onListenerAttached(FirebaseChannel channel) {

                    }

                    @Override
                    public void onListenerDetached(FirebaseChannel channel) {

                    }

                    @Override
                    public void onItemAdded(FirebaseChannel channel, Message2 message) {

                    }

                    @Override
                    public void onItemChanged(FirebaseChannel channel, Message2 message) {

                    }

                    @Override
                    public void onItemRemoved(FirebaseChannel channel, Message2 message) {

                    }

                    @Override
                    public void onUserAdded(FirebaseChannel channel, String userId) {

                    }

                    @Override
                    public void onUserRemoved(FirebaseChannel channel, String userId) {

                    }

                    // Unlike the other count callbacks, this one looks up the entity before
                    // updating; updateVotes still re-checks the store, and the event is sent only
                    // when it returns true.
                    @Override
                    public void onCommentCountChanged(int numberOfJoins) {
                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        if (LiveContentManager.this.updateVotes(entity.getId(), numberOfJoins)) {
                            // The item carries code 14, the count as an int under "bundle:votes",
                            // and the key's type as source type.
                            ActivityItem item = new ActivityItem(entity, 14);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle:votes", numberOfJoins);
                            item.setExtras(bundle);
                            item.setSourceType(key.getType());
                            if (listener != null) {
                                listener.onContentEvent(item);
                            }
                        }
                    }

                    @Override
                    public void onVotersChanged(int[] counts) {
                        // Reads counts[0] and counts[1], so the array must hold at least two
                        // entries or this log line throws.
                        Log.d("LiveContentManager", "onNumberOfVotesChanged: " + counts[0] + " - " + counts[1]);
                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        // Only poll and quiz contents accept the array; for any other content type
                        // updatePollVotes returns false and nothing is sent.
                        if (LiveContentManager.this.updatePollVotes(entity.getId(), counts)) {
                            ActivityItem item = new ActivityItem(entity, 4);
                            Bundle bundle = new Bundle();
                            // The whole array goes under "bundle:votes" here, so receivers read it
                            // with getIntArray rather than getInt as for the code 14 item.
                            bundle.putIntArray("bundle:votes", counts);
                            item.setExtras(bundle);
                            item.setSourceType(key.getType());
                            if (listener != null) {
                                listener.onContentEvent(item);
                            }
                        }
                    }

                    @Override
                    public void onLikesChanged(int numberOfLikes) {
                        // The entity is written first; the second lookup only supplies the object
                        // for the event item.
                        if (!LiveContentManager.this.updateLikes(key.getId(), numberOfLikes)) {
                            return;
                        }

                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        ActivityItem item = new ActivityItem(entity, 5);
                        Bundle bundle = new Bundle();
                        bundle.putInt("bundle:count", numberOfLikes);
                        item.setExtras(bundle);
                        item.setSourceType(key.getType());
                        if (listener != null) {
                            listener.onContentEvent(item);
                        }
                    }

                    @Override
                    public void onLikeCountChanged(int numberOfShares) {
                        // The received value is stored as the entity's shares and sent with code 7
                        // under "bundle:count".
                        if (!LiveContentManager.this.updateShares(key.getId(), numberOfShares)) {
                            return;
                        }

                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        ActivityItem item = new ActivityItem(entity, 7);
                        Bundle bundle = new Bundle();
                        bundle.putInt("bundle:count", numberOfShares);
                        item.setExtras(bundle);
                        item.setSourceType(key.getType());
                        if (listener != null) {
                            listener.onContentEvent(item);
                        }
                    }

                    @Override
                    public void onCountChanged(int numberOfViews) {
                        // Writes the value as the entity's count, then builds an item with code 5
                        // and the value under "bundle:count".
                        if (!LiveContentManager.this.updateCount(key.getId(), numberOfViews)) {
                            return;
                        }

                        Log.d("LiveContentManager", "onNumberOfLikesChanged: " + key.getId() + " - " + numberOfViews);

                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        ActivityItem item = new ActivityItem(entity, 5);
                        Bundle bundle = new Bundle();
                        bundle.putInt("bundle:count", numberOfViews);
                        item.setExtras(bundle);
                        item.setSourceType(key.getType());
                        if (listener != null) {
                            listener.onContentEvent(item);
                        }
                    }

                    @Override
                    public void onJoinChanged(boolean posted) {
                        // Stores the posted flag on the entity; the resulting item carries code 15
                        // and no extras bundle.
                        if (!LiveContentManager.this.setPostFlag(key.getId(), posted)) {
                            return;
                        }

                        StreamEntity entity = EntityStore.getEntity(key.getId());
                        if (entity == null) {
                            return;
                        }

                        ActivityItem item = new ActivityItem(entity, 15);
                        item.setSourceType(key.getType());
                        if (listener != null) {
                            listener.onContentEvent(item);
                        }
                    }
                }
        );

        // Once built, the channel is recorded in the map, handed to the chat service as a room,
        // and that room's state is set to false for this id.
        this.trackers.put(key, mLiveChannel);
        this.chatService.putRoom(mLiveChannel);
        this.chatService.setRoomState(key.getId(), false);

    }

    /**
     * Like the update helpers below, returns false when the id is empty, absent from EntityStore
     * or resolves to null, and true after the write; callers send an event only on true.
     */
    private boolean setPostFlag(String id, boolean posted) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity != null) {
            entity.setPosted(posted);
            return true;
        } else {
            return false;
        }
    }

    /**
     * hasEntity is checked before getEntity, and the null check after it still covers a store that
     * reports an id yet returns null.
     */
    public static boolean updateVotes(String id, int votes) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity != null) {
            entity.setVotes(votes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks as updateVotes; writes the value as the entity's count.
     */
    public static boolean updateCount(String id, int count) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity != null) {
            entity.setCount(count);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks as updateVotes; writes the value as the entity's likes.
     */
    public static boolean updateLikes(String id, int likes) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity != null) {
            entity.setLikes(likes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same checks as updateVotes; writes the value as the entity's shares.
     */
    public static boolean updateShares(String id, int shares) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity != null) {
            entity.setShares(shares);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes per-option counts into the entity's content, casting by its type string: "poll"
     * content is treated as ChatEvent and "quiz" as QuizContent. A missing entity, missing content
     * or any other type returns false.
     */
    private boolean updatePollVotes(String id, int[] voters) {
        if (TextUtils.isEmpty(id) || !EntityStore.hasEntity(id)) {
            return false;
        }

        StreamEntity entity = EntityStore.getEntity(id);
        if (entity == null || entity.getContent() == null) {
            return false;
        }

        boolean updated = false;
        switch (entity.getContent().getType()) {
            case "poll":
                ((ChatEvent)entity.getContent()).setVoters(voters);
                updated = true;
                break;
            case "quiz":
                ((QuizContent)entity.getContent()).setVoters(voters);
                updated = true;
                break;
        }

        return updated;
    }

    public void stopTracking(ContentKey key) {
        Log.d("LiveContentManager", "stopTrackingContent: " + key.getId());
        if (this.trackers.containsKey(key)) {
            // Detaching before removal stops the channel's callbacks; an untracked key only logs
            // and leaves the map unchanged.
            this.trackers.get(key).detach();
            this.trackers.remove(key);
        }
    }

    /**
     * Identifies tracked content by id and type together; both must be non-null, since equals
     * calls getId().equals and getType().equals and hashCode calls id.hashCode.
     */
    public static class ContentKey {
        private String id;
        private String type;

        public ContentKey(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return this.id;
        }

        public String getType() {
            return this.type;
        }

        @Override
        public boolean equals(Object object) {
            // Both fields must match, so ("a","poll") and ("a","quiz") are different keys.
            return object instanceof ContentKey &&
                    ((ContentKey) object).getId().equals(this.id) &&
                    ((ContentKey) object).getType().equals(this.type);
        }

        @Override
        public int hashCode() {
            // The hash ignores type: for any id it is twice id.hashCode() plus 259, so keys
            // sharing an id land in one bucket and equals separates them by type.
            int hash = this.id.hashCode();
            return hash + this.id.hashCode() + 259;
        }
    }

    /**
     * Set through setListener and called directly from inside the channel callback that produced
     * the item.
     */
    public interface ContentEventListener {
        void onContentEvent(ActivityItem item);
    }
}
