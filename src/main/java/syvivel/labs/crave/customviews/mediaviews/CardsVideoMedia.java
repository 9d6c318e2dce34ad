package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.util.DimensionUtils;

/**
 * Video card around a StreamPlayer, with the title, view count and duration over it. Callers
 * configure the player through getPlayer(). The player is 16:9 of the card's width unless the card
 * is set to full screen.
 */
public class CardsVideoMedia extends BaseCardsMedia {
    private StreamPlayer player;
    private TextView titleText;
    private TextView viewCountText;
    private TextView durationText;
    private VideoMediaClickListener videoMediaClickListener;
    private boolean interactive = true;
    private boolean fullscreen;

    public CardsVideoMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsVideoMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsVideoMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_video_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        initViews();
    }

    /**
     * Looks up the card's views and routes player taps to the VideoMediaClickListener. Safe to
     * call again; it binds the same views.
     */
    public void initViews() {
        player = (StreamPlayer) getLayout().findViewById(R.id.player);
        titleText = (TextView) getLayout().findViewById(R.id.videoTitle);
        viewCountText = (TextView) getLayout().findViewById(R.id.viewCount);
        durationText = (TextView) getLayout().findViewById(R.id.txtDuration);

        player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMediaClickListener != null) {
                    videoMediaClickListener.onVideoClicked();
                }
            }
        });
    }

    public StreamPlayer getPlayer() {
        return player;
    }

    /**
     * Stops whatever the player was showing and restores its surface size, so the video set
     * since starts clean. With play-when-ready on, playback starts once the surface is available.
     */
    public void prepareVideo() {
        player.stopPlayer();
        player.resetSurfaceSize();
    }

    /**
     * Shows the player and starts the video set on it when play-when-ready is on and its surface
     * already exists; otherwise the surface callback starts it.
     */
    public void bindContent() {
        showVideoPlayer();
        player.initPlayer();
    }

    public void showVideoPlayer() {
        player.setVisibility(VISIBLE);
    }

    /**
     * The card as an upload preview: the upload look of every card, without title, view count and
     * duration.
     */
    public void preparePreview() {
        prepareForUpload();
        hideVideoTitle();
        hideViewCount();
        durationText.setVisibility(GONE);
    }

    public void setVideoTitle(String title) {
        titleText.setText(title);
    }

    public void showVideoTitle() {
        titleText.setVisibility(VISIBLE);
    }

    public void hideVideoTitle() {
        titleText.setVisibility(GONE);
    }

    /**
     * Also makes the count visible.
     */
    public void setViewCount(int count) {
        viewCountText.setText(String.format(getResources().getString(R.string.vidcollab_play_count), count));
        viewCountText.setVisibility(VISIBLE);
    }

    public void hideViewCount() {
        viewCountText.setVisibility(GONE);
    }

    /**
     * In seconds.
     */
    public void setDuration(int seconds) {
        durationText.setText(DimensionUtils.formatTime(seconds));
        durationText.setVisibility(seconds > 0 ? VISIBLE : GONE);
    }

    public void setVideoMediaClickListener(VideoMediaClickListener listener) {
        videoMediaClickListener = listener;
    }

    /**
     * A card that is not interactive ignores every touch.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return interactive && super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full screen fills the height offered; otherwise 16:9, e.g. 1080 px wide gives 607 px.
        player.getLayoutParams().height = fullscreen ? LayoutParams.MATCH_PARENT
                : MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface VideoMediaClickListener {
        void onVideoClicked();
    }
}
