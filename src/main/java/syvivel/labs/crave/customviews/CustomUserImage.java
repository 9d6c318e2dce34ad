/*
 * Shows a user's picture in an inflated layout, with rounded corners, a colored border and an
 * optional premium badge. Callers chain setBorderColor, setImageSize and setPremium, which only
 * store values. They then call loadImage, which applies the size, badge and border and starts a
 * Picasso load into the inner ImageView. The defaults set at construction are the default border
 * color, the medium stroke width, the small image size and no badge.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

public class CustomUserImage extends RelativeLayout {

    private ImageView image;
    private ImageView premiumBadge;
    private View layoutContainer;
    /**
     * Stroke width in pixels, set to the medium dimension by initViews; no public setter changes
     * it.
     */
    private float borderWidth;
    private int imageSize;
    private int borderColor;
    private boolean premium;

    public CustomUserImage(Context context) {
        super(context);
        initViews();
    }

    public CustomUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomUserImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The view is inflated without a parent and then added with addView, so its layout params
        // are the RelativeLayout defaults rather than those of the XML root.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_custome_user_image, null, false);
        image = (ImageView) rootView.findViewById(R.id.view_custom_user_image_image);
        premiumBadge = (ImageView) rootView.findViewById(R.id.view_custom_user_image_premium_badge);
        layoutContainer = rootView.findViewById(R.id.view_custom_user_image_layout_container);
        addView(rootView);
        // These defaults hold until a setter is called; only loadImage reads the fields.
        borderColor = getDefaultBorderColor();
        borderWidth = getBorderWidthMedium();
        imageSize = getImageSizeSmall();
        premium = false;
    }

    /**
     * Maps the enum to a resolved color int and returns this for chaining. The color is only drawn
     * on the next loadImage, and a premium flag overrides it there.
     */
    public CustomUserImage setBorderColor(BorderColor color) {
        switch (color) {
            case TRANSPARENT:
                borderColor = getTransparentBorderColor();
                break;
            case DEFAULT:
                borderColor = getDefaultBorderColor();
                break;
            case PREMIUM:
                borderColor = getPremiumBorderColor();
                break;
            case ARTIST:
                borderColor = getArtistBorderColor();
                break;
        }
        return this;
    }

    /**
     * Stores the pixel size that the next loadImage applies to both image dimensions, and returns
     * this for chaining.
     */
    public CustomUserImage setImageSize(ImageSize size) {
        switch (size) {
            case LARGE:
                imageSize = getImageSizeLarge();
                break;
            case SMALL:
                imageSize = getImageSizeSmall();
        }
        return this;
    }

    public CustomUserImage setPremium(boolean premium) {
        this.premium = premium;
        return this;
    }

    public void loadImage(Context context, String imageUrl) {
        // The container is taller than the image by the margins dimension; for example, a 48 px
        // image with 8 px of margins gives a 56 px container. requestLayout makes the new heights
        // take effect.
        layoutContainer.getLayoutParams().height =
                imageSize + getResources().getDimensionPixelSize(R.dimen.user_profile_image_size_margins);
        layoutContainer.requestLayout();
        image.getLayoutParams().height = imageSize;
        image.getLayoutParams().width = imageSize;
        image.requestLayout();

        // For a premium user the premium color is written into borderColor itself, so it stays in
        // effect for later loads until setBorderColor is called again. Turning premium off only
        // hides the badge.
        if (premium) {
            premiumBadge.setVisibility(View.VISIBLE);
            borderColor = getPremiumBorderColor();
        } else {
            premiumBadge.setVisibility(View.GONE);
        }

        // This Picasso transformation bakes the border and rounded corners into the bitmap. The
        // radius comes from the cards header thumbnail dimension, and oval is off so the corners
        // stay rounded rather than the image turning circular.
        Transformation build = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                .borderColor(borderColor)
                .borderWidth(borderWidth)
                .cornerRadius(getContext().getResources().getDimension(R.dimen.cards_header_thumbnail_size)).oval(false)
                .build();

        // TextUtils.isEmpty treats null and the empty string alike, so either one loads the
        // placeholder drawable through the same transformation and gives it the same border.
        if (!TextUtils.isEmpty(imageUrl)) {
            // fit() waits for the ImageView's measured size, which the layout params above set to
            // imageSize. The placeholder shows while loading and on failure.
            Picasso.with(context)
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .transform(build)
                    .error(R.drawable.general_male_placeholder)
                    .placeholder(R.drawable.general_male_placeholder)
                    .into(image);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.general_male_placeholder)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .transform(build)
                    .error(R.drawable.general_male_placeholder)
                    .placeholder(R.drawable.general_male_placeholder)
                    .into(image);
        }
    }

    private float getBorderWidthSmall() {
        return getContext().getResources().getDimension(R.dimen.user_profile_image_stroke_small);
    }

    private float getBorderWidthMedium() {
        return getContext().getResources().getDimension(R.dimen.user_profile_image_stroke_medium);
    }

    private float getBorderWidthLarge() {
        return getContext().getResources().getDimension(R.dimen.user_profile_image_stroke_large);
    }

    private int getImageSizeSmall() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.user_profile_image_size_small);
    }

    private int getImageSizeLarge() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.user_profile_image_size_large);
    }

    private int getDefaultBorderColor() {
        return ContextCompat.getColor(getContext(), R.color.user_profile_image_stroke_color);
    }

    private int getPremiumBorderColor() {
        return ContextCompat.getColor(getContext(), R.color.user_profile_image_stroke_premium_color);
    }

    private int getArtistBorderColor() {
        return ContextCompat.getColor(getContext(), R.color.chat_artist_user_stroke);
    }

    private int getTransparentBorderColor() {
        return ContextCompat.getColor(getContext(), R.color.transparent);
    }

    public enum BorderWidth {
        SMALL, MEDIUM, LARGE
    }

    public enum ImageSize {
        SMALL, LARGE
    }

    public enum BorderColor {
        DEFAULT, TRANSPARENT, ARTIST, PREMIUM
    }
}
