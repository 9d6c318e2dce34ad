package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsPollMedia;

/**
 * Card of a "poll" post.
 */
public class PollViewHolder extends CardViewHolder {
    public PollViewHolder(View itemView) {
        super(itemView, new CardsPollMedia(itemView.getContext()));
    }
}
