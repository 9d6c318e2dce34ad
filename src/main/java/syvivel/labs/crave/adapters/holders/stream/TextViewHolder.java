package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsTextMedia;

/**
 * Card of a "text" post.
 */
public class TextViewHolder extends CardViewHolder {
    public TextViewHolder(View itemView) {
        super(itemView, new CardsTextMedia(itemView.getContext()));
    }
}
