/*
 * A horizontal row of small status icons for a post. Each icon is added or removed on its own
 * through one field per slot. Drawables are loaded once in init, and createIndicator adds an
 * ImageView to the end of the row, so icons appear in the order they were added. A non-null field
 * marks its icon as present and blocks duplicates. Every remove call and clearIndicators set the
 * fields back to null, so the icons can be added again.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.DimensionUtils;

public class PostIndicatorLayout extends LinearLayout {

    /**
     * Loaded once per layout. The same Drawable objects are reused each time an icon is created
     * again.
     */
    private Drawable commentedIcon, likedIcon, repostedIcon, votedIcon, votedQuizIcon, plusIcon;

    private View commentedView, repostedView, likedView, votedView, plusView;


    public PostIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public PostIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        commentedIcon = getContext().getResources().getDrawable(R.drawable.general_post_respect_icons_commented);
        likedIcon = getContext().getResources().getDrawable(R.drawable.general_post_respect_icons_liked);
        repostedIcon = getContext().getResources().getDrawable(R.drawable.general_post_respect_icons_reposted);
        votedIcon = getContext().getResources().getDrawable(R.drawable.general_post_respect_icons_voted);
        votedQuizIcon = getContext().getResources().getDrawable(R.drawable.general_post_respect_icons_voted_quiz);
        plusIcon = getContext().getResources().getDrawable(R.drawable.general_post_plus_icon);
    }

    //Voted for quiz
    public void addVotedQuizIndicator() {
        // Uses the same votedView slot as addVotedIndicator, so only one of the two voted icons
        // can be shown. Whichever is added first blocks the other.
        if (votedView == null) {
            votedView = createIndicator(votedQuizIcon);
        }
    }

    public void addVotedIndicator() {
        if (votedView == null) {
            votedView = createIndicator(votedIcon);
        }
    }

    public void addCommentedIndicator() {
        if (commentedView == null) {
            commentedView = createIndicator(commentedIcon);
        }
    }

    public void addRepostedIndicator() {
        if (repostedView == null) {
            repostedView = createIndicator(repostedIcon);
        }
    }

    public void addLikedIndicator() {
        if (likedView == null) {
            likedView = createIndicator(likedIcon);
        }
    }

    /**
     * Each remove call does nothing when its icon is absent and frees the slot for a later add.
     */
    public void removeLikedIndicator() {
        if (likedView != null) {
            removeView(likedView);
            likedView = null;
        }
    }

    /**
     * Removes whichever voted icon is present, the quiz one or the plain one.
     */
    public void removeVotedIndicator() {
        if (votedView != null) {
            removeView(votedView);
            votedView = null;
        }
    }

    public void removeRepostedIndicator() {
        if (repostedView != null) {
            removeView(repostedView);
            repostedView = null;
        }
    }

    public void removeCommentedIndicator() {
        if (commentedView != null) {
            removeView(commentedView);
            commentedView = null;
        }
    }

    /**
     * Clears every other icon first, so the plus icon starts the row on its own. Later add calls
     * can still place icons beside it.
     */
    public void addPlusIndicator() {
        if (plusView == null) {
            clearIndicators();
            plusView = createIndicator(plusIcon);
        }
    }

    public void removePlusIndicator() {
        if (plusView != null) {
            removeView(plusView);
            plusView = null;
        }
    }

    /**
     * Adds the icon to the end of the row with a 5 dp right margin and returns it, so the caller
     * can store it in its slot.
     */
    private View createIndicator(Drawable drawable) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, DimensionUtils.dpToPx(getContext(), 5), 0);
        ImageView indicator = new ImageView(getContext());
        indicator.setImageDrawable(drawable);
        indicator.setLayoutParams(param);
        addView(indicator);
        return indicator;
    }

    /**
     * Resets every slot along with the views, so each add method works again afterwards.
     */
    public void clearIndicators() {
        removeAllViews();
        commentedView = null;
        repostedView = null;
        likedView = null;
        votedView = null;
        plusView = null;
    }
}
