/*
 * Caches every view of a post card once when the holder is made, so binding code reads fields
 * instead of searching the view tree on each bind. The one piece that varies by post type is the
 * media view, which is attached to the media container once for the holder's whole life. A holder
 * is therefore suited only to posts whose media matches the view it was built with.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.AnimationImageView;
import syvivel.labs.crave.customviews.CardFooterView;
import syvivel.labs.crave.customviews.CardPostMenuView;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.customviews.mediaviews.BaseCardsMedia;

/**
 * Holder of a post card (post_cards or post_collection_cards). Each subclass passes the media view
 * of its post type, which is added to mediaContainer; a null media leaves the container empty.
 * collectionView exists only in the collection layout.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    public UserImage avatar;
    public CardPostMenuView menu;
    public FollowButton followButton;
    public LinkableTextView linkText;
    public ImageView sourceIcon;
    public TextView timeText;
    public TextView badgeText;
    public LinearLayout badgeContainer;
    public View clickArea;
    public TextView contentText;
    public FrameLayout mediaContainer;
    public AnimationImageView likeAnimation;
    public CardFooterView footer;
    public View collectionView;
    /**
     * Kept so binding code can fill the media view directly; null for cards built without media.
     */
    public BaseCardsMedia media;

    public CardViewHolder(View itemView, BaseCardsMedia media) {
        super(itemView);

        avatar = (UserImage) itemView.findViewById(R.id.avatar);
        menu = (CardPostMenuView) itemView.findViewById(R.id.menu);
        followButton = (FollowButton) itemView.findViewById(R.id.followButton);
        linkText = (LinkableTextView) itemView.findViewById(R.id.linkText);
        sourceIcon = (ImageView) itemView.findViewById(R.id.sourceIcon);
        timeText = (TextView) itemView.findViewById(R.id.timeText);
        badgeText = (TextView) itemView.findViewById(R.id.badgeText);
        badgeContainer = (LinearLayout) itemView.findViewById(R.id.badgeContainer);
        clickArea = itemView.findViewById(R.id.clickArea);
        contentText = (TextView) itemView.findViewById(R.id.contentText);
        mediaContainer = (FrameLayout) itemView.findViewById(R.id.mediaContainer);
        likeAnimation = (AnimationImageView) itemView.findViewById(R.id.likeAnimation);
        footer = (CardFooterView) itemView.findViewById(R.id.footer);
        // findViewById returns null for any id the inflated layout lacks, so each field may be
        // null in a layout without that view.
        collectionView = itemView.findViewById(R.id.collectionView);

        this.media = media;

        // The media is added once and never removed, so rebinding this holder reuses the same
        // media view; adding it to a second parent would throw, which is why each holder gets a
        // new one.
        if (media != null) {
            mediaContainer.addView(media);
        }
    }
}
