// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

import java.util.Collections;
import java.util.Map;

/** Values the tree fills in itself when they are written. */
public class ServerValue {

    /** Written anywhere in a value, it is stored as the current time in epoch milliseconds. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
