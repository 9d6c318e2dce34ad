package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsColabCompleteMedia;

/**
 * Card of a "video_collab_completed" post in the main stream.
 */
public class CollabCompletedViewHolder extends CardViewHolder {
    public CollabCompletedViewHolder(View itemView) {
        super(itemView, new CardsColabCompleteMedia(itemView.getContext()));
    }
}
