/*
 * Keeps a client in sync with one live channel in a Firebase database. onAttach builds references
 * to the channel's items and users nodes, the live counter node for the content id, and the
 * signed-in user's own entry. doAttach registers three child listeners that forward chat items,
 * joins and leaves, and counter values to getListener(). With auto-join on, doAttach also writes
 * the own user entry, then reads the whole users node once before reporting the channel attached.
 * doDetach unregisters the listeners and removes the own entry, and the userIds set is shared by
 * the users listener, loadUsers and getUserCount.
 */
package syvivel.labs.crave.chat2;

import android.text.TextUtils;
import android.util.Log;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.util.Logger2;

public class LiveChannel extends FirebaseChannel implements ValueEventListener {

    public interface ChannelListener {
        void onUsersLoaded(String contentId, int userCount, boolean success, boolean autoJoined);
    }

    /**
     * Separate from getListener(); it receives only the user count that loadUsers reports after a
     * join.
     */
    private ChannelListener listener2;

    /**
     * Keys of the channel's users node as last seen, including the signed-in user's own id;
     * getUserCount leaves that id out.
     */
    private HashSet<String> userIds;
    /**
     * Set in onAttach: liveRef is live_content_ids/<contentId> under refHost, itemsRef and
     * usersRef are children of getRef(), and myUserRef is the own entry under usersRef.
     */
    private Firebase itemsRef, usersRef, liveRef, myUserRef;

    /**
     * Each is null until its init method runs and is set back to null by doDetach, which uses that
     * null check to decide what to unregister.
     */
    private ChildEventListener itemsListener, usersListener, countsListener;

    /**
     * Read by doAttach to decide whether to write the own user entry.
     */
    private boolean autoJoin;
    /**
     * Becomes ATTACHED only after loadUsers has read the users node; from then on the users
     * listener re-creates the own entry if it is removed.
     */
    private State state2;

    public LiveChannel(Firebase refHost, String contentId, LiveChannelCallback callback) {
        super(refHost, contentId, callback);
    }

    @Override
    protected String getRootPath() {
        return "live";
    }

    @Override
    protected void onAttach(Firebase refHost, String contentId) {
        userIds = new HashSet<>();

        liveRef = refHost.child("live_content_ids");
        liveRef = liveRef.child(contentId);

        itemsRef = getRef().child("items");
        usersRef = getRef().child("users");
        myUserRef = usersRef.child(CraveApplication.getSession().getUserId());
        // Asks the Firebase server to delete the own entry when this client's connection drops, so
        // a client that goes offline does not stay listed as present.
        myUserRef.onDisconnect().removeValue();
    }

    public void setListener(ChannelListener listener) {
        listener2 = listener;
    }

    public boolean hasUser(String userId) {
        return userIds.contains(userId);
    }

    /**
     * Each call builds a new counts listener and watches the last 20 children of liveRef ordered
     * by their time child; doAttach calls it once per attach.
     */
    public void listenToLatest() {
        initCountsListener();
        liveRef.limitToLast(20).orderByChild("time").addChildEventListener(countsListener);
    }

    /**
     * These ValueEventListener methods are empty; the anonymous listeners below carry the data.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
    }

    @Override
    protected boolean doAttach() {
        // The references exist only after onAttach has run; without them nothing is registered and
        // false is returned.
        if (itemsRef != null && usersRef != null && userIds != null) {
            initItemsListener();
            initUsersListener();
            // The query starts at the current epoch time in milliseconds and orders by the time
            // child; the UTC Calendar does not change the epoch value.
            itemsRef.startAt(Calendar.getInstance(TimeZone.getTimeZone("utc")).getTimeInMillis()).orderByChild("time").addChildEventListener(itemsListener);
            // Cleared before the users listener is added, so the set is rebuilt from the
            // child-added events that listener delivers.
            userIds.clear();
            usersRef.startAt(Calendar.getInstance(TimeZone.getTimeZone("utc")).getTimeInMillis()).orderByChild("time").addChildEventListener(usersListener);
            listenToLatest();
            // Joining happens only after the listeners are registered; with autoJoin off the
            // client only watches.
            if (autoJoin) {
                createUserEntry();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean doDetach() {
        // Listeners are removed before the own entry is deleted, so the users listener's removal
        // branch cannot respond to this deletion by writing the entry again.
        if (itemsListener != null) {
            itemsRef.removeEventListener(itemsListener);
            itemsListener = null;
        }
        if (usersListener != null) {
            usersRef.removeEventListener(usersListener);
            usersListener = null;
        }
        if (countsListener != null) {
            liveRef.removeEventListener(countsListener);
            countsListener = null;
        }

        if (myUserRef != null) {
            myUserRef.removeValue();
        }

        if (getListener() != null) {
            getListener().onListenerDetached(this);
        }

        return true;
    }

    /**
     * autoJoin is stored before super.attach() runs because doAttach reads it; the result of
     * attach is returned as is.
     */
    public boolean setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
        return super.attach();
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public int getUserCount() {
        // Counts the other users present. Example: userIds {a, b, own id} gives 2, {a, b} gives 2,
        // and an empty set gives 0.
        int size = userIds.size();
        return size > 0 && userIds.contains(CraveApplication.getSession().getUserId()) ?
            size - 1 : size;
    }

    /***
     * create new user
     */
    private void createUserEntry() {
        // The own entry is read once. newEntry is true when the read finds no data.
        myUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean newEntry = dataSnapshot == null || !dataSnapshot.exists();
                Logger2.log("newEntry: " + newEntry);

                // The entry is written whether or not it existed, which refreshes its time;
                // ServerValue.TIMESTAMP is replaced by the server clock on write, so the stored
                // time does not depend on the device clock.
                HashMap<Object, Object> value = new HashMap<Object, Object>();
                value.put("time", ServerValue.TIMESTAMP);

                final boolean joinedNow = newEntry;
                myUserRef.setValue(value, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        // Users are loaded only after the write succeeds; on a write error, as on
                        // a cancelled read, no callback runs.
                        if (firebaseError == null) {
                            loadUsers(joinedNow);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /***
     * enforce post-join users check
     */
    private void loadUsers(final boolean autoJoined) {
        // Starts from an empty set, so the count passed to onUsersLoaded comes from this read
        // alone and includes the own id, unlike getUserCount; if the node is missing nothing is
        // reported and state2 keeps its value.
        userIds.clear();
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.exists()) {

                    HashMap<String, Long> userMap;
                    try {
                        // Firebase returns a Map when keys are arbitrary strings but a List when
                        // they look like sequential integer indices, which is why this cast can
                        // fail.
                        userMap = (HashMap<String, Long>) dataSnapshot.getValue();
                    } catch (ClassCastException e) {
                        // sometimes it returns as a LIST, sometimes as MAP
                        List<HashMap<String, Long>> userIds = (List<HashMap<String, Long>>) dataSnapshot.getValue();
                        // On the list branch the indices of non-null elements are the user ids.
                        userMap = new HashMap<String, Long>();
                        // Inside this block the local list shadows the userIds field. Example:
                        // [null, {...}, null, {...}] yields keys "1" and "3", each mapped to null
                        // since only the keys are used.
                        for (int i = 0; i < userIds.size(); i++) {
                            if (userIds.get(i) != null) {
                                userMap.put(String.valueOf(i), null);
                            }
                        }
                    }
                    // A value that casts to null leads to detach() instead of any attached
                    // notification.
                    if (userMap == null) {
                        detach();
                    } else {
                        Set<String> snapUserIds = userMap.keySet();
                        userIds.addAll(snapUserIds);
                        if (listener2 != null) {
                            // Reports success with the full set size and whether createUserEntry
                            // found no earlier entry.
                            listener2.onUsersLoaded(getName(), userIds.size(), true, autoJoined);
                        }
                        // Setting ATTACHED here enables the users listener's re-join when the own
                        // entry is removed.
                        state2 = State.ATTACHED;
                        if (getListener() != null) {
                            getListener().onListenerAttached(LiveChannel.this);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /***
     * Listen for newly added live chat items ( messages )
     */
    private void initItemsListener() {
        itemsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Add, change and remove each turn the snapshot value into a JoinMessage and
                // forward it only when its content id is non-empty and a listener is set; moves
                // are ignored.
                if (dataSnapshot != null) {
                    HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();
                    JoinMessage chatItem = new JoinMessage(value);
                    if (chatItem != null && !TextUtils.isEmpty(chatItem.getContentId()) && getListener() != null) {
                        getListener().onItemAdded(LiveChannel.this, chatItem);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();
                    JoinMessage chatItem = new JoinMessage(value);
                    if (chatItem != null && !TextUtils.isEmpty(chatItem.getContentId()) && getListener() != null) {
                        getListener().onItemChanged(LiveChannel.this, chatItem);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getValue();
                    JoinMessage chatItem = new JoinMessage(value);
                    if (chatItem != null && !TextUtils.isEmpty(chatItem.getContentId()) && getListener() != null) {
                        getListener().onItemRemoved(LiveChannel.this, chatItem);
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // do nothing!
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A cancellation is only logged; the listener is not re-registered.
                Log.d("tester", firebaseError.toString());
            }
        };
    }

    /***
     * Listen for users joining and leaving the live channel
     */
    private void initUsersListener() {
        usersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    // The set is updated before the callback runs, so a callback that calls
                    // hasUser or getUserCount already sees the change.
                    userIds.add(dataSnapshot.getKey());
                    if (getListener() != null) {
                        getListener().onUserAdded(LiveChannel.this, dataSnapshot.getKey());
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // do nothing
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    userIds.remove(dataSnapshot.getKey());
                    if (getListener() != null) {
                        getListener().onUserRemoved(LiveChannel.this, dataSnapshot.getKey());
                    }
                    // When the removed key is the own id and the channel is ATTACHED, the entry is
                    // written again; since the read then finds no data, the follow-up loadUsers
                    // reports autoJoined as true.
                    if (dataSnapshot.getKey().equals(CraveApplication.getSession().getUserId()) && state2 == State.ATTACHED) {
                        createUserEntry();
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // do nothing!
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d("tester", firebaseError.toString());
            }
        };
    }

    private void initCountsListener() {
        countsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Additions and changes both dispatch, so first values and later updates take the
                // same path; null values and removals are skipped.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    dispatchCounter(dataSnapshot);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    dispatchCounter(dataSnapshot);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // do nothing
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                // do nothing
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        };
    }

    /***
     * Send counter-related data to the main interface
     *
     * @param snapshot
     */
    private void dispatchCounter(DataSnapshot snapshot) {
        // The key picks a type from 0 to 5, and an unknown key stays at -1 and matches neither
        // switch. Example: key likes-c with value 12 calls onLikesChanged(12), while repost-c
        // calls onLikeCountChanged.
        try {
            if (getListener() != null) {
                int type = -1;
                String key = snapshot.getKey();
                switch (key) {
                    case "viewers-c": type = 0; break;
                    case "likes-c": type = 1; break;
                    case "repost-c": type = 2; break;
                    case "voters-c": type = 3; break;
                    case "member_in": type = 4; break;
                    case "comments-c": type = 5; break;
                }
                switch (type) {
                    case 0:
                        // Values are read through toString, so a stored number or numeric string
                        // both parse, but a non-integer such as 1.5 throws.
                        int c = Integer.parseInt(snapshot.getValue().toString());
                        getListener().onCountChanged(c);
                    break;
                    case 1:
                        c = Integer.parseInt(snapshot.getValue().toString());
                        getListener().onLikesChanged(c);
                    break;
                    case 2:
                        c = Integer.parseInt(snapshot.getValue().toString());
                        getListener().onLikeCountChanged(c);
                    break;
                    case 3:
                        String voters = snapshot.getValue().toString();
                        int[] idsInt = parseIds(voters);
                        getListener().onVotersChanged(idsInt);
                    break;
                    case 4:
                        c = Integer.parseInt(snapshot.getValue().toString());
                        // member_in is read as a flag: 0 reports not joined, any other integer
                        // reports joined.
                        if (c == 0) getListener().onJoinChanged(false);
                        else getListener().onJoinChanged(true);
                    break;
                    case 5:
                        c = Integer.parseInt(snapshot.getValue().toString());
                        getListener().onCommentCountChanged(c);
                    break;
                }
            }
        } catch (Exception e) {
            // Any parse failure or other exception here is logged and swallowed, so one bad
            // counter value does not stop later events.
            Logger2.log(e);
        }
    }

    /***
     * translate a comma-split string into an int array
     * @param text
     * @return
     */
    private int[] parseIds(String text) {
        // Example: "3,7,9" gives {3, 7, 9}. An empty string splits into one empty element, and "3,
        // 7" keeps a space, so both throw NumberFormatException, which dispatchCounter catches.
        String[] idsStr = text.split(",");
        int[] idsInt = new int[idsStr.length];
        for (int i = 0; i < idsStr.length; i++) {
            idsInt[i] = Integer.parseInt(idsStr[i]);
        }
        return idsInt;
    }
}
