// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

/**
 * Writes that the server makes when a client drops its connection. The tree lives in the client's
 * own process, so the connection only ends with the tree itself and nothing is left to clean up.
 */
public class OnDisconnect {

    OnDisconnect() {
    }

    public void removeValue() {
    }
}
