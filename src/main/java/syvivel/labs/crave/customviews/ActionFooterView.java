/*
 * Base footer bar for a content card that wires its like, repost, share and chat icons, and its
 * counter and user-list texts, to a single FooterListener. Subclasses find their child views in
 * setupViews, which every constructor reaches through bindListeners, so the views exist before any
 * click handler is attached. Taps never change the footer's own state. They report the requested
 * new like or repost state to the listener, and the owner pushes the result back through setLiked,
 * setReposted and the count setters, which pick icons, format numbers and show or hide the
 * matching texts.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.text.DecimalFormat;

import syvivel.labs.crave.fragments.UsersListFragment;

public abstract class ActionFooterView extends RelativeLayout {

    /**
     * Shared by every instance; the ".#" pattern keeps at most one fraction digit, so 12.34 prints
     * as 12.3.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".#");
    private FooterListener listener;
    /**
     * Holds the last state pushed in through setLiked; taps read it to work out the requested
     * toggle but never write it.
     */
    private boolean liked = false;
    /**
     * Only stored when a repost button exists, so it stays false otherwise.
     */
    private boolean reposted = false;

    /**
     * likeButton, likesCountText and commentCountText are used without null checks in
     * bindListeners, setLiked, setLikesCount and setCommentsCount, so setupViews must assign them;
     * the other views may be left null and are then skipped.
     */
    protected ImageButton likeButton;
    protected ImageButton repostButton;
    protected ImageButton shareButton;
    protected ImageView artistIcon;
    protected TextView likesCountText;
    protected TextView repostsCountText;
    protected TextView commentCountText;
    protected TextView likersText;
    protected TextView repostersText;
    protected TextView commentersText;

    public ActionFooterView(Context context) {
        super(context);

        // setupViews runs here, inside the superclass constructor, so any field a subclass
        // declares with an initializer is reset to that initializer after this returns.
        bindListeners();
    }

    public ActionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindListeners();
    }

    public ActionFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bindListeners();
    }

    protected FooterListener getListener() {
        return listener;
    }

    /**
     * Each subclass returns its own inflated footer layout from the given inflater.
     */
    abstract protected View createFooterView(LayoutInflater inflater);
    /**
     * Calls setupViews first so the fields are filled, then attaches a handler to each view that
     * exists; every handler checks listener at tap time, so a listener set after construction
     * still receives clicks.
     */
    protected void bindListeners() {
        setupViews();
        if(commentersText != null) {
            commentersText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUsersClick(UsersListFragment.ListType.COMMENTERS);
                    }
                }
            });
        }

        if(likersText != null) {
            likersText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUsersClick(UsersListFragment.ListType.LIKERS);
                    }
                }
            });
        }

        if(repostersText != null) {
            repostersText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUsersClick(UsersListFragment.ListType.REPOSTERS);
                    }
                }
            });
        }

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyLike();
            }
        });

        if(repostButton != null) {
            repostButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyRepost();
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyShare();
                }
            });
        }

        if (artistIcon != null) {
            artistIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onChatClick();
                    }
                }
            });
        }
    }

    private void notifyShare() {
        if (listener != null) {
            listener.onShareClick();
        }
    }

    /**
     * Sends the opposite of the last confirmed state: with liked false the call is
     * onLikeToggle(true), and the icon stays the same until setLiked is called.
     */
    private void notifyLike() {
        if (listener != null) {
            listener.onLikeToggle(!liked);
        }
    }

    /**
     * Same rule for reposts; since reposted stays false without a repost button, such a footer
     * would always request true.
     */
    private void notifyRepost() {
        if (listener != null) {
            listener.onRepostToggle(!reposted);
        }
    }

    protected abstract void setupViews();

    public void setFooterClickListener(FooterListener l) {
        listener = l;
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its space in the layout, and it is disabled as
     * well.
     */
    public void setShareEnabled(boolean isVisible) {
        if (shareButton != null) {
            shareButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            shareButton.setEnabled(isVisible);
        }
    }

    /**
     * Stores the state that the next tap will invert and switches between the normal and pressed
     * drawables.
     */
    public void setLiked(boolean isLiked) {
        liked = isLiked;
        if (liked == false) {
            likeButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_like_button));
        } else {
            likeButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_like_button_pressed));
        }
    }

    /**
     * Without a repost button the whole call is ignored, including the stored state.
     */
    public void setReposted(boolean isReposted) {
        if(repostButton != null) {
            reposted = isReposted;
            if (reposted == false) {
                repostButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_repost_button));
            } else {
                repostButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.footer_repost_button_pressed));
            }
        }
    }

    /**
     * A positive count passes false (do not hide) to setLikesVisible, so the count and likers text
     * appear; zero or a negative count hides both while keeping their space.
     */
    public void setLikesCount(int likeCount) {
        likesCountText.setText(formatCount(likeCount));
        if (likeCount > 0) {
            setLikesVisible(false);
        } else {
            setLikesVisible(true);
        }
    }

    /**
     * Same pattern as likes, skipped entirely when there is no reposts counter.
     */
    public void setRepostsCount(int repostCount) {
        if (repostsCountText != null) {
            repostsCountText.setText(formatCount(repostCount));
            if (repostCount > 0) {
                setRepostsVisible(false);
            } else {
                setRepostsVisible(true);
            }
        }
    }

    public void setCommentsCount(int commentCount) {
        commentCountText.setText(formatCount(commentCount));
        if (commentCount > 0) {
            setCommentsVisible(false);
        } else {
            setCommentsVisible(true);
        }
    }

    /**
     * The parameter means hide: true makes both texts INVISIBLE and false makes them VISIBLE;
     * either text may be absent.
     */
    protected void setLikesVisible(boolean shouldHide) {
        if (shouldHide) {
            if(likesCountText != null)
                likesCountText.setVisibility(View.INVISIBLE);
            if(likersText != null)
                likersText.setVisibility(View.INVISIBLE);
        } else {
            if(likesCountText != null)
                likesCountText.setVisibility(View.VISIBLE);
            if(likersText != null)
                likersText.setVisibility(View.VISIBLE);
        }
    }

    protected void setRepostsVisible(boolean shouldHide) {
        if (shouldHide) {
            if(repostsCountText != null)
                repostsCountText.setVisibility(View.INVISIBLE);
            if(repostersText != null)
                repostersText.setVisibility(View.INVISIBLE);
        } else {
            if(repostsCountText != null)
                repostsCountText.setVisibility(View.VISIBLE);
            if(repostersText != null)
                repostersText.setVisibility(View.VISIBLE);
        }
    }

    protected void setCommentsVisible(boolean shouldHide) {
        if (shouldHide) {
            if(commentCountText != null)
                commentCountText.setVisibility(View.INVISIBLE);
            if(commentersText != null)
                commentersText.setVisibility(View.INVISIBLE);
        } else {
            if(commentCountText != null)
                commentCountText.setVisibility(View.VISIBLE);
            if(commentersText != null)
                commentersText.setVisibility(View.VISIBLE);
        }
    }

    // Counts of 1000 and above are shown in thousands with a "K" suffix
    private String formatCount(int count) {
        String displayCount;
        // For example 1500 gives 1.5 and prints "1.5K", and 12340 gives 12.34 and prints "12.3K".
        if (count >= 1000) {
            double value = count / 1000.0;
            // Values under 1.1, and whole thousands, drop the fraction: 1050 is 1.05 and prints
            // "1K", 2000 prints "2K".
            if (value >= 1.1 && value % 1.0 > 0) {
                displayCount = decimalFormat.format(value) + "K";
            }

            else {
                // The cast truncates, so every count from 1000 to 1099 prints "1K".
                displayCount = String.valueOf((int) value) + "K";
            }
        } else {
            displayCount = String.valueOf(count);
        }

        return displayCount;
    }

    /**
     * artistIcon is used without a null check here; true shows the starred chat icon, false the
     * plain one.
     */
    public void setArtistInside(boolean inside) {
        artistIcon.setImageDrawable(inside ? ContextCompat.getDrawable(getContext(), R.drawable.main_bar_chat_star)
                : ContextCompat.getDrawable(getContext(), R.drawable.main_bar_chat));
    }

    /**
     * Receives every footer tap; the toggle methods get the requested new state, not the current
     * one.
     */
    public interface FooterListener {
        void onChatClick();
        void onLikeToggle(boolean isLiked);
        void onRepostToggle(boolean isReposted);
        void onShareClick();
        void onUsersClick(UsersListFragment.ListType type);
    }
}
