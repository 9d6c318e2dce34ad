// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

/**
 * Hears of the children of a query: those present when it is added, then each add, change and
 * removal. The key of the child before it in order comes with adds and changes.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildKey);

    void onChildChanged(DataSnapshot snapshot, String previousChildKey);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildKey);

    void onCancelled(FirebaseError error);
}
