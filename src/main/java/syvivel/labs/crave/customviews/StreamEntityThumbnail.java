package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;

/**
 * Shows a stream entity's thumbnail and reports the entity's id when clicked.
 */
public class StreamEntityThumbnail extends ImageView implements View.OnClickListener
{
    private StreamEntity se;

    private String entityId;
    private String thumbnailUrl;

    private OnThumbnailClickListener thumbnailClickListener;

    public StreamEntityThumbnail(Context context)
    {
        super(context);
        initClickListener();
    }

    public StreamEntityThumbnail(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initClickListener();
    }

    public StreamEntityThumbnail(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initClickListener();
    }
    /**
     * Registers the click handler for the thumbnail
     */
    private void initClickListener()
    {
        setOnClickListener(this);
    }
    public void setStreamEntity(StreamEntity streamEntity)
    {
        se = streamEntity;

        // A null entity is stored but nothing is loaded. An entity without thumbnail info hides
        // the view, and an entity with thumbnail info makes it visible again.
        if(se != null) {


            if ( se.getThumbnailInfo() != null) {
                this.setVisibility(View.VISIBLE);
                se = streamEntity;
                EntityThumbnailInfo thumbnailInfo = se.getThumbnailInfo();
                entityId = thumbnailInfo.getId();

                thumbnailUrl = resolveImageUrl(thumbnailInfo, entityId);
                // An empty url keeps whatever image the view already shows.
                if (!TextUtils.isEmpty(thumbnailUrl))
                {
                    loadImage(thumbnailUrl);
                }
            }
            else {
                this.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the provided thumbnail url into the image view
     * and uses a suitable placeholder
     */
    private void loadImage(String thumbnailUrl)
    {
        // The request loads into this view with ARGB_8888 and the camera placeholder resource.
        Picasso.with(getContext()).load(thumbnailUrl).centerCrop().fit().placeholder(R.drawable.activity_tab_camera_placeholder)
                .config(Bitmap.Config.ARGB_8888)
                .noFade().into(StreamEntityThumbnail.this);
    }

    /**
     * Returns the url string of the thumbnail
     */
    private String resolveImageUrl(EntityThumbnailInfo thumbnailInfo, String entityId)
    {
        // entityId is not used; the url comes straight from the thumbnail info.
        return thumbnailInfo.getThumbnailUrl();
    }

    /**
     * Sets the click listener for the thumbnail
     */
    public void setOnThumbnailClickListener(OnThumbnailClickListener listener)
    {
        thumbnailClickListener = listener;
    }

    /**
     * Handles the click events on thumbnail
     */
    @Override
    public void onClick(View v)
    {
        // Reports the entity's own id, not the thumbnail id held in entityId. A click without
        // an entity reports nothing.
        if (thumbnailClickListener != null && se != null)
        {
            thumbnailClickListener.onThumbnailClick(se.getId());
        }
    }

    public interface OnThumbnailClickListener
    {
        public void onThumbnailClick(String entityId);
    }

}
