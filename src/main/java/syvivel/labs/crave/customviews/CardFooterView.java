/*
 * Inflates its layout through the overridable createFooterView, looks up the like, repost and
 * share buttons, the three count texts and an icon, and adds the layout as its child. Subclasses
 * swap only the layout, or add lookups after calling super.setupViews.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class CardFooterView extends ActionFooterView {

    /**
     * Set by setupViews and null until it runs. Subclasses search it for their extra views.
     */
    protected View footerLayout;

    public CardFooterView(Context context) {
        super(context);
    }

    public CardFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createFooterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.post_footer_cards, null);
    }

    @Override
    protected void setupViews() {
        // Calls the override, so a subclass's layout is used here. Each id looked up below must
        // exist in that layout, or its field stays null.
        footerLayout = createFooterView(LayoutInflater.from(getContext()));

        //Button
        likeButton = (ImageButton)footerLayout.findViewById(R.id.imgLike);
        repostButton = (ImageButton)footerLayout.findViewById(R.id.imgRepost);
        shareButton = (ImageButton)footerLayout.findViewById(R.id.imgShare);

        //TextViews
        likesCountText = (TextView)footerLayout.findViewById(R.id.txtLikeCount);
        repostsCountText = (TextView)footerLayout.findViewById(R.id.txtRepostCount);
        commentCountText = (TextView)footerLayout.findViewById(R.id.txtCommentsCount);
        artistIcon = (ImageView) footerLayout.findViewById(R.id.imgChat);

        addView(footerLayout);
    }


}
