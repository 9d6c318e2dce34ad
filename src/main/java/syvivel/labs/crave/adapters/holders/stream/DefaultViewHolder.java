package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

/**
 * Card of a post without media, or with a media type the stream does not know: no media view.
 */
public class DefaultViewHolder extends CardViewHolder {
    public DefaultViewHolder(View itemView) {
        super(itemView, null);
    }
}
