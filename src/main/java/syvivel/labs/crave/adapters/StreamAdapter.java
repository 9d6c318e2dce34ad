/*
 * Feeds a RecyclerView with a stream whose entries are string ids. Each id is either a post looked
 * up in EntityStore or a sentinel for the loading footer, the error footer or a native ad slot.
 * getItemViewType picks a layout and holder class from the entity's media type string. A full bind
 * then fills the header, the action footer and the media view. Collections are shown through
 * nested PostCollectionAdapter instances kept in childAdapters, and their horizontal scroll
 * positions are kept in scrollPositions so a rebind restores them. Navigation events go to
 * actionListener, state changes go to updateSink as ActivityItem objects, and
 * dispatchUpdate/notifyUpdateAt turn an incoming ActivityItem into an Integer payload that rebinds
 * only the affected counters.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.jaygame.jaygame.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.adapters.holders.SuggestionsViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CardViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CollabCompletedViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CollabMediaViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CollectionViewHolder;
import syvivel.labs.crave.adapters.holders.stream.DefaultViewHolder;
import syvivel.labs.crave.adapters.holders.stream.EmptyMediaViewHolder;
import syvivel.labs.crave.adapters.holders.stream.GifViewHolder;
import syvivel.labs.crave.adapters.holders.stream.LinkViewHolder;
import syvivel.labs.crave.adapters.holders.stream.LiveViewHolder;
import syvivel.labs.crave.adapters.holders.stream.NativeAdViewHolder;
import syvivel.labs.crave.adapters.holders.stream.PhotoViewHolder;
import syvivel.labs.crave.adapters.holders.stream.PollViewHolder;
import syvivel.labs.crave.adapters.holders.stream.QuizViewHolder;
import syvivel.labs.crave.adapters.holders.stream.TextViewHolder;
import syvivel.labs.crave.adapters.holders.stream.VideoViewHolder;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.ActionFooterView;
import syvivel.labs.crave.customviews.AdMenuView;
import syvivel.labs.crave.customviews.CardPostMenuView;
import syvivel.labs.crave.customviews.CollectionRecyclerView;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.customviews.UsersSuggestionsContainerView;
import syvivel.labs.crave.customviews.mediaviews.BaseCardsMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsColabCompleteMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsCollabMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsGifMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsImageMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsLiveMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsPollMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsQuizMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsTextMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsVideoMedia;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.TrackableItem;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.UserSuggestionsEntity;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.entities.media.GifMedia;
import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.entities.media.LinkEntity;
import syvivel.labs.crave.entities.media.QuizContent;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.entities.media.TextEntity;
import syvivel.labs.crave.entities.post.RepostInfo;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.listeners.EventListeners;
import syvivel.labs.crave.presenter.ImageLoader;
import syvivel.labs.crave.util.ActionStatusResolver;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.AdTouchHandler;
import syvivel.labs.crave.util.ConversationImageBinder;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.GifLoader;
import syvivel.labs.crave.util.LayoutUtils;
import syvivel.labs.crave.util.TextLinkMovement;

/**
 * Each entry in items resolves to one of four shapes: a card (header, footer, media), a collection
 * row, a suggestions row, or a static row (footer or ad). The view type decides which shape it
 * gets, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on every code.
 */
public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Picasso loads, for creating child collection adapters and their layout managers,
     * and for building AdChoicesView instances.
     */
    private Context context;
    /**
     * Ordered ids backing every position. Apart from real post ids, the literals "id:loading",
     * "id:error" and "id:fb_native_ad" act as sentinels and are recognised by exact string
     * comparison.
     */
    private List<String> items;
    /**
     * Nested collection adapters keyed by the id given to putChildAdapter. notifyUpdateAt looks
     * them up by an update's adapter id, and dispatchUpdate forwards every update to each of them.
     * Emptied by clearItems.
     */
    private HashMap<String, PostCollectionAdapter> childAdapters;
    /**
     * Receives navigation, selection and menu events from the bound views. Most call sites test it
     * for null before use.
     */
    private EventListeners.Listener actionListener;
    /**
     * Receives state-changing actions (likes, reposts, votes, menu actions, share) as ActivityItem
     * objects together with the adapter position through onItemRemoved.
     */
    private ItemListeners.ItemActionListener updateSink;
    /**
     * True while a loading sentinel has been appended and not yet removed. getContentCount
     * subtracts one entry while it is set.
     */
    private boolean loading;
    /**
     * Guards setErrorVisible so at most one "id:error" entry is appended at a time.
     */
    private boolean errorShown;
    /**
     * One GifLoader shared by every gif card this adapter binds.
     */
    private final GifLoader mediaHelper;
    /**
     * Caches the NativeAd chosen for each ad-slot position, so rebinding the same position shows
     * the same ad instead of taking a new one from the ad manager.
     */
    private HashMap<Integer, NativeAd> nativeAds;
    /**
     * Last horizontal position reached in each collection, keyed by the collection entity's id.
     * bindCollection reads it back on rebind.
     */
    private HashMap<String, Integer> scrollPositions;
    /**
     * Identifies this adapter in ActivityItem updates and ContentKeys. notifyUpdateAt compares an
     * update's adapter id against it to decide which adapter to notify.
     */
    private String adapterId;

    /**
     * All maps and the item list start empty. The id is set to "adapterid:main", the same literal
     * that getPostsInRange puts into its keys.
     */
    public StreamAdapter(Context context, EventListeners.Listener actionListener, ItemListeners.ItemActionListener updateSink) {
        this.context = context;
        items = new ArrayList<>();
        this.actionListener = actionListener;
        mediaHelper = new GifLoader();
        this.updateSink = updateSink;
        childAdapters = new HashMap<>();
        scrollPositions = new HashMap<>();
        nativeAds = new HashMap<>();
        setAdapterId("adapterid:main");
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only logs the recycled holder. Per-holder state such as media indicators is reset during
        // the next bind, not here.
        super.onViewRecycled(holder);
        Log.d("StreamAdapter", "onViewRecycled: " + holder.toString());
    }

    /**
     * Returns the backing list itself, not a copy, so callers that change it bypass the notify
     * calls made by the other mutators.
     */
    public List<String> getItems() {
        return items;
    }

    public void addItems(List<String> items) {
        // Appends after the current last entry. If a loading or error sentinel is still present,
        // new posts land after it unless it was hidden first. notifyDataSetChanged rebinds every
        // visible row.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void insertItem(String id, int pos) {
        // pos must lie in 0..size, otherwise List.add throws IndexOutOfBoundsException. A full
        // data-set change is notified rather than a single insertion.
        this.items.add(pos, id);
        notifyDataSetChanged();
    }

    public void removeItem(String entity) {
        // Removes only the first entry equal to the given id and does nothing if there is none.
        // The loop breaks right after the removal, so the index shift caused by remove never
        // affects the scan.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(entity)) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Builds ContentKeys for the playable posts in the inclusive range start..end. If end is
     * beyond the last index, the result is empty rather than clipped. For example, with 10 items
     * end=9 is accepted but end=10 returns an empty list. Each position's type is resolved through
     * getItemViewType, which consults EntityStore again.
     */
    public List<LiveContentManager.ContentKey> getPostsInRange(int start, int end) {
        List<LiveContentManager.ContentKey> keyList = new ArrayList<>();

        if (items.size() - 1 < end) {
            return keyList;
        }

        for (int i = start; i <= end; i++) {
            String item = getItemAt(i);
            int type = getItemViewType(i);

            // Skip collections, ads and footers
            if (!TextUtils.isEmpty(item) &&
                type != 13 &&
                type != 15 &&
                type != -1 &&
                type != 16 &&
                type != -2) {
                // Keys always carry the literal main adapter id, whatever getAdapterId() currently
                // returns.
                LiveContentManager.ContentKey key =
                        new LiveContentManager.ContentKey(item, "adapterid:main");
                keyList.add(key);
            }
        }

        return keyList;
    }

    public String getItemAt(int pos) {
        // Returns null for a position at or beyond the end and for a null entry, so callers can
        // probe positions past the list without catching exceptions.
        if (items == null || pos >= items.size() || items.get(pos) == null) {
            return null;
        } else {
            return items.get(pos);
        }
    }

    public void clearItems() {
        // Resets both sentinel flags and forgets child adapters, saved scroll positions and cached
        // ads. No notify call is made here, so the caller has to tell the RecyclerView that the
        // data changed.
        items.clear();
        loading = false;
        errorShown = false;
        childAdapters.clear();
        scrollPositions.clear();
        nativeAds.clear();
    }

    @Override
    public int getItemViewType(int position) {
        String itemCode = items.get(position);
        int defaultViewType;

        // Static entries
        if (itemCode.equals("id:loading")) {
            defaultViewType = -1;
        } else if (itemCode.equals("id:error")) {
            defaultViewType = -2;
        } else if (itemCode.equals("id:fb_native_ad")) {
            defaultViewType = 15;
        } else {
            StreamEntity entity = EntityStore.getEntity(itemCode);

            // A post id whose entity is not in EntityStore still gets a row, as the default type
            // 0.
            if (entity == null) {
                return 0;
            }

            // User suggestions entity
            if (entity.getEntityType() == 3) {
                return 11;
            }
            else if (entity.getMedia() == null) {
                return 0;
            }

            String type = entity.getMedia().getType();

            int mediaCode;
            switch (type) {
                case "photo":
                    mediaCode = 0;
                    break;
                case "gif":
                    mediaCode = 1;
                    break;
                case "video":
                    mediaCode = 2;
                    break;
                case "link":
                    mediaCode = 3;
                    break;
                case "poll":
                    mediaCode = 4;
                    break;
                case "quiz":
                    mediaCode = 5;
                    break;
                case "text":
                    mediaCode = 6;
                    break;
                case "live":
                    mediaCode = 7;
                    break;
                case "video_collab_completed":
                    mediaCode = 8;
                    break;
                case "youtube_video":
                    mediaCode = 9;
                    break;
                case "video_collab":
                    mediaCode = 10;
                    break;
                default:
                    // An unrecognised media string drops to -1 here and then to view type 0 in the
                    // second switch.
                    mediaCode = -1;
                    break;
            }

            // "video" (2) and "youtube_video" (9) become 3 and 14. onCreateViewHolder gives both a
            // VideoViewHolder, and bindMedia binds both through bindVideoMedia.
            switch (mediaCode) {
                case 0:
                    defaultViewType = 1;
                    break;
                case 1:
                    defaultViewType = 12;
                    break;
                case 2:
                    defaultViewType = 3;
                    break;
                case 3:
                    defaultViewType = 2;
                    break;
                case 4:
                    defaultViewType = 6;
                    break;
                case 5:
                    defaultViewType = 7;
                    break;
                case 6:
                    defaultViewType = 5;
                    break;
                case 7:
                    defaultViewType = 4;
                    break;
                case 8:
                    defaultViewType = 9;
                    break;
                case 9:
                    defaultViewType = 14;
                    break;
                case 10:
                    defaultViewType = 13;
                    break;
                default:
                    defaultViewType = 0;
                    break;
            }
        }

        return defaultViewType;
    }

    /**
     * Every card view type inflates this single layout, and only the holder class differs.
     * Overriding it changes the card layout for all post media at once.
     */
    protected int getLayoutResId() {
        return R.layout.post_cards;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 15) {
            View view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.post_cards_fb_native_ad, parent, false);
            holder = new NativeAdViewHolder(view);
        } else if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_loading_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == -2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_footer, parent, false);
            holder = new FooterViewHolder(view);
        }  else if (viewType == 13) {
            View view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.post_cards_collection_container, parent, false);
            holder = new CollectionViewHolder(view);
        } else if (viewType == 11) {
            View view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.post_cards_user_suggestions_container, parent, false);
            holder = new SuggestionsViewHolder(view);
        } else {
            View view =
                LayoutInflater
                    .from(parent.getContext())
                    .inflate(getLayoutResId(), parent, false);

            // The holder chosen here must expose the media view class that bindMedia later casts
            // holder.media to, because both are selected from the same media type string.
            switch (viewType) {
                case 1:
                    holder = new PhotoViewHolder(view);
                    break;
                case 12:
                    holder = new GifViewHolder(view);
                    break;
                case 3:
                case 14:
                    holder = new VideoViewHolder(view);
                    break;
                case 2:
                    holder = new LinkViewHolder(view);
                    break;
                case 6:
                    holder = new PollViewHolder(view);
                    break;
                case 7:
                    holder = new QuizViewHolder(view);
                    break;
                case 5:
                    holder = new TextViewHolder(view);
                    break;
                case 4:
                    holder = new LiveViewHolder(view);
                    break;
                case 9:
                    holder = new CollabCompletedViewHolder(view);
                    break;
                case 10:
                    holder = new CollabMediaViewHolder(view);
                    break;
                case 8:
                    holder = new EmptyMediaViewHolder(view);
                    break;
                default:
                    holder = new DefaultViewHolder(view);
                    break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder == null)
            return;

        // The entity is fetched once and shared by every payload in the list.
        StreamEntity postEntity = EntityStore.getEntity(items.get(position));

        if (payloads != null && !payloads.isEmpty()) {
            for (Object item : payloads) {
                // Payloads must be Integer values and the holder must be a CardViewHolder. Payload
                // 3 further requires poll or quiz media, because bindPollVotes casts the media
                // view and the entity's media.
                switch ((Integer) item) {
                    case 1:
                        bindLikeCount((CardViewHolder) holder, postEntity);
                        break;
                    case 2:
                        bindRepostCount((CardViewHolder) holder, postEntity);
                        break;
                    case 3:
                        bindPollVotes((CardViewHolder) holder, postEntity);
                        break;
                    case 4:
                        bindReplyCount((CardViewHolder) holder, postEntity);
                        break;
                    case 5:
                        bindArtistInside((CardViewHolder) holder, postEntity);
                        break;
                    case 6:
                        bindCommentCount((CardViewHolder) holder, postEntity);
                        break;
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        StreamEntity postEntity;
        String entityId = items.get(position);

        switch (viewType) {
            case -1:
            case -2:
                break;
            case 13:
                postEntity = EntityStore.getEntity(entityId);
                bindCollection((CollectionViewHolder) holder, postEntity, position);
                break;
            case 15:
                // When the ad manager reports no ready ad, the slot is left as inflated and
                // nothing is cached for the position.
                if (CraveApplication.getAdManager().isNativeAdReady()) {
                    NativeAd ad;

                    // Caching by adapter position keeps the same ad at the same slot when the row
                    // scrolls off and back.
                    if (nativeAds.containsKey(position)) {
                        ad = nativeAds.get(position);
                    } else {
                        ad = CraveApplication.getAdManager().getNativeAd();
                        nativeAds.put(position, ad);
                    }

                    // getNativeAd may hand back null. That null is still stored for the position,
                    // so later binds of the slot find it in the cache and skip binding.
                    if (ad != null) {
                        bindNativeAd(holder, ad);
                    }
                }

                break;
            case 11:
                postEntity = EntityStore.getEntity(entityId);
                bindSuggestions((SuggestionsViewHolder) holder, postEntity);
                break;
            default:
                postEntity = EntityStore.getEntity(entityId);
                CardViewHolder postHolder = (CardViewHolder) holder;
                bindPostHeader(postHolder, postEntity, position);
                bindActions(postHolder, postEntity, position);
                bindMedia(postHolder, postEntity, position);
                break;
        }
    }

    public void setErrorVisible(boolean visible) {
        // Showing appends the sentinel at the end only when none is shown yet, so repeated calls
        // with true add one row at most. Hiding removes the first "id:error" entry found and
        // clears the flag only when one was actually removed.
        if (!errorShown && visible) {
            items.add("id:error");
            notifyItemInserted(items.size() - 1);
            errorShown = true;
        } else if (errorShown && !visible){
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals("id:error")) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    errorShown = false;
                    break;
                }
            }
        }
    }

    public void setLoadingVisible(boolean visible) {
        // No check for an existing sentinel is made when showing, so each call with true appends
        // one more "id:loading" row and each call with false removes only the first one found.
        if (!visible) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals("id:loading")) {
                    items.remove(i);
                    loading = false;
                    notifyItemRemoved(i);
                    break;
                }
            }
        } else {
            items.add("id:loading");
            loading = true;
            notifyItemInserted(items.size() - 1);
        }
    }

    private void applyUpdate(ActivityItem update) {
        // Ignores updates without an entity or with a non-positive action code. Otherwise it
        // notifies at the first position holding that entity's id, so a post listed twice is
        // refreshed only at its first occurrence.
        StreamEntity entity = update.getEntity();
        int activity = update.getAction();

        if (entity == null || activity <= 0) {
            return;
        }

        String entityId = entity.getId();

        for (int i = 0; i < items.size(); i++) {
            if (entityId.equals(items.get(i))) {
                notifyUpdateAt(i, update);
                break;
            }
        }
    }

    public void dispatchUpdate(ActivityItem update) {
        // getChildAdapters returns a fresh list, so iterating it is not affected by changes to
        // childAdapters. Children are offered the update first, and each one searches only its own
        // items.
        List<StreamAdapter> targets = getChildAdapters();
        for (StreamAdapter target : targets) {
            target.applyUpdate(update);
        }

        // This adapter applies the update last. notifyUpdateAt then decides from the update's
        // adapter id whether the notify goes to this adapter or to a registered child.
        applyUpdate(update);
    }

    public void notifyUpdateAt(int pos, ActivityItem update) {
        int activity = update.getAction();
        String customAdapterId = update.getAdapterId();

        // An update carrying no adapter id, or action 0, notifies nothing. Updates built without
        // setAdapterId, such as share (13) or the header menu actions, therefore never produce a
        // partial rebind here.
        if (TextUtils.isEmpty(customAdapterId) || activity == 0) {
            return;
        }

        // An update addressed to a different adapter is sent to the child registered under that
        // id, or dropped when there is none. For example, in a child adapter an update tagged
        // "adapterid:main" returns here unless that child has its own child under that id. pos is
        // passed to the target unchanged.
        StreamAdapter target = this;

        if (!customAdapterId.equals(getAdapterId()) && !TextUtils.isEmpty(customAdapterId)) {
            if (getChildAdapter(customAdapterId) == null) {
                return;
            }

            target = getChildAdapter(customAdapterId);
        }

        // Activity codes are translated into the bind payloads handled above
        switch (activity) {
            // Activity 4 is what a poll or quiz answer sends, so payload 3 reruns bindPollVotes.
            // Codes missing from this switch produce no notify.
            case 4:
                target.notifyItemChanged(pos, 3);
                break;

            case 5:
            case 6:
                target.notifyItemChanged(pos, 1);
                break;

            case 7:
            case 8:
                target.notifyItemChanged(pos, 2);
                break;

            case 14:
                target.notifyItemChanged(pos, 4);
                break;

            case 15:
                target.notifyItemChanged(pos, 5);
                break;

            case 17:
                target.notifyItemChanged(pos, 6);
                break;
        }
    }

    public void bindSuggestions(SuggestionsViewHolder holder, StreamEntity entity) {
        // View type 11 is assigned only when the entity type is 3, which is what makes this cast
        // hold.
        final UserSuggestionsEntity suggestions = (UserSuggestionsEntity) entity;

        holder.suggestionsView.setUserProfiles(suggestions.getUserProfiles());
        holder.suggestionsView.setUserSuggestionsListener(new UsersSuggestionsContainerView.SuggestionsListener() {
            @Override
            public void onFollow(UserSuggestionView view, User user) {
                if (actionListener != null) {
                    actionListener.onViewAction(view, user);
                }
            }

            // Removing a single suggestion has no callback. Once the container reports onEmpty,
            // the whole entity is handed to onTargetSelected, the same call the more button makes.
            @Override
            public void onRemove(User user) {
            }

            @Override
            public void onEmpty() {
                if (actionListener != null) {
                    actionListener.onTargetSelected(suggestions);
                }
            }

            @Override
            public void onRowClick(User user) {
                if (actionListener != null) {
                    actionListener.onPostAction(null, user.getUsername());
                }
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTargetSelected(suggestions);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every entry, sentinels and ad slots included.
        return items != null ? items.size() : 0;
    }

    public int getContentCount() {
        // Subtracts one entry while loading is set. For example, 20 posts plus the loading
        // sentinel give 21 items and a content count of 20. Error sentinels and ad slots are still
        // counted.
        return loading ? (items.size() - 1) : items.size();
    }

    private void bindMedia(final CardViewHolder holder, final StreamEntity entity, int pos) {
        // Uses its own string-to-code table, whose numbers differ from getItemViewType's ("link"
        // is 2 here and 3 there). Only the strings have to match. Each cast below relies on the
        // holder created for that same string. An unknown type leaves the media container visible
        // with nothing bound into it.
        final EntityThumbnailInfo media = entity.getMedia();

        if (media == null) {
            holder.mediaContainer.setVisibility(View.GONE);
            return;
        }

        // Visibility is set on every bind, because a recycled holder may have been hidden by an
        // entity without media.
        holder.mediaContainer.setVisibility(View.VISIBLE);
        String mediaType = media.getType();

        int type;
        switch (mediaType) {
            case "photo":
                type = 0;
                break;
            case "gif":
                type = 1;
                break;
            case "link":
                type = 2;
                break;
            case "video":
                type = 4;
                break;
            case "poll":
                type = 7;
                break;
            case "quiz":
                type = 8;
                break;
            case "text":
                type = 6;
                break;
            case "video_collab_completed":
                type = 10;
                break;
            case "video_collab":
                type = 9;
                break;
            case "youtube_video":
                type = 3;
                break;
            case "live":
                type = 5;
                break;
            default:
                type = -1;
                break;
        }

        switch (type) {
            case 0:
                bindImageMedia(holder, entity, media);
                break;
            case 1:
                bindGifMedia(holder, entity, media);
                break;
            case 2:
                bindLinkMedia(holder, entity, (LinkEntity) media);
                break;
            case 3:
            case 4:
                bindVideoMedia(holder, entity, (AdSlots) media);
                break;
            case 6:
                bindTextMedia(holder, entity, (TextEntity) media);
                // Runs after bindPostHeader, so for text posts it overrides the caption visibility
                // the header set from the repost message.
                holder.contentText.setVisibility(View.GONE);
                break;
            case 5:
                bindLiveMedia(holder, entity, (ScheduledEvent) media);
                break;
            case 7:
                bindPollMedia(holder, entity, (ChatEvent) media, pos);
                break;
            case 8:
                bindQuizMedia(holder, entity, (QuizContent) media, pos);
                break;
            case 9:
                bindCollabMedia(holder, entity, (Artist) media);
                break;
            case 10:
                bindCollabCompleteMedia(holder, entity, (CollabEntity) media);
                break;
        }
    }

    /**
     * Reuses the child adapter already registered under the collection entity's id, or creates and
     * registers a new one. A fresh horizontal layout manager is attached on every bind. The saved
     * position is then restored so a recycled row reopens where the user left it, and the first
     * position is used when nothing was saved.
     */
    private void bindCollection(final CollectionViewHolder holder, final StreamEntity entity, int pos) {
        PostCollectionAdapter adapter;

        if (getChildAdapter(entity.getId()) != null) {
            adapter = getChildAdapter(entity.getId());
        } else {
            adapter = PostCollectionAdapter.create(context, entity, actionListener, updateSink);
            putChildAdapter(adapter.getAdapterId(), adapter);
        }

        CollectionLinearLayoutManager layoutManager = new CollectionLinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false);

        // An effectively final copy, so the anonymous listeners below can capture the adapter.
        final PostCollectionAdapter adapterCopy = adapter;

        holder.recyclerView.setMainEntityId(entity.getId());
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setOnPositionChangedListener(new CollectionRecyclerView.PositionChangedListener() {
            @Override
            public void onPositionChanged(int newPos) {
                if (adapterCopy != null && actionListener != null) {
                    // Reports the newly selected child item as a ContentKey tagged with the child
                    // adapter's id, so the receiver can tell which adapter holds it.
                    String selectedItem = adapterCopy.getItemAt(newPos);

                    LiveContentManager.ContentKey contentKey =
                        new LiveContentManager
                            .ContentKey(selectedItem, adapterCopy.getAdapterId());

                    actionListener.onSelection(newPos, contentKey);
                }

                // The position is recorded even when actionListener is null, so scroll restoration
                // does not depend on the listener.
                scrollPositions.put(entity.getId(), newPos);
            }
        });

        if (adapter != null) {
            adapter.setListener(new PostCollectionAdapter.CollectionListener() {
                @Override
                public void onLoadMore(String id) {
                    if (actionListener != null) {
                        // A child's load-more request is passed up with the collection entity, its
                        // media and the id the child supplied.
                        actionListener.onItemAction(adapterCopy, entity, entity.getMedia(), id);
                    }
                }

                @Override
                public void onBottomReached() {
                    // do nothing
                }

            });
        }

        if (scrollPositions.containsKey(entity.getId())) {
            // The stored value is an item position. 20 is the pixel offset from the row's start
            // used when scrolling back to it, and setCurrentPos keeps the view's own position
            // tracking in step.
            int offset = scrollPositions.get(entity.getId());
            layoutManager.scrollToPositionWithOffset(offset, 20);
            holder.recyclerView.setCurrentPos(offset);
        } else {
            holder.recyclerView.setCurrentPos(0);
        }
    }

    private void bindImageMedia(final CardViewHolder holder, final StreamEntity entity, EntityThumbnailInfo media) {
        // resetIndicators runs before the badge flags are applied, so flags from a previously
        // bound post do not carry over to a recycled view. hideError clears any failed-load state
        // left by the last image before the new one is set. The size is updated before setImage,
        // from the media's declared width and height.
        CardsImageMedia mediaView = (CardsImageMedia) holder.media;

        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.updateSize(media.getWidth(), media.getHeight());
        mediaView.hideError();
        mediaView.setImage((ImageEntity) media);
        mediaView.setTitle(((ImageEntity) media).getTitle());
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });
    }

    private void bindGifMedia(final CardViewHolder holder, final StreamEntity entity, EntityThumbnailInfo media) {
        // The preview URL is loaded first and the full gif afterwards through the shared
        // GifLoader. The size comes from the media's declared width and height.
        GifMedia gifMedia = (GifMedia) media;
        CardsGifMedia mediaView = (CardsGifMedia) holder.media;

        mediaView.loadGifUrl(gifMedia.getPreviewUrl());
        mediaView.loadGif(gifMedia.getGifUrl(), mediaHelper);
        mediaView.updateSize(gifMedia.getWidth(), gifMedia.getHeight());
        mediaView.setTitle(gifMedia.getTitle());
        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });
    }

    public void bindLinkMedia(final CardViewHolder holder, final StreamEntity entity, LinkEntity media) {
        final CardsLinkMedia mediaView = (CardsLinkMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.setImageUrl(media.getImageUrl());
        mediaView.setTitle(media.getTitle());

        final String description = media.getDescription();

        // Without a description, a single line shows the view's URL instead. With a description,
        // two lines show it.
        if (TextUtils.isEmpty(description)) {
            mediaView.getDescriptionTextView().setMaxLines(1);
            mediaView.setDescription(mediaView.getUrl());
        } else {
            mediaView.getDescriptionTextView().setMaxLines(2);
            mediaView.setDescription(description);
        }

        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });
    }

    private void bindVideoMedia(final CardViewHolder holder, final StreamEntity entity, final AdSlots media) {
        // setPlayWhenReady(false) is applied before the new video is set, so a recycled player
        // does not start playing on its own. The premium badge shows only when the post is premium
        // and the current user is premium too. The thumbnail size name comes from ImageLoader for
        // this context.
        final CardsVideoMedia mediaView = (CardsVideoMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setPremiumContent(entity.isPremium() && CraveApplication.isPremiumUser());
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.getPlayer().setPlayWhenReady(false);
        mediaView.getPlayer().setVideo(media.getVideoUrl());
        mediaView.prepareVideo();
        mediaView.showVideoPlayer();
        mediaView.getPlayer().setThumbnail(media.getThumbnailUrl(ImageLoader.getSizeName(context)));

        if (!TextUtils.isEmpty(media.getTitle())) {
            mediaView.setVideoTitle(media.getTitle());
            mediaView.showVideoTitle();
        } else {
            mediaView.hideVideoTitle();
        }

        // check view count
        if (CraveApplication.isViewCountEnabled()) {
            mediaView.setViewCount(media.getViewCount());
        } else {
            mediaView.hideViewCount();
        }

        mediaView.setDuration(media.getDuration());
        // Tapping the video area and tapping the card both send the same onPostOption call with
        // the video media.
        mediaView.setVideoMediaClickListener(new CardsVideoMedia.VideoMediaClickListener() {
            @Override
            public void onVideoClicked() {
                if (actionListener != null) {
                    actionListener.onPostOption(entity, media);
                }
            }
        });
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostOption(entity, media);
                }
            }
        });
    }

    private void bindLiveMedia(final CardViewHolder holder, final StreamEntity entity, final ScheduledEvent media) {
        final CardsLiveMedia mediaView = (CardsLiveMedia) holder.media;
        // The date is formatted through DimensionUtils before display.
        mediaView.setDate(DimensionUtils.formatDate(media.getDate()));
        mediaView.resetIndicators();
        mediaView.setPremiumContent(entity.isPremium() && CraveApplication.isPremiumUser());
        mediaView.setExclusive(entity.isExclusive());

        // Only "NOTSTARTED" and "RUNNING" change the started state. Any other status leaves
        // whatever a previous binding of this recycled view set.
        if (media.getStatus().equals("NOTSTARTED")) {
            mediaView.setStarted(false);
        } else if (media.getStatus().equals("RUNNING")) {
            mediaView.setStarted(true);
        }
        mediaView.setImageUrl(media.getImageUrl());

        mediaView.setLiveMediaListener(new CardsLiveMedia.LiveMediaListener() {
            @Override
            public void onLiveClicked() {
                if (actionListener != null) {
                    actionListener.onPostOption(entity, media);
                }
            }
        });
    }

    private void bindTextMedia(final CardViewHolder holder, final StreamEntity entity, final TextEntity media) {
        final CardsTextMedia mediaView = (CardsTextMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        // Links inside the text go to onUserClicked, while taps elsewhere on the text open the
        // post.
        mediaView.setTextContent(media.getText(), true);
        mediaView.setBackgroundColor(media.getBackgroundColor());
        mediaView.setTextColor(media.getTextColor());
        mediaView.setTextSize(media.getTextSize());
        mediaView.setOnTextClickListener(new CardsTextMedia.TextClickListener() {
            @Override
            public void onTextClicked() {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }

            @Override
            public void onLinkClicked(String link) {
                if (actionListener != null) {
                    actionListener.onUserClicked(link);
                }
            }
        });
    }

    private void bindPollMedia(final CardViewHolder holder, final StreamEntity entity, final ChatEvent media,
                               final int position) {
        final CardsPollMedia mediaView = (CardsPollMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.setArtistVotePoll(entity.isArtistVote());
        mediaView.setPremiumContent(entity.isPremium() && CraveApplication.isPremiumUser());

        if (DimensionUtils.shouldShowHook(entity)) {
            mediaView.setHookListener(new BaseCardsMedia.HookListener() {
                @Override
                public void onHookClicked() {
                    actionListener.onActivityResult2(5, null);
                }
            });
        } else {
            mediaView.setHookListener(null);
        }

        mediaView.setOnPollUserListClickedListener(new CardsPollMedia.OnPollUserListClickedListener() {
            @Override
            public void onUserListClicked() {
                actionListener.onTabSelected(entity.getId(), UsersListFragment.ListType.VOTERS);
            }
        });

        // Only image1 gives a single image and both images give a pair. With image1 empty no image
        // call is made.
        if (TextUtils.isEmpty(media.getImage2()) && !TextUtils.isEmpty(media.getImage1())) {
            mediaView.setSingleImage(media.getImage1());
        } else if (!TextUtils.isEmpty(media.getImage2()) && !TextUtils.isEmpty(media.getImage1())) {
            mediaView.setImages(media.getImage1(), media.getImage2());
        }

        mediaView.setQuestion(media.getQuestion());
        mediaView.setOptions(media.getOption1(), media.getOption2());
        mediaView.setUserVote(media.getUserVote());
        mediaView.setOnPollAnsweredListener(new CardsPollMedia.OnPollAnsweredListener() {
            @Override
            public void onAnswered(int answer) {
                // Marks the poll as busy, then sends activity 4 tagged with this adapter's id and
                // the chosen answer under "vote:answer". bindPollVotes clears the busy flag when
                // the resulting payload 3 arrives.
                mediaView.setVotingInProgress(true);
                Bundle extras = new Bundle();
                extras.putInt("vote:answer", answer);
                ActivityItem update = new ActivityItem(entity, 4);
                update.setAdapterId(getAdapterId());
                update.setExtras(extras);
                updateSink.onItemRemoved(position, update);
            }
        });
        mediaView.showResults();
        // getVotes must return at least two counts: left option first, right option second.
        final int[] votes = media.getVotes();

        if (media.isAnswered()) {
            // For an answered poll, the user's vote and the counts are applied without animation
            // once LayoutUtils reports a size. An unanswered poll gets its counts at once.
            LayoutUtils.observeSize(mediaView, new LayoutUtils.SizeChangeListener() {
                @Override
                public void onSizeChanged(int width, int height) {
                    mediaView.setUserVote(media.getUserVote());
                    mediaView.setVotes(votes[0], votes[1], false);
                }
            });
        } else {
            mediaView.setVotes(votes[0], votes[1]);
        }
    }

    private void bindQuizMedia(final CardViewHolder holder, final StreamEntity entity, final QuizContent media,
                               final int pos) {
        final CardsQuizMedia mediaView = (CardsQuizMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistVoteQuiz(entity.isArtistVote());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.setPremiumContent(entity.isPremium() && CraveApplication.isPremiumUser());

        if (DimensionUtils.shouldShowHook(entity)) {
            mediaView.setHookListener(new BaseCardsMedia.HookListener() {
                @Override
                public void onHookClicked() {
                    actionListener.onActivityResult2(4, null);
                }
            });
        } else {
            mediaView.setHookListener(null);
        }

        mediaView.setOnPollUserListClickedListener(new CardsPollMedia.OnPollUserListClickedListener() {
            @Override
            public void onUserListClicked() {
                actionListener.onTabSelected(entity.getId(), UsersListFragment.ListType.ANSWERS);
            }
        });

        if (TextUtils.isEmpty(media.getImage2()) && !TextUtils.isEmpty(media.getImage1())) {
            mediaView.setSingleImage(media.getImage1());
        } else if (!TextUtils.isEmpty(media.getImage2()) && !TextUtils.isEmpty(media.getImage1())) {
            mediaView.setImages(media.getImage1(), media.getImage2());
        }

        mediaView.setQuestion(media.getQuestion());
        mediaView.setOptions(media.getOption1(), media.getOption2());
        mediaView.setUserVote(media.getUserVote());
        mediaView.setOnPollAnsweredListener(new CardsPollMedia.OnPollAnsweredListener() {
            @Override
            public void onAnswered(int answer) {
                mediaView.setVotingEnabled(false);
                Bundle extras = new Bundle();
                extras.putInt("vote:answer", answer);
                ActivityItem update = new ActivityItem(entity, 4);
                update.setAdapterId(getAdapterId());
                update.setExtras(extras);
                updateSink.onItemRemoved(pos, update);
            }
        });
        mediaView.setCorrectAnswer(media.getCorrectAnswer());
        mediaView.showResults();
        final int[] votes = media.getVotes();

        // Voting is switched off for an answered quiz and on otherwise, because a recycled view
        // may carry the opposite state.
        if (media.isAnswered()) {
            mediaView.setVotingEnabled(false);
            LayoutUtils.observeSize(mediaView, new LayoutUtils.SizeChangeListener() {
                @Override
                public void onSizeChanged(int width, int height) {
                    mediaView.setUserVote(media.getUserVote());
                    mediaView.setVotes(votes[0], votes[1], false);
                }
            });
        } else {
            mediaView.setVotingEnabled(true);
            mediaView.setVotes(votes[0], votes[1]);
        }
    }

    private void bindCollabMedia(CardViewHolder holder, final StreamEntity entity, final Artist artist) {
        // resetLayout runs before the image, title and count are set. Tapping the counter goes to
        // onPostReported, and tapping the card goes to onPostOption with the artist media.
        CardsCollabMedia mediaView = (CardsCollabMedia) holder.media;
        mediaView.resetIndicators();
        mediaView.setPremiumContent(entity.isPremium() && CraveApplication.isPremiumUser());
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.resetLayout();
        mediaView.setImageUrl(artist.getImageUrl());
        mediaView.setTitle(artist.getTitle());
        mediaView.setCount(artist.getCount());
        mediaView.setOnCollabsCounterClickListener(new CardsCollabMedia.CollabsCounterListener() {
            @Override
            public void onCollabsCounterClick() {
                if (actionListener != null) {
                    actionListener.onPostReported(entity);
                }
            }
        });
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostOption(entity, artist);
                }
            }
        });
    }

    private void bindNativeAd(final RecyclerView.ViewHolder holder, final NativeAd ad) {
        // Binds a NativeAd into a recycled ad holder. The media view's height follows the cover
        // image's aspect ratio once the view's width is known. The text fields and the icon are
        // hidden when empty. Interaction is registered for five clickable views. The AdChoicesView
        // is replaced on every bind.
        final NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        adHolder.adMediaView.setAutoplay(true);
        adHolder.adMediaView.setSoundEffectsEnabled(false);

        LayoutUtils.observeSize(adHolder.adMediaView, new LayoutUtils.SizeChangeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                int adWidth = ad.getAdCoverImage().getWidth();
                int adHeight = ad.getAdCoverImage().getHeight();

                // The height is scaled from the measured width. For example, a 1200x628 cover in a
                // 1080 px wide view gives a ratio of 0.5233 and a height of 565 px.
                double ratio = (double) adHeight / adWidth;
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) adHolder.adMediaView.getLayoutParams();
                layoutParams.height = (int) (ratio * width);

                adHolder.adMediaView.setLayoutParams(layoutParams);
                adHolder.adMediaView.requestLayout();
            }
        });

        if (!TextUtils.isEmpty(ad.getAdTitle())) {
            adHolder.titleText.setText(ad.getAdTitle());
            adHolder.titleText.setVisibility(View.VISIBLE);
        } else {
            adHolder.titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(ad.getAdBody())) {
            adHolder.bodyText.setText(ad.getAdBody());
            adHolder.bodyText.setVisibility(View.VISIBLE);
        } else {
            adHolder.bodyText.setVisibility(View.GONE);
        }

        // AdTouchHandler decides from the forwarded touch events when a click happened, and each
        // click is reported to onDismissed as a "native_ad_click" TrackableItem.
        adHolder.touchHandler.setOnAdClickListener(new AdTouchHandler.OnAdClickListener() {
            @Override
            public void onAdClick() {
                if (actionListener != null) {
                    actionListener.onDismissed(new TrackableItem("native_ad_click"));
                }
            }
        });
        adHolder.adMediaView.setNativeAd(ad);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adHolder.callToAction);
        clickableViews.add(adHolder.adMediaView);
        clickableViews.add(adHolder.titleText);
        clickableViews.add(adHolder.bodyText);
        clickableViews.add(adHolder.iconView);
        // Registering adMediaView as the ad's view, together with the title, body, icon and
        // call-to-action as clickable views, lets the ad SDK handle taps on any of them.
        ad.registerViewForInteraction(adHolder.adMediaView, clickableViews);
        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adHolder.touchHandler.handleTouch(event);
                // Returning false leaves the event unconsumed, so the SDK's own click handling
                // still receives it after it has been forwarded to touchHandler.
                return false;
            }
        });

        // The remove-ads menu is shown only when DimensionUtils enables it. Its three callbacks
        // map to onActivityResult2(11), onRefresh2 and onTextSelected.
        if (DimensionUtils.isAdMenuEnabled()) {
            adHolder.menuView.setMenuViewListener(new AdMenuView.RemoveAdsListener() {
                @Override
                public void onRemoveAdsClick() {
                    actionListener.onActivityResult2(11, null);
                }

                @Override
                public void onMenuShown() {
                    actionListener.onRefresh2();
                }

                @Override
                public void onMenuDismissed() {
                    actionListener.onTextSelected();
                }
            });

            adHolder.menuView.setVisibility(View.VISIBLE);
        } else {
            adHolder.menuView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(ad.getAdCallToAction())) {
            adHolder.callToAction.setText(ad.getAdCallToAction());
            adHolder.callToAction.setVisibility(View.VISIBLE);
        } else {
            adHolder.callToAction.setVisibility(View.GONE);
        }

        if (ad.getAdIcon() != null && !TextUtils.isEmpty(ad.getAdIcon().getUrl())) {
            // NetworkPolicy.NO_CACHE and NO_STORE keep the icon request from reading or writing
            // Picasso's disk cache. The placeholder drawable is shown if the load fails.
            Picasso.with(context).load(ad.getAdIcon().getUrl())
                .noFade()
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .transform(adHolder.iconView.getImageTransformation())
                .error(R.drawable.general_male_placeholder)
                .into(adHolder.iconView.getImageView());

            adHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            adHolder.iconView.setVisibility(View.GONE);
        }

        // Existing AdChoicesView children are removed before adding a new one, so a recycled
        // holder never stacks several. The loop runs backwards so removals do not shift the
        // indices still to be checked.
        for (int i = adHolder.adContainer.getChildCount() - 1; i >= 0; i--) {
            if (adHolder.adContainer.getChildAt(i) instanceof AdChoicesView) {
                adHolder.adContainer.removeViewAt(i);
            }
        }

        AdChoicesView adChoices = new AdChoicesView(context, ad, true);
        adHolder.adContainer.addView(adChoices);
    }

    private void bindCollabCompleteMedia(CardViewHolder holder, final StreamEntity entity, final CollabEntity media) {
        // A non-empty title replaces the previous one. An empty title leaves whatever the recycled
        // view showed before.
        CardsColabCompleteMedia mediaView = (CardsColabCompleteMedia) holder.media;
        mediaView.setColabImage(media.getImageUrl());
        mediaView.setRank(entity.getRank());
        mediaView.setNew(entity.isNew());

        mediaView.resetIndicators();
        mediaView.setExclusive(entity.isExclusive());
        mediaView.setPrivate(entity.isPrivate());
        mediaView.setArtistCommented(entity.isArtistCommented());
        mediaView.setArtistReposted(entity.isArtistReposted());
        mediaView.setArtistLiked(entity.isArtistLiked());
        mediaView.setViewCount(media.getViewCount());
        mediaView.hideError();

        if (!TextUtils.isEmpty(media.getTitle())) {
            mediaView.setVideoTitle(media.getTitle());
        }

        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostOption(entity, media);
                }
            }
        });
    }

    private void bindPostHeader(final CardViewHolder holder, final StreamEntity entity, final int position) {
        // ActionStatusResolver fills linkText and returns a code. Only code 5 shows the follow
        // button, bound to the repost author's profile and following status. Every other code
        // hides it.
        int action = ActionStatusResolver.resolve(holder.linkText, entity);

        switch (action) {
            case 5: {
                final User postAuthor = entity.getRepostInfo().getUser();
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setUserProfile(postAuthor);
                holder.followButton.setFollowingStatus(postAuthor.getFollowingStatus());
                holder.followButton.setCustomOnClickListener(new FollowButton.OnCustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        if (actionListener != null) {
                            // The button's current status is read at click time rather than
                            // captured at bind time, so repeated taps report the latest state.
                            actionListener.onFollowToggled(holder.followButton.getFollowingStatus(),
                                    entity.getRepostInfo().getUser(), holder.followButton, position);
                        }
                    }
                });
                break;
            }
            default:
                holder.followButton.setVisibility(View.GONE);
                break;
        }

        holder.linkText.setLinkableTextViewListener(new LinkableTextView.TextLinkListener() {
            @Override
            public void onTextClick(String url, String token) {
                actionListener.onPostAction(entity, token);
            }

            @Override
            public void onUserListClick(String postId, UsersListFragment.ListType type) {
                // The type passed in is ignored, and the list always opens as REPOSTERS.
                actionListener.onTabSelected(postId, UsersListFragment.ListType.REPOSTERS);
            }

            @Override
            public void onItemClick(Object extras) {
            }
        });

        final User user;

        // The first repost user is shown when the list is non-empty. Otherwise the repost author
        // is shown.
        if (entity.getRepostUsers() != null && !entity.getRepostUsers().isEmpty()) {
            user = (User) entity.getRepostUsers().get(0);
        } else {
            user = entity.getRepostInfo().getUser();
        }

        // The avatar image is bound only for a non-empty URL; an empty URL loads the placeholder.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            ConversationImageBinder.bind(user, holder.avatar);
        }
        // loadImage does nothing when the avatar has no transformation, and loads the placeholder
        // drawable when the URL is empty.
        loadImage(holder.avatar.getImageView(), user.getAvatarUrl(), holder.avatar.getImageTransformation());

        // Bind avatar

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPostAction(entity, user.getUsername());
            }
        });

        final RepostInfo repost = entity.getRepostInfo();
        int icon = DimensionUtils.getRepostIcon(repost.getSourceType());

        // Bind icon

        if (icon == 0) {
            holder.sourceIcon.setVisibility(View.GONE);
        } else {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(icon);
        }

        // A null timestamp leaves the time text from the previous binding of this view.
        if (repost.getTimestamp() != null) {
            holder.timeText.setText(DimensionUtils.formatTimeAgo(repost.getTimestamp()));
        }

        if (!TextUtils.isEmpty(repost.getMessage())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(repost.getMessage());
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        // The link movement makes links inside the caption open through onUserClicked, while the
        // click listener below opens the post for taps outside a link.
        holder.contentText.setMovementMethod(new TextLinkMovement() {
            @Override
            public void onLinkClick(String link) {
                actionListener.onUserClicked(link);
            }
        });
        holder.contentText.setClickable(true);
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });

        // Posts with no menu actions hide the menu. Otherwise the menu is bound to this entity on
        // every bind.
        if (CardPostMenuView.hasNoActions(entity)) {
            holder.menu.setVisibility(View.GONE);
        } else {
            holder.menu.setStreamEntity(entity);
            holder.menu.setPostMenuViewListener(new CardPostMenuView.MenuActionListener() {
                @Override
                public void onMenuDismissed() {
                    actionListener.onRefresh2();
                }

                @Override
                public void onMenuAction(CardPostMenuView.MenuActionListener.MenuAction action, StreamEntity entity) {
                    int activity = 0;

                    switch (action) {
                        case VIEW:
                            actionListener.onPostShared(entity);
                            break;
                        case DELETE:
                            activity = 1;
                            break;
                        case PUBLISH:
                            activity = 3;
                            break;
                        case BLOCK:
                            activity = 2;
                            break;
                        case REPORT:
                            activity = 12;
                            break;
                        case COLAB:
                            actionListener.onPostDeleted(entity);
                            break;
                        case SAVE_MEDIA:
                            actionListener.onPostHidden(entity);
                            break;
                    }

                    if (activity != 0) {
                        ActivityItem activityItem = new ActivityItem(entity, activity);
                        updateSink.onItemRemoved(position, activityItem);
                    }
                }

                @Override
                public void onMenuShown() {
                    actionListener.onTextSelected();
                }
            });
        }

        holder.clickArea.setClickable(true);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });
    }

    private void bindActions(final CardViewHolder holder, final StreamEntity entity, final int position) {
        // The counters use the same helpers as the payload path, so a full bind and a partial
        // rebind render them identically.
        bindLikeCount(holder, entity);
        bindRepostCount(holder, entity);
        bindReplyCount(holder, entity);
        bindArtistInside(holder, entity);

        holder.footer.setLiked(entity.isLiked());
        holder.footer.setCommentsCount(entity.getCommentsCount());
        holder.footer.setFooterClickListener(new ActionFooterView.FooterListener() {
            @Override
            public void onLikeToggle(boolean liked) {
                // Liking sends activity 5 and unliking sends 6. notifyUpdateAt maps both to
                // payload 1. The sent item carries this adapter's id so the refresh can be routed
                // back here.
                int activity;

                if (liked) {
                    activity = 5;
                } else {
                    activity = 6;
                }

                ActivityItem update = new ActivityItem(entity, activity);
                update.setAdapterId(getAdapterId());
                updateSink.onItemRemoved(position, update);

                // The unlike or like animation drawable is chosen from the new state and played,
                // when the holder has an animation view.
                if (holder.likeAnimation != null) {
                    if (!liked) {
                        holder.likeAnimation.setImageResource(R.drawable.media_unlike_animation);
                    } else {
                        holder.likeAnimation.setImageResource(R.drawable.media_like_animation);
                    }

                    holder.likeAnimation.playAnimation();
                }
            }

            @Override
            public void onRepostToggle(boolean reposted) {
                int activity;

                // Reposting sends activity 7 and undoing it sends 8, both mapped to payload 2.
                if (reposted) {
                    activity = 7;
                } else {
                    activity = 8;
                }

                ActivityItem update = new ActivityItem(entity, activity);
                update.setAdapterId(getAdapterId());
                updateSink.onItemRemoved(position, update);
            }

            @Override
            public void onChatClick() {
                if (actionListener != null) {
                    actionListener.onPostLiked(entity);
                }
            }

            @Override
            public void onShareClick() {
                // Share sends activity 13 with no adapter id, which notifyUpdateAt ignores.
                ActivityItem update = new ActivityItem(entity, 13);
                updateSink.onItemRemoved(position, update);
            }

            @Override
            public void onUsersClick(UsersListFragment.ListType type) {
                actionListener.onTabSelected(entity.getId(), type);
            }
        });

        holder.footer.setClickable(true);
        holder.footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPostSelected(entity);
                }
            }
        });
    }

    private void bindRepostCount(CardViewHolder holder, final StreamEntity entity) {
        // Payload 2 target: refreshes the repost count and state, plus the artist-reposted badge
        // when the card has a media view.
        int repostsCount = entity.getRepostsCount();

        holder.footer.setRepostsCount(repostsCount);
        holder.footer.setReposted(entity.isReposted());

        if (holder.media != null) {
            holder.media.setArtistReposted(entity.isArtistReposted());
        }
    }

    private void bindLikeCount(CardViewHolder holder, final StreamEntity entity) {
        // Payload 1 target: refreshes the like count and state, plus the artist-liked badge when a
        // media view exists.
        int likesCount = entity.getLikesCount();

        holder.footer.setLikesCount(likesCount);
        holder.footer.setLiked(entity.isLiked());

        if (holder.media != null) {
            holder.media.setArtistLiked(entity.isArtistLiked());
        }
    }

    private void bindCommentCount(CardViewHolder holder, final StreamEntity entity) {
        // Payload 6 (activity 17) target: refreshes the likes count as well as the comments count,
        // and updates the artist-commented badge.
        holder.footer.setLikesCount(entity.getLikesCount());
        holder.footer.setCommentsCount(entity.getCommentsCount());

        if (holder.media != null) {
            holder.media.setArtistCommented(entity.isArtistCommented());
        }
    }

    private void bindReplyCount(CardViewHolder holder, final StreamEntity entity) {
        // The badge appears only for counts of 3 or more. For example, 2 hides it and 3 shows "3".
        if (entity.getBadgeCount() < 3) {
            holder.badgeContainer.setVisibility(View.GONE);
        } else {
            holder.badgeText.setText("" + entity.getBadgeCount());
            holder.badgeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Payload 5 (activity 15) target.
     */
    private void bindArtistInside(CardViewHolder holder, final StreamEntity entity) {
        holder.footer.setArtistInside(entity.getArtistInside());
    }

    private void bindPollVotes(final CardViewHolder holder, final StreamEntity entity) {
        // Payload 3 target. It clears the busy flag set when an answer was sent and reapplies
        // options and the user's vote. It animates the bars only when the counts differ from those
        // the view already shows. The artist-vote badge matching the media type is then set: poll
        // for "poll", quiz otherwise.
        final CardsPollMedia mediaView = (CardsPollMedia) holder.media;
        final ChatEvent media = (ChatEvent) entity.getMedia();
        mediaView.setVotingInProgress(false);
        mediaView.setOptions(media.getOption1(), media.getOption2());
        mediaView.setUserVote(media.getUserVote());

        int[] votes = media.getVotes();
        int leftVotes = votes[0];
        int rightVotes = votes[1];

        boolean animate;

        if (mediaView.getLeftVoters() != votes[0] || mediaView.getRightVoters() != votes[1]) {
            animate = true;
            mediaView.setVotes(leftVotes, rightVotes, animate);
        }

        if (media.getType().equals("poll")) {
            mediaView.setArtistVotePoll(entity.isArtistVote());
        } else {
            mediaView.setArtistVoteQuiz(entity.isArtistVote());
        }
    }

    private void loadImage(ImageView view, String url, Transformation transformation) {
        // Without a transformation nothing is loaded, not even the placeholder. A non-empty URL
        // falls back to the placeholder on error, and an empty URL loads the placeholder directly.
        if (transformation == null) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url)
                    .noFade()
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .error(R.drawable.general_male_placeholder)
                    .into(view);
        } else {
            Picasso.with(context).load(R.drawable.general_male_placeholder)
                    .noFade()
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .into(view);
        }
    }

    /**
     * Holder for both the loading and the error footer. Their layouts are static, so it keeps no
     * view references.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces any adapter already stored under the same id.
     */
    public void putChildAdapter(String id, PostCollectionAdapter adapter) {
        childAdapters.put(id, adapter);
    }

    /**
     * Returns null when no child is registered under the id.
     */
    public PostCollectionAdapter getChildAdapter(String id) {
        if (childAdapters.containsKey(id)) {
            return childAdapters.get(id);
        } else {
            return null;
        }
    }

    public List<StreamAdapter> getChildAdapters() {
        // Collects the child PostCollectionAdapters as StreamAdapters into a new list, so callers
        // may iterate while the map changes.
        List<StreamAdapter> adapters = new ArrayList<>();

        for (StreamAdapter adapter : childAdapters.values()) {
            adapters.add(adapter);
        }

        return adapters;
    }

    public String getAdapterId() {
        return adapterId;
    }

    /**
     * The value is compared against each ActivityItem's adapter id in notifyUpdateAt and stamped
     * onto the like, repost and vote updates this adapter sends.
     */
    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }
}
