package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsCollabMedia;

/**
 * Card of the "video_collab" post that heads a collection (PostCollectionAdapter view type 8).
 */
public class EmptyMediaViewHolder extends CardViewHolder {
    public EmptyMediaViewHolder(View itemView) {
        super(itemView, new CardsCollabMedia(itemView.getContext()));
    }
}
