package syvivel.labs.crave.chat;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.chat2.LiveChannel;
import syvivel.labs.crave.network.request.FireChatCredentialsRequest;
import syvivel.labs.crave.network.responses.ChatCredentialsResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;

/**
 * Owns the root reference of the realtime tree and the live rooms opened on it. It signs in with
 * the chat token from the backend, then watches the signed-in user's unread conversations and the
 * feed banner.
 *
 * Tree layout: live/&lt;cid&gt;/items|users and live_content_ids/&lt;cid&gt; (LiveChannel),
 * dm_chats/&lt;convid&gt;/messages (DirectChat), unread/&lt;uid&gt;/&lt;roomId&gt; (one child per
 * room with unread messages) and banners (present while a banner is up).
 */
public class FirebaseChatManager {

    /** Address of the tree; only its path part names nodes. */
    private static final String ROOT_URL = "https://chat.example";

    public interface AuthCallback {
        void onAuthenticated();
        void onAuthFailed(Exception e);
    }

    public interface UnreadListener {
        void onUnreadCountChanged(int count);
    }

    /** Hears of each room that gets unread messages. */
    public interface ChatListener {
        void onRoomUnread(String roomId);
    }

    public interface BannerListener {
        void onBannerChanged();
    }

    public interface BannersRemovedListener {
        void onBannersRemoved();
    }

    /** Hears when the chat is signed in and the tree can be used. */
    public interface ConnectionListener {
        void onConnected();
    }

    private final Firebase rootRef;
    private final HashMap<String, LiveChannel> rooms = new HashMap<>();

    private UnreadListener unreadListener;
    private ChatListener chatListener;
    private BannerListener bannerListener;
    private BannersRemovedListener removalListener;
    private ConnectionListener connectionListener;

    private Firebase unreadRef;
    private Firebase bannersRef;
    private ValueEventListener unreadWatcher;
    private ValueEventListener bannersWatcher;

    /** Last unread count, or -1 before the first read. */
    private int unreadCount = -1;
    private Set<String> unreadRooms = new HashSet<>();
    /** Whether a banner was up at the last read; null before the first read. */
    private Boolean bannerUp;

    public FirebaseChatManager() {
        rootRef = new Firebase(ROOT_URL);
    }

    public Firebase getRootRef() {
        return rootRef;
    }

    /**
     * Fetches the chat token of the signed-in user and signs in with it. On success the unread
     * and banner nodes are watched from then on.
     */
    public void authenticate(CraveBaseActivity activity, final AuthCallback callback) {
        activity.sendRequest(FireChatCredentialsRequest.create(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ChatCredentialsResponse response = new ChatCredentialsResponse(json);
                if (response.hasError() || response.getToken() == null) {
                    callback.onAuthFailed(new Exception("No chat credentials"));
                    return;
                }

                rootRef.authWithCustomToken(response.getToken(), new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(AuthData authData) {
                        watch(CraveApplication.getSession().getUserId());
                        if (connectionListener != null) {
                            connectionListener.onConnected();
                        }
                        callback.onAuthenticated();
                    }

                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        callback.onAuthFailed(new Exception(firebaseError.getMessage()));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                callback.onAuthFailed(e);
            }
        });
    }

    /**
     * Registers a room under its name. A different room already registered under that name is
     * detached first.
     */
    public void putRoom(LiveChannel room) {
        LiveChannel old = rooms.put(room.getName(), room);
        if (old != null && old != room) {
            old.detach();
        }
    }

    public LiveChannel getRoom(String roomId) {
        return rooms.get(roomId);
    }

    public void removeRoom(String roomId) {
        LiveChannel room = rooms.remove(roomId);
        if (room != null) {
            room.detach();
        }
    }

    /**
     * Attaches a registered room; joined also makes the current user present in it.
     */
    public void setRoomState(String roomId, boolean joined) {
        LiveChannel room = rooms.get(roomId);
        if (room != null) {
            room.setAutoJoin(joined);
        }
    }

    /**
     * Marks the room read for the current user. A registered room is watched from now on, without
     * joining it.
     */
    public void clearUnread(String roomId) {
        rootRef.child("unread").child(CraveApplication.getSession().getUserId()).child(roomId).removeValue();

        LiveChannel room = rooms.get(roomId);
        if (room != null) {
            room.attach();
        }
    }

    /**
     * The listener hears the current count at once when it is known.
     */
    public void setUnreadListener(UnreadListener listener) {
        unreadListener = listener;
        if (listener != null && unreadCount >= 0) {
            listener.onUnreadCountChanged(unreadCount);
        }
    }

    public void setChatListener(ChatListener listener) {
        chatListener = listener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void setRemovalListener(BannersRemovedListener listener) {
        removalListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Watches the unread rooms of the given user and the banner node, in place of any earlier
     * watch.
     */
    private void watch(String userId) {
        if (unreadRef != null) {
            unreadRef.removeEventListener(unreadWatcher);
            bannersRef.removeEventListener(bannersWatcher);
        }
        unreadCount = -1;
        unreadRooms = new HashSet<>();
        bannerUp = null;

        unreadRef = rootRef.child("unread").child(userId);
        unreadWatcher = unreadRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Set<String> roomIds = new HashSet<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    roomIds.add(child.getKey());
                    if (chatListener != null && !unreadRooms.contains(child.getKey())) {
                        chatListener.onRoomUnread(child.getKey());
                    }
                }
                unreadRooms = roomIds;
                unreadCount = roomIds.size();
                if (unreadListener != null) {
                    unreadListener.onUnreadCountChanged(unreadCount);
                }
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });

        bannersRef = rootRef.child("banners");
        bannersWatcher = bannersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The first read only records the state; later reads are changes.
                boolean up = snapshot.exists();
                if (bannerUp != null) {
                    if (bannerListener != null) {
                        bannerListener.onBannerChanged();
                    }
                    if (bannerUp && !up && removalListener != null) {
                        removalListener.onBannersRemoved();
                    }
                }
                bannerUp = up;
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
    }
}
