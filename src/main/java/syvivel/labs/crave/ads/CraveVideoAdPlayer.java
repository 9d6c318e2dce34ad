package syvivel.labs.crave.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays one video ad from start to end and reports its playback events.
 */
public class CraveVideoAdPlayer extends VideoView {

    public interface PlayerEventListener {
        void onPlaybackEnded();
        void onPlaybackPaused();
        void onPlaybackResumed();
    }

    private PlayerEventListener listener;

    public CraveVideoAdPlayer(Context context) {
        super(context);
    }

    public CraveVideoAdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Playback starts as soon as the video is prepared. A video that can't be played counts as
     * ended, so the ad never blocks what comes after it.
     */
    public void loadVideo(String url, PlayerEventListener listener) {
        this.listener = listener;
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyEnded();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyEnded();
                return true;
            }
        });
        setVideoURI(Uri.parse(url));
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPlaybackPaused();
        }
    }

    /**
     * Continues from where pause stopped.
     */
    @Override
    public void resume() {
        start();
        if (listener != null) {
            listener.onPlaybackResumed();
        }
    }

    private void notifyEnded() {
        if (listener != null) {
            listener.onPlaybackEnded();
        }
    }
}
