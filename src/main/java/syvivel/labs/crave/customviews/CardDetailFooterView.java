/*
 * A card footer inflated from the detail layout. Besides the parent's buttons and counts, it looks
 * up a second text view each for likes, reposts and comments. Each visibility override changes a
 * count and its companion text together, skipping either one when the layout lacks it.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class CardDetailFooterView extends CardFooterView {

    public CardDetailFooterView(Context context) {
        super(context);
    }

    public CardDetailFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDetailFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createFooterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.post_footer_details_cards, null);
    }

    @Override
    protected void setupViews() {
        // Must run first, because it inflates footerLayout, which the lookups below search.
        super.setupViews();

        //Comment
        commentersText = (TextView) footerLayout.findViewById(R.id.txtCommentsCountTxt);

        //like
        likersText = (TextView) footerLayout.findViewById(R.id.txtLikeCountTxt);

        //repost
        repostersText = (TextView) footerLayout.findViewById(R.id.txtRepostCountTxt);
    }

    @Override
    protected void setLikesVisible(boolean visible) {
        if (visible){
            if (likesCountText != null) {
                likesCountText.setVisibility(GONE);
            }
            if (likersText != null) {
                likersText.setVisibility(GONE);
            }
        } else {
            if (likesCountText != null) {
                likesCountText.setVisibility(VISIBLE);
            }
            if (likersText != null) {
                likersText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void setRepostsVisible(boolean visible) {
        if (visible){
            if (repostsCountText != null) {
                repostsCountText.setVisibility(GONE);
            }
            if (repostersText != null) {
                repostersText.setVisibility(GONE);
            }
        } else {
            if (repostsCountText != null) {
                repostsCountText.setVisibility(VISIBLE);
            }
            if (repostersText != null) {
                repostersText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void setCommentsVisible(boolean visible) {
        if (visible){
            if (commentCountText != null) {
                commentCountText.setVisibility(GONE);
            }
            if (commentersText != null) {
                commentersText.setVisibility(GONE);
            }
        } else {
            if (commentCountText != null) {
                commentCountText.setVisibility(VISIBLE);
            }
            if (commentersText != null) {
                commentersText.setVisibility(VISIBLE);
            }
        }
    }

}
