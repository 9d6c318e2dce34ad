/*
 * Shows stream entities as fixed-width cards, keeping only entity ids and resolving each one
 * through the entity store when a row is typed. Built through create with one starting id, it maps
 * collab content types to their own row codes and leaves every other type to the parent stream
 * adapter. Binding the last row asks the collection listener for more with the current cursor, and
 * appended ids trigger a full refresh.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.adapters.holders.stream.CardViewHolder;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.listeners.EventListeners;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;

/**
 * RecyclerView adapter for a collection of stream entities shown as cards.
 */
public class PostCollectionAdapter extends StreamAdapter {

    public interface CollectionListener {
        void onLoadMore(String nextCursor);
        void onBottomReached();
    }

    private CollectionListener listener;
    private String cursor = "";

    /**
     * Static, so it is shared by every instance; each create call overwrites it with the card
     * width for that context.
     */
    private static int itemWidth;

    private PostCollectionAdapter(
            Context context,
            String id,
            List<String> items,
            EventListeners.Listener eventListener,
            ItemListeners.ItemActionListener itemListener) {

        super(
                context,
                eventListener,
                itemListener);

        // Goes through the overridden addItems, so the starting ids are appended and a full change
        // is notified.
        addItems(items);

        setAdapterId(id);
    }

    public static PostCollectionAdapter create(
            Context context,
            StreamEntity entity,
            EventListeners.Listener eventListener,
            ItemListeners.ItemActionListener itemListener) {

        List<String> items = new ArrayList<>();
        items.add(entity.getId());
        itemWidth = DimensionUtils.getCardWidth(context);
        return new PostCollectionAdapter(context, entity.getId(), items, eventListener, itemListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.post_collection_cards;
    }

    @Override
    public int getItemViewType(int position) {

        // Items are entity ids; a missing entity, or one without content, gets row code 0.
        StreamEntity entity = EntityStore.getEntity((String) getItems().get(position));

        if (entity == null || entity.getContent() == null) {
            return 0;
        }

        int viewType;

        String contentType = entity.getContent().getType();

        // The content type must be non-null, since switching on a null String throws. video_collab
        // maps to 8 and video_collab_completed to 10, while any other type uses the parent's code.
        switch (contentType) {
            case "video_collab":
                viewType = 0;
                break;
            case "video_collab_completed":
                viewType = 1;
                break;
            default:
                viewType = -1;
        }

        switch (viewType) {
            case 0:
                return 8;

            case 1:
                return 10;

            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Constrains the item width.

        if (itemWidth > 0) {

            // The width is set before the parent bind, on params the holder's view must already
            // have.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.width = itemWidth;
            holder.itemView.setLayoutParams(params);
        }

        super.onBindViewHolder(holder, position);

        // The last item asks the listener for more
        if (position == getItemCount() - 1 && listener != null) {
            if (cursor != null) {
                listener.onLoadMore(cursor);
            }
        }

        ((CardViewHolder) holder).collectionView.setVisibility(View.VISIBLE);
    }

    public CollectionListener getListener() {
        return listener;
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void addItems(List<String> items) {
        // Appends to the parent's item list and redraws everything rather than notifying only the
        // inserted range.
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

}
