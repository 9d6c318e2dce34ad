/*
 * Handles a picked or recorded video result, downloads remote videos to the cache and formats
 * durations, reporting outcomes to a ScoreCallback as selected paths or numeric failure codes.
 * setPending stores an index and a flag before a pick, so onActivityResult can route the resolved
 * file to onVideoPending or onVideoSelected; both values reset after each reported outcome. The
 * listener is set apart from construction, and every callback is skipped while it is null.
 */
package syvivel.labs.crave.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import syvivel.labs.crave.callbacks2.ScoreCallback;
import syvivel.labs.crave.util.CameraUtils;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.util.Logger2;

public class VideoSourcePresenter {

    private Context context;
    private CameraUtils fileHelper;
    private ScoreCallback listener;
    /**
     * When true, the next accepted video goes to onVideoPending instead of onVideoSelected.
     */
    private boolean pendingFlag;
    private int pendingIndex;

    public void setListener(ScoreCallback listener) {
        this.listener = listener;
    }

    public VideoSourcePresenter(Context context) {
        this.context = context;
        fileHelper = new CameraUtils(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two video request codes deliver a video to handle
        if (requestCode == 20 || requestCode == 30) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                File file = fileHelper.resolveFileFromIntent(data);
                if (file != null) {
                    if (listener != null) {
                        // A video whose measured duration is under 1 is rejected with code 11.
                        double duration = FrameExtractor.getVideoDuration
                                (context, file);
                        if (duration < 1) {
                            listener.onFailure(11);
                            pendingFlag = false;
                            pendingIndex = 0;
                            return;
                        } else {
                            if (pendingFlag) {
                                listener.onVideoPending(file.getPath(),
                                        duration, pendingIndex);
                            } else {
                                listener.onVideoSelected(file.getPath(),
                                        duration, pendingIndex);
                            }
                            pendingFlag = false;
                            pendingIndex = 0;
                            return;
                        }
                    }
                    // A resolved file with no listener returns here without reporting anything and
                    // without resetting the pending state.
                    return;
                }
            }
        }
        // Reached for any other request code, a cancelled or empty result, or a file that cannot
        // be resolved; all of these report code 12.
        if (listener != null) {
            listener.onFailure(12);
            pendingFlag = false;
            pendingIndex = 0;
        }
    }

    /**
     * Call before starting the pick so that the result is routed with this index and flag.
     */
    public void setPending(int pendingIndex, boolean pendingFlag) {
        this.pendingIndex = pendingIndex;
        this.pendingFlag = pendingFlag;
    }

    /**
     * Same seconds-based formatting as DistributorPresenter.formatTime: 59 gives "00:00:59".
     */
    public String formatTime(int timeMsec) {
        int totalSecs = timeMsec;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs / 60) - (hours * 60);
        int seconds = totalSecs - ((totalSecs / 60) * 60);
        String hour = Integer.toString(hours);
        String minute = Integer.toString(minutes);
        String second = Integer.toString(seconds);
        if (minute.length() < 2) {
            minute = "0" + minute;
        }
        if (second.length() < 2) {
            second = "0" + second;
        }
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Runs synchronously on the calling thread; returns the cached file path on success, the
     * "Server returned HTTP ..." text for a non-200 reply, or null after an exception, which also
     * reports code 13.
     */
    public String downloadVideo(Context context, String sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String result = null;
        try {
            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                return result;
            }
            input = connection.getInputStream();
            // Naming by the URL's hashCode gives the same URL the same file, so a repeat download
            // overwrites it; a negative hash such as -42 becomes "_42.mp4".
            String fileName = String.valueOf(sUrl.hashCode()).replace("-", "_")
                    + ".mp4";
            String path = context.getCacheDir().getAbsolutePath() +
                    "/" + fileName;
            output = new FileOutputStream(path); // Specify location at dir
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return path;
        } catch (Exception e) {
            Logger2.log(e);
            if (listener != null) {
                listener.onFailure(13);
            }
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                if (listener != null) {
                    listener.onFailure(13);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
