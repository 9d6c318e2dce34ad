/*
 * Shows a text entry in a scrollable TextView whose text, colours and size come from the
 * TextEntity held in mediaInfo, and switches it between a compact and a full presentation.
 * Shrinking animates the container height to a third of its measured height and hides the text
 * meanwhile. When the animation ends, the text shows as two small ellipsized lines fading in over
 * 300 ms. Expanding animates back to 40% of the screen height and restores the entity's text size
 * with unlimited lines, fading in over 200 ms. createContentView must run before any of these,
 * since they all use textView.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.media.TextEntity;
import syvivel.labs.crave.util.DimensionUtils;

public class TextMediaFragment extends MediaFragment {

    /**
     * Milliseconds for the text fade-in after expanding; the next field, 300 ms, times the fade-in
     * after shrinking.
     */
    private final int fadeInDuration = 200;
    private final int fadeOutDuration = 300;
    private TextView textView;

    /**
     * Stores the id in the argument Bundle under the key "ContentId", which the framework keeps
     * across fragment re-creation.
     */
    public static TextMediaFragment newInstance(String contentId) {
        Bundle args = new Bundle();
        args.putString("ContentId", contentId);
        TextMediaFragment baseFragment = new TextMediaFragment();
        baseFragment.setArguments(args);
        return baseFragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_text_media, container, false);
        textView = (TextView) view.findViewById(R.id.fragment_text_media_text);
        // ScrollingMovementMethod lets long text scroll inside the view; the scrollTo(0, 0) calls
        // further down reset that scroll offset.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(((TextEntity)mediaInfo).getText());
        textView.setBackgroundColor(((TextEntity)mediaInfo).getBackgroundColor());
        textView.setTextColor(((TextEntity)mediaInfo).getTextColor());
        // Passing this requires the fragment, through its base class, to be a
        // View.OnClickListener.
        textView.setOnClickListener(this);

        // Applied last; an unrecognised size string leaves the size from the layout XML in place.
        applyTextSize(((TextEntity) mediaInfo).getTextSize());
        return view;
    }

    @Override
    protected int[] getCollapsedSize() {
        // Full screen width and 40% of screen height with integer division, e.g. 1920 * 40 / 100 =
        // 768 px.
        return new int[] {
                DimensionUtils.getScreenWidth(getContext()),
                DimensionUtils.getScreenHeight(getContext()) * 40 / 100
        };
    }

    @Override
    protected int[] getExpandedSize() {
        return new int[]{-1, -1};
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        setRecyclerTopOffset(true);
    }

    /**
     * getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
     * it a second time. Any other value, null included, changes nothing, because equals is called
     * on the literal.
     */
    public void applyTextSize(String size) {
        if("small".equals(size)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
        } else if("medium".equals(size)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_medium));
        } else if("large".equals(size)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_large));
        }
    }

    @Override
    public void layoutMediaSmall() {
        // The height animation starts first; shareContent() then applies the two-line style at
        // once, and the animation's end listener applies it again.
        super.layoutMediaSmall();
        toggleLike();
        shareContent();
    }

    @Override
    public void expandMedia() {
        // Grows the container back to the collapsed height; the full text style is applied now and
        // again when the animation ends.
        super.expandMedia();
        updateLikesUi();
        getAspectRatio();
    }

    /**
     * Restores the entity's size, removes the line limit and ellipsis, and scrolls to the top so
     * an offset from the compact view is not kept.
     */
    private void getAspectRatio() {
        applyTextSize(((TextEntity) mediaInfo).getTextSize());
        textView.setMaxLines(Integer.MAX_VALUE);
        textView.setEllipsize(null);
        textView.scrollTo(0, 0);
    }

    /**
     * Compact style: fixed small size and at most two lines ending in an ellipsis.
     */
    private void shareContent() {
        applyTextSize("small");
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.scrollTo(0, 0);
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();
    }

    @Override
    public void startTimeout() {
        super.startTimeout();
        getAspectRatio();
    }

    @Override
    protected boolean canEnterIdleC() {
        return false;
    }

    /**
     * Writes each animated value into the container's LayoutParams height at the default
     * ValueAnimator duration. When isValid() is false nothing runs and the listener is never
     * called.
     */
    private void animateHeight(int fromHeight, int toHeight, Animator.AnimatorListener listener) {
        if(!isValid())
            return;

        ValueAnimator heightAlterAnim = ValueAnimator.ofInt( fromHeight, toHeight );
        heightAlterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = getMediaContainer().getLayoutParams();
                lp.height = animProgress;
                getMediaContainer().setLayoutParams(lp);
                getMediaContainer().requestLayout();
                // change layout - set new height
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether( heightAlterAnim );
        animSet.addListener(listener);
        animSet.start();
    }

    private void fadeInText(long duration) {
        // Keeps the RGB of the current colour list and animates only its alpha from 0 to 255.
        ValueAnimator colorAlterAnim = ValueAnimator.ofInt( 0, 255 );
        colorAlterAnim.setDuration(duration);
        colorAlterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                textView.setTextColor(textView.getTextColors().withAlpha(animProgress));
            }
        });
        colorAlterAnim.start();
    }

    private void toggleLike() {
        // Target is a third of the measured height, e.g. 900 to 300; the text goes fully
        // transparent at the start so it is not seen while the box shrinks.
        animateHeight(getMediaContainer().getMeasuredHeight(), getMediaContainer().getMeasuredHeight() / 3, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textView.setTextColor(textView.getTextColors().withAlpha(0));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shareContent();
                fadeInText(fadeOutDuration);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void updateLikesUi() {
        // Target height is getCollapsedSize()[1], 40% of the screen height.
        animateHeight(getMediaContainer().getMeasuredHeight(), getCollapsedSize()[1], new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textView.setTextColor(textView.getTextColors().withAlpha(0));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getAspectRatio();
                fadeInText(fadeInDuration);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
