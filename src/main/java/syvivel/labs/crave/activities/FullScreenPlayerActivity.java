/*
 * Plays one stream full screen from URL and thumbnail extras, keeping the screen on. A tap toggles
 * the controls, which hide themselves after five seconds while playing; a swipe or the back button
 * closes the screen. When a stream entity is found under the id extra, a pre-roll ad can delay the
 * start, a post-roll ad can follow completion, and play progress is reported to analytics. The
 * lifecycle methods pause and resume the player, except while an ad is showing.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.GesturesRelativeLayout;
import syvivel.labs.crave.customviews.MediaFragmentControlsView;
import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.customviews.VideoControlsView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.AdInfo;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.util.AdManager;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.ViewFader;

public class FullScreenPlayerActivity extends CraveBaseActivity {
	private GesturesRelativeLayout rootLayout;
	/**
	 * True after setupPlayer and false after onPause; onResume advances the player only while it
	 * is false.
	 */
	private boolean playerReady;
	private RelativeLayout errorLayout;
	/**
	 * Starts true and is then kept in step by the player listener; onPause pauses the player only
	 * when it is true.
	 */
	private boolean isPlaying = true;
	StreamPlayer streamPlayer;
	String streamUrl;
	String thumbnailUrl;
    private ImageButton playPauseButton;
    private RelativeLayout footerLayout;
    private ImageView backButton;
	private Handler handler2;
	private boolean controlsVisible = true;
	private boolean loopVideo;
    protected MediaFragmentControlsView controlsView;
    private StreamEntity streamEntity;
	private AdManager adManager;

	/**
	 * Returns null when the context is null or the URL is empty. It always requests looping and a
	 * start position of 0, which causes no initial seek because only values above 0 are sought. It
	 * does not add a stream entity id.
	 */
	public static Intent createIntent(Context context, String streamUrl, String thumbnailUrl) {
		if (context == null || TextUtils.isEmpty(streamUrl)) {
			return null;
		}

		final Intent intent = new Intent(context, FullScreenPlayerActivity.class);
		intent.putExtra("stream_url", streamUrl);
		intent.putExtra("thumbnail_url", thumbnailUrl);
		intent.putExtra("progress2", 0);
		intent.putExtra("loop_video", true);
		return intent;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When this callback runs, the activity is not recreated, so the surface is resized in
		// place to the new orientation.
		if (streamPlayer != null) {
			streamPlayer.resetSurfaceSize();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreenplayer);

		adManager = new AdManager();

		rootLayout = (GesturesRelativeLayout) findViewById(R.id.rootLayout);
		handler2 = new Handler();

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// If no entity is found, streamEntity stays null, and ads and analytics are skipped
		// everywhere.
		final String contentId = getIntent().getStringExtra("stream_entitiy_id");
		loopVideo = getIntent().getBooleanExtra("loop_video", false);
		streamEntity = EntityStore.getStreamEntity(contentId);

		errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		footerLayout = (RelativeLayout) findViewById(R.id.footerLayout);		   		
		playPauseButton = (ImageButton) findViewById(R.id.playPauseBtn);
		playPauseButton.setVisibility(View.GONE);		
		controlsView = (MediaFragmentControlsView) findViewById(R.id.videoPlayerControls);
		controlsView.setFullscreenVisible(false);
        // Of the control callbacks, only onSeekTo acts; it forwards the position to the player.
        controlsView.setVideoPlayerControlsListener(
                new VideoControlsView.VideoControlsListener() {
			        @Override
			        public void onSeekStart() {

			        }

					@Override
					public void onSeekEnd() {

					}

					@Override
					public void onPlayClicked() {

			        }

			        @Override
			        public void onSeekTo(final int progress) {
				        if (streamPlayer != null) {
							streamPlayer.seekTo(progress);
				        }
					}
		        });
		
		backButton = (ImageView) findViewById(R.id.btnBack);
		
		rootLayout.setGesturesRelativeLayoutListener(new GesturesRelativeLayout.OnGestureListener(){
			@Override
			public void onSingleTap() {
				if(controlsVisible){
					hideControls();
				} else {
					showControls();
				}
			}

			@Override
			public void onSwipe() {
				finish();
			}
		});
		
		playPauseButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                // Toggles play and pause.
                onNoUnconsumedProducts();
			}
		});		
		   		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The player is set up with playWhenReady false. startPlayback then decides whether
		// playback starts at once or after a pre-roll ad, and showControls starts the auto-hide
		// timer.
		setupPlayer(false, savedInstanceState);
		startPlayback();
		showControls();
	}
    
    /**
     * Branches on the player's own isPlaying state. Resuming also shows the controls, which
     * restarts the five-second hide timer.
     */
    private void onNoUnconsumedProducts(){
        if(streamPlayer.isPlaying()){
			streamPlayer.pausePlayback();
        	playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.general_post_button_play));
        } else {
			streamPlayer.startPlayback();
        	playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.general_post_button_pause));
            showControls();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// While an ad is on screen, returns early and leaves the player and playerReady untouched.
		if (adManager != null && adManager.isShowingAd()) {
			return;
		}
		if (streamPlayer != null) {
			if(isPlaying){
				streamPlayer.pausePlayback();
			}
			playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.general_post_button_play));
		}
		playerReady = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (streamPlayer != null && !playerReady) {
			// The player is not advanced while an ad is showing; the ad's close callback does that
			// instead.
			if (adManager == null || !adManager.isShowingAd()) {
				streamPlayer.advanceState();
			}
		}
	}

	private void setupPlayer(boolean playWhenReady, Bundle savedInstanceState) {
		if (getIntent().hasExtra("stream_url")) {
			streamUrl = getIntent().getStringExtra("stream_url");
			streamUrl = streamUrl.replace("rtsp://", "rtmp://");
			thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
			streamPlayer = (StreamPlayer) findViewById(R.id.streamPlayer);
			streamPlayer.setThumbnail(thumbnailUrl);
			streamPlayer.setVideo(streamUrl);
			streamPlayer.setPlayWhenReady(playWhenReady);
			streamPlayer.setLoopVideo(loopVideo);
			streamPlayer.setPlayerListener(new StreamPlayer.PlayerListener() {
				@Override
				public void onError2(final Exception ex) {
					errorLayout.setVisibility(View.VISIBLE);					
					Log.e("StreamPlayerManager", String.valueOf(ex.getMessage()));
				}

				@Override
				public void onPlay() {
					isPlaying = true;	
					playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.general_post_button_pause));
                    controlsView.setPlaying(true);
                    controlsView.setMaxSeek(streamPlayer.getDuration());
                    controlsView.setDuration(streamPlayer.getDuration());
				}

				@Override
				public void onPause2() {
					isPlaying = false;	
				}

				@Override
				public void onResume2() {
					isPlaying = true;	
				}

				// Marks the stream as not playing and reports the saved position and duration,
				// with the audio flag set when the player is not muted.
				@Override
				public void onPositionSaved(int progress, int duration) {
					isPlaying = false;
					if (streamEntity != null) {
						AnalyticsManager.getInstance().trackVideoPlay(
								streamEntity.getEntityId(),
								"media",
								progress,
								duration,
								!streamPlayer.isMuted(),
								streamEntity.getContent().getContentId(),
								streamEntity.getOwnerId(),
								streamEntity.getFeedType()
						);
					}
				}

				@Override
				public void onPlaybackCompleted() {
					if (streamEntity != null) {
						final int duration = streamPlayer.getDuration();
						// A completed play is reported with the duration as both the position and
						// the total, then the post-roll ad is tried.
						AnalyticsManager.getInstance().trackVideoPlay(
								streamEntity.getEntityId(),
								"media",
								duration,
								duration,
								!streamPlayer.isMuted(),
								streamEntity.getContent().getContentId(),
								streamEntity.getOwnerId(),
								streamEntity.getFeedType()
						);
					}
					showPostRollAd();
				}

				@Override
				public void onProgressChanged2(int progress, int maxSeconds) {
                    // Progress is multiplied by 1000 before being passed on; for example, 12
                    // becomes 12000.
                    controlsView.updateProgress((long) (progress * 1000));
				}

				@Override
				public void onBufferingUpdate2(int percent) {
                    controlsView.setBufferProgress(percent);
				}
			});
		}

		// A "progress" value in the saved state takes precedence; otherwise the intent's
		// "progress2" is sought only when it is above 0.
		if (savedInstanceState != null && savedInstanceState.containsKey("progress") && streamPlayer != null) {
			streamPlayer.seekTo(savedInstanceState.getInt("progress"));
		} else if(getIntent().getIntExtra("progress2", 0)>0){
			streamPlayer.seekTo(getIntent().getIntExtra("progress2", 0));
		}

		playerReady = true;
	}
    
    private void hideControls(){
    	controlsVisible = false;
		// Slides the footer down by its own height over 300 ms and fades out the back and
		// play/pause buttons.
		footerLayout.animate().translationY(footerLayout.getHeight()).setDuration(300);
		ViewFader.fade(backButton, false).start();
		ViewFader.fade(playPauseButton, false).start();
    }

	private void showControls() {
		controlsVisible = true;
		footerLayout.animate().translationY(0).setDuration(300);
		ViewFader.fade(playPauseButton, true).start();
		ViewFader.fade(backButton, true).start();
		// Pending runnables are cleared first, so only the latest timer fires. After 5000 ms the
		// controls hide only if the player is still playing, so a paused video keeps its controls.
		handler2.removeCallbacksAndMessages(null);
		handler2.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (streamPlayer.isPlaying()) {
					hideControls();
				}
			}
		}, 5000);
	}
    
	private void startPlayback() {
		// With no entity, playback simply starts when ready. With a pre-roll ad and ads enabled,
		// the player advances only after the ad closes, or at once if there is no adManager. Any
		// exception, including content that is not AdSlots, is logged and nothing else is done.
		if (streamEntity == null) {
			streamPlayer.setPlayWhenReady(true);
		} else {
			try {
				final AdInfo adInfo = ((AdSlots)streamEntity.getContent()).getPreRollAd();
				if (adInfo != null && AdManager.areAdsEnabled()) {
					if (adManager != null) {
						adManager.showAd(this, adInfo, new AdManager.AdCallback() {
							@Override
							public void onAdClosed() {
								streamPlayer.advanceState();
							}
						});
					} else {
						streamPlayer.advanceState();
					}
				} else {
					streamPlayer.setPlayWhenReady(true);
				}
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
	}

	private void showPostRollAd() {
		if (streamEntity != null) {
			try {
				final AdInfo adInfo = ((AdSlots)streamEntity.getContent()).getPostRollAd();
				if (adInfo != null && AdManager.areAdsEnabled() && adManager != null) {
					// The close callback is empty, so the screen stays as it is after the
					// post-roll ad.
					adManager.showAd(this, adInfo, new AdManager.AdCallback() {
						@Override
						public void onAdClosed() {

						}
					});
				}
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}
	}

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (streamPlayer != null) {
			streamPlayer.stopPlayer();
		}
		// Clears a pending hide so it cannot run after the activity is destroyed.
		handler2.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (adManager != null) {
			// Results are forwarded so the ad manager can handle the activities it started for
			// ads.
			adManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
