/*
 * Hosts a TextureView and plays one file through an IjkMediaPlayer, looping a start–end range
 * given in seconds. The player is only built once the texture's surface becomes available, so
 * setFilePath and normally setRange must be called before that. Destroying the surface or calling
 * reset releases the player. Once prepared, the player is paused and the listener notified. play
 * starts playback and a ProgressThread, which reports the position to the listener on the UI
 * thread and seeks back to start once the range end is passed. A seeking flag drops seekTo calls
 * until the next frame is drawn.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScaleManager;
import com.yqritc.scalablevideoview.Size;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import syvivel.labs.crave.customviews.StreamTextureView;
import syvivel.labs.crave.util.FrameExtractor;

public class TrimmerPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener {

	// ===========================================================
	// Fields
	// ===========================================================
	
	private StreamTextureView textureView;
	/**
	 * Created in onSurfaceTextureAvailable, so it is null until the surface exists.
	 */
	private IjkMediaPlayer mediaPlayer;
	
	private ProgressThread progressThread;
	private TrimmerPlayerListener playerListener;
	private boolean playing;
	/**
	 * Set by seekTo and cleared by a drawn frame, a failed seek, seekToStart or setSeeking. While
	 * it is true, seekTo ignores calls.
	 */
	private boolean seeking;
	
	private String filePath;

    /**
     * Range bounds in seconds. An end of 0 or less turns off the jump back at the range end.
     */
    private double start;
    private double end;

    /**
     * Read when the video size is reported, choosing a crop transform over resizing the texture
     * view. It must be set before that callback.
     */
    private boolean centerCrop;

    /**
     * Wraps the SurfaceTexture and is kept so releasePlayer can release it.
     */
    private Surface playerSurface;

	// ===========================================================
	// Constructors
	// ===========================================================

	public TrimmerPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TrimmerPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TrimmerPlayer(Context context) {
		super(context);
		initView();
	}

	// ===========================================================
	// Methods
	// ===========================================================
	
	private void initView() {
		// Inflated without a parent, so the layout root's own layout attributes are ignored and
		// addView gives it default parameters.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.trimmer_player, null);
		textureView = (StreamTextureView) view.findViewById(R.id.textureView);
        // This view's surface callbacks create and release the player.
        textureView.setSurfaceTextureListener(this);
		addView(view);
	}

    public void reset() {
        // Releasing first stops the poller and frees the player and surface. Reinflating makes a
        // new texture view whose surface will build a fresh player.
        releasePlayer();
        removeAllViews();
        initView();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // Each available surface gets its own player and Surface wrapper.
        Surface s = new Surface(surface);
        playerSurface = s;
        mediaPlayer = new IjkMediaPlayer();
        // A failed data source is only printed, and setup continues.
        try {
            mediaPlayer.setDataSource(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setSurface(s);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // These player options turn on MediaCodec hardware decoding and let it apply the stream's
        // rotation.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-auto-rotate", 1);

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Paused right after preparing, so nothing plays until play() is called.
                mediaPlayer.pause();
                if (playerListener != null) {
                    playerListener.onPrepared2();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // At the end of the file the poller stops and playback restarts at the range
                // start, so the clip loops.
                stopProgressThread();
                seekToStart();
                play();
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                // Center crop keeps the view size and transforms the image. Otherwise the view
                // itself is resized to the scaled video size.
                if(textureView != null) {
                    if(centerCrop) {
                        applyCenterCropTransform(width, height);
                    } else {
                        textureView.setLayoutParams(calculateLayoutParams(width, height));
                    }
                }
            }
        });
        // Asynchronous; the prepared and size callbacks arrive later.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each drawn frame marks the last seek as done, so seekTo accepts the next one.
        seeking = false;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Takes the texture view's current size and the video size and applies the size returned by
     * FrameExtractor.computeScaledSize. Before layout the view size can be 0.
     */
    public RelativeLayout.LayoutParams calculateLayoutParams(int videoWidth, int videoHeight) {
        int availableWidth = textureView.getWidth();
        int availableHeight = textureView.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        FrameExtractor.ScaledSize scaledSize = FrameExtractor.computeScaledSize(availableWidth,
                availableHeight, videoWidth, videoHeight);
        params.width = scaledSize.width;
        params.height = scaledSize.height;
        return params;
    }


    //PUBLIC METHODS _____________________________________________________________

    public void play() {
        // The poll thread starts after start(). Any exception, including one from a call made
        // before the player exists, is only printed.
        try {
            mediaPlayer.start();
            startProgressThread();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            stopProgressThread();
            // The poller stops before pausing, so no progress or range-end seek follows the pause.
            mediaPlayer.pause();
            playing = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(double position) {
        // Calls made while a seek is pending, or before the player exists, are dropped.
        if(!seeking && mediaPlayer != null) {
            try {
                seeking = true;
                // The position is in milliseconds, and the cast truncates it, e.g. 1500.9 becomes
                // 1500.
                mediaPlayer.seekTo((int) position);
                mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

                    }
                });
            } catch(IllegalStateException e) {
                // Clearing the flag after a failed seek keeps later seeks from being blocked.
                seeking = false;
            }
        }
    }

    public void releasePlayer() {
        try {
            // The thread only gets a stop flag, so it may poll once more before ending.
            if(progressThread != null) {
                progressThread.stopThread();
            }
            if(mediaPlayer != null) {
                mediaPlayer.release();
            }
            if(playerSurface != null) {
                playerSurface.release();
                playerSurface = null;
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // False before the surface has created a player.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Lets callers unblock seekTo without waiting for a new frame.
     */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setRange(double start, double end) {
        this.start = start;
        this.end = end;
    }


    private void startProgressThread() {
        // Any running poller is stopped first, so only one thread reports positions.
        if(progressThread != null) {
            progressThread.stopThread();
            progressThread = null;
        }
        progressThread = new ProgressThread(mediaPlayer, new ProgressThread.PositionCallback() {
            @Override
            public void onPosition(long millis) {
                // Milliseconds to seconds, e.g. 2500 becomes 2.5.
                final double seconds = millis * 0.001;
                if(playerListener != null) {
                    // The callback runs on the poll thread, so the listener call is posted to the
                    // UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            playerListener.onProgress(seconds);
                        }
                    });
                }
                // Past the range end, playback jumps back to start on the UI thread. seekToStart
                // clears seeking, so this seek is never dropped. The check repeats every 100 ms
                // until the position falls below end.
                if(end > 0 && seconds >= end) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            seekToStart();
                        }
                    });
                }
            }
        });
        progressThread.start();
    }

    private void stopProgressThread() {
        if(progressThread != null) {
            progressThread.stopThread();
            progressThread = null;
        }
    }

    public void seekToStart() {
        // The range start converts from seconds to milliseconds, e.g. 2.5 becomes 2500.
        seeking = false;
        seekTo(start * 1000);
    }

    private void applyCenterCropTransform(int videoWidth, int videoHeight) {
        // A zero size would give no usable scale, so the transform is left unchanged.
        if(videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // The crop fits this layout's size, not the texture view's.
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(ScalableType.CENTER_CROP);
        if(matrix != null && textureView != null) {
            textureView.setTransform(matrix);
        }
    }

    //GETTERS/SETTERS![❇] _______________________________________________________

    public void setTrimmerPlayerListener(TrimmerPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    //LISTENERS ↕ ________________________________________________________________

    public interface TrimmerPlayerListener {
        /**
         * onPrepared2 fires once the player is prepared and paused. onProgress receives the
         * position in seconds on the UI thread, about every 100 ms while playing.
         */
        void onPrepared2();
        void onProgress(double seconds);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    // Polls the player position every 100 ms until stopped
    private static class ProgressThread extends Thread {

        /**
         * Called on the poll thread with the player position in milliseconds.
         */
        public interface PositionCallback {
            void onPosition(long millis);
        }

        private IjkMediaPlayer player;
        private PositionCallback callback;

        public ProgressThread(IjkMediaPlayer player, PositionCallback callback) {
            this.player = player;
            this.callback = callback;
        }

        /**
         * Atomic because stopThread is called from other threads while run reads it.
         */
        private AtomicBoolean stopped = new AtomicBoolean(false);

        public void stopThread() {
            stopped.set(true);
        }

        @Override
        public void run() {
            // The flag is checked only between polls.
            while(!stopped.get()) {
                if(callback != null) {
                    callback.onPosition(player.getCurrentPosition());
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop the same way stopThread does.
                    stopThread();
                }
            }
        }
    }
}
