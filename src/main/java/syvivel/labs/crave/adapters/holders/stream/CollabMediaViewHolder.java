package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsColleactionColabCompleteMedia;

/**
 * Card of a "video_collab_completed" post inside a collection (PostCollectionAdapter view type 10).
 */
public class CollabMediaViewHolder extends CardViewHolder {
    public CollabMediaViewHolder(View itemView) {
        super(itemView, new CardsColleactionColabCompleteMedia(itemView.getContext()));
    }
}
