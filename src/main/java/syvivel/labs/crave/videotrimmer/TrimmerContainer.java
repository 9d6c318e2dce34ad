/*
 * A list row that inflates a layout holding a VideoTrimmerView, an account image, a duration label
 * and a separator, and fills them from a TrimmerConfig. The config's start value is used both as
 * the label's text and as the trimmer's maximum length. The image comes from a URL and type for
 * non-local entities, or from an icon resource for local ones. Taps on the row are detected with a
 * GestureDetector and turned into performClick. setSelected recolours the row and forwards the
 * selection to the inner trimmer.
 */
package syvivel.labs.crave.videotrimmer;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.text.DecimalFormat;

import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.entities.AppTarget;

public class TrimmerContainer extends RelativeLayout {

    private VideoTrimmerView trimmerView;
    private SocialAccountImageView accountImage;
    private TextView maxLengthText;
    private View separator;

    /**
     * The pattern ".#" prints at most one fraction digit, so 90 seconds shown in minutes becomes
     * 1.5.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".#");

    private GestureDetector gestureDetector;
    private TrimmerConfig configuration;

    public TrimmerContainer(Context context, TrimmerConfig configuration) {
        super(context);

        this.configuration = configuration;

        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The layout is inflated without a parent and only attached by addView at the end of this
        // method.
        RelativeLayout wrapper = (RelativeLayout) inflater.inflate(R.layout.trimmer_container, null);

        trimmerView = (VideoTrimmerView) wrapper.findViewById(R.id.trimmerView);
        accountImage = (SocialAccountImageView) wrapper.findViewById(R.id.accountImage);
        maxLengthText = (TextView) wrapper.findViewById(R.id.maxLengthText);
        separator = wrapper.findViewById(R.id.separator);

        gestureDetector = new GestureDetector(getContext(), new TapListener());

        // Every touch goes to the detector, and performClick runs only when it reports a tap.
        // Returning false leaves the event unconsumed for the row's own handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean tap = gestureDetector.onTouchEvent(event);

                if (tap) {
                    performClick();
                }

                return false;
            }
        });

        // With a null configuration, the label, image and trimmer maximum keep whatever the layout
        // gives them.
        if (configuration != null) {
            maxLengthText.setText(formatDuration(configuration.getStart()));

            trimmerView.setMaxLength(configuration.getStart());

            // A local entity must be an AppTarget, because the else branch casts to it to read an
            // icon resource.
            if (!configuration.getEntity().isLocal()) {
                accountImage.setAccountImageUrl(configuration.getEntity().getImageUrl());
                accountImage.setType(configuration.getEntity().getType());

            } else {
                accountImage.setAccountImageResource(((AppTarget) configuration.getEntity()).getIconRes());
                accountImage.setType("local");
            }
        }

        addView(wrapper);
    }

    public VideoTrimmerView getTrimmerView() {
        return trimmerView;
    }

    /**
     * This changes only the label text; the inner trimmer's maximum length stays as set in
     * setupViews.
     */
    public void setMaxSize(double maxSize) {
        maxLengthText.setText(formatDuration(maxSize));
    }

    /**
     * Picks the unit by size and divides down to it: 45 gives seconds "45", 90 gives minutes
     * "1.5", and 5400 gives hours "1.5". Each string resource supplies the placeholder for the
     * number.
     */
    private String formatDuration(double seconds) {
        String duration;

        if (seconds < 60) {
            duration = String.format(getResources()
                    .getString(R.string.date_count_seconds), decimalFormat.format(seconds));

        } else if (seconds < 3600) {
            duration = String.format(getResources()
                    .getString(R.string.date_count_minutes), decimalFormat.format(seconds / 60));

        } else {
            duration = String.format(getResources()
                    .getString(R.string.date_count_hours), decimalFormat.format(seconds / 3600));
        }

        return duration;
    }

    public TrimmerConfig getConfiguration() {
        return configuration;
    }

    /**
     * Returning true from onSingleTapUp makes the detector's onTouchEvent report a tap on the
     * finger-up event of a single tap.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // When selected, the row gets the dark background and hides its separator; otherwise it is
        // transparent with the separator shown.
        if (selected) {
            setBackgroundColor(getResources().getColor(R.color.dark));

            separator.setVisibility(View.GONE);

        } else {
            setBackgroundColor(Color.TRANSPARENT);

            separator.setVisibility(View.VISIBLE);
        }

        trimmerView.setSelected(selected);
    }
}
