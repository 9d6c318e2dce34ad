// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.event;

import java.io.File;

/** Posted on the Broadcaster's event bus when a thumbnail of the stream was written. */
public class ThumbnailWrittenEvent {

    private final File thumbnailFile;

    public ThumbnailWrittenEvent(File thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }
}
