/*
 * A layout that shows a thumbnail with a play button, then streams a video URL through
 * IjkMediaPlayer onto a TextureView surface. When the texture's surface becomes available, it is
 * wrapped in a Surface. initPlayer then configures the player and calls prepareAsync, or, with
 * auto-play off, the state is parked as WAITING. onPrepared marks the player READY, and
 * advanceState starts playback, applies any deferred seek, forces mute when sound is disabled and
 * starts the progress ticker. The state field, the player and the surface are shared by every
 * path. Errors, surface destruction and stopPlayer release the player and return the state to
 * NOT_READY, and each event is forwarded to an optional PlayerListener.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import syvivel.labs.crave.AppAttrs;
import syvivel.labs.crave.presenter.ImageLoader;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.PlaybackTicker;

public class StreamPlayer extends RelativeLayout
		implements TextureView.SurfaceTextureListener, View.OnClickListener,
		IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener,
		StreamTextureView.VisibilityListener

{

	/**
	 * Lifecycle of the player: NOT_READY has no player, WAITING has a surface but auto-play is
	 * off, PREPARING has prepareAsync in flight, READY is prepared but not started, and PLAYING
	 * has been started.
	 */
	private enum PlayerState {
		NOT_READY,
		WAITING,
		PREPARING,
		READY,
		PLAYING
	}

	int viewWidth;
	int viewHeight;
	/**
	 * Mirrors the last value passed to setMuted; an XML attribute can override the initial true.
	 */
	private boolean muted = true;

	private PlaybackTicker progressTicker;
	/**
	 * When false, initPlayer and advanceState both force the volume to zero, so audio is heard
	 * only after a later explicit setMuted(false).
	 */
	private boolean soundEnabled = false;

	private ImageView thumbnail;
	private ImageButton playButton;
	private StreamTextureView textureView;
	private ProgressWheel progressWheel;

	private IjkMediaPlayer mediaPlayer;

	private ImageLoader imageLoader;

	private String videoUrl;
	private String thumbnailUrl;
	private boolean loopVideo;
	private boolean playWhenReady = true;
	/**
	 * thumbnailHidden is set by hideThumbnail and stops showLoading from making the thumbnail
	 * visible again.
	 */
	private boolean pendingFlag = false,
			thumbnailHidden;

	/**
	 * savedProgress is in milliseconds, while duration and currentSeconds are whole seconds.
	 */
	private int duration,
			currentSeconds,
			savedProgress = 0,
			videoWidth,
			videoHeight;

	private TextView durationText,
			progressTimerText;

	private ProgressBar bufferProgress;

	private PlayerState state;
	private PlayerListener playerListener;
	/**
	 * Wraps the texture view's SurfaceTexture; it is released when replaced or destroyed and is
	 * null while no texture exists, which blocks initPlayer.
	 */
	private Surface surface;
	private SeekBar seekBar;

	//positions to adjust to after the buffer
	private int pendingSeekPosition = 0;

	//debug variable to test MediaCodec use
	private boolean useMediaCodec = true;

	/**
	 * Reads the StreamPlayer styleable array by index: 0 is the thumbnail URL, 1 the video URL, 3
	 * soundEnabled and 4 muted.
	 */
	public StreamPlayer(Context context, AttributeSet attrs) {
		super(context,attrs);
		Logger2.log("StreamPlayer", "Created");
		// Get the XML attributes
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
				AppAttrs.Styleables.StreamPlayer,
				0, 0);

		try {
			String placeHolder = typedArray.getString(0);
			String url = typedArray.getString(1);
			soundEnabled = typedArray.getBoolean(3, false);
			muted = typedArray.getBoolean(4, true);

			if (placeHolder != null) {
				thumbnailUrl = typedArray.getString(0);
			}

			if (url != null) {
				videoUrl = typedArray.getString(1);
			}
		} finally {
			// Recycled in finally so the array is returned even if a read throws.
			typedArray.recycle();
		}

		// Initialize the video player
		initViews();
	}

	/**
	 * Reset the layout width and height
	 */
	public void resetSurfaceSize() {

		// Only the layout size is reset; the transform matrix from applyVideoAspect stays as it
		// was.
		if (textureView != null) {
			//return to original
			textureView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			textureView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			textureView.requestLayout();
		}
	}

	/**
	 * Initialise any view datas
	 */
	private void initViews() {
		// advanceState also reaches this from NOT_READY, so it must be repeatable: removeAllViews
		// keeps a second inflate from stacking another layout.
		imageLoader = new ImageLoader(getContext());
		imageLoader.setCenterCrop(true);
		imageLoader.setFit(true);
		imageLoader.setPlaceholder(R.drawable.general_cards_video_placeholder);

		state = PlayerState.NOT_READY;

		setMinimumHeight(DimensionUtils.dpToPx(getContext(), 100));

		View view = LayoutInflater.from(getContext()).inflate(R.layout.streamplayer, null);

		thumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
		playButton = (ImageButton) view.findViewById(R.id.imgPlay);
		textureView = (StreamTextureView) view.findViewById(R.id.surface);
		progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);

		textureView.setSurfaceTextureListener(this);
		textureView.setOnVisibilityChangedListener(this);

		this.removeAllViews();
		this.addView(view);

		showThumbnail();
	}

	/************************************
				MEDIAPLAYER
	************************************/
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Logger2.log("StreamPlayer", "SurfaceTexture Available.");

		// Set surface size
		if (videoHeight > 0 && videoWidth > 0) {
			applyVideoAspect(videoWidth, videoHeight);
		}

		// Releases the Surface from an earlier texture before wrapping the new one.
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = new Surface(surface);

		//if auto-play, init player automatically
		if (playWhenReady) {
			initPlayer();
		} else { //player not ready
			state = PlayerState.WAITING;
		}
	}

	/**
	 * Initialize player if it isn't yet
	 */
	synchronized public void initPlayer() {

		// Returns silently when there is no surface or URL, or when a player already exists in a
		// live state, so repeated calls during preparation are harmless.
		if (surface == null ||
				state == PlayerState.PLAYING ||
				state == PlayerState.PREPARING ||
				state == PlayerState.READY ||
				TextUtils.isEmpty(videoUrl)) {
			return;
		}

		Logger2.log("StreamPlayer", "initPlayer reached");
		try {

			// The state is set first, and the method is synchronized, so a second call made before
			// prepareAsync finishes hits the guard above.
			state = PlayerState.PREPARING;
			showLoading();

			mediaPlayer = new IjkMediaPlayer();

			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setSurface(this.surface);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);

			mediaPlayer.setLooping(loopVideo);

			if (videoHeight > 0 && videoWidth > 0) {
				applyVideoAspect(videoWidth, videoHeight);
			}

			if (useMediaCodec) {
				mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
				mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
			}

			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);

			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);

			mediaPlayer.setOnVideoSizeChangedListener(
					new IMediaPlayer.OnVideoSizeChangedListener() {
						@Override
						public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int i2, int i3) {

							// apply video aspect adjustments
							if (width != videoWidth || height != videoHeight) {
								// Only a real size change stores the new dimensions and recomputes
								// the transform.
								final float density = StreamPlayer.this.getContext().getResources()
										.getDisplayMetrics().densityDpi / 160.0f;
								Math.round(height / density);
								videoHeight = height;
								videoWidth = width;
								applyVideoAspect(videoWidth, videoHeight);
							}
						}
					});

			viewWidth = textureView.getWidth();
			viewHeight = textureView.getHeight();



			// Muted before preparing so nothing is audible between start and the mute in
			// advanceState.
			if (!soundEnabled) {
				setMuted(true);
			}

			// Returns at once; onPrepared, or onError on failure, continues the flow.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Any setup failure releases the partial player, restores the thumbnail and reports
			// the exception via onError2.
			Log.e("StreamPlayer", "Error while trying to initialize player", e);
			releasePlayer();
			state = PlayerState.NOT_READY;
			showThumbnail();
			if (playerListener != null) {
				playerListener.onError2(e);
			}
		}
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {

		IjkMediaMeta mMeta = iMediaPlayer.getMediaInfo().mMeta;
		iMediaPlayer.getMediaInfo().mMeta.mVideoStream.getResolutionInline();


		// READY makes the following advanceState start playback immediately.
		state = PlayerState.READY;

		advanceState();
	}

	/**
	 * Change the player state
	 */
	public void advanceState() {
		switch (state) {
			case WAITING:
				initPlayer();
				break;
			case READY:
				hideOverlay();
				// Playback starts before the deferred seek, and pendingSeekPosition is cleared so
				// the seek is applied once.
				mediaPlayer.start();

				if (pendingSeekPosition > 0) {
					mediaPlayer.seekTo(pendingSeekPosition);
					pendingSeekPosition = 0;
				}

				if (!soundEnabled) {
					setMuted(true);
				}
				// Also starts the progress ticker, so it must run after the player exists.
				updateDuration();

				state = PlayerState.PLAYING;
				if (playerListener != null) {
					playerListener.onPlay();
				}

				break;
			case PLAYING:
				break;
			// From NOT_READY this rebuilds the views rather than creating a player.
			case NOT_READY:
				initViews();
				break;
			case PREPARING:
				break;
		}
	}

	/**
	 * On MediaPlayer initialization, we have to switch
	 * video size according to aspect ratio, in order to avoid
	 * stretching.
	 */
	private int adjustedWidth, adjustedHeight;

	private void applyVideoAspect(int videoWidth, int videoHeight) {

		// Try to fit in height first.
		int displayHeight = textureView.getWidth();
		// displayHeight holds the view's width and displayWidth its height, and the rest of the
		// method keeps that pairing consistently.
		int displayWidth = textureView.getHeight();

		// The ratio is height over width. Example: view 1080x1920 and video 1920x1080 give 0.5625;
		// displayWidth becomes (int)(1080*0.5625)=607, so x scale is 1 and y scale is 607/1920,
		// with dy=(1920-607)/2=656 centering it vertically.
		double aspectRatio = (double) videoHeight / videoWidth;

		// Will the video fill up the entire height with our scroll width.
		if (displayWidth > (int) (displayHeight * aspectRatio)) {
			displayWidth = (int) (displayHeight * aspectRatio);
		} else {
			displayHeight = (int) (displayWidth / aspectRatio);
		}

		// Offset matrix to center the video
		int dx = (textureView.getWidth() - displayHeight) / 2;
		int dy = (textureView.getHeight() - displayWidth) / 2;

		// setScale replaces whatever getTransform loaded, so only the scale and the centering
		// offset remain.
		Matrix mat = new Matrix();
		textureView.getTransform(mat);
		mat.setScale(
				(float) displayHeight / (float) textureView.getWidth(),
				(float) displayWidth / (float) textureView.getHeight()
		);

		mat.postTranslate(dx, dy);
		textureView.setTransform(mat);

		// The names are swapped back so getAdjustedWidth returns the horizontal size; both stay 0
		// until this first runs.
		adjustedHeight = displayWidth;
		adjustedWidth = displayHeight;
	}

	/**
	 * If you have dynamic url's, this enables you to update it
	 */
	public void setThumbnail(String placeHolder) {
		// Shows the thumbnail overlay immediately, even over a playing video.
		thumbnailUrl = placeHolder;
		showThumbnail();
	}

	/**
	 * Add listener to notify events
	 */
	public void setPlayerListener(PlayerListener listener) {
		playerListener = listener;
	}

	/**
	 * If you have dynamic url's, this enables you to update it
	 */
	public void setVideo(String url) {
		// Only stored; the next initPlayer reads it, and an existing player keeps its source.
		videoUrl = url;
	}

	/**
	 * Read only when the surface becomes available.
	 */
	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	/**
	 * Attach a seek bar
	 */
	public void setSeekBar(final SeekBar seekBar) {
		// Only its max is set, in updateDuration; no change listener is attached here.
		this.seekBar = seekBar;
	}

	public void setDurationText(final TextView textView) {
		this.durationText = textView;
	}

	public void setProgressTimerText(final TextView textView) {
		this.progressTimerText = textView;
	}

	public void setProgressBar(final ProgressBar bufferProgress) {
		this.bufferProgress = bufferProgress;
		// The max of 100 matches the percent values passed to onBufferingUpdate.
		this.bufferProgress.setMax(100);
	}

	/**
	 * With no player the position is kept and applied after start; a position of 0 cannot be
	 * deferred because 0 means none pending.
	 */
	public void seekTo(int position) {
		if (mediaPlayer != null){
			Log.d("StreamPlayer", "seekTo: " + position);
			mediaPlayer.seekTo(position);
		} else {
			pendingSeekPosition = position;
		}
	}

	/**
	 * Pause the media player
	 * @return true if pause complete
	 */
	public boolean pausePlayback() {
		// The state is left unchanged, so startPlayback can resume from PLAYING.
		if (state == PlayerState.NOT_READY || mediaPlayer == null) {
			return false;
		}

		mediaPlayer.pause();

		if (playerListener != null) {
			playerListener.onPause2();
		}
		return true;
	}

	/**
	 * Play back from a paused state
	 * @return true if playback resumed
	 */
	public boolean startPlayback() {
		if (mediaPlayer != null && (state == PlayerState.READY || state == PlayerState.PLAYING)) {
			mediaPlayer.start();

			if (playerListener != null) {
				playerListener.onResume2();
			}
			return true;
		} else if (state == PlayerState.WAITING) {
			initPlayer();
		}

		return false;
	}

	/**
	 * Reset MediaPlayer
	 */
	public void resetPlayer(){
		// Resets without releasing and without changing state.
		if (mediaPlayer != null){
			mediaPlayer.reset();
		}
	}

	public void setMuted(boolean muted){
		// Without a player only the flag is stored; later players get volume only through
		// setMuted(true) calls in initPlayer and advanceState.
		if (mediaPlayer != null) {
			if (muted){
				mediaPlayer.setVolume(0f,0f);
			}else{
				mediaPlayer.setVolume(1f,1f);
			}
		}
		this.muted = muted;
	}

	public boolean isMuted(){
		return muted;
	}

	public void stopPlayer() {
		// A player that is preparing, ready or playing is stopped, not just one that isPlaying
		// reports.
		if (mediaPlayer != null && (mediaPlayer.isPlaying() ||
				state == PlayerState.PREPARING ||
				state == PlayerState.PLAYING ||
				state == PlayerState.READY)) {

			// Save seconds
			if (playerListener != null) {
				// Integer division truncates, e.g. 12999 ms saves 12 seconds.
				currentSeconds = (int) mediaPlayer.getCurrentPosition() / 1000;
				playerListener.onPositionSaved(currentSeconds, duration);
			}

			setMuted(true);
			mediaPlayer.stop();
			releasePlayer();

			state = PlayerState.NOT_READY;
			showThumbnail();
		}
	}

	/**
	 * Is MediaPlayer playing video
	 */
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		applyVideoAspect(videoWidth, videoHeight);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger2.log("StreamPlayer", "SurfaceTexture destroyed.");

		// The player may already be null or released here, so the exception from reading its
		// position is ignored.
		try {
			if (playerListener != null) {
				currentSeconds = (int) mediaPlayer.getCurrentPosition() / 1000;
				playerListener.onPositionSaved(currentSeconds, duration);
			}
		} catch (Exception e) {
			// mediaPlayer may be null or already released
		}

		state = PlayerState.NOT_READY;

		releasePlayer();

		// Nulling the surface makes initPlayer refuse until a new texture arrives.
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onClick(View v) {
		if (mediaPlayer != null) {
			advanceState();
		}
	}

	@Override
	public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
		// Unlike a setup failure, the thumbnail is not shown again here.
		state = PlayerState.NOT_READY;

		releasePlayer();

		if (playerListener != null) {
			playerListener.onError2(new Exception(i + " - " + i1));
		}

		return false;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mediaPlayer, int progress) {

		if (bufferProgress != null) {
			bufferProgress.setProgress(progress);
		}

		if (playerListener != null) {
			playerListener.onBufferingUpdate2(progress);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer mediaPlayer) {
		// The state stays PLAYING after completion.
		if (playerListener != null) {
			playerListener.onPlaybackCompleted();
		}
	}

	/**
	 * On MediaPlayer start, update UI elements
	 */
	private void updateDuration() {
		// The seek bar max is in milliseconds, set only when the seek bar, buffer bar, progress
		// text and duration text are all attached.
		int durationMs = (int) mediaPlayer.getDuration();

		duration = durationMs / 1000;
		startProgressTicker();

		if (seekBar != null && bufferProgress != null && progressTimerText != null) {
			if (durationText != null) {
				durationText.setText(DimensionUtils.formatTime(duration));
				seekBar.setMax(durationMs);
			}
		}
	}

	public int getDuration() {
		return duration;
	}

	public int getSavedProgress() {
		return savedProgress;
	}

	/**
	 * Stops the progress ticker and releases the player, leaving both null.
	 */
	private void releasePlayer() {
		// The ticker is stopped first because it was built around this player instance.
		if (progressTicker != null) {
			progressTicker.shutdown();
			progressTicker = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startProgressTicker() {

		// Shuts down any earlier ticker so only one reports positions.
		if (progressTicker != null) {
			progressTicker.shutdown();
		}

		progressTicker = new PlaybackTicker(mediaPlayer, new PlaybackTicker.PositionListener() {
			@Override
			public void onPosition(long positionMS) {
				savedProgress = (int) positionMS;
				currentSeconds = (int) (positionMS / 1000L);

				if (playerListener != null) {
					playerListener.onProgressChanged2(currentSeconds, duration);
				}
			}
		});

		progressTicker.start();
	}

	/**
	 * Display the thumbnail overlay
	 */
	private void showThumbnail() {
		// CENTER applies until the image loader reports success.
		thumbnail.setScaleType(ImageView.ScaleType.CENTER);
		thumbnail.setVisibility(VISIBLE);
		playButton.setVisibility(VISIBLE);
		progressWheel.setVisibility(GONE);

		loadThumbnail(thumbnailUrl);
	}

	private void hideOverlay() {
		thumbnail.setVisibility(GONE);
		playButton.setVisibility(GONE);
		progressWheel.setVisibility(GONE);
	}

	private void showLoading() {
		if (!thumbnailHidden) {
			thumbnail.setVisibility(VISIBLE);
		}

		playButton.setVisibility(GONE);
		progressWheel.setVisibility(VISIBLE);
		loadThumbnail(thumbnailUrl);
	}

	/**
	 * Empty URLs are skipped; on success the listener switches the thumbnail to CENTER_CROP.
	 */
	private void loadThumbnail(String url) {
		if (!TextUtils.isEmpty(url)) {
			imageLoader.setListener(new ImageLoader.StateListener() {
				@Override
				public void onStart() {
					thumbnail.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onSuccess() {
					thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onError() {

				}
			});
			imageLoader.loadUrl(url, thumbnail);
		}
	}

	/**
	 * Enables or disables MediaCodec decoding
	 */
	public void setUseMediaCodec(boolean useMediaCodec) {
		this.useMediaCodec = useMediaCodec;
	}

	/**
	 * Enables video looping
	 */
	public void setLoopVideo(boolean loopVideo) {
		this.loopVideo = loopVideo;
	}

	/**
	 * The flag affects only showLoading; showThumbnail still makes both views visible.
	 */
	public void hideThumbnail() {
		thumbnailHidden = true;
		thumbnail.setVisibility(GONE);
		playButton.setVisibility(GONE);
	}

	public int getAdjustedWidth() {
		return adjustedWidth;
	}

	public int getAdjustedHeight() {
		return adjustedHeight;
	}

	/************************************
				INTERFACE
	 /************************************/
	public interface PlayerListener {
		void onPlay();
		void onPause2();
		void onResume2();
		void onError2(Exception e);
		void onProgressChanged2(int progress, int duration);

		void onPositionSaved(int progress, int duration);

		void onBufferingUpdate2(int progress);

		void onPlaybackCompleted();
	}
}
