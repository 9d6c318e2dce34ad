/*
 * Card media for photo posts. It loads an image from a URL with Picasso, or from an ImageEntity or
 * file through ImageLoader, and reacts through the StateListener callbacks it implements. onStart
 * sets the unscaled placeholder. onSuccess hides the error, switches to CENTER_CROP and calls the
 * onContentLoaded hook for subclasses. onError shows the error layout. The container height is
 * recomputed from the image size, the measured container width and a cap of 60% of the screen
 * height.
 */
package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.presenter.ImageLoader;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.LayoutCalculator;
import syvivel.labs.crave.util.LayoutUtils;

public class CardsImageMedia extends BaseCardsMedia implements ImageLoader.StateListener {
    private RelativeLayout errorLayout;
    private ImageView photoView;
    private TextView titleView;
    private RelativeLayout imageContainer;
    private View imageShadow;
    private ImageLoader imageLoader;
    private int screenHeight;

    public CardsImageMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsImageMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsImageMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_photo_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        // The screen height and the ImageLoader are set up here, so updateSize and the image
        // setters need bindViews to have run first.
        screenHeight = DimensionUtils.getScreenHeight(getContext());
        imageLoader = new ImageLoader(getContext(), this);
        imageLoader.setPlaceholder(R.drawable.general_cards_camera_placeholder);
        errorLayout = (RelativeLayout) getLayout().findViewById(R.id.errorLayout);
        titleView = (TextView) getLayout().findViewById(R.id.imageTitle);
        imageShadow = getLayout().findViewById(R.id.imageShadow);
        photoView = (ImageView) getLayout().findViewById(R.id.imgPhoto);
        imageContainer = (RelativeLayout) getLayout().findViewById(R.id.imgContainer);

        hideError();
    }

    public void updateSize(final int newWidth, final int newHeight) {
        // The cap uses integer math, so a screen height of 1920 gives 1152 pixels.
        final int maxImageHeight = screenHeight * 60 / 100;
        // This waits for the container's measured width, so the height is computed against the
        // real content width rather than the screen width.
        LayoutUtils.observeSize(imageContainer, new LayoutUtils.SizeChangeListener() {
            @Override
            public void onSizeChanged(int contentWidth, int contentHeight) {
                LayoutCalculator.DisplaySize newSize = LayoutCalculator.calculateSize(
                                                contentWidth, screenHeight,
                                                newWidth, newHeight, maxImageHeight);

                // LinearLayout params assume the container's parent is a LinearLayout. The width
                // fills the parent, and only the height comes from the calculation.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, newSize.height);

                imageContainer.setLayoutParams(params);
            }
        });
    }

    public void setImageUrl(String imageUrl) {
        // Picasso's callback has no start event, so onStart is called directly to set the
        // placeholder scale before the request.
        onStart();

        Picasso.with(getContext()).load(imageUrl)
                    .placeholder(R.drawable.general_cards_camera_placeholder)
                    .noFade()
                    .into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The qualified call reaches the outer class's onSuccess. A plain
                            // onSuccess() here would call this Callback method again, recursing.
                            CardsImageMedia.this.onSuccess();
                        }

                        @Override
                        public void onError() {
                            CardsImageMedia.this.onError();
                        }
                    });
    }

    public void setImage(ImageEntity entity) {
        imageLoader.loadImage(entity, photoView);
    }

    public void setImageFile(File image) {
        imageLoader.loadFile(image, photoView);
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            imageShadow.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            imageShadow.setVisibility(View.GONE);
            titleView.setText("");
        }
    }

    public void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        photoView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onSuccess() {
        hideError();
        onContentLoaded();
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onError() {
        showError();
    }

    /**
     * Empty hook run after every successful load. CardsCollabMedia overrides it to show its
     * overlay.
     */
    protected void onContentLoaded() {}
}
