// Stand-in for the remote log of a logging library no registry serves under this name; logs
// through android.util.Log.
package com.logging.remote;

import android.util.Log;

public class RemoteLog {
    /**
     * @param priority an android.util.Log priority
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
