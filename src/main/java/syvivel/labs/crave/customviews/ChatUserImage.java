/*
 * A UserImage variant for chat that supplies its own layout, stroke width and background
 * drawables, and returns no default border drawable. Each get*BorderTransformation method sets the
 * image view's background as a side effect. It then returns a newly built rounded-corner Picasso
 * Transformation.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;

public class ChatUserImage extends UserImage {
    public ChatUserImage(Context context) {
        super(context);
    }

    public ChatUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUserImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getBorderWidth() {
        return getContext().getResources().getDimension(R.dimen.user_profile_premium_large_image_stroke_width);
    }

    @Override
    protected Drawable getDefaultBorderColor() {
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.chat_user_image_view;
    }

    public Transformation getDefaultBorderTransformation() {
        // Clearing the background removes any artist or premium drawable left by an earlier call
        // on the same view.
        getImageView().setBackground(null);
        return buildTransformation();
    }

    public Transformation getArtistBorderTransformation() {
        getImageView().setBackground(getArtistBorderColor());
        return buildTransformation();
    }

    public Transformation getPremiumBorderTransformation() {
        getImageView().setBackground(getPremiumBorderColor());
        return buildTransformation();
    }

    @Override
    public Drawable getArtistBorderColor() {
        return ContextCompat.getDrawable(getContext(), R.drawable.user_image_bg_artist);
    }

    @Override
    public Drawable getPremiumBorderColor() {
        return ContextCompat.getDrawable(getContext(), R.drawable.user_image_bg_chat_premium);
    }

    public Transformation buildTransformation() {
        // The corner radius reuses the card header thumbnail size dimension. oval(false) keeps the
        // shape a rounded rectangle rather than an ellipse.
        return new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                .cornerRadius(getContext().getResources().getDimension(R.dimen.cards_header_thumbnail_size))
                .oval(false)
                .build();
    }

}
