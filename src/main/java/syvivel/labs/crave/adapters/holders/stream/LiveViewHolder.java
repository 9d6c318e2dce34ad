/*
 * Builds a post card whose media container holds a new live media view made with the row's
 * context.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsLiveMedia;

/**
 * Card of a "live" post.
 */
public class LiveViewHolder extends CardViewHolder {
    public LiveViewHolder(View itemView) {
        super(itemView, new CardsLiveMedia(itemView.getContext()));
    }
}
