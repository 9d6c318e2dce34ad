// Stand-in for a small log helper of an outside library, under the shrunken name the code uses;
// logs through android.util.Log.
package com.h.a.a;

import android.util.Log;

public class d {
    public static void a(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void a(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
