// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk;

import android.content.Context;

import java.io.File;

import io.kickflip.sdk.av.BroadcastListener;
import io.kickflip.sdk.av.SessionConfig;
import io.kickflip.sdk.crave.BroadcasterConfiguration;

/** Holds the settings and listener for the next Broadcaster until it takes them. */
public class Kickflip {

    private static SessionConfig sessionConfig;
    private static BroadcastListener broadcastListener;

    /** Prepares a session that writes its files under the app's cache, in a folder per session. */
    public static void setupFromBroadcasterConfiguration(Context context, BroadcasterConfiguration configuration) {
        File dir = new File(context.getCacheDir(), "kickflip/" + configuration.getSessionId());
        sessionConfig = new SessionConfig(dir);
    }

    public static SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    public static void clearSessionConfig() {
        sessionConfig = null;
    }

    public static void setBroadcastListener(BroadcastListener listener) {
        broadcastListener = listener;
    }

    public static BroadcastListener getBroadcastListener() {
        return broadcastListener;
    }
}
