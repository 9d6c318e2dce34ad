// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.crave;

import android.text.TextUtils;

/**
 * The server, session and encoding settings of one broadcast. The stand-in streams at one bitrate,
 * so the adaptive range is not kept.
 */
public class BroadcasterConfiguration {

    private final String serverUrl;
    private final String accessToken;
    private final String sessionId;
    private final int maxBitrate;
    private final int segmentDuration;
    private final int width;
    private final int height;

    public BroadcasterConfiguration(String serverUrl, String accessToken, String sessionId,
            boolean useAdaptive, int minBitrate, int maxBitrate, int segmentDuration, int width,
            int height) {
        this.serverUrl = serverUrl;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.maxBitrate = maxBitrate;
        this.segmentDuration = segmentDuration;
        this.width = width;
        this.height = height;
    }

    /** A broadcast needs a server, a token, a session, a frame size, a segment length and a bitrate. */
    public boolean isValid() {
        return !TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(accessToken)
                && !TextUtils.isEmpty(sessionId) && width > 0 && height > 0 && segmentDuration > 0
                && maxBitrate > 0;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Seconds of video in each uploaded segment. */
    public int getSegmentDuration() {
        return segmentDuration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
