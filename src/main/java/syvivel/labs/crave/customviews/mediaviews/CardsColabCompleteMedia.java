/*
 * Card media for a completed collaboration video. It holds a thumbnail loaded with Picasso, an
 * optional play count, a title, a rank or "new" badge, and artist comment, like and repost
 * indicators kept in the inherited postIndicatorLayout. bindViews looks up all children in
 * getLayout(), and a subclass may swap the layout as long as it keeps the same IDs.
 */
package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.customviews.PostIndicatorLayout;

public class CardsColabCompleteMedia extends BaseCardsMedia {
    private ImageView imageView;
    private TextView viewCountText;
    private TextView videoTitleText;
    private RelativeLayout errorLayout;
    private RelativeLayout rankBadgeLayout;
    private RelativeLayout newBadgeLayout;
    private TextView rankText;

    private int rank;

    public CardsColabCompleteMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsColabCompleteMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsColabCompleteMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The card layout is inflated with no parent, and the caller of createLayout attaches it.
        View layoutView = inflater.inflate(R.layout.post_colab_complete_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        imageView = (ImageView) getLayout().findViewById(R.id.image);
        viewCountText = (TextView) getLayout().findViewById(R.id.view_count);
        videoTitleText = (TextView) getLayout().findViewById(R.id.videoTitle);
        // postIndicatorLayout is declared in the base class. The indicator setters below use it
        // without a null check, so the layout must contain R.id.postIndicators.
        postIndicatorLayout = (PostIndicatorLayout) getLayout().findViewById(R.id.postIndicators);
        errorLayout = (RelativeLayout) getLayout().findViewById(R.id.errorLayout);
        rankBadgeLayout = (RelativeLayout) getLayout().findViewById(R.id.rankBadgeLayout);
        newBadgeLayout = (RelativeLayout) getLayout().findViewById(R.id.newBadgeLayout);
        rankText = (TextView) getLayout().findViewById(R.id.rankBadeText);
    }

    public void setColabImage(String url) {
        // CENTER shows the placeholder unscaled while loading. On success the scale switches to
        // CENTER_CROP so the image fills the card. On failure the error layout appears and the
        // scale stays CENTER.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        Picasso.with(getContext()).load(url)
                            .placeholder(R.drawable.general_cards_camera_placeholder)
                            .noFade()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    hideError();
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }

                                @Override
                                public void onError() {
                                    showError();
                                }
                            });
    }

    /**
     * A rank of zero or below hides the badge; a rank of 3 shows "3".
     */
    public void setRank(int rank) {
        this.rank = rank;
        if (this.rank > 0) {
            rankBadgeLayout.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(rank));
        } else {
            rankBadgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The new badge hides the rank badge, so setNew should follow setRank. A later setRank with a
     * positive rank would show both badges.
     */
    public void setNew(boolean isNew) {
        if (isNew) {
            newBadgeLayout.setVisibility(View.VISIBLE);
            rankBadgeLayout.setVisibility(View.GONE);
        } else {
            newBadgeLayout.setVisibility(View.GONE);
        }
    }

    public void setVideoTitle(String title) {
        if (videoTitleText != null) {
            videoTitleText.setText(title);
        }
    }

    /**
     * The count is formatted into the vidcollab_play_count string. Zero or negative counts use
     * INVISIBLE, so the view keeps its space in the layout.
     */
    public void setViewCount(int count) {
        if (count > 0) {
            viewCountText.setVisibility(View.VISIBLE);
            String playCount = getResources().getString(R.string.vidcollab_play_count);
            viewCountText.setText(String.format(playCount, count));
        } else {
            viewCountText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resetIndicators() {
        if (postIndicatorLayout != null) {
            postIndicatorLayout.clearIndicators();
        }
    }

    public void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setArtistCommented(boolean val) {
        if (val) {
            postIndicatorLayout.addCommentedIndicator();
        } else {
            postIndicatorLayout.removeCommentedIndicator();
        }
    }

    @Override
    public void setArtistLiked(boolean val) {
        if (val) {
            postIndicatorLayout.addLikedIndicator();
        } else {
            postIndicatorLayout.removeLikedIndicator();
        }
    }

    @Override
    public void setArtistReposted(boolean val) {
        if (val) {
            postIndicatorLayout.addRepostedIndicator();
        } else {
            postIndicatorLayout.removeRepostedIndicator();
        }
    }
}
