/*
 * Shows a GIF over a static thumbnail with a loading overlay, and lets taps start and stop
 * playback. loadThumbnail fills the thumbnail through ImageLoader. loadGif shows the overlay with
 * a spinning ring and asks a GifLoader to fill the GifImageView. The loader calls back onGifLoaded
 * or onLoadError, which clear the loading flag and pass the result to an optional outer listener.
 * Once loaded, taps on the GIF or the loading icon toggle play and pause unless playback is
 * locked, and pausing shows the overlay again.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;

import pl.droidsonroids.gif.GifImageView;

import syvivel.labs.crave.presenter.ImageLoader;
import syvivel.labs.crave.util.GifLoader;

public class GifLayoutView extends LinearLayout implements View.OnClickListener, ImageLoader.StateListener, GifLoader.GifLoadListener {

    private GifImageView gifView;
    private ImageView thumbnail;
    private ImageView loadingIcon;
    private ImageView loadingRing;
    private View loadingLayout;
    private ImageLoader thumbnailLoader;

    /**
     * True from loadGif until the loader reports success or an error; getGifState reports 10 while
     * it is set.
     */
    private boolean loadedFromGif;
    /**
     * Blocks only tap toggling; play, pause and togglePlayback still work when called directly.
     */
    private boolean playbackLocked;

    private GifLoader.GifLoadListener gifLoaderListener;

    public GifLayoutView(Context context) {
        super(context);
        initViews();
    }

    public GifLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GifLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_gif_layout_small, this);
        thumbnailLoader = new ImageLoader(getContext(), this);
        gifView = (GifImageView) findViewById(R.id.view_gif_layout_gif_image_view);
        thumbnail = (ImageView) findViewById(R.id.view_gif_layout_image_thumbnail);
        loadingLayout = findViewById(R.id.view_gif_layout_layout_loading);
        loadingIcon = (ImageView) findViewById(R.id.view_gif_layout_image_loading);
        loadingRing = (ImageView) findViewById(R.id.view_gif_layout_image_loading_ring);

        gifView.setOnClickListener(this);
        loadingIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_gif_layout_gif_image_view:
                if (!playbackLocked) {
                    togglePlayback();
                }
                break;
            case R.id.view_gif_layout_image_loading:
                if (!playbackLocked) {
                    togglePlayback();
                }
                break;
        }
    }

    /**
     * Gets the current gif state.
     *
     * @return 10 while the gif is loading, 20 when it is playing, 30 when it is stopped
     * and 40 when no gif drawable is set.
     */
    public int getGifState() {
        int state;
        if (loadedFromGif) {
            state = 10;
        } else {
            pl.droidsonroids.gif.GifDrawable drawable = (pl.droidsonroids.gif.GifDrawable) gifView.getDrawable();
            state = drawable != null && drawable.isPlaying() ? 20 :
                    drawable != null && !drawable.isPlaying() ? 30 : 40;
        }

        return state;
    }

    public void setGifLoaderListener(GifLoader.GifLoadListener gifLoaderListener) {
        this.gifLoaderListener = gifLoaderListener;
    }

    public void setPlaybackLocked(boolean playbackLocked) {
        this.playbackLocked = playbackLocked;
    }

    public void setLoadingRingSize(int gifSize) {
        // A value of 2 pins the overlay to the small loading icon dimension in both directions;
        // any other value lets it wrap its content.
        if (gifSize == 2) {
            loadingLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.gif_loading_icon_small);
            loadingLayout.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.gif_loading_icon_small);
        } else {
            loadingLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            loadingLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void togglePlayback() {
        Drawable gifDrawable = gifView.getDrawable();
        // The instanceof check also rules out null, so a plain drawable such as a placeholder is
        // never toggled.
        if (gifDrawable != null && gifDrawable instanceof pl.droidsonroids.gif.GifDrawable) {
            pl.droidsonroids.gif.GifDrawable drawable = (pl.droidsonroids.gif.GifDrawable) gifView.getDrawable();
            if (drawable != null) {
                if (drawable.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        }
    }

    public void play() {
        pl.droidsonroids.gif.GifDrawable drawable = (pl.droidsonroids.gif.GifDrawable) gifView.getDrawable();

        if (drawable != null) {
            // Starting playback hides the overlay and stops the ring, then tells the outer
            // listener.
            stopLoadingAnimation();
            hideLoading();
            drawable.start();
            if (gifLoaderListener != null) {
                gifLoaderListener.onPlayingChanged(true);
            }
        }
    }

    public void pause() {
        pl.droidsonroids.gif.GifDrawable drawable = (pl.droidsonroids.gif.GifDrawable) gifView.getDrawable();
        if (drawable != null) {
            // Pausing shows the overlay again without restarting the ring, so its loading icon
            // becomes the tap target to resume.
            showLoading();
            drawable.stop();
            if (gifLoaderListener != null) {
                gifLoaderListener.onPlayingChanged(false);
            }
        }
    }

    public void loadThumbnail(String url) {
        thumbnail.setVisibility(VISIBLE);
        thumbnailLoader.loadUrl(url, thumbnail);
    }

    public void loadGif(String url, GifLoader gifLoader) {
        // With a null loader nothing happens and the state stays as it was.
        if (gifLoader != null) {
            loadedFromGif = true;
            showLoading();
            startLoadingAnimation();
            // This view is the load listener, so the callbacks below run before the outer listener
            // hears of the result.
            gifLoader.load(url, gifView, this);
        }
    }

    public void showGifDrawable(String url, pl.droidsonroids.gif.GifDrawable drawable) {
        gifView.setImageDrawable(drawable);
        gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Reuses the loaded path, so a drawable already in hand clears the loading flag and the
        // overlay just as a finished load would.
        this.onGifLoaded(url, drawable);
    }

    private void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(GONE);
    }

    public void startLoadingAnimation() {
        loadingRing.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.infinite_rotation_animation));
    }

    public void stopLoadingAnimation() {
        loadingRing.clearAnimation();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        // The thumbnail switches to center crop only once its image has loaded.
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (gifLoaderListener != null) {
            gifLoaderListener.onPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onGifLoaded(String url, pl.droidsonroids.gif.GifDrawable drawable) {
        loadedFromGif = false;
        thumbnail.setVisibility(GONE);
        stopLoadingAnimation();
        hideLoading();
        if (gifLoaderListener != null) {
            gifLoaderListener.onGifLoaded(url, drawable);
        }
    }

    @Override
    public void onLoadError(String url, String error) {
        // On failure the ring stops, but the overlay and thumbnail stay visible.
        loadedFromGif = false;
        stopLoadingAnimation();
        if (gifLoaderListener != null) {
            gifLoaderListener.onLoadError(url, error);
        }
    }
}
