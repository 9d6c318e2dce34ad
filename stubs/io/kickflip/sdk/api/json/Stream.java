// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.api.json;

/** A live stream that viewers can watch. */
public class Stream {

    private final String streamId;

    public Stream(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}
