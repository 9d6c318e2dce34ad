// Stand-in for ijkplayer (a native FFmpeg-based player that can't load here): a player that keeps
// the state of playback and reports it, without decoding anything.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays a data source by the clock: preparing reads its duration and frame size from the
 * platform's metadata reader, and while playing the position advances with elapsed time until the
 * end (then it completes, or starts over when looping). A duration of 0 means unknown, as for a
 * live stream, which plays on without end. Callbacks come on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Error code reported when the data source can't be opened. */
    private static final int ERROR_OPEN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;

    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    /** Position when playback last started, paused or sought. */
    private long position;
    /** Clock time when playback last started or sought. */
    private long startedAt;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            OnCompletionListener listener;
            synchronized (IjkMediaPlayer.this) {
                if (looping) {
                    position = 0;
                    startedAt = SystemClock.uptimeMillis();
                    scheduleCompletion();
                    return;
                }
                position = duration;
                playing = false;
                listener = onCompletionListener;
            }
            if (listener != null) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public synchronized void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    /** Sets a decoder option; there is no decoder, so options change nothing. */
    public void setOption(int category, String name, long value) {
    }

    /** The player draws no frames, so the surface is not used. */
    public void setSurface(Surface surface) {
    }

    /** The player makes no sound, so the stream type is not used. */
    public void setAudioStreamType(int streamType) {
    }

    /** The player makes no sound, so the volume is not used. */
    public void setVolume(float left, float right) {
    }

    /** The player draws no frames, so it never holds the screen on. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Reads the data source's duration and frame size, then reports the size, prepared and a full
     * buffer; a source that can't be read is reported as an error.
     */
    public void prepareAsync() {
        final String source;
        synchronized (this) {
            source = dataSource;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.contains("://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            synchronized (this) {
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (RuntimeException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, ERROR_OPEN, 0);
                    }
                }
            });
            return;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing was held
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    prepared = true;
                }
                if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
            }
        });
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public synchronized void start() {
        if (prepared && !playing) {
            if (duration > 0 && position >= duration) {
                position = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
    }

    /** Moves to the given millisecond (within the duration when known) and reports it done. */
    public synchronized void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    /** Stops playback; the player has to be prepared again to play. */
    public synchronized void stop() {
        pause();
        prepared = false;
    }

    /** Forgets the data source and all playback state. */
    public synchronized void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        prepared = false;
        playing = false;
        position = 0;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    /** Resets the player and drops its listeners. */
    public synchronized void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Returns the position in milliseconds. */
    public synchronized long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Returns the duration in milliseconds, 0 when not known. */
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMeta = new IjkMediaMeta();
        info.mMeta.mVideoStream = new IjkMediaMeta.IjkStreamMeta();
        info.mMeta.mVideoStream.mWidth = videoWidth;
        info.mMeta.mVideoStream.mHeight = videoHeight;
        return info;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(complete);
        if (duration > 0) {
            handler.postDelayed(complete, duration - position);
        }
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
