/*
 * Builds a post card whose media container holds a new link media view made with the row's
 * context.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;

/**
 * Card of a "link" post.
 */
public class LinkViewHolder extends CardViewHolder {
    public LinkViewHolder(View itemView) {
        super(itemView, new CardsLinkMedia(itemView.getContext()));
    }
}
