/*
 * Supplies direct-message layouts and binding for the base chat adapter, with separate self and
 * others layouts for text, image, video and GIF rows. Each bind first fills the shared text, time
 * and long-press tag, then reads the message's media map, whose "data" entry holds url and
 * thumbnail values. Image and video thumbnails are loaded with Picasso through one of two
 * rounded-corner transforms. The transform is chosen by whether the text view was made visible in
 * the earlier step, so the common bind must run first. Taps on a thumbnail read the data map
 * stored as the view's tag and pass urls to the chat listener.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.customviews.GifLayoutView;
import syvivel.labs.crave.util.BorderTransformation;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.GifLoader;

public class DirectMessageAdapter extends BaseChatAdapter {

    /**
     * One loader options object shared by every GIF row this adapter binds.
     */
    private GifLoader gifOptions = new GifLoader();

    /**
     * Adds the thumbnail view; the video and GIF holders extend this class so that
     * bindImageThumbnail accepts them.
     */
    private class ImageViewHolder extends MessageViewHolder {
        ImageView thumb;

        public ImageViewHolder(View itemView) {
            super(itemView);

            thumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }

    /**
     * Adds the play overlay and the duration label to the image holder.
     */
    private class VideoViewHolder extends ImageViewHolder {
        View thumbOverlay;
        TextView durationLabel;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbOverlay = itemView.findViewById(R.id.thumb_overlay);
            durationLabel = (TextView) itemView.findViewById(R.id.videoLengthTextView);
        }
    }

    private class GifViewHolder extends ImageViewHolder {
        GifLayoutView gifLayout;
        GifImageView gifImage;

        public GifViewHolder(View itemView) {
            super(itemView);

            gifLayout = (GifLayoutView) itemView.findViewById(R.id.gif);

            // The GIF image is looked up inside the GIF layout view, not at the row root.
            gifImage = (GifImageView) gifLayout.findViewById(R.id.view_gif_layout_gif_image_view);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createTextViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self) {

        // The self flag only picks the layout; the holder class is the same for both sides.
        return self ?
                new MessageViewHolder(inflater.inflate(R.layout.dm_item_text_self, parent, false))
                : new MessageViewHolder(inflater.inflate(R.layout.dm_item_text, parent, false));
    }

    @Override
    protected void bindTextViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindCommonMessage((MessageViewHolder) holder, message, position);
    }

    @Override
    protected RecyclerView.ViewHolder createImageViewHolder(LayoutInflater inflater,
                                                            ViewGroup parent,
                                                            int viewType,
                                                            boolean self) {

        return self ?
                new ImageViewHolder(inflater.inflate(R.layout.dm_item_image_self, parent, false))
                : new ImageViewHolder(inflater.inflate(R.layout.dm_item_image, parent, false));
    }

    @Override
    protected void bindImageViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindImageMessage((ImageViewHolder) holder, message, position);
    }

    @Override
    protected RecyclerView.ViewHolder createVideoViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self) {

        return self ?
                new VideoViewHolder(inflater.inflate(R.layout.dm_item_video_self, parent, false))
                : new VideoViewHolder(inflater.inflate(R.layout.dm_item_video, parent, false));
    }

    @Override
    protected void bindVideoViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindVideoMessage((VideoViewHolder) holder, message, position);
    }

    @Override
    protected RecyclerView.ViewHolder createGifViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self) {

        return self ?
                new GifViewHolder(inflater.inflate(R.layout.dm_item_gif_self, parent, false))
                : new GifViewHolder(inflater.inflate(R.layout.dm_item_gif, parent, false));
    }

    @Override
    protected void bindGifViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindGifMessage((GifViewHolder) holder, message, position);
    }

    private Transformation bottomCropTransform;
    private Transformation allCropTransform;

    public DirectMessageAdapter(Context context, FirebaseChannel session, BaseChatAdapter.ChatListener listener) {
        super(context, session, listener);

        // A 4 dp radius converted to pixels for the current display density.
        int cornerRadius = DimensionUtils.dpToPx(getContext(), 4);
        // Bottom-only rounding is used when text shows with the image, and rounding on all corners
        // otherwise; see bindImageThumbnail.
        bottomCropTransform = new BorderTransformation(cornerRadius, 0, BorderTransformation.BorderPosition.BOTTOM);
        allCropTransform = new BorderTransformation(cornerRadius, 0, BorderTransformation.BorderPosition.ALL);
    }

    private void bindImageMessage(ImageViewHolder holder, Message2 message, int position) {
        // Must run before the thumbnail bind, which reads the text visibility set here.
        bindCommonMessage(holder, message, position);

        Map<String,Object> media = message.getMedia();

        if (media != null) {
            // The media's data entry is expected to be a HashMap holding url and thumbnail; a
            // different map type makes the cast throw.
            HashMap<String,Object> data = (HashMap<String,Object>)media.get("data");

            bindImageThumbnail(holder, message, data);

            // The data map is kept as the plain tag so the click handler reads whatever the latest
            // bind stored. The keyed long-press tag set in bindImageThumbnail does not overwrite
            // it.
            holder.thumb.setTag(data);

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();

                    // Falls back to the thumbnail while the full image is not ready
                    String imageUrl = data.get("url").toString();
                    if (imageUrl.equals("not_ready")) {
                        imageUrl = data.get("thumbnail").toString();
                    }

                    // The tap is dropped when no listener was given.
                    if (getListener() != null) {
                        getListener().onImageClicked(imageUrl);
                    }
                }
            });
        }
    }

    private void bindVideoMessage(VideoViewHolder holder, Message2 message, int position) {
        bindCommonMessage(holder, message, position);

        Map<String,Object> media = message.getMedia();

        if (media != null) {
            HashMap<String,Object> data = (HashMap<String,Object>)media.get("data");

            bindImageThumbnail(holder, message, data);

            HashMap<String,Object> metaData = data;

            // The overlay is shown on every bound video row.
            holder.thumbOverlay.setVisibility(View.VISIBLE);
            holder.thumb.setTag(data);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String,Object> data = (HashMap<String,Object>)v.getTag();
                    String videoUrl = data.get("url").toString();
                    String videoThumbUrl = data.get("thumbnail").toString();

                    if (getListener() != null) {
                        getListener().onVideoClicked(videoUrl, videoThumbUrl);
                    }
                }
            });
            // A missing duration key hides the label, so a recycled row never keeps an old
            // duration.
            if (metaData.containsKey("duration")) {
                String strtext = "";

                // The duration can be stored as a String or an Integer
                int intValue = 0;
                // A String duration is parsed, and an unparsable one leaves 0; any other non-Integer
                // object makes the cast fail and leaves 0.
                if (metaData.get("duration") instanceof String) {
                    try {
                        intValue = Integer.valueOf((String)(metaData.get("duration")));
                    } catch(NumberFormatException e) {
                    }
                } else {
                    try {
                        intValue = (Integer)(metaData.get("duration"));
                    } catch(Exception e) {
                    }
                }

                // Example: a String "90" and an Integer 90 both pass 90, while a value that fails
                // to parse passes 0.
                strtext = DimensionUtils.formatDuration(intValue);

                // An empty formatted result hides the label instead of showing blank text.
                if (!TextUtils.isEmpty(strtext)) {
                    holder.durationLabel.setText(strtext);
                    holder.durationLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.durationLabel.setVisibility(View.GONE);
                }
            } else {
                holder.durationLabel.setVisibility(View.GONE);
            }
        }
    }

    private void bindGifMessage(GifViewHolder holder, Message2 message, int position) {
        bindCommonMessage(holder, message, position);

        Map<String,Object> media = message.getMedia();

        if (media != null) {
            HashMap<String, Object> data = (HashMap<String, Object>) media.get("data");

            // Both url and thumbnail must be present, since toString is called on each.
            String url = data.get("url").toString();
            String thumbnail = data.get("thumbnail").toString();

            // The thumbnail load is started before the GIF itself, both on the same layout view,
            // with the shared loader options.
            holder.gifLayout.setLoadingRingSize(2);
            holder.gifLayout.loadThumbnail(thumbnail);
            holder.gifLayout.loadGif(url, gifOptions);

            // The message is kept under the long-press key on the GIF image, as it is on image and
            // video thumbnails.
            holder.gifImage.setTag(R.id.tag_chat_long_press, message);
        }
    }

    private void bindCommonMessage(MessageViewHolder holder, Message2 message, int position) {
        bindTextAndTime(holder, message);
        bindLongPress(holder, message);
    }

    private void bindTextAndTime(MessageViewHolder holder, Message2 message) {
        // The text can contain "null"

        if (TextUtils.isEmpty(message.getText()) || message.getText().equals("null")) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setText(message.getText());
            holder.text.setVisibility(View.VISIBLE);
        }

        // The time only shows for seen messages. addMessages marks history pages seen, while
        // addMessage and addLocalMessage leave the flag as the message came. The null checks cover
        // layouts without a time view.
        if (message.isSeen() && holder.time != null) {
            String timeText = formatTimeAgo(getContext(), message.getTime());
            holder.time.setText(timeText);
            holder.time.setVisibility(View.VISIBLE);
        } else if (holder.time != null){
            holder.time.setVisibility(View.GONE);
        }
    }

    private void bindImageThumbnail(ImageViewHolder holder, Message2 message, HashMap<String,Object> data) {
                String thumbUrl = data.get("thumbnail").toString();

                // Reads the text visibility set by bindTextAndTime: when a caption shows, only the
                // bottom corners are rounded.
                Transformation transform = (holder.text.getVisibility() == View.VISIBLE) ?
                        bottomCropTransform : allCropTransform;

                // Local thumbnails are loaded from a file path
                if (!TextUtils.isEmpty(thumbUrl)) {
                    // Anything not starting with a slash goes to Picasso as a url string.
                    if (thumbUrl.startsWith("/")) {
                        Picasso.with(getContext())
                                .load(new File(thumbUrl))
                                .transform(transform)
                                .centerCrop().fit()
                                .into(holder.thumb);
                    } else {
                        Picasso.with(getContext())
                                .load(thumbUrl)
                                .transform(transform)
                                .centerCrop().fit()
                                .into(holder.thumb);
                    }
                } else {
                    // With no thumbnail, the pending request is cancelled and the image cleared,
                    // so a recycled view neither finishes an old load nor keeps the previous row's
                    // picture.
                    Picasso.with(getContext()).cancelRequest(holder.thumb);
                    holder.thumb.setImageDrawable(null);
                }

                holder.thumb.setClickable(true);
                holder.thumb.setLongClickable(true);
                // Stored under a separate key, so the plain tag holding the data map stays intact.
                holder.thumb.setTag(R.id.tag_chat_long_press, message);
    }

    private void bindLongPress(MessageViewHolder holder, Message2 message) {
        // Stores the message as the container's plain tag and enables clicks; this method attaches
        // no listener itself.
        holder.container.setTag(message);
        holder.container.setClickable(true);
        holder.container.setLongClickable(true);
    }

}
