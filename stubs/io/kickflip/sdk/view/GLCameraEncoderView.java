// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.kickflip.sdk.av.CameraEncoder;

/** Shows the camera preview of a Broadcaster, and says when its camera is ready. */
public class GLCameraEncoderView extends View {

    /** Hears that the camera feeding this preview is open. */
    public interface OnCameraReadyListener {
        void onCameraReady(CameraEncoder cameraEncoder);
    }

    private OnCameraReadyListener listener;

    public GLCameraEncoderView(Context context) {
        this(context, null);
    }

    public GLCameraEncoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnCameraReadyListener(OnCameraReadyListener listener) {
        this.listener = listener;
    }

    /** Called by the Broadcaster when it shows its camera here. */
    public void setCameraEncoder(final CameraEncoder encoder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraReady(encoder);
                }
            }
        });
    }
}
