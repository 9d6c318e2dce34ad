/*
 * Caches the horizontal list inside a collection row so the binding adapter can set its contents
 * for each collection.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.CollectionRecyclerView;

/**
 * Holder of a collection row (post_cards_collection_container): a horizontal list of cards.
 */
public class CollectionViewHolder extends RecyclerView.ViewHolder {
    public CollectionRecyclerView recyclerView;

    public CollectionViewHolder(View itemView) {
        super(itemView);

        // Looked up once; null if the inflated layout has no view with this id.
        recyclerView = (CollectionRecyclerView) itemView.findViewById(R.id.recyclerView);
    }
}
