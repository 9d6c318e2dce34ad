package syvivel.labs.crave.util;

import android.content.SharedPreferences;

import syvivel.labs.crave.CraveApplication;

/**
 * Remembers, in the preferences, the suggestions card that a follow puts into the feed: whether
 * one is waiting in the feed now, and how many cards earlier launches have shown.
 */
public class FeedFollowPrefs {

    private static final String KEY_PENDING = "feedfollow:pending";
    private static final String KEY_COUNT = "feedfollow:count";

    public static boolean isPending() {
        return CraveApplication.getPreferences().getBoolean(KEY_PENDING, false);
    }

    public static void setPending(boolean pending) {
        CraveApplication.getPreferences().edit().putBoolean(KEY_PENDING, pending).commit();
    }

    public static int getCount() {
        return CraveApplication.getPreferences().getInt(KEY_COUNT, 0);
    }

    /**
     * Counts a card left pending by the last launch as shown, and clears the pending flag.
     */
    static void countPending() {
        if (isPending()) {
            SharedPreferences.Editor editor = CraveApplication.getPreferences().edit();
            editor.putInt(KEY_COUNT, getCount() + 1);
            editor.putBoolean(KEY_PENDING, false);
            editor.commit();
        }
    }
}
