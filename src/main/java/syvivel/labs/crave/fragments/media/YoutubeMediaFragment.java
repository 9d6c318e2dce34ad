/*
 * Hosts an embedded video player in the shared media container and animates that container between
 * a full-width layout (layout state 2) and a smaller inset layout (layout state 1).
 * createContentView stores the entity's video id and swaps a player fragment into the frame. Once
 * the container is measured, it pins the container under the top bar and calls getAspectRatio,
 * which hands the server configuration's sync token to that player fragment.
 * onInitializationSuccess keeps the player, sets playerReady and passes it the video id. onPause
 * records player.e() in seekPosition and clears playerReady, and onResume calls getAspectRatio
 * again so the next onLoaded can pass the position back.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.LayoutUtils;

public class YoutubeMediaFragment extends MediaFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Null until createContentView runs; onResume checks this before asking for a player again.
     */
    private com.google.android.youtube.player.e playerFragment;
    private YouTubePlayer player;
    private String videoId;
    /**
     * Computed once from 230dp so that getCollapsedSize and expandMedia share the same pixel
     * height.
     */
    private int playerHeight;
    /**
     * Zero means no pending position; onPause fills it and onLoaded consumes it and resets it to
     * zero.
     */
    private int seekPosition;
    /**
     * True only between onInitializationSuccess and the next onPause; expandMedia refuses to run
     * while it is false.
     */
    private boolean playerReady;
    /**
     * Set in onPause when player.d() is false, and consumed once by the listener's c() callback,
     * which then calls player.c() instead of player.b().
     */
    private boolean resumeOnPlay;

    /**
     * Builds the fragment with the content id stored in its arguments under "ContentId", so the id
     * survives when the system recreates the fragment.
     */
    public static YoutubeMediaFragment showLoading(String contentId) {
        YoutubeMediaFragment fragment = new YoutubeMediaFragment();
        Bundle args = new Bundle();
        args.putString("ContentId", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerHeight = DimensionUtils.dpToPx(getContext(), 230);
    }

    @Override
    protected void showStateC() {
        super.showStateC();

        if (player != null) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Raised before inflation so the container stays drawn above its sibling views.
        getMediaContainer().bringToFront();
        View view = inflater.inflate(R.layout.fragment_youtube_media, container, false);

        // The content entity must be an AdSlots instance, or this cast throws ClassCastException.
        videoId = ((AdSlots) content2.getEntity()).getVideoId();
        playerFragment = com.google.android.youtube.player.e.a();
        // commit() only schedules the transaction, so the player fragment is not attached yet when
        // this method returns.
        getFragmentManager().beginTransaction().replace(R.id.youtube_frame, playerFragment).commit();

        // once the container is measured, place it below the top bar and start the player
        LayoutUtils.addSizeListener(getMediaContainer(), new LayoutUtils.SizeChangeListener() {
            @Override
            public void onSizeChanged(int height, int width) {
                // The size callback can arrive later, so nothing is touched once isValid() is
                // false.
                if (isValid()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getMediaContainer().getLayoutParams();
                    // Anchors the container below the top bar view rather than letting it overlap
                    // the bar.
                    params.addRule(RelativeLayout.BELOW, (R.id.app_chat_fragment_layout_top));
                    getMediaContainer().setLayoutParams(params);
                    getMediaContainer().invalidate();
                    getMediaContainer().bringToFront();
                    // The player is requested only after measurement, so the container already has
                    // its final place when it arrives.
                    getAspectRatio();
                }
            }
        });

        return view;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty; in that case no request is made,
     * playerReady stays false and expandMedia stays a no-op.
     */
    private void getAspectRatio() {
        String youtube = ServerConfiguration.getInstance().getSyncToken();
        if (!TextUtils.isEmpty(youtube)) {
            playerFragment.a(youtube, this);
        }
    }

    @Override
    protected int[] getCollapsedSize() {
        // Returned as {width, height}: the full screen width by the fixed player height.
        return new int[]{DimensionUtils.getScreenWidth(getContext()), playerHeight};
    }

    @Override
    public void expandMedia() {
        // Returns if already expanded or before the player is ready, so a second call cannot
        // restart the animation.
        if (!isValid() || getLayoutState() == 2 || !playerReady) {
            return;
        }

        super.expandMedia();
        if (player != null && playerReady) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }

        setRecyclerTopOffset(true);

        // Each animator writes layout params on every frame, so the container is really resized
        // rather than scaled, and children are laid out again each time.
        ValueAnimator width = ValueAnimator.ofInt(getMediaContainer().getMeasuredWidth(), DimensionUtils.getScreenWidth(getContext()));
        width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tempwidth = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.width = tempwidth;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });

        ValueAnimator height = ValueAnimator.ofInt(getMediaContainer().getMeasuredHeight(), playerHeight);
        height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tempHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = tempHeight;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });

        // Slides the container back to the left edge, undoing the offset that layoutMediaSmall
        // applied.
        ValueAnimator x = ValueAnimator.ofFloat(getMediaContainer().getX(), 0);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float temp = (Float) animation.getAnimatedValue();
                getMediaContainer().setX(temp);
                getMediaContainer().requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        width.setDuration(50);
        height.setDuration(50);
        x.setDuration(30);
        // All three start together; x finishes after 30ms, before the 50ms size animations.
        set.playTogether(width, height, x);
        set.start();

        // The state changes as soon as the animation starts, so calls made during the animation
        // already hit the state-2 guard.
        setLayoutState(2);
        setRecyclerTopOffset(true);
    }

    @Override
    public void layoutMediaSmall() {
        // Unlike expandMedia, this does not wait for playerReady; it only skips when the layout is
        // already small.
        if (!isValid() || getLayoutState() == 1) {
            return;
        }

        super.layoutMediaSmall();
        if (player != null && playerReady) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }

        detailsView.setVisibility(View.GONE);
        int minX = DimensionUtils.dpToPx(getContext(), 200);
        int minY = DimensionUtils.dpToPx(getContext(), 110);
        // The target is half the current size, raised to the 200dp x 110dp floor. For example,
        // 1080x460 px halves to 540x230, and if the floors come out as 600 and 330 px, the target
        // becomes 600x330.
        int newX = getMediaContainer().getMeasuredWidth() / 2;
        int newY = getMediaContainer().getMeasuredHeight() / 2;

        //we cant go below what is the visible frame
        newX = newX < minX ? minX : newX;
        newY = newY < minY ? minY : newY;

        ValueAnimator width = ValueAnimator.ofInt(getMediaContainer().getMeasuredWidth(), newX);

        width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.width = width;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });

        ValueAnimator height = ValueAnimator.ofInt(getMediaContainer().getMeasuredHeight(), newY);
        height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tempHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = tempHeight;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(width, height);

        // Read before any animator runs, so the full width is used. With 1080 px wide, newX 600
        // and a 13dp margin of 39 px, finalX is 1080 - 600 - 39 = 441, which leaves the small box
        // 39 px from the old right edge.
        int finalX = getMediaContainer().getMeasuredWidth() - newX - DimensionUtils.dpToPx(getContext(), 13);

        ValueAnimator marginX = ValueAnimator.ofFloat(getMediaContainer().getX(), finalX);
        marginX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float temp = (Float) animation.getAnimatedValue();
                getMediaContainer().setX(temp);
                getMediaContainer().requestLayout();
            }
        });

        set.setDuration(50);
        marginX.setDuration(30);

        AnimatorSet animatorSet = new AnimatorSet();
        // The 50ms size set and the 30ms slide run in parallel, so the box reaches its x position
        // before it finishes shrinking.
        animatorSet.playTogether(set, marginX);
        animatorSet.start();

        setLayoutState(1);
        // The state is set at animation start, as in expandMedia, and the recycler offset is
        // switched off for the small layout.
        setRecyclerTopOffset(false);
    }

    @Override
    public void startTimeout() {
        super.startTimeout();
        // Paired with uncenterMedia, which shows the top layout again.
        topLayout.setVisibility(View.GONE);
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        // Starts with the same recycler offset that expandMedia applies.
        setRecyclerTopOffset(true);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        playerReady = true;
        // Both flags are set first, so expandMedia and the style calls work from here on.
        player = youTubePlayer;

        if (getState() == 2) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }

        player.a(false);
        // Passes the id stored in createContentView.
        player.a(videoId);
        // A fresh listener is registered on every successful initialization, including each one
        // after a resume.
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void a() {
            }

            @Override
            public void onLoaded(String s) {
                // A position above zero exists only after onPause; it is zeroed after use so later
                // loads start from the default position.
                if (seekPosition > 0) {
                    player.a(seekPosition);
                    seekPosition = 0;
                }
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                if (resumeOnPlay) {
                    player.c();
                    resumeOnPlay = false;
                } else {
                    player.b();
                }
            }

            @Override
            public void d() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
            }
        });
    }

    /**
     * On failure playerReady stays false, so expandMedia keeps returning early.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {

            // This flag is only ever set here; only the c() callback clears it.
            if (!player.d()){
                resumeOnPlay = true;
            }

            // The position is read before player.a() is called. The player field keeps its old
            // reference until the next onInitializationSuccess replaces it.
            seekPosition = player.e();
            player.a();
            playerReady = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a pause this asks for a player again with the sync token, which leads back through
        // onInitializationSuccess.
        if (playerFragment != null) {
            getAspectRatio();
        }
    }
}
