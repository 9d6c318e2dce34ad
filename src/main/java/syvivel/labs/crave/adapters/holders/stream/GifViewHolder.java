/*
 * Builds a post card whose media container holds a new gif media view made with the row's context.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsGifMedia;

/**
 * Card of a "gif" post.
 */
public class GifViewHolder extends CardViewHolder {
    public GifViewHolder(View itemView) {
        super(itemView, new CardsGifMedia(itemView.getContext()));
    }
}
