/*
 * A toolbar of six media buttons whose clicks are forwarded to one listener, and which slides in
 * and out of view by animating its bottom margin. Each constructor inflates the layout and wires
 * every button to this view's own click handler. Callers pick the visible buttons with
 * setToolbarButtons, register a listener, and call hide and show to move the bar. hide and show
 * cast the layout params to RelativeLayout.LayoutParams, so the view must sit directly inside a
 * RelativeLayout. lockHidden sets a flag that makes every later show do nothing.
 */
package syvivel.labs.crave.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

/**
 * Acting as its own OnClickListener lets a single onClick route all six buttons by view id.
 */
public class MediaToolbarView extends LinearLayout implements View.OnClickListener {

    public enum ButtonType {
        TEXT,
        CAMERA,
        GALLERY,
        GIF,
        VIDEO,
        SEARCH
    }

    /**
     * The inner layout from the inflated XML; setBackgroundColorRes paints this, not the outer
     * LinearLayout.
     */
    private View layout;
    private ImageButton textButton, cameraButton, galleryButton, gifButton, videoButton, imageSearchButton;
    private MediaToolbarListener listener;
    /**
     * Once set by lockHidden, nothing in this class clears it, so the bar can still be hidden but
     * never shown again.
     */
    private boolean keepHidden;

    public MediaToolbarView(Context context) {
        super(context);
        initViews();
    }

    public MediaToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MediaToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor, so the button fields are non-null before any public method can
     * use them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_media_upload_toolbar, this);

        layout = findViewById(R.id.view_media_upload_toolbar_layout_media_upload);
        textButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_text);
        cameraButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_camera);
        galleryButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_gallery);
        gifButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_gif);
        videoButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_video);
        imageSearchButton = (ImageButton) findViewById(R.id.view_media_upload_toolbar_button_media_upload_image_search);

        textButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        gifButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        imageSearchButton.setOnClickListener(this);
    }

    /**
     * Hides every button first, then reveals only the ones passed in, so each call replaces the
     * previous selection. An empty call leaves all six hidden, and a repeated type is harmless.
     * The order of the arguments does not change the order on screen, which comes from the layout.
     */
    public void setToolbarButtons(ButtonType... buttonTypes) {
        textButton.setVisibility(GONE);
        cameraButton.setVisibility(GONE);
        galleryButton.setVisibility(GONE);
        gifButton.setVisibility(GONE);
        videoButton.setVisibility(GONE);
        imageSearchButton.setVisibility(GONE);

        for (ButtonType buttonType : buttonTypes) {
            switch (buttonType) {
                case TEXT:
                    textButton.setVisibility(VISIBLE);
                    break;
                case CAMERA:
                    cameraButton.setVisibility(VISIBLE);
                    break;
                case GALLERY:
                    galleryButton.setVisibility(VISIBLE);
                    break;
                case VIDEO:
                    videoButton.setVisibility(VISIBLE);
                    break;
                case GIF:
                    gifButton.setVisibility(VISIBLE);
                    break;
                case SEARCH:
                    imageSearchButton.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    public void setOnMediaUploadToolbarListener(MediaToolbarListener listener) {
        this.listener = listener;
    }

    public void setBackgroundColorRes(int colorRes) {
        layout.setBackgroundColor(colorRes);
    }

    public void lockHidden() {
        keepHidden = true;
    }

    /**
     * Slides the bar down by giving it a negative bottom margin.
     */
    public void hide() {
        // Not measured yet (measured height is 0px): offset by the comment bar height instead.
        if (getMeasuredHeight() == 0) {
            // The offset is applied at once, with no animation.
            int commentBarHeight = getResources().getDimensionPixelSize(R.dimen.comment_bar_height);
            ((RelativeLayout.LayoutParams) getLayoutParams()).setMargins(0, 0, 0, -commentBarHeight);
            requestLayout();
        } else {
            // Animates from the current bottom margin, not from 0, so a hide that starts in the
            // middle of a show carries on smoothly. For example, with a measured height of 120 px
            // and a margin of 0, the margin runs from 0 to -120.
            ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) getLayoutParams()).bottomMargin,
                    (-getMeasuredHeight()));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ((RelativeLayout.LayoutParams) getLayoutParams()).setMargins(0, 0, 0, val);
                    // A changed margin takes effect only on the next layout pass, so each frame
                    // asks for one.
                    requestLayout();
                }
            });

            // Same length as the show animation, so the two moves look alike.
            animator.setDuration(350);
            animator.start();
        }
    }

    /**
     * Animates the bottom margin from wherever it is back to 0. This does nothing after
     * lockHidden.
     */
    public void show() {
        if (!keepHidden) {
            ValueAnimator animator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) getLayoutParams()).bottomMargin,
                    0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ((RelativeLayout.LayoutParams) getLayoutParams()).setMargins(0, 0, 0, val);
                    requestLayout();
                }
            });
            animator.setDuration(350);
            animator.start();
        }
    }

    /**
     * Swaps in the selected artwork for the text button. Nothing here switches it back.
     */
    public void selectTextButton() {
        textButton.setImageResource(R.drawable.chat_upload_content_text_selected);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped. A view id that matches no case is ignored as
        // well.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.view_media_upload_toolbar_button_media_upload_text:
                    listener.onTextSelected();
                    break;
                case R.id.view_media_upload_toolbar_button_media_upload_camera:
                    listener.onCameraSelected();
                    break;
                case R.id.view_media_upload_toolbar_button_media_upload_gallery:
                    listener.onGallerySelected();
                    break;
                case R.id.view_media_upload_toolbar_button_media_upload_gif:
                    listener.onGifSelected();
                    break;
                case R.id.view_media_upload_toolbar_button_media_upload_video:
                    listener.onVideoSelected();
                    break;
                case R.id.view_media_upload_toolbar_button_media_upload_image_search:
                    listener.onSearchSelected();
                    break;
            }
        }
    }

    public interface MediaToolbarListener {
        void onTextSelected();
        void onCameraSelected();
        void onGallerySelected();
        void onGifSelected();
        void onVideoSelected();
        void onSearchSelected();
    }
}
