/*
 * Wraps an inflated attachment layout holding a MediaUploadContainer, a delete image and an
 * optional progress view, and exposes small setters for them. The media container is configured
 * once in setup with a loading text size of 15, a dark cover and a completed-upload indicator
 * drawable.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;

public class AttachmentContainerView extends RelativeLayout {

    private MediaUploadContainer mediaUploadContainer;
    private RelativeLayout container;
    private View progressView;

    public AttachmentContainerView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        // Inflated with a null parent, so the XML root's layout attributes are not applied;
        // addView then gives it RelativeLayout's wrap-content defaults.
        container = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.attachment_container, null);
        mediaUploadContainer = (MediaUploadContainer)container.findViewById(R.id.attachmentMediaContainer);
        mediaUploadContainer.setLoadingTextSize(15);
        mediaUploadContainer.setShowDarkCover(true);
        mediaUploadContainer.setCustomCompletionIndicatorDrawable(getResources().getDrawable(R.drawable.upload_comment_image_completed_v_icon));
        addView(container);

        // May be null if the layout has no progress id, which setProgressVisible allows for.
        progressView = container.findViewById(R.id.progress);
    }

    /**
     * Looks the delete image up on every call; the layout must contain it.
     */
    public void setCloseButtonImage(int drawableId) {
        ImageView imgDelete = (ImageView) container.findViewById(R.id.imgDeleteImage);
        imgDelete.setImageResource(drawableId);
    }

    public void setProgressVisible(boolean visible) {
        if(progressView != null) {
            // Hiding uses GONE, so the progress view gives up its space.
            progressView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public MediaUploadContainer getMediaUploadContainer() {
        return mediaUploadContainer;
    }
}
