/*
 * GIF variant for media that is not wide: it locks playback in state B, sizes the square loading
 * frame from the height of a drawable, and animates the container and loading frame together
 * between the mini and full layouts.
 */
package syvivel.labs.crave.fragments.media;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

public class GifThumbnailFragment extends GifMediaFragment {


    /**
     * Cached drawable height in pixels; 0 means not yet measured.
     */
    private int thumbnailHeight;


    private int getThumbnailHeight() {
        if (thumbnailHeight == 0) {
            // Decoding with inJustDecodeBounds reads only the bitmap's dimensions into options,
            // with no pixels allocated; if outHeight comes back 0 the decode repeats on every
            // call.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.general_post_button_gif, options);
            final int height = options.outHeight;
            thumbnailHeight = height;
        }

        return thumbnailHeight;
    }


    @Override
    protected void showStateB() {
        super.showStateB();

        gifView.setPlaybackLocked(true);
    }

    @Override
    protected void onContainerTouch() {
        // Playback is locked when the state is 2 and unlocked otherwise, before the base touch
        // handling runs.
        if (getState() == 2) {
            gifView.setPlaybackLocked(true);
        } else {
            gifView.setPlaybackLocked(false);
        }

        super.onContainerTouch();
    }

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();

        applyKeyboardMargin(false);
    }

    @Override
    public void startTimeout() {
        super.startTimeout();

        bringOverlaysToFront();

        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width and height both use the drawable's height, so the loading frame stays square.
        loadingLayout.getLayoutParams().height = getThumbnailHeight();
        loadingLayout.getLayoutParams().width = getThumbnailHeight();
    }

    @Override
    public void layoutMediaSmall() {
        super.layoutMediaSmall();

        animateToMini();
        bringMediaAndTopToFront();
    }

    @Override
    public void expandMedia() {
        super.expandMedia();

        animateToFull();
        bringOverlaysToFront();
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        // The keyboard margin is cleared only when the layout state is not 1.
        if (getLayoutState() != 1) {
            applyKeyboardMargin(false);
        }
    }

    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();

        applyKeyboardMargin(true);
    }

    /**
     * Runs the base container animators together with a loading-frame animator; it does nothing
     * when isValid() is false.
     */
    private void animateLayout(int widthFrom, int widthTo, int heightFrom, int heightTo,
                               float xFrom, float xTo, float yFrom, float yTo, int loadingWidthFrom, int loadingWidthTo) {
        if (!isValid()) {
            return;
        }

        ValueAnimator frameAnim = ValueAnimator.ofInt(loadingWidthFrom, loadingWidthTo);
        frameAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int length = (int) animation.getAnimatedValue();

                // Both sides get the same animated length, so the frame stays square while it
                // resizes.
                loadingLayout.getLayoutParams().height = length;
                loadingLayout.getLayoutParams().width = length;

                // While the GIF state is 10 the loading animation is restarted on each frame, so
                // the spinner keeps running at the changing size.
                if (gifView.getGifState() == 10) {
                    gifView.startLoadingAnimation();
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animateWidth(widthFrom, widthTo),
                animateHeight(heightFrom, heightTo),
                animateX(xFrom, xTo),
                animateY(yFrom, yTo),
                frameAnim
        );
        animatorSet.start();
    }

    private void animateToMini() {
        // Same mini bounds as the collab fragment (a third of the size, against the right and top
        // margins); the loading frame shrinks from its current height to the small loading icon
        // size.
        animateLayout(getMediaContainer().getMeasuredWidth(), getMediaContainer().getMeasuredWidth()/3,
                getMediaContainer().getMeasuredHeight(), getMediaContainer().getMeasuredHeight()/3,
                getMediaContainer().getX(), getMediaContainer().getMeasuredWidth() - getMediaContainer().getWidth()/3 - getResources().getDimensionPixelSize(R.dimen.media_container_mini_right_margins),
                getMediaContainer().getY(), getResources().getDimensionPixelSize(R.dimen.media_container_mini_top_margins),
                loadingLayout.getHeight(), getResources().getDimensionPixelSize(R.dimen.gif_loading_icon_small)
        );
    }

    private void animateToFull() {
        // Back to the collapsed size at the origin, with the loading frame growing to the
        // drawable's height.
        animateLayout(getMediaContainer().getMeasuredWidth(), getCollapsedSize()[0],
                getMediaContainer().getMeasuredHeight(), getCollapsedSize()[1],
                getMediaContainer().getX(), 0,
                getMediaContainer().getY(), 0,
                loadingLayout.getHeight(), getThumbnailHeight()
        );
    }

}
