/*
 * Keeps an ordered list of chat messages and maps each one to a row code from its message type and
 * from whether its sender id matches the current user's id. History pages and the placeholder
 * enter at the front, and live and local messages enter at the end. The end path drops messages
 * older than the minimum timestamp and skips repeated content ids, while the current user's own
 * messages instead replace the row with the same media id. getItemViewType picks the row code, and
 * onCreateViewHolder and onBindViewHolder pass it to abstract create and bind methods for each
 * content kind, which subclasses supply. Every list change is followed by the matching
 * RecyclerView notify call so that positions stay in sync.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.customviews.ChatUserImage;

/**
 * Shows chat content differently depending on its type and on whether it
 * was sent by the current user. Subclasses provide the concrete view holders.
 * Content can be
 *   - text
 *   - image (single)
 *   - video (single)
 *   - GIF (single)
 */

public abstract class BaseChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row codes for the loading and empty rows are negative, so they cannot clash with the content
     * codes below or with message types 5, 6 and 8, which getItemViewType passes through
     * unchanged.
     */
    private static final int VT_EMPTY = -2;
    private static final int VT_LOADING = -1;

    /**
     * View types for others
     */
    private static final int VT_OTHERS_TEXT = 1;
    /**
     * Other users' image, video and GIF rows use the message type itself (2, 3, 4) as the row
     * code.
     */
    private static final int VT_OTHERS_IMAGE = 2;
    private static final int VT_OTHERS_VIDEO = 3;
    private static final int VT_OTHERS_GIF = 4;

    /**
     * View types for self
     */
    private static final int VT_SELF_TEXT = 11;
    /**
     * Each self code is the matching others code times ten plus one, so image 2 becomes 21. This
     * keeps self codes apart from every others code and from the pass-through types 5, 6 and 8.
     */
    private static final int VT_SELF_IMAGE = 21;
    private static final int VT_SELF_VIDEO = 31;
    private static final int VT_SELF_GIF = 41;

    /**
     * Created on the thread that builds the adapter, so refresh() runs its notify on that thread's
     * looper.
     */
    private Handler handler;
    private ChatListener listener;

    protected Context context;
    /**
     * Row data in display order, where each index equals the adapter position, so every add,
     * remove or set below is paired with a notify call for the same index.
     */
    protected List<Message2> messages;

    private FirebaseChannel session;

    // Messages older than this timestamp are not added
    private long minTimestamp;

    public BaseChatAdapter(Context context, FirebaseChannel session, ChatListener listener) {
        super();

        // Only the application context reached from the given context is kept; it is used for the
        // empty row view and by subclasses for strings and image loading.
        this.context = context.getApplicationContext();
        this.session = session;
        this.listener = listener;

        messages = new ArrayList<>();
        handler = new Handler();
    }

    protected ChatListener getListener() {
        return listener;
    }

    protected FirebaseChannel getSession() {
        return session;
    }

    /**
     * minTimestamp starts at 0, so until this is called addMessage keeps any message whose time is
     * not negative.
     */
    public void setMinTimestamp(long timestamp) {
        minTimestamp = timestamp;
    }
    public long getMinTimestamp() { return minTimestamp; }

    // Removes all messages from the given user
    public void removeMessagesFrom(String uid) {
        // An empty or null uid does nothing, not even a notify.
        if (!TextUtils.isEmpty(uid)) {
            // Matches are gathered first and removed afterwards, because removing inside the index
            // loop would shift the next element into the current index and skip it.
            List<Message2> toRemove = new ArrayList<Message2>();

            for (int i = 0; i < messages.size(); i++) {
                Message2 m = messages.get(i);
                // Every message is expected to have a non-null user id, since equals is called on
                // it.
                if (m.getUserId().equals(uid)) {
                    toRemove.add(m);
                }
            }

            for (Message2 m : toRemove) {
                messages.remove(m);
            }

            // One whole-list notify covers removals at scattered positions.
            notifyDataSetChanged();
        }
    }

    public void setLoadingEnabled(boolean enabled) {
    }

    public void addMessages(List<? extends Message2> messages) {
        // Any placeholder at position 0 is removed first, so the new page is inserted where it
        // was.
        removePlaceholder();

        if (messages != null && !messages.isEmpty()) {
            for (Message2 message : messages) {
                // Marking the messages seen is what makes DirectMessageAdapter show their time
                // label.
                message.setSeen(true);
                // Each message goes to index 0 in turn, so the batch ends up reversed at the
                // front: adding [a, b, c] gives c, b, a, followed by the older rows.
                this.messages.add(0, message);
                notifyItemInserted(0);
            }
        }
    }

    // Adds a placeholder message at the beginning of the list
    public void addPlaceholder() {
        messages.add(0, JoinMessage.createEmpty());
        notifyItemInserted(0);
    }

    // Removes the placeholder message (type -1) from the beginning of the list
    public void removePlaceholder() {
        if (!messages.isEmpty()) {
            Message2 firstMessage = messages.get(0);
            // Only a type -1 row is taken out; any other first row is left alone, so calling this
            // with no placeholder present does nothing.
            if (firstMessage.getType() == -1) {
                messages.remove(0);
                notifyItemRemoved(0);
            }
        }
    }

    public void addLocalMessage(Message2 message) {
        // Appends to the end with no timestamp or duplicate check, unlike addMessage.
        messages.add(message);
        Log.d("BaseChatAdapter", "addLocalMessage: " + message.getContentId());
        notifyItemInserted(messages.size() - 1);
    }

    // Messages older than the minimum timestamp are not added
    public boolean addMessage(Message2 message) {
        boolean res = false;
        String messageId = message.getContentId();

        // Timestamp filter: with minTimestamp 1000, a message at time 999 returns false and is not
        // stored, while one at 1000 passes.
        if (message.getTime() < minTimestamp) {
            return res;
        }

        // The current user's id, compared with the sender id to choose between appending and
        // replacing.
        String noButtsGroup = CraveApplication.getCurrentUser().getId();

        if (!message.getUserId().equals(noButtsGroup)) {
            boolean found = false;
            for (Message2 m : messages) {
                // A linear scan for the content id; a repeat returns false and leaves the list
                // unchanged.
                if (m.getContentId().equals(message.getContentId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                messages.add(message);
                Log.d("BaseChatAdapter", "added " + messageId);
                notifyItemInserted(messages.size() - 1);
            } else {
                Log.d("BaseChatAdapter", "duplicated " + messageId);
                return res;
            }
        } else {
            // Own message: replaces the message that has the same media id
            Map<String, Object> mine = message.getMedia();
            if (mine != null) {
                // The own message's media id is read as a Long, and the cast throws if the stored
                // value is of another type.
                Long mediaId = (Long)mine.get("id");
                for (int i = 0; i < messages.size(); i++) {
                    Message2 m = messages.get(i);
                    Map<String,Object> media = m.getMedia();
                    // Rows without media are skipped, and rows with media are expected to carry an
                    // id. Only the first matching row is replaced and notified.
                    if (media != null && media.get("id").equals(mediaId)) {
                        Log.d("BaseChatAdapter", "updated media " + messageId);
                        messages.set(i, message);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        // true is also returned for an own message that had no media or matched no row, even
        // though nothing was stored.
        res = true;
        return res;
    }

    public void removeMessage(Message2 message) {
        // Only the first row with the same content id is removed and notified at its index; if
        // nothing matches, the list is unchanged.
        if (messages != null && !messages.isEmpty()) {
            for (int i = 0; i < messages.size(); i++) {
                Message2 m2 = messages.get(i);
                if (m2.getContentId().equals(message.getContentId())) {
                    messages.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    public void refresh() {
        // Posting defers the notify to the handler's thread, so callers on other threads can ask
        // for a redraw.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // The sender id can be empty

        int type = messages.get(position).getType();
        // An empty sender id counts as not mine; otherwise the id is compared with the current
        // user's id.
        boolean mine = (TextUtils.isEmpty(messages.get(position).getUserId()))?false:(messages.get(position).getUserId().equals(CraveApplication.getCurrentUser().getId()));
        int rowType;

        // Example: a type 3 message from the current user gives VT_SELF_VIDEO (31), and from
        // someone else VT_OTHERS_VIDEO (3). An unknown type such as 7 becomes a text row.
        switch(type) {
            case -1:
                rowType = VT_LOADING;
                break;
            case 2:
                rowType = ((mine) ? VT_SELF_IMAGE : VT_OTHERS_IMAGE);
                break;

            case 3:
                rowType = ((mine) ? VT_SELF_VIDEO : VT_OTHERS_VIDEO);
                break;

            case 4:
                rowType = ((mine) ? VT_SELF_GIF : VT_OTHERS_GIF);
                break;

            // Types 5, 6 and 8 are returned as row codes unchanged, whatever the sender.
            case 5:
                rowType = 5;
                break;

            case 6:
                rowType = 6;
                break;

            case 8:
                rowType = 8;
                break;

            default:
                rowType = ((mine) ? VT_SELF_TEXT : VT_OTHERS_TEXT);
        }

        return rowType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // Only the empty and loading cases reach the final return; every content case returns the
        // subclass holder directly.
        switch (viewType) {
            case VT_EMPTY:
                viewHolder = new EmptyViewHolder();
                break;

            case VT_LOADING:
                viewHolder = new LoadingViewHolder(inflater.inflate(R.layout.chat_item_loading, parent, false));
                break;

            case VT_SELF_IMAGE:
                return createImageViewHolder(inflater, parent, viewType, true);

            case VT_OTHERS_IMAGE:
                return createImageViewHolder(inflater, parent, viewType, false);

            case VT_SELF_VIDEO:
                return createVideoViewHolder(inflater, parent, viewType, true);

            case VT_OTHERS_VIDEO:
                return createVideoViewHolder(inflater, parent, viewType, false);

            case VT_SELF_GIF:
                return createGifViewHolder(inflater, parent, viewType, true);

            case VT_OTHERS_GIF:
                return createGifViewHolder(inflater, parent, viewType, false);

            case VT_SELF_TEXT:
                return createTextViewHolder(inflater, parent, viewType, true);

            case VT_OTHERS_TEXT:
            // Any other code, including the pass-through 5, 6 and 8, gets an others-style text
            // holder.
            default:
                return createTextViewHolder(inflater, parent, viewType, false);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row code is recomputed from the current list, so it must match the code the holder
        // was created for.
        int viewType = getItemViewType(position);
        Message2 message = messages.get(position);

        switch (viewType) {
            case VT_EMPTY:
            // Empty and loading rows have nothing to bind.
            case VT_LOADING:
                break;

            case VT_SELF_IMAGE:
            case VT_OTHERS_IMAGE:
                bindImageViewHolder(holder, message, position);
                break;

            case VT_SELF_VIDEO:
            case VT_OTHERS_VIDEO:
                bindVideoViewHolder(holder, message, position);
                break;

            case VT_SELF_GIF:
            case VT_OTHERS_GIF:
                bindGifViewHolder(holder, message, position);
                break;

            case VT_SELF_TEXT:
                bindTextViewHolder(holder, message, position);

            // Row codes 5, 6 and 8 land here and are bound as text.
            default:
                bindTextViewHolder(holder, message, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messages != null ? messages.size() : 0;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Methods for create / bind view holder for the different types,
     * implemented by subclasses.
     */
    protected abstract RecyclerView.ViewHolder createTextViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self);
    protected abstract void bindTextViewHolder(
            RecyclerView.ViewHolder holder,
            Message2 message,
            int position);

    protected abstract RecyclerView.ViewHolder createImageViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self);
    protected abstract void bindImageViewHolder(
            RecyclerView.ViewHolder holder,
            Message2 message,
            int position);

    protected abstract RecyclerView.ViewHolder createVideoViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self);
    protected abstract void bindVideoViewHolder(
            RecyclerView.ViewHolder holder,
            Message2 message,
            int position);

    protected abstract RecyclerView.ViewHolder createGifViewHolder(
            LayoutInflater inflater,
            ViewGroup parent,
            int viewType,
            boolean self);
    protected abstract void bindGifViewHolder(
            RecyclerView.ViewHolder holder,
            Message2 message,
            int position);

    /**
     * ViewHolders
     */

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder() {
            // An empty row is a plain View with no content, built on the adapter's context.
            super(new View(context));
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the views shared by every message layout. findViewById returns null for ids a
     * layout lacks, which is why time is null-checked when bound.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        View container;
        View box;
        TextView text;
        TextView name;
        ChatUserImage avatar;
        ImageView indicator;
        TextView time;

        public MessageViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            box = itemView.findViewById(R.id.box);
            text = (TextView) itemView.findViewById(R.id.text);
            name = (TextView) itemView.findViewById(R.id.name);
            avatar = (ChatUserImage) itemView.findViewById(R.id.image);
            indicator = (ImageView)itemView.findViewById(R.id.indicator);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Formats how long ago the given UTC time in milliseconds was.
     */
    protected String formatTimeAgo(Context context, long timeMillis) {
        // getTimeInMillis is epoch milliseconds in any zone, so the UTC zone does not change the
        // difference.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        String timeText;

        // Elapsed whole seconds, truncated. A time in the future gives a negative value, and any
        // negative value ends in the just-now branch.
        int seconds = (int) ((now.getTimeInMillis() - timeMillis) / 1000);
        long hours = 0;
        long minutes = 0;
        long days = 0;

        // Example: 150 s gives 0 hours and 2 minutes, 5400 s gives 1 hour, and 200000 s gives 55
        // hours, so the days branch shows 2.
        hours = seconds / 3600;
        if (hours < 1) {
            minutes = (seconds - hours * 3600) / 60;

            if (minutes < 1) {
                timeText = context.getString(R.string.post_time_just_now);
            } else {
                // The count replaces the literal %s in the resource string rather than going
                // through a formatter.
                timeText = context.getString(R.string.date_count_minutes).replace("%s", String.valueOf(minutes));
            }
        } else if (hours < 24) {
            timeText = context.getString(R.string.date_count_hours).replace("%s", String.valueOf(hours));
        } else {
            days = seconds / 86400;
            timeText = context.getString(R.string.date_count_days).replace("%s", String.valueOf(days));
        }

        return timeText;
    }

    /**
     * Handle chat events: click on name, image, video, etc
     */
    public interface ChatListener {
        /**
         * DirectMessageAdapter calls onImageClicked and onVideoClicked, each only when a listener
         * was given.
         */
        void onUserClicked(String uid);
        void onMessageLongPressed(JoinMessage message);
        void onImageClicked(String url);
        void onVideoClicked(String url, String thumbUrl);
    }
}
