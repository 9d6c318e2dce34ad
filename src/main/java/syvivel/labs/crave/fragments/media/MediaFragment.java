/*
 * Hosts a chat fragment around a media container and drives its overlay controls with a small
 * state machine. Touches, keyboard toggles after a message is sent, orientation changes, likes and
 * animation-complete events all enter through dispatchAction, which reads the current state and
 * calls one showState method. That method records the new state, sets the media container's size
 * and centering through its layout params, calls a chat layout hook, and fades the overlay views
 * together through animateView. States A, D and E, and C when canEnterIdleC allows, post a 5
 * second callback on handler5 that moves to the matching idle variant; each showState method that
 * proceeds first cancels whatever callback is pending. onCreate must load the content before sizes
 * are computed, and onCreateView must bind every view before onViewCreated picks the first state
 * from the display rotation.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.HashMap;

import syvivel.labs.crave.activities.WebViewActivity;
import syvivel.labs.crave.customviews.MediaContainerLayout;
import syvivel.labs.crave.customviews.MediaDetailsView;
import syvivel.labs.crave.customviews.ToggleableImageView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.fragments.chat.ChatFragment;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.LayoutCalculator;
import syvivel.labs.crave.util.ViewFader;

public abstract class MediaFragment extends ChatFragment implements View.OnClickListener {

    /**
     * Current StateMachine value, read by dispatchAction to choose the transition and by
     * scheduleIdleForState to pick the idle target.
     */
    protected int state;
    /**
     * Last MEDIA_LAYOUT_STATE_* value recorded by layoutMediaSmall, expandMedia or
     * layoutMediaHidden; it only records the mode, and showStateA, showStateAIdle, showStateE and
     * showStateEIdle compare it with MEDIA_LAYOUT_STATE_EXPAND before calling expandMedia.
     */
    private int layoutState;
    /**
     * True after startTimeout has centered the container at the expanded size, false after
     * uncenterMedia; read through isCentered.
     */
    protected boolean centered;

    protected MediaContainerLayout mediaContainer;
    protected StreamEntity content2;
    protected TextView likesCount;
    protected ImageView shareButton;
    protected MediaDetailsView detailsView, topDetailsView;
    protected LinearLayout likesLayout;
    protected ToggleableImageView likeButton;
    protected RelativeLayout topLayout;
    protected View darkCover;

    protected String name;

    /**
     * Computed once in onCreate from the thumbnail width and height, so mediaInfo must already be
     * set when they are built.
     */
    protected LayoutCalculator.DisplaySize sizeInfo, altSizeInfo;

    protected ViewGroup rootLayout2;

    protected EntityThumbnailInfo mediaInfo;

    /**
     * Posts the delayed idle callbacks; every scheduling call clears it first, so at most one idle
     * callback waits at a time.
     */
    private Handler handler5;

    /**
     * Gate for the A, C, D and E idle states: while false, showStateAIdle, showStateCIdle,
     * showStateDIdle and showStateEIdle return without changing anything. Set only through
     * setNoResultVisible.
     */
    protected boolean idle = true;

    /**
     * Holds the last animator created for each view by animateView; a new fade on the same view
     * replaces the entry, which lets showStateB and animateDarkCover cancel the fade most recently
     * started on a view.
     */
    protected HashMap<View, ValueAnimator> animators;

    public MediaFragment() {
        // Required empty public constructor
    }



    /**
     * Returns {width, height} used as layout params. onCreateView and uncenterMedia read index 0
     * and 1 of this result, so a subclass must return a two-element array here.
     */
    protected int[] getCollapsedSize() {
        return null;
    }

    /**
     * Size used by startTimeout when the media is centered; both entries are MATCH_PARENT, so the
     * container fills its parent.
     */
    protected int[] getExpandedSize() {
        return new int[] { ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT };
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Moves to the next state depending on the current state and the received action
    protected void dispatchAction(int action) {
        Log.d("MediaFragment", "Action " + action);
        // Kept so onStateChanged receives the state from before the transition; when no branch
        // matches, or an idle method returns early, both arguments are equal.
        int oldState = getState();
        switch (getState()) {
            // In A a touch goes idle at once instead of waiting for the 5 second timer, and a
            // keyboard toggle picks D when isWide() is true and E otherwise.
            case (StateMachine.STATE_A): {
                if (action == Action.TOUCH) {
                    showStateAIdle();
                } else if (action == Action.KEYBOARD_TOGGLE && isWide()) {
                    showStateD();
                } else if (action == Action.KEYBOARD_TOGGLE && !isWide()) {
                    showStateE();
                } else if (action == Action.ANIMATION_COMPLETE) {
                    showStateB();
                } else if (action == Action.ORIENTATION_LANSCAPE) {
                    showStateC();
                }
                break;
            }

            // Same targets as A, but keyboard and landscape moves land in the idle variants so the
            // controls stay faded; landscape falls back to plain C when canEnterIdleC refuses.
            case (StateMachine.STATE_A_IDLE): {
                if (action == Action.TOUCH) {
                    showStateA();
                } else if (action == Action.KEYBOARD_TOGGLE && isWide()) {
                    showStateDIdle();
                } else if (action == Action.KEYBOARD_TOGGLE && !isWide()) {
                    showStateEIdle();
                } else if (action == Action.ANIMATION_COMPLETE) {
                    showStateB();
                } else if (action == Action.ORIENTATION_LANSCAPE && canEnterIdleC()) {
                    showStateCIdle();
                } else if (action == Action.ORIENTATION_LANSCAPE && !canEnterIdleC()) {
                    showStateC();
                }
                break;
            }

            // B is the only state that reacts to LIKE_RECEIVED, fading the likes row in, and an
            // ANIMATION_COMPLETE here hides the likes row without leaving B.
            case (StateMachine.STATE_B): {
                if (action == Action.TOUCH) {
                    showStateA();
                } else if (action == Action.KEYBOARD_TOGGLE && isWide()) {
                    showStateD();
                } else if (action == Action.KEYBOARD_TOGGLE && !isWide()) {
                    showStateE();
                } else if (action == Action.ORIENTATION_LANSCAPE) {
                    showStateC();
                } else if (action == Action.ANIMATION_COMPLETE) {
                    hideLikes();
                } else if (action == Action.LIKE_RECEIVED) {
                    showLikeAnimation();
                }
                break;
            }

            // C ignores keyboard toggles and animation events; a touch only goes idle when
            // canEnterIdleC allows, otherwise it does nothing.
            case (StateMachine.STATE_C): {
                if (action == Action.TOUCH && canEnterIdleC()) {
                    showStateCIdle();
                } else if (action == Action.ORIENTATION_PORTRAIT) {
                    showStateA();
                }
                break;
            }

            // Rotating back to portrait from C idle keeps the controls hidden by going to A idle
            // rather than A.
            case (StateMachine.STATE_C_IDLE): {
                if (action == Action.TOUCH) {
                    showStateC();
                } else if (action == Action.ORIENTATION_PORTRAIT) {
                    showStateAIdle();
                }
                break;
            }

            // D and E leave through a second keyboard toggle back to A, and through landscape
            // straight to C, with the idle variants mapping to A idle and C idle.
            case (StateMachine.STATE_D): {
                if (action == Action.TOUCH) {
                    showStateDIdle();
                } else if (action == Action.KEYBOARD_TOGGLE) {
                    showStateA();
                } else if (action == Action.ORIENTATION_LANSCAPE) {
                    showStateC();
                }
                break;
            }

            case (StateMachine.STATE_D_IDLE): {
                if (action == Action.TOUCH) {
                    showStateD();
                } else if (action == Action.KEYBOARD_TOGGLE) {
                    showStateAIdle();
                } else if (action == Action.ORIENTATION_LANSCAPE && canEnterIdleC()) {
                    showStateCIdle();
                } else if (action == Action.ORIENTATION_LANSCAPE && !canEnterIdleC()) {
                    showStateC();
                }
                break;
            }

            case (StateMachine.STATE_E): {
                if (action == Action.TOUCH) {
                    showStateEIdle();
                } else if (action == Action.KEYBOARD_TOGGLE) {
                    showStateA();
                } else if (action == Action.ORIENTATION_LANSCAPE) {
                    showStateC();
                }
                break;
            }

            case (StateMachine.STATE_E_IDLE): {
                if (action == Action.TOUCH) {
                    showStateE();
                } else if (action == Action.KEYBOARD_TOGGLE) {
                    showStateAIdle();
                } else if (action == Action.ORIENTATION_LANSCAPE && canEnterIdleC()) {
                    showStateCIdle();
                } else if (action == Action.ORIENTATION_LANSCAPE && !canEnterIdleC()) {
                    showStateC();
                }
                break;
            }

            default:
                break;
        }

        // Runs after every action, even when the state did not change, so overrides must compare
        // oldState and newState themselves.
        onStateChanged(oldState, getState());
    }

    /**
     * Entry state for portrait: shows the full details block, hides the top title, and fades in
     * close, viewers, likes and collapse, then arms the timer into A idle.
     */
    protected void showStateA() {
        Log.d("MediaFragment", "State A");
        setState(StateMachine.STATE_A);
        cancelIdleCallbacks();

        // Skipped when already expanded because expandMedia also hides the keyboard.
        if (getLayoutState() != MEDIA_LAYOUT_STATE_EXPAND) expandMedia();
        uncenterMedia();
        layoutChatDefault();
        ValueAnimator detailsAnim = animateView(detailsView, true);
        // Duration 0 makes the top title disappear instantly while the other views fade.
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false).setDuration(0);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, true);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);
        down.start();

        // If nothing else happens within 5 seconds the details block fades out through
        // showStateAIdle.
        scheduleIdle(new IdleCallback() {
            @Override
            public void onIdle() {
                showStateAIdle();
            }
        });
    }

    /**
     * Hides both details views but keeps close, viewers, likes and collapse visible; it posts no
     * further timer, so it stays until another action arrives.
     */
    protected void showStateAIdle() {
        if (!idle) return;

        Log.d("MediaFragment", "State A Idle");
        setState(StateMachine.STATE_A_IDLE);
        cancelIdleCallbacks();
        uncenterMedia();
        if (getLayoutState() != MEDIA_LAYOUT_STATE_EXPAND) expandMedia();
        layoutChatDefault();
        ValueAnimator detailsAnim = animateView(detailsView, false);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, true);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);
        down.start();
    }

    /**
     * Shrinks the media through layoutMediaSmall and drops both details views to GONE without
     * fading; B schedules no idle callback.
     */
    protected void showStateB() {
        Log.d("MediaFragment", "State B");
        setState(StateMachine.STATE_B);
        hideLikes();
        cancelIdleCallbacks();
        uncenterMedia();
        layoutMediaSmall();
        layoutChatDefault();
        // Stops any fade last started on detailsView before setting it GONE, so an earlier fade
        // does not keep acting on it.
        if (animators.get(detailsView) != null) animators.get(detailsView).cancel();
        detailsView.setVisibility(View.GONE);
        topDetailsView.setVisibility(View.GONE);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, true);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(closeAnim, viewersAnim, controlsCollapseAnim);
        down.start();
    }

    /**
     * Fades the likes row back in while in B; hideLikes on the next animation-complete event
     * removes it again.
     */
    protected void showLikeAnimation() {
        ValueAnimator likesAnim = animateView(likesLayout, true);
        likesAnim.start();
    }

    protected void hideLikes() {
        likesLayout.setVisibility(View.GONE);
    }

    /**
     * Landscape state: the media is centered at the expanded size and the chat is laid out as an
     * overlay, with the top title shown and the collapse button hidden.
     */
    protected void showStateC() {
        // Checked before setState overwrites the state: leaving B resets the container's X
        // translation to 0.
        if (getState() == StateMachine.STATE_B) {
            getMediaContainer().setX(0);
        }
        Log.d("MediaFragment", "State C");
        setState(StateMachine.STATE_C);
        cancelIdleCallbacks();
        startTimeout();
        layoutChatOverlay();
        ValueAnimator detailsAnim = animateView(detailsView, false).setDuration(0);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, true);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, false);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);
        down.start();

        // Only arms the timer when the subclass allows C idle; otherwise C stays until a touch or
        // rotation.
        if (canEnterIdleC()) {
            scheduleIdle(new IdleCallback() {
                @Override
                public void onIdle() {
                    showStateCIdle();
                }
            });
        }
    }

    /**
     * Hides every overlay view; it repeats startTimeout so the media stays centered even when
     * entered directly from A idle, D idle or E idle on rotation.
     */
    protected void showStateCIdle() {
        if (!canEnterIdleC() || !idle) return;

        Log.d("MediaFragment", "State C Idle");
        setState(StateMachine.STATE_C_IDLE);
        cancelIdleCallbacks();
        startTimeout();
        layoutChatOverlay();

        ValueAnimator detailsAnim = animateView(detailsView, false);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, false);
        ValueAnimator viewersAnim = animateView(viewersText, false);
        ValueAnimator likesAnim = animateView(likesLayout, false);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, false);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);
        down.start();
    }

    /**
     * Keyboard state chosen by dispatchAction when isWide() is true: chat laid out as an overlay,
     * details block shown, and the media either hidden or expanded depending on isMediaHidden.
     */
    protected void showStateD() {
        Log.d("MediaFragment", "State D");
        setState(StateMachine.STATE_D);
        cancelIdleCallbacks();
        uncenterMedia();

        // Behave differently if media is hidden
        ValueAnimator collapseAnim;
        // With the media hidden the collapse button is faded out with duration 0, so it vanishes
        // at once; otherwise it fades in and the media expands.
        if (isMediaHidden()) {
            layoutMediaHidden();
            collapseAnim = animateView(collapseButton, false).setDuration(0);
        } else {
            collapseAnim = animateView(collapseButton, true);
            expandMedia();
        }

        layoutChatOverlay();

        ValueAnimator detailsAnim = animateView(detailsView, true);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);

        // Set up main transition animations
        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, collapseAnim);

        down.start();

        scheduleIdle(new IdleCallback() {
            @Override
            public void onIdle() {
                showStateDIdle();
            }
        });
    }

    /**
     * Returns early when canEnterIdleD refuses or idle is false, leaving state D in place.
     */
    protected void showStateDIdle() {
        if (!canEnterIdleD() || !idle) return;

        Log.d("MediaFragment", "State D Idle");
        setState(StateMachine.STATE_D_IDLE);
        cancelIdleCallbacks();

        uncenterMedia();

        // Created before the branch so the hidden-media case can shorten the same animator to
        // duration 0 instead of building a new one.
        ValueAnimator collapseAnim = animateView(collapseButton, false);

        if (isMediaHidden()) {
            layoutMediaHidden();
            collapseAnim.setDuration(0);
        } else {
            expandMedia();
        }
        layoutChatOverlay();

        ValueAnimator detailsAnim = animateView(detailsView, false);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, false);
        ValueAnimator viewersAnim = animateView(viewersText, false);
        ValueAnimator likesAnim = animateView(likesLayout, false);

        // Set up main transition animations
        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, collapseAnim);
        down.start();
    }

    /**
     * Keyboard state chosen by dispatchAction when isWide() is false; unlike D it never checks
     * isMediaHidden and never uncenters the media.
     */
    protected void showStateE() {
        Log.d("MediaFragment", "State E");
        setState(StateMachine.STATE_E);
        cancelIdleCallbacks();
        if (getLayoutState() != MEDIA_LAYOUT_STATE_EXPAND) expandMedia();
        layoutChatOverlay();

        ValueAnimator detailsAnim = animateView(detailsView, true);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, true);

        // Set up main transition animations
        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);

        // Start transition
        down.start();

        scheduleIdle(new IdleCallback() {
            @Override
            public void onIdle() {
                showStateEIdle();
            }
        });
    }

    /**
     * Hides only the two details views; close, viewers, likes and collapse stay visible as in A
     * idle.
     */
    protected void showStateEIdle() {
        if (!idle) return;

        Log.d("MediaFragment", "State E Idle");
        setState(StateMachine.STATE_E_IDLE);
        cancelIdleCallbacks();

        if (getLayoutState() != MEDIA_LAYOUT_STATE_EXPAND) expandMedia();
        layoutChatOverlay();

        ValueAnimator detailsAnim = animateView(detailsView, false);
        ValueAnimator topDetailsAnim = animateView(topDetailsView, false);
        ValueAnimator closeAnim = animateView(closeButton, true);
        ValueAnimator viewersAnim = animateView(viewersText, true);
        ValueAnimator likesAnim = animateView(likesLayout, true);
        ValueAnimator controlsCollapseAnim = animateView(collapseButton, true);

        // Set up main transition animations
        AnimatorSet down = new AnimatorSet();
        down.playTogether(detailsAnim, topDetailsAnim, closeAnim, viewersAnim, likesAnim, controlsCollapseAnim);

        // Start transition
        down.start();
    }

    /**
     * Hook called at the end of every dispatchAction; empty here.
     */
    protected void onStateChanged(int oldState, int newState) {
    }

    /**
     * Subclass hooks that can veto the C idle and D idle states; both allow them by default.
     */
    protected boolean canEnterIdleC() {
        return true;
    }

    protected boolean canEnterIdleD() {
        return true;
    }

    /**
     * Sets the idle gate, so passing false blocks every idle state until it is set true again.
     */
    protected void setNoResultVisible(boolean visible) {
        idle = visible;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the size calculations, which read mediaInfo's width and height.
        onRefresh2();

        animators = new HashMap<>();
        // sizeInfo and altSizeInfo are derived from the same thumbnail width and height by two
        // LayoutCalculator methods.
        sizeInfo = LayoutCalculator.calculateSize(getContext(), mediaInfo.getWidth(), mediaInfo.getHeight());
        altSizeInfo = LayoutCalculator.calculateAltSize(getContext(), mediaInfo.getWidth(), mediaInfo.getHeight());

        // Created with no Looper argument, so the handler posts to the thread that runs onCreate.
        handler5 = new Handler();

        Log.d("MediaFragment", "onCreate: " + name);
    }


    // Layout States
    protected static final int MEDIA_LAYOUT_STATE_SMALL = 1;
    /**
     * EXPAND is checked by states A, A idle, E and E idle to avoid re-expanding; SMALL is set by B
     * and HIDDEN by D and D idle.
     */
    protected static final int MEDIA_LAYOUT_STATE_EXPAND = 2;
    protected static final int MEDIA_LAYOUT_STATE_HIDDEN = 3;

    /**
     * Maps a landscape configuration to ORIENTATION_LANSCAPE and portrait to ORIENTATION_PORTRAIT;
     * other orientation values dispatch nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isValid()) return;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dispatchAction(Action.ORIENTATION_LANSCAPE);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dispatchAction(Action.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * After the parent sends the message the state machine treats it as a keyboard toggle, e.g. D
     * or E returns to A.
     */
    @Override
    protected void sendMessage() {
        super.sendMessage();
        dispatchAction(Action.KEYBOARD_TOGGLE);
    }

    // Runs the callback after 5 seconds unless rescheduled or cancelled
    protected void scheduleIdle(final IdleCallback callback) {
        // Clears everything pending on handler5, not only idle callbacks, before posting the new
        // one.
        handler5.removeCallbacksAndMessages(null);
        handler5.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay fires, not when it is posted, so a fragment that became
                // invalid during the 5 seconds ignores the callback.
                if (!isValid()) return;

                if (callback != null) callback.onIdle();
            }
        }, 5000);
    }

    /**
     * Re-arms the idle timer for the state already in place, used when the details overlay closes;
     * states without an idle variant, such as B, arm nothing.
     */
    protected void scheduleIdleForState() {
        switch (getState()) {
            case StateMachine.STATE_A:
            case StateMachine.STATE_A_IDLE:
                scheduleIdle(new IdleCallback() { public void onIdle() { showStateAIdle(); } });
                break;

            case StateMachine.STATE_C:
            case StateMachine.STATE_C_IDLE:
                scheduleIdle(new IdleCallback() { public void onIdle() { showStateCIdle(); } });
                break;

            case StateMachine.STATE_D:
            case StateMachine.STATE_D_IDLE:
                scheduleIdle(new IdleCallback() { public void onIdle() { showStateDIdle(); } });
                break;

            case StateMachine.STATE_E:
            case StateMachine.STATE_E_IDLE:
                scheduleIdle(new IdleCallback() { public void onIdle() { showStateEIdle(); } });
                break;

            default:
                break;
        }
    }

    /**
     * Removes every pending callback and message on handler5, which stops a scheduled move into an
     * idle state.
     */
    protected void cancelIdleCallbacks() {
        handler5.removeCallbacksAndMessages(null);
    }

    /**
     * Fades the dark cover over the screen while the details view is expanded, and pauses or
     * resumes the idle timer with it.
     */
    private void animateDarkCover(boolean show) {
        if (animators.containsKey(darkCover)) {
            animators.get(darkCover).cancel();
        }

        if (animators.containsKey(detailsView)) {
            animators.get(detailsView).cancel();
        }

        // No idle transition may fire while the details view is expanded; closing it restarts the
        // 5 second countdown for the current state.
        if (show) {
            cancelIdleCallbacks();
        } else {
            scheduleIdleForState();
        }

        // A fixed 300 ms duration overrides whatever ViewFader set.
        ValueAnimator darkCoverAnim = animateView(darkCover, show);
        darkCoverAnim.setDuration(300).start();
    }

    /**
     * Binds every view the state methods animate, so applyInitialState must not run before this;
     * it also wires likes, sharing, the dark cover and touches on the media container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateMediaLayout(inflater, container);

        rootLayout2 = (ViewGroup) view.findViewById(R.id.rootLayout);

        mediaContainer = (MediaContainerLayout) view.findViewById(R.id.mediaContainer);
        // The subclass supplies the actual media view, which becomes a child of the container.
        mediaContainer.addView(createContentView(inflater, mediaContainer));

        topLayout = (RelativeLayout) view.findViewById(R.id.app_chat_fragment_layout_top);
        likesLayout = (LinearLayout) view.findViewById(R.id.app_chat_fragment_layout_likes);
        likesCount = (TextView) view.findViewById(R.id.app_chat_fragment_text_likes);
        likeButton = (ToggleableImageView) view.findViewById(R.id.app_chat_fragment_image_likes);
        shareButton = (ImageView) view.findViewById(R.id.app_chat_fragment_image_share);
        // Both buttons route to onClick below, which switches on the view id.
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        detailsView = (MediaDetailsView) view.findViewById(R.id.mediaDetailsView);
        darkCover = view.findViewById(R.id.darkCover);

        // Tapping the cover collapses the details view, whose onCollapse listener then fades the
        // cover out.
        darkCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsView.collapse();
            }
        });

        // Expanding and collapsing the details view drives the dark cover and the idle timer
        // through animateDarkCover.
        detailsView.setStateListener(new MediaDetailsView.StateListener() {
            @Override
            public void onExpand() {
                animateDarkCover(true);
            }

            @Override
            public void onCollapse() {
                animateDarkCover(false);
            }
        });

        detailsView.setMediaDetailsViewListener(new MediaDetailsView.LinkListener() {
            @Override
            public void onLinkClick(String url) {
                startActivity(WebViewActivity.newIntent(getContext(), url));
            }
        });

        // The container starts at the collapsed size; a null result from getCollapsedSize fails
        // here.
        setMediaSize(getCollapsedSize()[0], getCollapsedSize()[1]);

        topDetailsView = (MediaDetailsView) view.findViewById(R.id.topBarMediaDetailsView);
        topDetailsView.setTitleMode(true);

        updateLikesUi();

        getMediaContainer().setOnMediaContainerTouchListener(new MediaContainerLayout.TouchListener() {
            @Override
            public void onTouch() {
                onContainerTouch();
            }
        });

        return view;
    }

    /**
     * Picks the first state from the current display rotation instead of the configuration, and
     * skips work when isValid() is false.
     */
    protected void applyInitialState() {
        if (!isValid()) return;

        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Rotation is measured from the device's natural orientation, so ROTATION_0 and
        // ROTATION_180 are treated as portrait.
        int rotation = window.getDefaultDisplay().getRotation();

        // Portrait marks the layout as expanded before showStateA, so showStateA does not call
        // expandMedia and hideKeyboard again.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                Log.d("MediaFragment", "Portrait A");
                setLayoutState(MEDIA_LAYOUT_STATE_EXPAND);
                showStateA();
                break;

            // ROTATION_90 and ROTATION_270 both land in C.
            default:
                Log.d("MediaFragment", "Landscape C");
                showStateC();
                break;
        }
    }

    /**
     * Order matters: onViewReady runs before the initial state is applied, so a subclass can
     * prepare its views first.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        // Runs after all view setup, because the state methods read and animate the bound views.
        applyInitialState();
    }

    protected void onViewReady(View view) {

    }

    protected void onContainerTouch() {
        dispatchAction(Action.TOUCH);
    }

    public RecyclerView getRecyclerView() {
        return getMessageList();
    }

    /**
     * Subclasses can inflate another layout, but it must contain every id looked up in
     * onCreateView.
     */
    protected View inflateMediaLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_media, container, false);
    }

    /**
     * Returns the view placed inside mediaContainer; called once from onCreateView.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Any other clicked id falls through without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_chat_fragment_image_share:
                shareContent();
                break;
            case R.id.app_chat_fragment_image_likes:
                toggleLike();
                break;
        }
    }

    @Override
    protected void onSingleTap() {
        super.onSingleTap();
        hideKeyboard();
    }

    protected MediaContainerLayout getMediaContainer() {
        return mediaContainer;
    }

    /**
     * Replaces the container's layout params with fresh RelativeLayout params, which drops any
     * rules such as centering or BELOW set before.
     */
    protected void setMediaSize(int width, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        getMediaContainer().setLayoutParams(lp);
    }

    public void layoutMediaSmall() {
        setLayoutState(MEDIA_LAYOUT_STATE_SMALL);
    }

    /**
     * Records EXPAND and hides the keyboard; the actual sizing is left to startTimeout and
     * uncenterMedia.
     */
    public void expandMedia() {
        Log.d("MediaFragment", "Expand media");
        setLayoutState(MEDIA_LAYOUT_STATE_EXPAND);
        hideKeyboard();
    }

    public void layoutMediaHidden() {
        setLayoutState(MEDIA_LAYOUT_STATE_HIDDEN);
    }

    // The chat's place in each state: its default one in A and B, over the media in C, D and E.
    // The subclasses move the chat list themselves (setRecyclerTopOffset, applyKeyboardMargin).
    protected void layoutChatDefault() {
    }

    protected void layoutChatOverlay() {
    }

    /**
     * Subclasses return true to make D and D idle lay out the media as hidden and drop the
     * collapse button instantly.
     */
    public boolean isMediaHidden() {
        return false;
    }

    /**
     * Centers the container in its parent at getExpandedSize(), MATCH_PARENT by default, and marks
     * the media centered; called by C and C idle.
     */
    public void startTimeout() {
        centered = true;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getMediaContainer().getLayoutParams();
        int[] largeSize = getExpandedSize();
        lp.width = largeSize[0];
        lp.height = largeSize[1];
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        getMediaContainer().setLayoutParams(lp);
    }

    /**
     * Reverts startTimeout: collapsed size and no centering, used by A, A idle, B, D and D idle.
     */
    public void uncenterMedia() {
        centered = false;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getMediaContainer().getLayoutParams();
        int[] smallSize = getCollapsedSize();
        lp.width = smallSize[0];
        lp.height = smallSize[1];
        // An anchor of 0 removes the CENTER_IN_PARENT rule rather than adding one.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        getMediaContainer().setLayoutParams(lp);
    }

    public void onMediaExpanded() {
    }

    public void onMediaCollapsed() {
    }

    /**
     * Loads the content by the "ContentId" argument and takes its thumbnail info; the arguments
     * and the stored entity must exist before onCreate.
     */
    protected void onRefresh2() {
        String contentId = getArguments().getString("ContentId");
        this.content2 = EntityStore.getContent(contentId);
        mediaInfo = content2.getThumbnailInfo();
    }

    /**
     * Forwards the like to the state machine, which only reacts in state B.
     */
    @Override
    protected void onLikeReceived() {
        super.onLikeReceived();
        dispatchAction(Action.LIKE_RECEIVED);
    }

    /**
     * In A or A idle this moves to B; in B it hides the likes row.
     */
    @Override
    protected void onAnimationComplete() {
        super.onAnimationComplete();
        dispatchAction(Action.ANIMATION_COMPLETE);
    }

    public void openImageViewer(String url) {
        detailsView.setTitle(url);
        topDetailsView.setTitle(url);
    }

    public void setDescription(String description) {
        detailsView.setDescription(description);
    }

    /**
     * Static form of the ratio test isWide applies to mediaInfo: true when height divided by width
     * is at least 1, e.g. 1080 by 1920 gives 1.78.
     */
    public static boolean isWideRatio(float width, float height) {
        return height / width >= 1.0f;
    }

    /**
     * Action run by scheduleIdle once its 5 second delay passes.
     */
    public interface IdleCallback {
        void onIdle();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MediaFragment", "onStop: " + name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MediaFragment", "onDestroy: " + name);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MediaFragment", "onResume: " + name);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Layout mode bookkeeping read and written by the state methods; it does not resize anything
     * itself.
     */
    protected int getLayoutState() {
        return layoutState;
    }

    protected void setLayoutState(int layoutState) {
        this.layoutState = layoutState;
    }

    public boolean isCentered() {
        return centered;
    }

    /**
     * Places the chat list below the media container, or below the top bar, keeping its left,
     * right and bottom margins.
     */
    protected void setRecyclerTopOffset(boolean onMedia) {
        if (getMessageList() == null) return;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getMessageList().getLayoutParams();
        int bottomMargin = lp.bottomMargin;
        int leftMargin = lp.leftMargin;
        int rightMargin = lp.rightMargin;
        // The top margin is reset to 0 except when anchored to the media, where it becomes the
        // fading edge length.
        int topMargin = 0;

        if (onMedia) {
            // addRule replaces the existing BELOW anchor, so switching between the two modes never
            // leaves both rules set.
            lp.addRule(RelativeLayout.BELOW, R.id.mediaContainer);
            topMargin = getResources().getDimensionPixelSize(R.dimen.chat_fading_edge_length);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.app_chat_fragment_layout_top);
        }

        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        getMessageList().setLayoutParams(lp);
    }

    /**
     * Anchors the media container below the top bar, or clears that anchor.
     */
    protected void setMediaBelowTop(boolean belowTop) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getMediaContainer().getLayoutParams();
        if (belowTop) {
            lp.addRule(RelativeLayout.BELOW, R.id.app_chat_fragment_layout_top);
            getMediaContainer().setLayoutParams(lp);
        } else {
            // An anchor of 0 removes the BELOW rule.
            lp.addRule(RelativeLayout.BELOW, 0);
            getMediaContainer().setLayoutParams(lp);
        }
    }

    /**
     * Height over width of the thumbnail, e.g. 1920 / 1080 gives about 1.78; the float cast avoids
     * integer division, which would give 1.
     */
    private float getAspectRatio() {
        return (float) mediaInfo.getHeight() / mediaInfo.getWidth();
    }

    /**
     * True when the thumbnail is at least as tall as it is wide, e.g. 1080 wide by 1080 high gives
     * 1.0; dispatchAction uses it to choose D over E.
     */
    protected boolean isWide() {
        return getAspectRatio() >= 1;
    }

    /**
     * Each bringToFront raises a view to the top of its own parent, so calls later in the list end
     * up above earlier ones: detailsView last, above topDetailsView, topLayout and the dark cover.
     */
    protected void bringOverlaysToFront() {
        getMessageList().bringToFront();
        postLayout.bringToFront();
        likesLayout.bringToFront();
        collapseButton.bringToFront();
        getMediaToolbar().bringToFront();
        getNewMessageLabel().bringToFront();
        darkCover.bringToFront();
        topLayout.bringToFront();
        topDetailsView.bringToFront();
        detailsView.bringToFront();
    }

    /**
     * Raises the media, then the top bar over it.
     */
    protected void bringMediaAndTopToFront() {
        getMediaContainer().bringToFront();
        topLayout.bringToFront();
    }

    /**
     * Input events for dispatchAction; the values only need to be distinct.
     */
    public interface Action {
        int TOUCH = 100;
        int KEYBOARD_TOGGLE = 200;
        int ANIMATION_COMPLETE = 300;
        int LIKE_RECEIVED = 400;
        int ORIENTATION_PORTRAIT = 500;
        int ORIENTATION_LANSCAPE = 600;
    }

    /**
     * Idle variants use ten times the value of their base state, e.g. C is 3 and C idle is 30; all
     * values must stay distinct for the switches.
     */
    public interface StateMachine {
        int STATE_A = 1;
        int STATE_A_IDLE = 10;

        int STATE_B = 2;

        int STATE_C = 3;
        int STATE_C_IDLE = 30;

        int STATE_D = 4;
        int STATE_D_IDLE = 40;

        int STATE_E = 5;
        int STATE_E_IDLE = 50;
    }

    /**
     * Returns true here; subclasses may override it.
     */
    public boolean canShare() {
        return true;
    }

    /**
     * Looks the entity up again by the "ContentId" argument and shares its id; when the store has
     * no entity nothing happens.
     */
    private void shareContent() {
        StreamEntity entity = EntityStore.getContent(getArguments().getString("ContentId"));

        if (entity != null) {
            String contentId = entity.getContentId();
            DimensionUtils.share(getContext(), contentId);
        }
    }

    /**
     * The button's current checked state decides the direction: checked means this tap unlikes.
     */
    private void toggleLike() {
        if (likeButton.isChecked()) {
            presenter.unlikeContent();
            setLiked(false);
        } else {
            presenter.likeContent();
            setLiked(true);
        }
    }

    /**
     * Updates the content's liked flag, saves it to EntityStore, then flips the button with toggle
     * rather than setting it to the liked argument.
     */
    private void setLiked(boolean liked) {
        content.setLiked(liked);
        EntityStore.saveContent(content);
        likeButton.toggle();
    }

    /**
     * A count of 0 hides the number; any other count is shown as plain digits.
     */
    private void updateLikesUi() {
        likeButton.setChecked(content.isLiked());
        int likesNumber = content.getLikesCount();
        if (likesNumber == 0) {
            likesCount.setVisibility(View.GONE);
        } else {
            likesCount.setVisibility(View.VISIBLE);
            likesCount.setText(String.valueOf(likesNumber));
        }
    }

    @Override
    public void onReportSucceeded() {

    }

    /**
     * Passes false to setLiked, which also flips likeButton.
     */
    @Override
    public void onBlockChanged() {
        // A failed like reverts to not liked; onMuteChanged reverts to liked.
        setLiked(false);
    }

    @Override
    public void onUnblockChanged() {

    }

    /**
     * Passes true to setLiked, which also flips likeButton.
     */
    @Override
    public void onMuteChanged() {
        setLiked(true);
    }

    /**
     * Counts above 1000 are shown in thousands rounded down, e.g. 2500 becomes "2K" while 1000
     * stays "1000"; 0 hides the text.
     */
    @Override
    public void onUploadError(int count) {
        String countTxt = count > 1000 ? String.valueOf(count / 1000) + "K" : String.valueOf(count);
        if (count == 0) {
            likesCount.setVisibility(View.GONE);
        } else {
            likesCount.setVisibility(View.VISIBLE);
            likesCount.setText(countTxt);
        }
    }

    /**
     * Builds the fade through ViewFader without starting it and records it in animators for later
     * cancellation; callers start it, usually inside an AnimatorSet.
     */
    protected ValueAnimator animateView(View view, boolean show) {
        ValueAnimator anim = ViewFader.fade(view, show);
        animators.put(view, anim);
        return anim;
    }

    /**
     * Returns an unstarted animator that writes each interpolated width into the container's
     * layout params, e.g. 100 to 300 passes through 200 halfway.
     */
    protected ValueAnimator animateWidth(int widthFrom, int widthTo) {
        ValueAnimator anim = ValueAnimator.ofInt(widthFrom, widthTo);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Reassigning the layout params and requesting layout makes each frame's size take
                // effect.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getMediaContainer().getLayoutParams();
                layoutParams.width = val;
                getMediaContainer().setLayoutParams(layoutParams);
                getMediaContainer().requestLayout();
            }
        });

        return anim;
    }

    protected ValueAnimator animateHeight(int heightFrom, int heightTo) {
        ValueAnimator anim = ValueAnimator.ofInt(heightFrom, heightTo);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getMediaContainer().getLayoutParams();
                layoutParams.height = val;
                getMediaContainer().setLayoutParams(layoutParams);
                getMediaContainer().requestLayout();
            }
        });

        return anim;
    }

    /**
     * Moves the container's X translation per frame; animateY below does the same for Y.
     */
    protected ValueAnimator animateX(float xFrom, float xTo) {
        ValueAnimator anim = ValueAnimator.ofFloat(xFrom, xTo);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                getMediaContainer().setX(val);
                getMediaContainer().requestLayout();
            }
        });

        return anim;
    }

    protected ValueAnimator animateY(float yFrom, float yTo) {
        ValueAnimator anim = ValueAnimator.ofFloat(yFrom, yTo);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                getMediaContainer().setY(val);
                getMediaContainer().requestLayout();
            }
        });

        return anim;
    }
}
