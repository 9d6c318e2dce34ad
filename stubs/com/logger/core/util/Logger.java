// Stand-in for the Logger of a logging library no registry serves under this name; logs through
// android.util.Log.
package com.logger.core.util;

import android.util.Log;

public class Logger {
    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
