/*
 * Reads playback settings for a stream (URL, session id, bitrate bounds, frame size, segment
 * duration and adaptive flag) from a reply that carries no error.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamResponse extends ApiResponse {

    /**
     * All eight fields come from required keys; they hold null, 0 or false until parsed.
     */
    private String streamUrl;
    private String sessionId;
    private int maxBitrate;
    private int minBitrate;

    private int height;
    private int width;
    private int segmentDuration;
    private boolean useAdaptive;

    public String getSessionId() {
        return sessionId;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getSegmentDuration() {
        return segmentDuration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean getUseAdaptive() {
        return useAdaptive;
    }

    public StreamResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            try {
                // Keys are read in this order and each getter throws on a missing or mistyped
                // value, so a failure keeps the fields already read and leaves the rest at their
                // defaults.
                streamUrl = super.getJson().getString("stream_url");
                sessionId = super.getJson().getString("session_id");
                maxBitrate = super.getJson().getInt("max_bitrate");
                minBitrate = super.getJson().getInt("min_bitrate");
                width = super.getJson().getInt("width");
                height = super.getJson().getInt("height");
                segmentDuration = super.getJson().getInt("segment_duration");
                useAdaptive = super.getJson().getBoolean("use_adaptive");

            } catch (JSONException e) {
                Log.e("FollowResponse", "error:", e);
                // The failure is recorded as error 1004 with the parser message.
                error = new ApiError(1004, e.getMessage());
            }
        }

    }

    public void updateHeight(int originalWidth, int originalHeight){
        height = (int) (originalWidth / (float)originalHeight * width);
    }
}
