// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.event;

/** Posted on the Broadcaster's event bus when the stream can be watched. */
public class BroadcastIsLiveEvent {
}
