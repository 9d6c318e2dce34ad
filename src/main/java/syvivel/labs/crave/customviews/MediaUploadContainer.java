/*
 * A media preview container that shows one video or photo at a time, with an overlay on top for
 * upload progress. Each setVideo or setPhoto call clears all children, adds the new media view,
 * and then calls addCompletionViews. That method adds an optional dark cover, a hidden centred
 * percentage label and a hidden completion icon. The overlay options (dark cover, text size and
 * completion drawable) are read only while the overlay is built, so they must be set before the
 * media is. setUploadProgress reports progress through a Handler, which updates the label after a
 * delay.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.util.FileUtils2;

public class MediaUploadContainer extends RelativeLayout {

    /**
     * Static, and never changed in the shown code, so every media view in every instance gets this
     * same id.
     */
    private static int viewId = 666;
    private boolean showDarkCover = false;
    private float loadingTextSize = 60f;
    private Drawable completionDrawable;
    private TextView progressText;
    private ImageView completionIcon;

    public MediaUploadContainer(Context context) {
        super(context);
    }

    public MediaUploadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaUploadContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the overlay views too. progressText still points at the removed label until the next
     * media call rebuilds it.
     */
    public void clearContent() {
        removeAllViews();
    }

    /**
     * Called after the media view is added. RelativeLayout draws its children in the order they
     * were added, so the cover, label and icon draw on top of the media.
     */
    private void addCompletionViews() {

        // A full-size black view with partial alpha that dims the media beneath it.
        if (showDarkCover) {
            RelativeLayout.LayoutParams darkLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            View darkBackground = new View(getContext());
            darkBackground.setLayoutParams(darkLayoutParams);
            darkBackground.setBackgroundColor(Color.parseColor("#4D000000"));
            addView(darkBackground);
        }

        // The label and the icon share this one centred params object, so both sit in the middle
        // of the container.
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        parameters.addRule(CENTER_IN_PARENT);

        progressText = new TextView(getContext());
        progressText.setLayoutParams(parameters);
        progressText.setTextSize(loadingTextSize);
        progressText.setTextColor(Color.WHITE);
        progressText.setVisibility(GONE);
        progressText.setText("0%");
        addView(progressText);

        // The default icon is loaded only once. After that, the cached drawable, or one set
        // through setCustomCompletionIndicatorDrawable, is reused.
        if(completionDrawable == null) {
            completionDrawable = getResources().getDrawable(R.drawable.upload_completed_v_icon);
        }

        completionIcon = new ImageView(getContext());
        completionIcon.setImageDrawable(completionDrawable);
        completionIcon.setLayoutParams(parameters);
        completionIcon.setVisibility(GONE);
        addView(completionIcon);
    }

    public void setLoadingTextSize(float val) {
        loadingTextSize = val;
    }

    /**
     * A null file leaves the current content in place. Otherwise the background turns black and a
     * StreamPlayer, centred and filling the height, plays the file's path.
     */
    public void setVideo(File video) {
        if (video != null) {
            clearContent();
            setBackgroundColor(Color.BLACK);

            final StreamPlayer v = new StreamPlayer(getContext(), null);
            v.setId(viewId);
            LayoutParams parameters = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            parameters.addRule(CENTER_IN_PARENT);
            v.setLayoutParams(parameters);
            v.setVideo(video.getPath());

            addView(v);
            addCompletionViews();
        }
    }

    public void setPhoto(File photo) {
        // A null or missing file leaves the existing content untouched.
        if (photo != null && photo.exists()) {
            clearContent();
            ImageView image = new ImageView(getContext());
            image.setId(viewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            File resizedPhoto = FileUtils2.prepareImage(photo);
            // If prepareImage returns null, the container has already been cleared, so it stays
            // empty and no overlay is built.
            if (resizedPhoto != null) {
                image.setLayoutParams(param);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(Uri.fromFile(resizedPhoto));
                addView(image);
                addCompletionViews();
            }
        }
    }

    /**
     * Draws from a drawable resource id and does no checks, so it always replaces the content.
     */
    public void setPhoto(int photo) {
        clearContent();
        ImageView image = new ImageView(getContext());
        image.setId(viewId);
        image.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(photo);
        addView(image);
        addCompletionViews();
    }

    /**
     * Uses the Handler constructor with no Looper, so messages run on the thread that built this
     * view. The progress value travels in message.what.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The label appears as soon as the first progress message arrives, even though its
            // text changes only after the delay below.
            if (progressText.getVisibility() != View.VISIBLE) {
                progressText.setVisibility(VISIBLE);
            }
            final int progress = message.what;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressText != null) {
                        // Values of 100 or more show "99%", so the label never reads 100%.
                        if (progress < 100)
                            progressText.setText(String.valueOf(progress) + "%");
                        else
                            progressText.setText("99%");
                    }
                }
            }, 500);
            return true;
        }
    });

    /**
     * Expects a fraction: 0.457 becomes (int) 45.7 = 45, and 1.0 becomes 100, which the handler
     * shows as "99%". Before any media has been set, progressText is null and the call is ignored.
     */
    public void setUploadProgress(double progress) {
        if (progressText != null) {
            progressHandler.sendEmptyMessage((int) (progress * 100));
        }
    }

    public void setShowDarkCover(boolean showDark) {
        showDarkCover = showDark;
    }

    public void setCustomCompletionIndicatorDrawable(Drawable drawable) {
        completionDrawable = drawable;
    }
}
