/*
 * GIF variant chosen for wide media: it swaps rootLayout3's size between sizeInfo when uncentered
 * and altSizeInfo on startTimeout, adds or clears the keyboard margin as the keyboard appears and
 * hides, and clears it on uncenter.
 */
package syvivel.labs.crave.fragments.media;

import android.widget.FrameLayout;

public class GifFullscreenFragment extends GifMediaFragment {

    @Override
    public void uncenterMedia() {
        super.uncenterMedia();

        rootLayout3.setLayoutParams(new FrameLayout.LayoutParams(sizeInfo.width, sizeInfo.height));

        applyKeyboardMargin(false);
    }

    @Override
    public void startTimeout() {
        super.startTimeout();

        rootLayout3.setLayoutParams(new FrameLayout.LayoutParams(altSizeInfo.width, altSizeInfo.height));
    }

    @Override
    protected void showLikeAnimation() {
        super.showLikeAnimation();

        // The details view joins the like animation only while getGifState() returns 30.
        if (gifView.getGifState() == 30) {
            animateView(detailsView, true).start();
        }
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();

        applyKeyboardMargin(false);
    }

    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();

        applyKeyboardMargin(true);
    }
}
