// Stand-in for a crash-reporting library's log calls, under the shrunken name the code uses (the
// crash-report service can't be had here); logs through android.util.Log.
package com.b.a;

import android.util.Log;

public class a_2 {
    private static final String TAG = "CrashLog";

    /** Names the signed-in user's id in the crash log. */
    public static void a(String userIdentifier) {
        Log.i(TAG, "User identifier: " + userIdentifier);
    }

    /** Names the signed-in user in the crash log. */
    public static void b(String userName) {
        Log.i(TAG, "User name: " + userName);
    }

    /**
     * @param priority an android.util.Log priority
     */
    public static void a(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
