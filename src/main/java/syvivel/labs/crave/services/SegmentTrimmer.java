/*
 * Trims a list of video segments on a background thread. For each untrimmed segment with a path it
 * measures the clip, widens the requested start and end by a margin, writes a trimmed copy through
 * FrameExtractor, and rewrites the segment's path and times relative to that copy. The listener
 * hears onError for the first IOException or onFinished once every segment is handled, both on
 * this thread rather than the caller's.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.util.Logger2;

public class SegmentTrimmer extends Thread implements Runnable {
    private Context context;
    private SegmentTrimListener listener;
    /**
     * Set in start() and cleared on the first failure or at the end; it gates run() and stops the
     * loop.
     */
    private boolean running;
    List<VideoColabSegment> segments;

    public SegmentTrimmer(Context context, List<VideoColabSegment> segments, SegmentTrimListener listener) {
        this.listener = listener;
        this.segments = segments;
        this.context = context;
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    @Override
    public void run() {
        // Thread.run does nothing here, since no Runnable target reaches the Thread constructor.
        super.run();
        if (listener != null && segments != null && running) {
            trimSegments(segments);
        }
    }

    private void trimSegments(List<VideoColabSegment> segments) {
        for (VideoColabSegment segment : segments) {
            // After an IOException clears running, the next iteration returns without onFinished.
            if (!running) {
                return;
            }
            // Segments already trimmed, and those without a path, are left as they are.
            if (!segment.isTrimmed()) {
                if (!TextUtils.isEmpty(segment.getPath())) {
                    Logger2.log("VideoSegmentsTrimmer", "trimVideos: " + segment.getPath());
                    try {
                        //Trim segment.
                        double duration = FrameExtractor.getDuration(context, new File(segment.getPath()));
                        double trimMargin = 5;
                        Logger2.log("VideoSegmentsTrimmer", "Total video duration -> " + duration + " trimMargin -> " + trimMargin);
                        double originalStart = segment.getStart();
                        double originalEnd = segment.getEnd();

                        Logger2.log("VideoSegmentsTrimmer", "Original trimming -> " + originalStart + " - " + originalEnd);

                        // The range grows by the margin on each side and is clamped to the clip:
                        // with start 3, end 58 and duration 60, 3 - 5 is not above 0 so realStart
                        // is 0, and 63 exceeds 60 so realEnd is 60.
                        double realStart = originalStart - trimMargin > 0 ? originalStart - trimMargin : 0;
                        double realEnd = originalEnd + trimMargin > duration ? duration : originalEnd + trimMargin;

                        Logger2.log("VideoSegmentsTrimmer", "Real trimming -> " + realStart + " - " + realEnd);

                        Double[] rangeFixed = FrameExtractor.fixTrimRange(segment.getPath(), realStart, realEnd);
                        Logger2.log("VideoSegmentsTrimmer", "Fixed trimming -> " + rangeFixed[0] + " - " + rangeFixed[1]);

                        String path = FrameExtractor.trimVideo(segment.getPath(), realStart, realEnd);

                        double finalDuration = FrameExtractor.getDuration(context, new File(path));

                        // New times are offsets from the fixed range start, and the end is counted
                        // back from the trimmed clip's length: with a fixed range 7 to 35 around a
                        // request of 12 to 30 and a result lasting 28, start is 5 and end is 28 -
                        // 5 = 23.
                        double startDiff = originalStart - rangeFixed[0];
                        double endDiff = rangeFixed[1] - originalEnd;
                        double start = startDiff;
                        double end = finalDuration - endDiff;

                        // The segment is changed only when trimVideo returned a path.
                        if (!TextUtils.isEmpty(path)) {
                            segment.setPath(path);
                            segment.setStart(start);
                            segment.setEnd(end);
                            Logger2.log("VideoSegmentsTrimmer", "trimVideos: Trimmed: " + segment.getPath());
                            Logger2.log("VideoSegmentsTrimmer", "trimVideos: Requested trims: " + start + " - " + end);

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        running = false;
                        Logger2.log("VideoSegmentsTrimmer", "trimVideos: Error: " + e.toString());
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                }
            }
        }
        // The listener gets the same list, with its segments changed in place; after onError it
        // gets nothing more.
        if (listener != null && running) {
            listener.onFinished(segments);
        }

        running = false;
    }

    public interface SegmentTrimListener {
        void onError(Exception e);

        void onFinished(List<VideoColabSegment> segments);
    }

}
