// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.av;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.kickflip.sdk.api.json.Stream;
import io.kickflip.sdk.crave.BroadcasterConfiguration;
import io.kickflip.sdk.event.BroadcastIsBufferingEvent;
import io.kickflip.sdk.event.BroadcastIsLiveEvent;
import io.kickflip.sdk.event.ThumbnailWrittenEvent;
import io.kickflip.sdk.view.GLCameraEncoderView;

/**
 * Records the camera and streams it. A started broadcast buffers its first segment, then goes
 * live; listeners and the event bus hear of it on the main thread.
 */
public class Broadcaster {

    /** Hears how healthy the stream is. */
    public interface BroadcasterListener {
        void onLatencyIssue();

        void onFatalIssue();

        void onNoErrors();
    }

    private final EventBus eventBus = new EventBus("Broadcaster");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraEncoder encoder = new CameraEncoder();
    private final File outputDirectory;
    private final BroadcasterConfiguration configuration;
    private BroadcastListener broadcastListener;
    private BroadcasterListener broadcasterListener;
    private boolean recording;
    private boolean released;

    private final Runnable goLive = new Runnable() {
        @Override
        public void run() {
            eventBus.post(new BroadcastIsLiveEvent());
            if (broadcastListener != null) {
                broadcastListener.onBroadcastLive(new Stream(configuration.getSessionId()));
            }
            // Segments go to a server on this machine, so the stream never falls behind.
            if (broadcasterListener != null) {
                broadcasterListener.onNoErrors();
            }
            requestThumbnail();
        }
    };

    /**
     * @throws IOException when the session's output folder can't be made
     */
    public Broadcaster(Context context, SessionConfig session, BroadcasterConfiguration configuration)
            throws IOException {
        outputDirectory = session.getOutputDirectory();
        if (!outputDirectory.isDirectory() && !outputDirectory.mkdirs()) {
            throw new IOException("Unable to create " + outputDirectory);
        }
        this.configuration = configuration;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setBroadcastListener(BroadcastListener listener) {
        broadcastListener = listener;
    }

    public void setBroadcasterListener(BroadcasterListener listener) {
        broadcasterListener = listener;
    }

    /** Shows the camera in the view, which then reports the camera ready. */
    public void setPreviewDisplay(GLCameraEncoderView view) {
        view.setCameraEncoder(encoder);
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts a broadcast; it is live once its first segment is done. */
    public void startRecording() {
        if (recording || released) {
            return;
        }
        recording = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (broadcastListener != null) {
                    broadcastListener.onBroadcastStart();
                }
                eventBus.post(new BroadcastIsBufferingEvent());
            }
        });
        handler.postDelayed(goLive, configuration.getSegmentDuration() * 1000L);
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(goLive);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (broadcastListener != null) {
                    broadcastListener.onBroadcastStop();
                }
            }
        });
    }

    /** Frees the camera; a released broadcaster does not record again. */
    public void release() {
        released = true;
        encoder.setOpen(false);
    }

    public void kill() {
        stopRecording();
        release();
    }

    public void onHostActivityPaused() {
        encoder.setOpen(false);
    }

    public void onHostActivityResumed() {
        if (!released) {
            encoder.setOpen(true);
        }
    }

    public void requestOtherCamera() {
        encoder.requestOtherCamera();
    }

    public void toggleFlash() {
        encoder.toggleFlashMode();
    }

    public void applyFilter(int filter) {
        encoder.applyFilter(filter);
    }

    /**
     * Writes the current frame (blank: there is no real camera) as a JPEG in the session folder
     * and posts a ThumbnailWrittenEvent. Does nothing while the camera is closed.
     */
    public void requestThumbnail() {
        if (!encoder.isOpen()) {
            return;
        }
        File file = new File(outputDirectory, "thumb.jpg");
        Bitmap frame = Bitmap.createBitmap(configuration.getWidth(), configuration.getHeight(),
                Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return;
        } finally {
            frame.recycle();
        }
        final ThumbnailWrittenEvent event = new ThumbnailWrittenEvent(file);
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventBus.post(event);
            }
        });
    }
}
