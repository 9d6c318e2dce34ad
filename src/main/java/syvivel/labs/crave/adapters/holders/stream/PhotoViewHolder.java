/*
 * Builds a post card whose media container holds a new image media view made with the row's
 * context.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsImageMedia;

/**
 * Card of a "photo" post.
 */
public class PhotoViewHolder extends CardViewHolder {
    public PhotoViewHolder(View itemView) {
        super(itemView, new CardsImageMedia(itemView.getContext()));
    }
}
