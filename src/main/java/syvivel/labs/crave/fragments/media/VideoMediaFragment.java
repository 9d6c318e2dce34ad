/*
 * Plays an ad item's video in a looping StreamPlayer and animates the media container between
 * three layouts: a screen-wide box sized from the item's aspect ratio, a third-size inset near the
 * right edge, and the full screen. onViewReady computes the aspect ratio, from which shareContent
 * derives fullWidth and fullHeight. expandMedia does nothing until fullHeight is set, which
 * happens through getCollapsedSize or the size observer added in uncenterMedia. Player callbacks
 * update the play/pause icon and seek bar and, through animateDarkCover, fade the play button and
 * controls; the state hooks do the same depending on whether the video is playing. resumeOnStart,
 * set when the player was not playing at onPause or at seek start, makes the next onPlay pause
 * again.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.customviews.VideoControlsView;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.fragments.chat.MediaPlayerFragment;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.LayoutUtils;

public class VideoMediaFragment extends MediaPlayerFragment implements StreamPlayer.PlayerListener, VideoControlsView.VideoControlsListener {
    private RelativeLayout controlsLayout;
    private StreamPlayer streamPlayer;
    private ImageButton playPauseButton;
    /**
     * Item width divided by height, or 1 when either is 0; e.g. 1920 x 1080 gives about 1.78.
     */
    private double aspectRatio;
    private Handler handler;
    /**
     * Set once in onViewReady when aspectRatio > 1 and never cleared; getAspectRatio() returns it.
     */
    private boolean isWide;
    /**
     * Becomes true at onPlay; until then animatePlayButton does nothing.
     */
    private boolean playerReady;
    /**
     * Container size from shareContent; 0 until it runs, which getCollapsedSize and expandMedia
     * check for.
     */
    private int fullWidth;
    private int fullHeight;
    /**
     * Set in onPause and onSeekStart when the player is not playing; onPlay consumes and clears
     * it, and onSeekTo skips restarting playback while it is set.
     */
    private boolean resumeOnStart;
    /**
     * Last progress value from onProgressChanged2, stored unscaled; onPlay multiplies it by 1000
     * before seeking.
     */
    private int savedPosition;
    private AdSlots mediaItem;
    /**
     * Both fade animators are kept so a running fade can be cancelled before a new one starts or
     * before an immediate show/hide.
     */
    private ValueAnimator playButtonFadeAnimator;
    private ValueAnimator controlsFadeAnimator;

    /**
     * Stores the id in the argument Bundle under "ContentId", which the framework keeps across
     * fragment re-creation.
     */
    public static VideoMediaFragment newInstance(String contentId) {
        Bundle args = new Bundle();
        args.putString("ContentId", contentId);
        VideoMediaFragment baseFragment = new VideoMediaFragment();
        baseFragment.setArguments(args);
        return baseFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread calling onCreate.
        handler = new Handler();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_video_media, container, false);
        // content2 must already hold an AdSlots item here, or the cast throws ClassCastException.
        AdSlots item = (AdSlots) content2.getItem();
        streamPlayer = (StreamPlayer) view.findViewById(R.id.streamPlayer);
        // Loops the video, sends player callbacks to this fragment, shows the thumbnail first and
        // starts playing once ready.
        streamPlayer.setLoopVideo(true);
        streamPlayer.setPlayerListener(this);
        streamPlayer.setThumbnail(item.getThumbnail());
        streamPlayer.setVideo(item.getVideo());
        streamPlayer.setPlayWhenReady(true);

        getMediaContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps dispatch action 100 only in state 2 or while playing; && binds tighter than
                // ||, so the null check guards only the isPlaying() call.
                if(getState() == 2 || streamPlayer != null && streamPlayer.isPlaying()) {
                    dispatchAction(100);
                }
            }
        });

        return view;
    }

    @Override
    protected void showStateA() {
        super.showStateA();
        // When not playing, pending idle callbacks are cancelled; the button and controls fade in
        // either way.
        if(streamPlayer != null && !streamPlayer.isPlaying()) {
            cancelIdleCallbacks();
        }
        animateDarkCover(true);
    }

    @Override
    protected void showStateAIdle() {
        super.showStateAIdle();
        // Idle hides the overlay while playing and shows it while paused; without a player nothing
        // changes.
        if (streamPlayer != null && streamPlayer.isPlaying()) {
            animateDarkCover(false);
        } else if (streamPlayer != null && !streamPlayer.isPlaying()) {
            animateDarkCover(true);
        }
    }

    @Override
    protected void showStateB() {
        super.showStateB();
        // Sets the play button, controls and details view to GONE at once, with no animation.
        setLiked(false);
    }

    @Override
    protected void showStateC() {
        super.showStateC();
        if (streamPlayer != null && !streamPlayer.isPlaying()) {
            cancelIdleCallbacks();
        }
        animateDarkCover(true);
        // Puts the container back at the top and raises likesLayout above it.
        getMediaContainer().setY(0);
        likesLayout.bringToFront();
    }

    @Override
    protected void showStateCIdle() {
        super.showStateCIdle();
        // In this idle state the overlay is hidden only while playing; when paused it keeps what
        // the non-idle state set.
        if (streamPlayer != null && streamPlayer.isPlaying()) {
            animateDarkCover(false);
        }
    }

    @Override
    protected void showStateD() {
        super.showStateD();
        if(streamPlayer != null && !streamPlayer.isPlaying()) {
            cancelIdleCallbacks();
        }
        animateDarkCover(true);
        likesLayout.bringToFront();
    }

    @Override
    protected void showStateDIdle() {
        super.showStateDIdle();
        if (streamPlayer != null && streamPlayer.isPlaying()) {
            animateDarkCover(false);
        }
    }

    @Override
    protected void showStateE() {
        super.showStateE();
        animateDarkCover(true);
    }

    @Override
    protected void showStateEIdle() {
        super.showStateEIdle();
        if(streamPlayer != null && streamPlayer.isPlaying()) {
            animateDarkCover(false);
        }
    }

    /**
     * Fades the play button and the controls together; the play button part is skipped until
     * onPlay has run.
     */
    private void animateDarkCover(boolean visible) {
        Log.d("VideoMediaFragment", "showVideoControls: " + visible);
        animatePlayButton(visible);
        animateControls(visible);
    }

    public void animateControls(boolean visible) {
        if(!isValid())
            return;

        if(playerControlsLayout == null)
            return;

        if(!isValid())
            return;

        // A running controls fade is cancelled first so two animators do not drive the same view
        // at once.
        if(controlsFadeAnimator != null && controlsFadeAnimator.isRunning()) {
            controlsFadeAnimator.cancel();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        controlsFadeAnimator = animateView(playerControlsLayout, visible);
        animatorSet.playTogether(controlsFadeAnimator);

        animatorSet.start();
    }

    @Override
    protected void onContainerTouch() {
    }

    /**
     * Shows or hides the controls immediately: running fades are cancelled first so a late
     * animation frame cannot undo the change, then visibility and alpha are set on the play
     * button, controls layout and details view.
     */
    private void setLiked(boolean showControls) {
        Log.d("VideoMediaFragment", "showVideoControlsNow: " + showControls);
        if(controlsFadeAnimator != null && controlsFadeAnimator.isRunning()) {
            controlsFadeAnimator.cancel();
        }

        if(playButtonFadeAnimator != null && playButtonFadeAnimator.isRunning()) {
            playButtonFadeAnimator.cancel();
        }

        playPauseButton.setVisibility(showControls ? View.VISIBLE : View.GONE);
        playPauseButton.getBackground().setAlpha(showControls ? 1 : 0);

        playerControlsLayout.setVisibility(showControls ? View.VISIBLE : View.GONE);
        playerControlsLayout.setAlpha(showControls ? 1f : 0f);

        // animators may hold a running animation for detailsView, which is cancelled before its
        // visibility is forced.
        if(animators.get(detailsView) != null) {
            animators.get(detailsView).cancel();
        }
        detailsView.setVisibility(showControls ? View.VISIBLE : View.GONE);
        detailsView.setAlpha(showControls ? 1f : 0f);
    }

    /**
     * Fades topDetailsView when centred and detailsView otherwise, cancelling any animator the
     * animators map holds for that view first.
     */
    private void animateControlRow(boolean visible) {
        if(isCentered()) {
            if(animators.get(topDetailsView) != null) {
                animators.get(topDetailsView).cancel();
            }
            animateView(topDetailsView, visible).start();
        } else {
            if(animators.get(detailsView) != null) {
                animators.get(detailsView).cancel();
            }
            animateView(detailsView, visible).start();
        }

    }

    /**
     * Width is the screen width. Height equals the width when getAspectRatio() is true, otherwise
     * width / aspectRatio, e.g. 1080 / 0.75 = 1440. New RelativeLayout params replace the old ones,
     * so any earlier rules on the container are dropped. If isValid() is false both sizes stay 0.
     */
    private void shareContent() {
       if(!isValid()) {
           return;
       }
        int screenWidth = DimensionUtils.getScreenWidth(getContext());
        fullHeight = getAspectRatio() ? screenWidth :  (int)(screenWidth / aspectRatio);
        fullWidth = screenWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fullWidth, fullHeight);
        getMediaContainer().setLayoutParams(params);
    }

    @Override
    protected int[] getCollapsedSize() {

        // Sizes are computed on first request and then returned as cached, even if the screen
        // width changes later.
        if(fullWidth == 0 || fullHeight == 0) {
            shareContent();
        }

        return new int[]{
                fullWidth,
                fullHeight
        };
    }

    @Override
    public boolean isMediaHidden() {
        // True exactly for items wider than tall.
        return getAspectRatio();
    }

    @Override
    public void layoutMediaHidden() {
        super.layoutMediaHidden();

        ValueAnimator widthAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredWidth(), DimensionUtils.getScreenWidth(getContext()));
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.width = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });
        ValueAnimator heightAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredHeight(), DimensionUtils.getScreenHeight(getContext()));
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
                // change layout - set new height
            }
        });
        ValueAnimator translationXAnim = ValueAnimator.ofFloat(getMediaContainer().getX(), 0);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setX(animProgress);
                getMediaContainer().requestLayout();
            }
        });
        ValueAnimator translationYAnim = ValueAnimator.ofFloat(getMediaContainer().getY(), 0);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setY(animProgress);
                getMediaContainer().requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether( widthAnim, heightAnim, translationXAnim, translationYAnim );
        animatorSet.start();

        controlsView.setFullscreenVisible(true);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) likesLayout.getLayoutParams();
        // addRule edits the existing params, so other rules stay; setting them again makes the
        // change take effect.
        params.addRule(RelativeLayout.ABOVE, R.id.playerControlsLayout);
        likesLayout.setLayoutParams(params);
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // State A is shown once the base class has set up the recycler view.
        showStateA();
    }

    private void toggleLike() {
        // Passes the item's image URL to openImageViewer and the poster's name to setDescription.
        openImageViewer(((AdSlots) content2.getItem()).getImageUrl());
        setDescription(content2.getUser().getName());
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        // Runs before the aspect ratio is known; it uses only the item and its user.
        toggleLike();
        controlsLayout = (RelativeLayout) view.findViewById(R.id.playerControlsLayout);
        mediaItem = (AdSlots) content2.getItem();
        // A zero width or height falls back to a ratio of 1, which also avoids dividing by zero.
        if(mediaItem.getWidth() != 0 && mediaItem.getHeight() != 0) {
            aspectRatio = (double) mediaItem.getWidth() / (double) mediaItem.getHeight();
        } else {
            aspectRatio = 1d;
        }

        // A ratio of exactly 1 counts as not wide.
        if(aspectRatio > 1)
            isWide = true;

        playPauseButton = (ImageButton) view.findViewById(R.id.playPauseBtn);
        // Hidden until animatePlayButton fades it in; a tap toggles playback.
        playPauseButton.setVisibility(View.GONE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLikesUi();
            }
        });
        // The recycler view starts below the media container.
        updateInfoLayout(false);
    }

    @Override
    public void startTimeout() {
        // likesLayout is raised and the fullscreen control hidden before the base timeout starts.
        likesLayout.bringToFront();
        controlsView.setFullscreenVisible(false);
        super.startTimeout();
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();
        // When LayoutUtils reports a container size change, shareContent recomputes fullWidth and
        // fullHeight and replaces the container's params.
        LayoutUtils.observeSizeChanges(getMediaContainer(), new LayoutUtils.SizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                shareContent();
            }
        });
    }

    /**
     * Returns the wide flag, not a ratio.
     */
    public boolean getAspectRatio() {
        return isWide;
    }

    @Override
    public void expandMedia() {
        // Does nothing when invalid, when getLayoutState() is already 2, or before shareContent
        // has set fullHeight.
        if(!isValid()) {
            return;
        }

        if(getLayoutState() == 2) {
            return;
        }

        if(fullHeight == 0) {
            return;
        }

        super.expandMedia();
        topLayout.setVisibility(View.VISIBLE);
        controlsView.setFullscreenVisible(false);

        // Width, height, X and Y animate together from the current measured size and position to
        // fullWidth x fullHeight at (0, 0).
        ValueAnimator widthAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredWidth(), fullWidth);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.width = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });
        ValueAnimator heightAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredHeight(), fullHeight);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
                // change layout - set new height
            }
        });
        ValueAnimator translationXAnim = ValueAnimator.ofFloat(getMediaContainer().getX(), 0);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setX(animProgress);
                getMediaContainer().requestLayout();
            }
        });
        ValueAnimator translationYAnim = ValueAnimator.ofFloat(getMediaContainer().getY(), 0);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setY(animProgress);
                getMediaContainer().requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether( widthAnim, heightAnim, translationXAnim, translationYAnim );
        animatorSet.start();

        // The recycler view goes back below the media container.
        updateInfoLayout(false);
    }

    @Override
    public void layoutMediaSmall() {
        if(!isValid())
            return;

        // Returns early when getLayoutState() is already 1.
        if(getLayoutState() == 1)
            return;

        super.layoutMediaSmall();
        topLayout.setVisibility(View.VISIBLE);
        controlsView.setFullscreenVisible(false);

        // A third of the player's adjusted width, or of the container's measured width when that
        // is 0; e.g. 1080 gives 360.
        int toWidth = streamPlayer.getAdjustedWidth() == 0 ? (getMediaContainer().getMeasuredWidth() / 3) : streamPlayer.getAdjustedWidth() / 3;
        ValueAnimator widthAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredWidth(), toWidth);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.width = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });

        // Height always shrinks to a third of the measured container height, whatever the width
        // source.
        int toHeight = getMediaContainer().getMeasuredHeight() / 3;
        ValueAnimator heightAnim = ValueAnimator.ofInt(getMediaContainer().getMeasuredHeight(), toHeight);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });
        AnimatorSet firstSet = new AnimatorSet();
        firstSet.playTogether( widthAnim, heightAnim );

        int toX;
        // Right-aligns the inset with a 13 dp margin: measured width minus a third of the width
        // minus the margin, e.g. 1080 - 360 - 39 = 681 at 3x density. Wide items with a non-zero
        // adjusted width subtract a third of that width instead.
        if(!getAspectRatio()) {
            toX = getMediaContainer().getMeasuredWidth() - (getMediaContainer().getWidth() / 3) - DimensionUtils.dpToPx(getContext(), 13);
        } else {
            if(streamPlayer.getAdjustedWidth() == 0) {
                toX = (getMediaContainer().getMeasuredWidth() - (getMediaContainer().getWidth() / 3) - DimensionUtils.dpToPx(getContext(), 13));
            } else {
                toX = (getMediaContainer().getMeasuredWidth() - (streamPlayer.getAdjustedWidth() / 3)) - DimensionUtils.dpToPx(getContext(), 13);
            }
        }
        ValueAnimator translationXAnim = ValueAnimator.ofFloat(getMediaContainer().getX(), toX);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setX(animProgress);
                getMediaContainer().requestLayout();
            }
        });

        int toY;
        // Moves the inset to just under topLayout, using its current laid-out height.
        toY = topLayout.getHeight();
        ValueAnimator translationYAnim = ValueAnimator.ofFloat(getMediaContainer().getY(), toY);
        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (Float) animation.getAnimatedValue();
                getMediaContainer().setY(animProgress);
                getMediaContainer().requestLayout();
            }
        });

        AnimatorSet secondSet = new AnimatorSet();
        // Nests the size set with both translations so all four animations run at once.
        secondSet.playTogether( firstSet, translationXAnim, translationYAnim );
        secondSet.start();

        // The recycler view now sits below the top layout instead of the media.
        updateInfoLayout(true);
    }

    /**
     * RelativeLayout keeps one anchor per rule verb, so each addRule(BELOW, ...) replaces the
     * previous anchor and calls can alternate freely.
     */
    private void updateInfoLayout(boolean above) {
        RelativeLayout.LayoutParams recyclerLayoutParams;
        if(above) {
            recyclerLayoutParams = (RelativeLayout.LayoutParams) getRecyclerView().getLayoutParams();
            recyclerLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_chat_fragment_layout_top);
            getRecyclerView().setLayoutParams(recyclerLayoutParams);
        } else {
            recyclerLayoutParams = (RelativeLayout.LayoutParams) getRecyclerView().getLayoutParams();
            recyclerLayoutParams.addRule(RelativeLayout.BELOW, R.id.mediaContainer);
            getRecyclerView().setLayoutParams(recyclerLayoutParams);
        }
    }

    @Override
    public void onPlayClicked() {
    }

    private void animatePlayButton(boolean visible) {
        // No fade before onPlay; a running fade is cancelled so the new target wins.
        if(!playerReady) {
            return;
        }

        if(playButtonFadeAnimator != null && playButtonFadeAnimator.isRunning()) {
            playButtonFadeAnimator.cancel();
        }
        playButtonFadeAnimator = animateView(playPauseButton, visible);
        playButtonFadeAnimator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the player was not playing when the fragment pauses, the next onPlay pauses again
        // instead of continuing.
        if(streamPlayer != null) {
            if(!streamPlayer.isPlaying()) {
                resumeOnStart = true;
            }
            streamPlayer.pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateLikesUi() {
        // Toggles playback and shows the icon for the next tap: play while paused, pause while
        // playing.
        if(streamPlayer.isPlaying()) {
            streamPlayer.pausePlayback();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.general_post_button_play));
        } else {
            streamPlayer.startPlayback();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.general_post_button_pause));
        }
    }

    @Override
    public void onSeekTo(int seek) {
        streamPlayer.seekTo(seek);
        // After a seek, playback restarts unless resumeOnStart is set.
        if(!resumeOnStart)
            streamPlayer.startPlayback();
    }

    @Override
    public void onSeekStart() {
        // Only a player that is not playing is marked and paused; a playing one keeps playing
        // during the drag.
        if(streamPlayer != null && !streamPlayer.isPlaying()) {
            resumeOnStart = true;
            streamPlayer.pausePlayback();
        }
    }

    @Override
    public void onSeekEnd() {

    }

    @Override
    public void onError2(Exception e) {

    }

    @Override
    public void onPlay() {
        // Marks the player ready and unmutes. A set resumeOnStart pauses playback and is cleared;
        // otherwise idle is scheduled. Then the seek bar's range and duration come from the
        // player's duration.
        playerReady = true;

        streamPlayer.setMuted(false);
        if(resumeOnStart) {
            streamPlayer.pausePlayback();
            resumeOnStart = false;
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.general_post_button_play));
        } else {
            scheduleIdleForState();
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.general_post_button_pause));
        }

        controlsView.setMaxSeek(streamPlayer.getDuration());
        controlsView.setDuration(streamPlayer.getDuration());

        // Outside state 2 the overlay fades in; in state 2 it is hidden immediately.
        if(getState() != 2) {
            animateDarkCover(true);
        } else {
            setLiked(false);
        }

        // A saved progress of 0 means no seek; otherwise it is scaled by 1000, the same factor
        // used for updateProgress.
        if(savedPosition > 0) {
            Log.d("VideoMediaFragment", "onStreamPlayerStart: saved " + savedPosition);
            streamPlayer.seekTo(savedPosition * 1000);
        }
    }

    @Override
    public void onPause2() {
        // Cancels idle callbacks and, outside state 2, fades in the overlay and details row;
        // onResume2 schedules idle again.
        cancelIdleCallbacks();
        if(getState() != 2) {
            animateDarkCover(true);
            animateControlRow(true);
        }
    }

    @Override
    public void onResume2() {
        scheduleIdleForState();
    }

    @Override
    public void onPositionSaved(int position, int duration) {
        Log.d("VideoMediaFragment", "onStreamPlayerStop: " + position);
    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onProgressChanged2(int progress, int total) {
        // The controls get progress scaled by 1000, while savedPosition keeps the unscaled value
        // for onPlay.
        controlsView.updateProgress(progress * 1000);
        savedPosition = progress;
    }

    @Override
    public void onBufferingUpdate2(int progress) {
        controlsView.setBufferProgress(progress );
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
