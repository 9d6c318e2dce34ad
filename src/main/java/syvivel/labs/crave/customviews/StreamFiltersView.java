/*
 * Drives a drop-down of three stream filters (all, following and artist likes), and each row shows
 * a check mark when it is chosen. Child views are found only once inflation from XML finishes, so
 * every other method needs onFinishInflate to have run first. A row click records the filter as
 * one of the strings all, following or memberlikes, updates the checks and tells the listener; a
 * click on the container itself reports a group click. show() makes the view visible and fades the
 * rows in one by one.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

public class StreamFiltersView extends LinearLayout
{
    private ImageView allCheck;
    private ImageView followingCheck;
    private ImageView likesCheck;
    private TextView artistLikesSubtitle;
    private LinearLayout allFilter;
    private LinearLayout followingFilter;
    private LinearLayout artistFilter;
    /**
     * The order of this list sets the order in which the rows fade in.
     */
    private List<LinearLayout> filterViews;
    /**
     * Null until updateFilterChecks first runs.
     */
    private String filter;

    private OnFilterClickListener filterListener;
    private int pendingIndex = 0;


    public StreamFiltersView(Context context)
    {
        // Both short constructors chain to the three-argument one, and none of them touches
        // children, which do not exist yet.
        this(context, null);
    }

    public StreamFiltersView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StreamFiltersView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the filter listener
     */
    public void setOnFilterClickListener(OnFilterClickListener listener)
    {
        this.filterListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        artistLikesSubtitle = (TextView) findViewById(R.id.filterArtistLikesSubtitle);
        // Fills the format placeholder of the subtitle with the artist short name.
        artistLikesSubtitle.setText(String.format(getContext().getString(R.string.filter_artist_desc),
                getContext().getString(R.string.artist_short_name)));

        allCheck = (ImageView) findViewById(R.id.filterAllCheck);
        followingCheck = (ImageView) findViewById(R.id.filterFollowingCheck);
        likesCheck = (ImageView) findViewById(R.id.filterLikesCheck);

        allFilter = (LinearLayout) findViewById(R.id.filter_all);
        followingFilter = (LinearLayout) findViewById(R.id.filter_following);
        artistFilter = (LinearLayout) findViewById(R.id.filter_artist);

        String artistShortName = getContext().getString(R.string.artist_short_name);

        TextView artistLikeText = (TextView) findViewById(R.id.filterArtistLikeText);
        // Replaces the literal %s in the text set by the layout instead of formatting it, so any
        // other format characters in that text are left as they are.
        artistLikeText.setText(artistLikeText.getText().toString().replace("%s", artistShortName));

        // Rows in the order all, following, artist, as used by animateFilters.
        filterViews = new ArrayList<>();
        filterViews.add(allFilter);
        filterViews.add(followingFilter);
        filterViews.add(artistFilter);
        setupClickListeners();
    }

    /**
     * Setup click listeners to the children
     */
    private void setupClickListeners()
    {
        // Taps on the container outside the rows, which have their own listeners, report
        // onFilterGroupClicked.
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (filterListener != null)
                {
                    filterListener.onFilterGroupClicked();
                }
            }
        });

        allFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a listener a row tap changes nothing, not even the check marks.
                if (filterListener != null)
                {
                    // Checks are updated before the listener runs, so getFilter already returns
                    // the new value inside the callback.
                    updateFilterChecks("all");
                    filterListener.onAllSelected();
                }
            }
        });

        followingFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (filterListener != null)
                {
                    updateFilterChecks("following");
                    filterListener.onFollowingSelected();
                }
            }
        });

        artistFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (filterListener != null)
                {
                    updateFilterChecks("memberlikes");
                    filterListener.onArtistLikesSelected();
                }
            }
        });
    }

    /**
     * Updates the ui elements for the current filter
     */
    public void updateFilterChecks(String filter)
    {
        this.filter = filter;
        // Any other string, null included, is stored but leaves all three checks as they were; for
        // example, after updateFilterChecks("x"), getFilter() returns x.
        if ("memberlikes".equals(this.filter))
        {
            followingCheck.setVisibility(View.GONE);
            likesCheck.setVisibility(View.VISIBLE);
            allCheck.setVisibility(View.GONE);
        }
        else if ("all".equals(this.filter))
        {
            followingCheck.setVisibility(View.GONE);
            likesCheck.setVisibility(View.GONE);
            allCheck.setVisibility(View.VISIBLE);
        }
        else if ("following".equals(this.filter))
        {
            followingCheck.setVisibility(View.VISIBLE);
            likesCheck.setVisibility(View.GONE);
            allCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the string value of the current filter
     */
    public String getFilter()
    {
        // Returns the last string passed to updateFilterChecks, whether or not it matched a row.
        return this.filter;
    }

    /**
     * Displays the filters menu
     */
    public void show()
    {
        resetAndReveal();
    }

    /**
     * Resets the elements and animates the filter list in
     */
    private void resetAndReveal()
    {
        // INVISIBLE, not GONE, so the rows keep their space and the menu height does not jump
        // while they appear.
        allFilter.setVisibility(INVISIBLE);
        followingFilter.setVisibility(INVISIBLE);
        artistFilter.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        // Starts the chain at the first row; each later row starts when the one before it ends.
        animateFilters(filterViews, 0);
    }

    /**
     * Fades in the filter list items one after another
     */
    private void animateFilters(final List<LinearLayout> filterViews, int index)
    {
        // Recursion stops past the last row; with three rows of 50 ms each, the reveal takes about
        // 150 ms.
        if (index < filterViews.size())
        {
            final LinearLayout filterToShow = filterViews.get(index);
            final int nextIndex = index + 1;
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(50);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The row is made visible when its fade ends, and then the next row starts.
                    filterToShow.setVisibility(VISIBLE);
                    animateFilters(filterViews, nextIndex);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            filterToShow.startAnimation(animation);
        }
    }

    /**
     * Callbacks for a row choice and for a tap on the container.
     */
    public interface OnFilterClickListener
    {
        public void onAllSelected();
        public void onFollowingSelected();
        public void onArtistLikesSelected();
        public void onFilterGroupClicked();
    }
}
