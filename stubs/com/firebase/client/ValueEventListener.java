// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

/** Hears of the whole value of a query, when added and after each change. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
