package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsVideoMedia;

/**
 * Card of a "video" or "youtube_video" post.
 */
public class VideoViewHolder extends CardViewHolder {
    public VideoViewHolder(View itemView) {
        super(itemView, new CardsVideoMedia(itemView.getContext()));
    }
}
