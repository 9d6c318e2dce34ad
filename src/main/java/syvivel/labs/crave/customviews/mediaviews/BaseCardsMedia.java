package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.PostIndicatorLayout;

/**
 * Media part of a feed card. A subclass supplies its layout and binds its views; this class lays
 * the exclusive, private and premium badges over it and drives the post indicators
 * (R.id.postIndicators) and the hook (R.id.cardHook) when the layout has them. The card is built
 * when it is constructed and is as wide as its container.
 */
public abstract class BaseCardsMedia extends FrameLayout {
    protected PostIndicatorLayout postIndicatorLayout;
    private View layout;
    private View exclusiveBadge;
    private View privateBadge;
    private View premiumBadge;
    private View hookView;
    private HookListener hookListener;

    public BaseCardsMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BaseCardsMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseCardsMedia(Context context) {
        super(context);
        initialize();
    }

    /**
     * Inflates the layout of the subclass, with the badges over it, and binds its views. Calling
     * it again builds the card afresh.
     */
    public void initialize() {
        // Containers that add the card in code would otherwise give it their default size.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        removeAllViews();

        layout = createLayout();
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View badges = LayoutInflater.from(getContext()).inflate(R.layout.post_cards_overlay, this, false);
        addView(badges);
        exclusiveBadge = badges.findViewById(R.id.exclusiveBadge);
        privateBadge = badges.findViewById(R.id.privateBadge);
        premiumBadge = badges.findViewById(R.id.premiumBadge);

        // Looked up before bindViews, so a subclass may still assign its own indicator layout.
        postIndicatorLayout = (PostIndicatorLayout) layout.findViewById(R.id.postIndicators);
        hookView = layout.findViewById(R.id.cardHook);
        if (hookView != null) {
            hookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hookListener != null) {
                        hookListener.onHookClicked();
                    }
                }
            });
        }

        bindViews();
    }

    protected abstract View createLayout();

    protected abstract void bindViews();

    protected View getLayout() {
        return layout;
    }

    /**
     * For a card shown as an upload preview: no indicators, no hook and no error left showing.
     */
    public void prepareForUpload() {
        resetIndicators();
        setHookListener(null);
        resetLayout();
    }

    /**
     * Back to the before-load look for a new bind: the layout's error view
     * (R.id.errorLayout), if it has one, is hidden.
     */
    public void resetLayout() {
        View errorLayout = layout.findViewById(R.id.errorLayout);
        if (errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    public void resetIndicators() {
        if (postIndicatorLayout != null) {
            postIndicatorLayout.clearIndicators();
        }
    }

    public void setArtistCommented(boolean val) {
        if (postIndicatorLayout == null) {
            return;
        }
        if (val) {
            postIndicatorLayout.addCommentedIndicator();
        } else {
            postIndicatorLayout.removeCommentedIndicator();
        }
    }

    public void setArtistLiked(boolean val) {
        if (postIndicatorLayout == null) {
            return;
        }
        if (val) {
            postIndicatorLayout.addLikedIndicator();
        } else {
            postIndicatorLayout.removeLikedIndicator();
        }
    }

    public void setArtistReposted(boolean val) {
        if (postIndicatorLayout == null) {
            return;
        }
        if (val) {
            postIndicatorLayout.addRepostedIndicator();
        } else {
            postIndicatorLayout.removeRepostedIndicator();
        }
    }

    public void setExclusive(boolean exclusive) {
        exclusiveBadge.setVisibility(exclusive ? VISIBLE : GONE);
    }

    public void setPrivate(boolean isPrivate) {
        privateBadge.setVisibility(isPrivate ? VISIBLE : GONE);
    }

    public void setPremiumContent(boolean premium) {
        premiumBadge.setVisibility(premium ? VISIBLE : GONE);
    }

    /**
     * A listener shows the hook and receives its clicks; null hides it. Layouts without a hook
     * ignore this.
     */
    public void setHookListener(HookListener listener) {
        hookListener = listener;
        if (hookView != null) {
            hookView.setVisibility(listener != null ? VISIBLE : GONE);
        }
    }

    public interface HookListener {
        void onHookClicked();
    }
}
