/*
 * Avatar widget that inflates an image and an optional premium badge, and shows a border by
 * padding the image over a background drawable. Style methods switch that background between the
 * default, artist and premium drawables, toggle the badge and rebuild the rounded-corner Picasso
 * transformation that callers fetch through getImageTransformation. Subclasses can change the
 * layout, border width, transformation and drawables by overriding the protected hooks, which
 * already run during construction.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;

import syvivel.labs.crave.util.DimensionUtils;

public class UserImage extends RelativeLayout {

    private View rootView;
    private ImageView imageView;
    private ImageView premiumBadge;
    private Transformation imageTransformation;

    public UserImage(Context context) {
        super(context);
        setup();
    }

    public UserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public UserImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The transformation is built before inflating; the border width goes through
     * DimensionUtils.toPixels and becomes equal padding on all four sides, so the background
     * drawable shows as a ring around the image.
     */
    private void setup() {
        initTransformation();

        rootView = LayoutInflater.from(getContext()).inflate(getLayoutResource(), null, false);

        imageView = (ImageView) rootView.findViewById(R.id.image);
        int strokeWidthPixels = DimensionUtils.toPixels(getContext(), getBorderWidth());
        imageView.setPadding(strokeWidthPixels, strokeWidthPixels, strokeWidthPixels, strokeWidthPixels);
        imageView.setBackground(getDefaultBorderColor());

        premiumBadge = (ImageView) rootView.findViewById(R.id.premiumBadge);
        addView(rootView);
    }

    /**
     * Overridable layout; it must contain an ImageView with id image, while premiumBadge may be
     * absent.
     */
    protected int getLayoutResource() {
        return R.layout.user_image_view;
    }

    /**
     * The corner radius equals the thumbnail size dimension, with oval off; each call assigns a
     * new object, so a transformation fetched earlier is not updated.
     */
    protected void initTransformation() {
        imageTransformation = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                .cornerRadius(getContext().getResources().getDimension(R.dimen.cards_header_thumbnail_size))
                .oval(false)
                .build();
    }

    public Transformation getImageTransformation() {
        return imageTransformation;
    }

    protected float getBorderWidth() {
        return getContext().getResources().getDimension(R.dimen.user_profile_chat_image_stroke_width);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Each style method sets its border background and rebuilds the transformation; only the
     * premium style shows the badge.
     */
    public void setArtistStyle() {
        imageView.setBackground(getArtistBorderColor());
        if(premiumBadge != null)
            premiumBadge.setVisibility(GONE);
        initTransformation();
    }

    public void setPremiumStyle() {
        imageView.setBackground(getPremiumBorderColor());
        if(premiumBadge == null) {
            initTransformation();
        }
        else {
            premiumBadge.setVisibility(VISIBLE);
            initTransformation();
        }
    }

    public void setDefaultStyle() {
        if(premiumBadge != null)
            premiumBadge.setVisibility(GONE);
        imageView.setBackground(getDefaultBorderColor());
        initTransformation();
    }

    public Drawable getArtistBorderColor() {
        return ContextCompat.getDrawable(getContext(), R.drawable.user_image_bg_artist);
    }

    protected Drawable getPremiumBorderColor() {
        return ContextCompat.getDrawable(getContext(), R.drawable.user_image_bg_premium);
    }

    protected Drawable getDefaultBorderColor() {
        return ContextCompat.getDrawable(getContext(), R.drawable.user_image_bg);
    }
}
