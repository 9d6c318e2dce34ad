/*
 * Binds chat messages to RecyclerView rows on top of BaseChatAdapter, which picks view types and
 * calls back into the create and bind overrides here for text, image, video and GIF rows. Messages
 * of type 7 skip that dispatch and get their own layout and binder. Each text, image, video or GIF
 * binder first runs bindCommonItem, then reads the message's media map, whose "data" entry holds
 * url, thumbnail and optional duration values. Rows are recycled, so binders store the current
 * message or data in view tags that click handlers read back, and they set visibility in each
 * branch.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.chat2.LiveChannel;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.customviews.ChatUserImage;
import syvivel.labs.crave.customviews.CustomTypefaceSpan;
import syvivel.labs.crave.customviews.GifLayoutView;
import syvivel.labs.crave.util.BorderTransformation;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.GifLoader;

public class ChatMessageAdapter extends BaseChatAdapter {

    /**
     * Adds the thumbnail image to the shared message fields; video and GIF holders extend it so
     * loadThumbnail can take any of them.
     */
    private class ImageViewHolder extends MessageViewHolder {
        ImageView thumb;
        public ImageViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
        }
    }

    /**
     * Adds an overlay over the thumbnail and a label for the video length.
     */
    private class VideoViewHolder extends ImageViewHolder {
        View thumbOverlay;
        TextView videoLength;
        public VideoViewHolder(View view) {
            super(view);
            thumbOverlay = view.findViewById(R.id.thumb_overlay);
            videoLength = (TextView) view.findViewById(R.id.videoLengthTextView);
        }
    }

    /**
     * The GIF image view is looked up inside the GIF layout, not in the row root.
     */
    private class GifViewHolder extends ImageViewHolder {
        GifLayoutView gifLayout;
        GifImageView gifImage;

        public GifViewHolder(View view) {
            super(view);
            gifLayout = (GifLayoutView) view.findViewById(R.id.gif);
            gifImage = (GifImageView) gifLayout.findViewById(R.id.view_gif_layout_gif_image_view);
        }
    }

    /**
     * Used only for type 7 rows; bindFanJoinedItem writes text2 and the inherited avatar.
     */
    private class FanJoinedViewHolder extends MessageViewHolder {
        View container2;
        View box2;
        TextView text2;
        ChatUserImage image;
        public FanJoinedViewHolder(View view) {
            super(view);
            container2 = view.findViewById(R.id.container);
            box2 = view.findViewById(R.id.box);
            text2 = (TextView) view.findViewById(R.id.text);
            image = (ChatUserImage) view.findViewById(R.id.image);
        }
    }

    /**
     * One loader is shared by every GIF row of this adapter and is passed to each loadGif call.
     */
    private GifLoader gifLoader = new GifLoader();

    /**
     * Field initializers run after the BaseChatAdapter constructor returns, so getContext() is
     * called once the base constructor has finished. The border is 4 dp converted to pixels,
     * placed at the bottom of each image and video thumbnail.
     */
    private Transformation thumbnailTransform = new BorderTransformation(DimensionUtils.dpToPx(getContext(), 4), 0, BorderTransformation.BorderPosition.BOTTOM);

    /**
     * The create methods below ignore viewType and floating and always inflate the same layout for
     * their kind.
     */
    @Override
    protected RecyclerView.ViewHolder createTextViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, boolean floating) {
        return new MessageViewHolder(inflater.inflate(R.layout.chat_item_text, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createImageViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, boolean floating) {
        return new ImageViewHolder(inflater.inflate(R.layout.chat_item_image, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createVideoViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, boolean floating) {
        return new VideoViewHolder(inflater.inflate(R.layout.chat_item_video, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createGifViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, boolean floating) {
        return new GifViewHolder(inflater.inflate(R.layout.chat_item_gif, parent, false));
    }

    /**
     * Message type 7 is used directly as view type 7. onCreateViewHolder and onBindViewHolder test
     * the same 7, so the three must change together.
     */
    @Override
    public int getItemViewType(int position) {
        Message2 message = messages.get(position);
        int type;
        switch (message.getType()) {
            // fan joined
            case 7:
                type = 7;
                break;

            default:
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 7:
                holder = new FanJoinedViewHolder(inflater.inflate(R.layout.chat_item_fan_joined, parent, false));
                break;

            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is derived again from the position, so the cast below matches the holder
        // that onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        Message2 message = messages.get(position);
        switch (viewType) {
            case 7:
                bindFanJoinedItem((FanJoinedViewHolder)holder, (JoinMessage)message, position);
                break;

            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    protected void bindTextViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        // Text rows need only the shared bindings; the message is cast to JoinMessage like every
        // binder here.
        bindCommonItem((MessageViewHolder)holder, (JoinMessage)message, position);
    }

    @Override
    protected void bindImageViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindImageItem((ImageViewHolder)holder, (JoinMessage)message, position);
    }

    @Override
    protected void bindVideoViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindVideoItem((VideoViewHolder)holder, (JoinMessage)message, position);
    }

    @Override
    protected void bindGifViewHolder(RecyclerView.ViewHolder holder, Message2 message, int position) {
        bindGifItem((GifViewHolder)holder, (JoinMessage)message, position);
    }

    public ChatMessageAdapter(Context context, FirebaseChannel session, ChatListener listener) {
        super(context, session, listener);
    }

    /**
     * Shared bindings come first, then the thumbnail and tap handler, but only when the message
     * has a media map.
     */
    private void bindImageItem(ImageViewHolder holder, JoinMessage msg, int position) {
        bindCommonItem(holder, msg, position);

        HashMap<String, Object> media = msg.getMedia();
        if (media != null) {
            HashMap<String, Object> data = (HashMap<String, Object>)media.get("data");

            loadThumbnail(holder, msg, data);

            // The plain tag holds the data map for the tap handler. loadThumbnail stores the
            // message under a keyed tag, and the two tags do not overwrite each other.
            holder.thumb.setTag(data);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> data = (HashMap<String, Object>)v.getTag();
                    String url = data.get("url").toString();
                    // A url of "not_ready" means the full image is not available yet, so the tap
                    // opens the thumbnail URL instead.
                    if (url.equals("not_ready")) {
                        url = data.get("thumbnail").toString();
                    }

                    if (getListener() != null) {
                        getListener().onImageClicked(url);
                    }
                }
            });
        }
    }

    /**
     * Same flow as bindImageItem, plus the play overlay, a tap handler that passes both URLs, and
     * the duration label.
     */
    private void bindVideoItem(VideoViewHolder holder, JoinMessage msg, int position) {
        bindCommonItem(holder, msg, position);

        HashMap<String, Object> media = msg.getMedia();
        if (media != null) {
            HashMap<String, Object> data = (HashMap<String, Object>)media.get("data");

            loadThumbnail(holder, msg, data);

            // Set on every bind so a recycled row always shows the overlay.
            holder.thumbOverlay.setVisibility(View.VISIBLE);

            holder.thumb.setTag(data);
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> data = (HashMap<String, Object>)v.getTag();
                    String url = data.get("url").toString();
                    String thumbnail = data.get("thumbnail").toString();

                    if (getListener() != null) {
                        getListener().onVideoClicked(url, thumbnail);
                    }
                }
            });

            // Show video duration
            if (data.containsKey("duration")) {
                // The duration may arrive as a String or as an Integer. "75" parses to 75. A
                // malformed string, any other type, or null fails inside a try and leaves 0.
                int duration = 0;
                Object obj = data.get("duration");
                if (obj instanceof String) {
                    try { duration = Integer.valueOf((String)obj); } catch (NumberFormatException e) { }
                }
                else {
                    try { duration = ((Integer)obj).intValue(); } catch (Exception e) { }
                }

                // The label is shown only when the formatted text is non-empty; otherwise it is
                // hidden.
                String durationStr = DimensionUtils.formatDuration(duration);
                if (!TextUtils.isEmpty(durationStr)) {
                    holder.videoLength.setText(durationStr);
                    holder.videoLength.setVisibility(View.VISIBLE);
                }
                else {
                    holder.videoLength.setVisibility(View.GONE);
                }
            }
            else {
                // Hidden explicitly so a recycled row does not keep a previous video's length.
                holder.videoLength.setVisibility(View.GONE);
            }
        }
    }

    private void bindGifItem(GifViewHolder holder, JoinMessage msg, int position) {
        bindCommonItem(holder, msg, position);

        HashMap<String, Object> media = msg.getMedia();
        if (media != null) {
            HashMap<String, Object> data = (HashMap<String, Object>)media.get("data");
            // The GIF row reads url and thumbnail directly from the data map instead of going
            // through loadThumbnail.
            String url = data.get("url").toString();
            String thumbnailUrl = data.get("thumbnail").toString();

            // The thumbnail is requested before the GIF, so the still image can show while the
            // shared loader fetches the animation.
            holder.gifLayout.setLoadingRingSize(2);
            holder.gifLayout.loadThumbnail(thumbnailUrl);
            holder.gifLayout.loadGif(url, gifLoader);

            // A keyed tag lets the long-press handler read the message bound to this row now, not
            // the one present when the listener was made.
            holder.gifImage.setTag(R.id.tag_chat_long_press, msg);
            holder.gifImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 ms. Returning true consumes the long press, so no tap is
                    // delivered after it.
                    vibrator.vibrate(500);

                    JoinMessage msg = (JoinMessage)v.getTag(R.id.tag_chat_long_press);
                    if (getListener() != null) {
                        getListener().onMessageLongPressed(msg);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Runs in this order for text, image, video and GIF rows. Type 7 rows skip it and call
     * bindAvatar themselves.
     */
    private void bindCommonItem(MessageViewHolder holder, JoinMessage msg, int position) {
        bindAvatar(holder, msg);
        bindAuthor(holder, msg);
        bindStatus(holder, msg);
        bindBackground(holder, msg);
        bindDeleteControl(holder, msg);
        bindLongPress(holder, msg);
    }

    private void bindAuthor(MessageViewHolder holder, JoinMessage msg) {
        // Messages from the signed-in user show the localized "you" string instead of their full
        // name.
        if (CraveApplication.getUserSession().getUserId().matches(msg.getUserId())) {
            holder.name.setText(getContext().getString(R.string.you));
        }
        else {
            holder.name.setText(msg.getFullName());
        }

        // The relative time is shown only for messages that have been seen. Layouts without a time
        // view leave holder.time null, hence both null checks.
        if (msg.isSeen() && holder.time != null) {
            holder.time.setText(" . " +formatTimeAgo(getContext(),msg.getTime()));
            holder.time.setVisibility(View.VISIBLE);
        }
        else if (holder.time != null){
            holder.time.setVisibility(View.GONE);
        }

        // Members get the author background and the bright color. Others lose the background, and
        // they get the premium color only when both the message and the app have premium enabled.
        if(msg.isMember()){
            holder.name.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.chat_author_bg));
            holder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.bright));
        } else {
            holder.name.setBackground(null);
            // Clears padding so a recycled row that was a member's does not keep the background's
            // padding.
            holder.name.setPadding(0, 0, 0, 0);
            if(msg.isPremium() && CraveApplication.isPremiumEnabled()) {
                holder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.user_profile_image_stroke_premium_color));
            }else {
                holder.name.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent_bright_chat));
            }
        }
    }

    private void bindStatus(MessageViewHolder holder, JoinMessage msg) {
        // 6: creator joined, 7: fan joined
        if (msg.getType() == 6) {
            Resources res = CraveApplication.getAppContext().getResources();
            String text = res.getString(R.string.creator_has_joined_the_room);
            holder.text.setText(String.format(text , msg.getFullName()));
            holder.text.setVisibility(View.VISIBLE);
        }
        else if (msg.getType() == 7) {
            Resources res = CraveApplication.getAppContext().getResources();
            String text = res.getString(R.string.user_has_joined_the_chat_room);

            holder.text.setText(text);
            holder.text.setVisibility(View.VISIBLE);
        }
        else if (!TextUtils.isEmpty(msg.getText())) {
            holder.text.setText(msg.getText());
            holder.text.setVisibility(View.VISIBLE);
        }
        else {
            holder.text.setVisibility(View.GONE);
        }
    }

    private void bindDeleteControl(MessageViewHolder holder, JoinMessage msg) {
        // With no session, the indicator keeps its current visibility. The session is cast to
        // LiveChannel, so it must be one here.
        if (getSession() != null) {
            // The indicator is shown when the channel has the author as a user, or when the author
            // is the signed-in user.
            if (((LiveChannel) getSession()).hasUser(msg.getUserId()) || msg.getUserId().equals(CraveApplication.getUserSession().getUserId())) {
                holder.indicator.setVisibility(View.VISIBLE);
            }
            else {
                holder.indicator.setVisibility(View.GONE);
            }
        }
    }

    private void loadThumbnail(ImageViewHolder holder, JoinMessage msg, HashMap<String, Object> data) {
        // A thumbnail beginning with "/" is loaded as a local file path. Anything else is passed
        // to Picasso as a URL string. An empty value clears the image but still installs the
        // long-press handler.
        String thumbnailUrl = data.get("thumbnail").toString();
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            if (thumbnailUrl.startsWith("/")) {
                com.squareup.picasso.Picasso.with(getContext()).load(new File(thumbnailUrl)).transform(thumbnailTransform).centerCrop().fit().into(holder.thumb);
            }
            else {
                com.squareup.picasso.Picasso.with(getContext()).load(thumbnailUrl).transform(thumbnailTransform).centerCrop().fit().into(holder.thumb);
            }
        }
        else {
            // Cancels any Picasso load still pending from an earlier binding of this recycled
            // view, so a late result cannot land on this row.
            com.squareup.picasso.Picasso.with(getContext()).cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }
        holder.thumb.setClickable(true);
        holder.thumb.setLongClickable(true);
        // The message goes under the long-press key, because bindImageItem puts the data map in
        // the plain tag.
        holder.thumb.setTag(R.id.tag_chat_long_press, msg);
        holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                JoinMessage msg = (JoinMessage)v.getTag(R.id.tag_chat_long_press);
                if (getListener() != null) {
                    getListener().onMessageLongPressed(msg);
                }

                return true;
            }
        });
    }

    private void bindLongPress(MessageViewHolder holder, JoinMessage msg) {
        // The container's plain tag carries the message that the long-press handler below reads
        // back.
        holder.container.setTag(msg);
        holder.container.setClickable(true);
        holder.container.setLongClickable(true);
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                JoinMessage msg = (JoinMessage)v.getTag();
                if (getListener() != null) {
                    getListener().onMessageLongPressed(msg);
                }
                return true;
            }
        });
    }

    private void bindBackground(MessageViewHolder holder, JoinMessage msg) {
        // The box background must be a GradientDrawable for this cast. Its color is set to one
        // fixed color whatever the message is.
        GradientDrawable bg = (GradientDrawable)holder.box.getBackground();

        bg.setColor(holder.box.getContext().getResources().getColor(R.color.app_chat_message_background));
    }

    /**
     * Type 7 rows get only the avatar and a styled line. No author, status, delete control or
     * long-press handling is bound.
     */
    private void bindFanJoinedItem(FanJoinedViewHolder holder, JoinMessage msg, int position) {
        bindAvatar(holder, msg);

        String userName = msg.getFullName();
        Resources res = CraveApplication.getAppContext().getResources();
        String statusMsg = res.getString(R.string.user_has_joined_the_chat_room);

        // Both typefaces are loaded from the asset paths in string resources on every bind of a
        // type 7 row.
        Typeface regularType = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
        Typeface boldType = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));

        // With a three-letter name "abc" and status "joined", source is "abc joined" (10 chars).
        // The name spans 0 to 3 (bold, dim color) and the status spans 4 to 10 (regular, white).
        // The space at index 3 gets no span.
        String source = userName + " " + statusMsg;
        Spannable wordSpannable = new SpannableString(source);
        wordSpannable.setSpan(new CustomTypefaceSpan("", boldType), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        wordSpannable.setSpan(new CustomTypefaceSpan("", regularType), userName.length() + 1, userName.length() + statusMsg.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        wordSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.transparent_bright_chat)), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), userName.length() + 1, userName.length() + statusMsg.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.text2.setText(wordSpannable);
    }

    /**
     * The border starts as the default one, a member replaces it with the artist border, and
     * premium (when enabled app-wide) takes priority over both.
     */
    protected void bindAvatar(MessageViewHolder holder, JoinMessage msg) {
        Transformation borderTransform = holder.avatar.getDefaultBorderTransformation();

        if (msg.isMember()) {
            borderTransform = holder.avatar.getArtistBorderTransformation();
        }

        if(msg.isPremium() && CraveApplication.isPremiumEnabled()){
            borderTransform = holder.avatar.getPremiumBorderTransformation();
        }


        String url = msg.getImageUrl();
        // The user id is stored in the tag so the tap handler reports the user of the current
        // binding.
        holder.avatar.setTag(msg.getUserId());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = v.getTag().toString();
                if (getListener() != null) {
                    getListener().onUserClicked(userId);
                }
            }
        });

        // Without an image URL the placeholder drawable is loaded through the same pipeline, so it
        // still gets the chosen border transform.
        if (!TextUtils.isEmpty(url)) {
            com.squareup.picasso.Picasso.with(getContext()).load(url).centerCrop().fit().noFade().transform(borderTransform).error(R.drawable.general_male_placeholder).placeholder(R.drawable.general_male_placeholder).into(holder.avatar.getImageView());
        } else {
            com.squareup.picasso.Picasso.with(getContext()).load(R.drawable.general_male_placeholder).centerCrop().fit().noFade().transform(borderTransform).error(R.drawable.general_male_placeholder).placeholder(R.drawable.general_male_placeholder).into(holder.avatar.getImageView());
        }
    }

}
