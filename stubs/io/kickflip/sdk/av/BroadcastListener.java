// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.av;

import io.kickflip.sdk.api.json.Stream;
import io.kickflip.sdk.exception.KickflipException;

/** Hears how a broadcast goes, on the main thread. */
public interface BroadcastListener {
    void onBroadcastStart();

    void onBroadcastLive(Stream stream);

    void onBroadcastStop();

    void onBroadcastError(KickflipException error);

    /** Segments recorded but not yet uploaded remain when the broadcast stops. */
    void onPendingQueuedFiles();
}
