/*
 * Shows a pop-up video ad. The view inflates its layout into itself and starts loading the given
 * URL in the embedded player as soon as it is constructed. It forwards the player's ended, paused
 * and resumed events, and taps on the close button, to an optional PopupAdListener. The progress
 * wheel is hidden when playback ends. Callers pause or resume playback through this view, and
 * every listener call checks for null first.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import syvivel.labs.crave.ads.CraveVideoAdPlayer;

public class PopupVideoAdView extends FrameLayout implements View.OnClickListener {
    private String videoUrl;
    private PopupAdListener listener;
    private CraveVideoAdPlayer videoPlayer;
    private ProgressWheel progressWheel;
    private ImageView closeButton;

    public PopupVideoAdView(Context context, String videoUrl, PopupAdListener listener) {
        super(context);
        this.videoUrl = videoUrl;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        // The layout is inflated with this view as its root, so the findViewById calls below
        // search its children.
        inflate(getContext(), R.layout.popup_video_ad, this);

        videoPlayer = (CraveVideoAdPlayer) findViewById(R.id.popup_video_ad_video_player);

        progressWheel = (ProgressWheel) findViewById(R.id.popup_video_ad_progress_wheel);
        closeButton = (ImageView) findViewById(R.id.popup_video_ad_button_close);
        closeButton.setOnClickListener(this);

        // Loading starts from the constructor, so videoUrl and listener must already be assigned
        // before initViews runs, as the constructor does.
        videoPlayer.loadVideo(videoUrl, new CraveVideoAdPlayer.PlayerEventListener() {
            @Override
            public void onPlaybackEnded() {
                if (listener != null) {
                    listener.onPlaybackEnded();
                }

                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onPlaybackPaused() {
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }

            @Override
            public void onPlaybackResumed() {
                if (listener != null) {
                    listener.onPlaybackResumed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_video_ad_button_close:
                notifyClose();
                break;
        }
    }

    private void notifyClose() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * This only hides the button. The listener stays registered, but the user can no longer
     * request a close.
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    public interface PopupAdListener {
        void onPlaybackEnded();
        void onPlaybackPaused();
        void onPlaybackResumed();
        void onCloseRequested();
    }
}
