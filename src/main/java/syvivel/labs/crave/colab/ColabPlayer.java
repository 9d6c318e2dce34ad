package syvivel.labs.crave.colab;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the segments of a collaboration one after another and starts over after the last one. A
 * video segment plays its file from start to end; an empty slot shows nothing for its duration.
 * Positions are in seconds, and the listener is called on the UI thread.
 */
public class ColabPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener {
    private static final long TICK_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private Surface surface;
    private IjkMediaPlayer mediaPlayer;
    private ArrayList<VideoColabSegment> segments;
    private ColabVideoListener listener;
    private int current;
    private double slotPosition;
    private long lastTick;
    private boolean paused = true;

    public ColabPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ColabPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColabPlayer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColabVideoListener(ColabVideoListener listener) {
        this.listener = listener;
    }

    public void loadSegments(ArrayList<VideoColabSegment> segments) {
        this.segments = segments;
    }

    /**
     * Null until segments are loaded.
     */
    public ArrayList<VideoColabSegment> getVideoColabSegments() {
        return segments;
    }

    /**
     * Reports the total duration and opens the first segment. Playback waits for play().
     */
    public void prepare() {
        if (segments == null || segments.isEmpty()) {
            return;
        }

        if (listener != null) {
            listener.onTotalDuration(getOffset(segments.size()));
        }
        openSegment(0);
    }

    public void play() {
        if (segments == null || segments.isEmpty() || !paused) {
            return;
        }

        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        lastTick = SystemClock.uptimeMillis();
        handler.post(ticker);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        pause();
        releasePlayer();
    }

    /**
     * Forgets the segments; loadSegments and prepare start again from the first one.
     */
    public void reset() {
        release();
        segments = null;
        current = 0;
        slotPosition = 0;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sum of the durations of the segments before index.
     */
    private double getOffset(int index) {
        double offset = 0;
        for (int i = 0; i < index; i++) {
            offset += segments.get(i).getDuration();
        }
        return offset;
    }

    private void openSegment(int index) {
        releasePlayer();
        current = index;
        slotPosition = 0;

        final VideoColabSegment segment = segments.get(index);
        if (segment.isRemoved()) {
            return;
        }

        final IjkMediaPlayer player = new IjkMediaPlayer();
        try {
            player.setDataSource(segment.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setSurface(surface);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.seekTo((long) (segment.getStart() * 1000));
                if (!paused) {
                    player.start();
                }
            }
        });
        // A file that ends before the segment's end moves on to the next segment.
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (player == mediaPlayer) {
                    openNext();
                }
            }
        });
        mediaPlayer = player;
        player.prepareAsync();
    }

    private void openNext() {
        openSegment((current + 1) % segments.size());
        if (!paused && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Runs every TICK_MILLIS while playing: reports the position and moves on at a segment's end.
     */
    private void tick() {
        if (paused || segments == null) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        VideoColabSegment segment = segments.get(current);
        double position;
        double elapsed;

        if (segment.isRemoved()) {
            slotPosition += (now - lastTick) * 0.001;
            position = slotPosition;
            elapsed = slotPosition;
        } else {
            position = Math.max(segment.getStart(), mediaPlayer.getCurrentPosition() * 0.001);
            elapsed = position - segment.getStart();
        }
        lastTick = now;

        if (elapsed >= segment.getDuration()) {
            openNext();
        } else if (listener != null) {
            listener.onSegmentPosition(segment.getIndex(), position, getOffset(current) + elapsed);
        }

        handler.postDelayed(ticker, TICK_MILLIS);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface ColabVideoListener {
        void onTotalDuration(double totalDuration);

        /**
         * segmentPosition is the position in the segment's file (or in its empty slot),
         * totalPosition the position in the whole collaboration.
         */
        void onSegmentPosition(int segmentIndex, double segmentPosition, double totalPosition);
    }
}
