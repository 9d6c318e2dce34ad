/*
 * Card media for GIF posts. A GifLayoutView first shows a placeholder thumbnail, then the animated
 * GIF, which is fetched by URL through a GifLoader or decoded from a local file. The card
 * registers itself as the view's loader listener but reacts only to load errors, by showing the
 * error layout; the loaded and playing callbacks do nothing. A title with its shadow and a height
 * capped at 60% of the screen complete the card.
 */
package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import syvivel.labs.crave.customviews.GifLayoutView;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.GifLoader;
import syvivel.labs.crave.util.LayoutCalculator;

public class CardsGifMedia extends BaseCardsMedia implements GifLoader.GifLoadListener {
    private GifLayoutView gifLayoutView;
    private ViewGroup imageContainer;
    private ImageView thumbnailView;
    private View imageShadow;
    private View errorLayout;
    private TextView titleView;

    public CardsGifMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsGifMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsGifMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_gif_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        imageContainer = (ViewGroup) getLayout().findViewById(R.id.imgContainer);
        gifLayoutView = (GifLayoutView) getLayout().findViewById(
                R.id.post_gif_cards_gif_layout_view);
        gifLayoutView.setGifLoaderListener(this);
        imageShadow = getLayout().findViewById(R.id.imageShadow);
        titleView = (TextView) getLayout().findViewById(R.id.imageTitle);
        // The thumbnail sits inside GifLayoutView's own layout, so it is looked up on that view
        // rather than on the card layout.
        thumbnailView = (ImageView) gifLayoutView.findViewById(
                                        R.id.view_gif_layout_image_thumbnail);
        errorLayout = getLayout().findViewById(R.id.errorLayout);

        // The thumbnail starts as an unscaled GIF placeholder on the feed tab background colour.
        thumbnailView.setBackgroundColor(ContextCompat.getColor(
                                            getContext(), R.color.feed_pager_tab_background));
        thumbnailView.setImageResource(R.drawable.general_cards_gif_placeholder);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
    }

    public void loadGifUrl(String url) {
        gifLayoutView.loadThumbnail(url);
    }

    public void loadGif(String url, GifLoader gifLoader) {
        gifLayoutView.loadGif(url, gifLoader);
    }

    public void setTitle(String title) {
        // Shadow and title are shown together. A null or empty title hides the shadow and clears
        // any earlier text.
        if (!TextUtils.isEmpty(title)) {
            imageShadow.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            imageShadow.setVisibility(View.GONE);
            titleView.setText("");
        }
    }

    public void updateSize(int newWidth, int newHeight) {
        int screenWidth = DimensionUtils.getScreenWidth(getContext());
        int screenHeight = DimensionUtils.getScreenHeight(getContext());
        // The cap uses integer math, so a 1920-pixel screen gives 1152. The size is computed from
        // the full screen width, unlike CardsImageMedia, which waits for its container's measured
        // width.
        int maxHeight = screenHeight * 60 / 100;

        LayoutCalculator.DisplaySize newSize = LayoutCalculator.calculateSize(screenWidth,
                    screenHeight, newWidth, newHeight, maxHeight);

        imageContainer.getLayoutParams().height = newSize.height;
    }

    public void setGifFile(File gif) {
        try {
            // A file that cannot be decoded as a GIF throws IOException, and the error layout is
            // shown instead.
            GifDrawable gifDrawable = new GifDrawable(gif);
            gifLayoutView.showGifDrawable(gif.getPath(), gifDrawable);
        } catch (IOException e) {
            showError();
        }
    }

    public void showError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGifLoaded(String path, pl.droidsonroids.gif.GifDrawable gif) {}

    @Override
    public void onLoadError(String reason, String path) {
        showError();
    }

    @Override
    public void onPlayingChanged(boolean loading) {}
}
