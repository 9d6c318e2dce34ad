/*
 * Control bar for a video player: a play/pause button, a seek bar measured in milliseconds, a
 * buffer bar in percent, and labels for elapsed and total time. The player pushes state in through
 * setMaxSeek, setDuration, updateProgress, setBufferProgress and setPlaying. User actions go out
 * through VideoControlsListener. A drag is reported as onSeekStart, then onSeekTo with the last
 * position the user chose, then onSeekEnd. Until setMaxSeek sets a positive max, user moves are
 * not recorded.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.DimensionUtils;

public class VideoControlsView extends FrameLayout {
    private ImageView playButton;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private TextView durationText;
    private TextView progressText;
    private boolean playing;
    /**
     * Last position the user dragged to, in milliseconds, or -1 when no seek is pending.
     */
    private int pendingSeek = -1;
    private boolean seeking;
    private VideoControlsListener controlsListener;

    public interface VideoControlsListener {
        void onPlayClicked();
        void onSeekTo(int position);
        void onSeekStart();
        void onSeekEnd();
    }

    public VideoControlsView(Context context) {
        super(context);
        initViews();
    }

    public VideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // getParent() is still null while the constructor runs, so the controls are inflated
        // without a parent and then added here. Subclasses can override inflateControls to supply
        // another layout.
        View rootView = inflateControls(inflater, (ViewGroup) getParent());
        addView(rootView);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        durationText = (TextView) findViewById(R.id.txtDuration);
        progressText = (TextView) findViewById(R.id.txtProgressTimer);

        playButton = (ImageView) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsListener != null) {
                    controlsListener.onPlayClicked();
                }
                // After notifying the listener, the button flips its own state. setPlaying
                // overwrites this toggle with whatever state the player reports.
                playing = !playing;
                updatePlayButton();
            }
        });

        // Buffer progress is a percentage from 0 to 100.
        progressBar.setMax(100);

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Progress is in milliseconds and is cut to whole seconds for the label, so 65400
                // becomes 65. Returning false lets the SeekBar still handle the touch.
                String duration = DimensionUtils.formatDuration(seekBar.getProgress() / 1000);
                progressText.setText(duration);
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags record a pending seek. Calls from updateProgress also fire this
                // callback, but with fromUser false, so they are ignored.
                if (fromUser && seekBar.getMax() > 0) {
                    pendingSeek = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                if (controlsListener != null) {
                    controlsListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only after a drag has started and a position was recorded.
                // Otherwise nothing is sent, but onSeekEnd still fires below.
                if (seeking && controlsListener != null && pendingSeek > -1) {
                    seeking = false;
                    controlsListener.onSeekTo(pendingSeek);
                    pendingSeek = -1;
                }

                if (controlsListener != null) {
                    controlsListener.onSeekEnd();
                }
            }
        });
    }

    public void setMaxSeek(int secs) {
        // Seconds become milliseconds, so 90 gives a max of 90000, matching the positions passed
        // to updateProgress.
        seekBar.setMax(secs * 1000);
    }

    public void setDuration(int duration) {
        durationText.setText(DimensionUtils.formatDuration(duration));
    }

    public void updateProgress(long currentPosition) {
        // The position is in milliseconds, and the int cast holds up to about 24 days. For
        // example, 125000 labels 125 seconds and sets the seek progress to 125000.
        int curPosition = (int) currentPosition;
        int duration = curPosition / 1000;
        progressText.setText(DimensionUtils.formatDuration(duration));
        seekBar.setProgress(curPosition);
    }

    public void setBufferProgress(int percentProgress) {
        progressBar.setProgress(percentProgress);
    }

    protected View inflateControls(LayoutInflater inflater, ViewGroup parentView) {
        return inflater.inflate(R.layout.video_controls_view, parentView, false);
    }

    public void setVideoPlayerControlsListener(VideoControlsListener listener) {
        controlsListener = listener;
    }

    private void updatePlayButton() {
        Drawable drawable = null;

        if (playing) {
            drawable = ContextCompat.getDrawable(
                        getContext(), R.drawable.pause_button_selector);
        } else {
            drawable = ContextCompat.getDrawable(
                        getContext(), R.drawable.play_button_selector);
        }

        playButton.setImageDrawable(drawable);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updatePlayButton();
    }
}
