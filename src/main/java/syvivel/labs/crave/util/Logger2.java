package syvivel.labs.crave.util;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's log, written to the Android log under the tag "Crave" unless a tag is given. Errors
 * are written with the keys set through setKey, the way a crash report carries them.
 */
public class Logger2 {

    private static final String TAG = "Crave";
    private static final Map<String, String> keys = new TreeMap<>();

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(Throwable error) {
        Log.w(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static synchronized void logError(Throwable error) {
        Log.e(TAG, error.getMessage() + " " + keys, error);
    }

    public static void logException(Throwable error) {
        logError(error);
    }

    /**
     * Names a value that describes the running session, e.g. the signed-in user.
     */
    public static synchronized void setKey(String key, String value) {
        keys.put(key, value);
    }
}
