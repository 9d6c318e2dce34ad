/*
 * Shows an account picture loaded from a URL or a resource, with a small network badge over it,
 * and dims the picture when it is deselected. The constructors build the children from an inflated
 * layout, and all instances share one static Picasso loader. setType picks an active and a
 * disabled badge icon, and setSelected later swaps between them, so the badge follows selection
 * only after setType has run.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import syvivel.labs.crave.util.AccountImageTransformation;

/**
 * Custom view used for the social account images with a network badge
 */
public class SocialAccountImageView extends RelativeLayout
{
    private ImageView accountImage;
    private ImageView badgeImage;

    private Drawable networkIcon;
    private Drawable networkIconDisabled;

    private boolean selected;

    private View container;
    private Picasso imageLoader;
    private Transformation circleTransform;

    /**
     * Created on the first request and kept for the life of the process, so every instance reuses
     * the same cache and request transformer.
     */
    private static Picasso sharedImageLoader;

    public SocialAccountImageView(Context context)
    {
        super(context);
        initViews();
    }

    public SocialAccountImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public SocialAccountImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Initialises the views
     */
    private void initViews()
    {
        // In the layout editor nothing is built, so the child views, the loader and the
        // transformation all stay null.
        if (!isInEditMode())
        {
            // Rounds the corners with a radius equal to the thumbnail size dimension and draws a
            // light gray border; oval is off.
            circleTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                    .borderColor(getContext().getResources().getColor(R.color.light_gray))
                    .borderWidth(getContext().getResources().getDimension(R.dimen.user_profile_image_stroke_width))
                    .cornerRadius(getContext().getResources().getDimension(R.dimen.cards_header_thumbnail_size))
                    .oval(false)
                    .build();

            imageLoader = getSharedImageLoader(getContext());
            // Inflated with no parent, then added as the only child of this layout.
            container = LayoutInflater.from(getContext()).inflate(R.layout.social_account_image_view, null);
            accountImage = (ImageView)container.findViewById(R.id.accountImage);
            badgeImage = (ImageView)container.findViewById(R.id.badgeImage);
            addView(container);
        }
    }

    /**
     * Returns the loader shared by all account image views and lists
     */
    public static synchronized Picasso getSharedImageLoader(Context context)
    {
        // Synchronized so that two first calls on different threads cannot build two loaders.
        if (sharedImageLoader == null)
        {
            // Built on the application context, so the static loader holds no activity.
            Context appContext = context.getApplicationContext();
            sharedImageLoader = new Picasso.Builder(appContext)
                    .defaultBitmapConfig(Bitmap.Config.ARGB_8888)
                    .requestTransformer(new AccountImageTransformation(appContext))
                    .build();
        }
        return sharedImageLoader;
    }

    /**
     * Loads the bitmap from the provided url
     */
    public void setAccountImageUrl(String accountImageUrl)
    {
        // A null or empty URL, or a view built in the editor, leaves the current image in place.
        if (!TextUtils.isEmpty(accountImageUrl) && accountImage != null)
        {
            // fit() waits until the view is measured and sizes the bitmap to it; the same
            // placeholder shows while loading and on failure.
            imageLoader.load(accountImageUrl).centerCrop().fit().noFade()
                    .transform(circleTransform)
                    .error(R.drawable.general_male_placeholder)
                    .placeholder(R.drawable.general_male_placeholder)
                    .into(accountImage);
        }
    }

    /**
     * Sets the account image using a provided resource
     */
    public void setAccountImageResource(int imageResource)
    {
        // Zero is never a valid resource id, so it is ignored.
        if (imageResource != 0)
        {
            accountImage.setImageResource(imageResource);
        }
    }

    /**
     * Sets the badge depending on the type of distributer which is used
     */
    public void setType(String type)
    {
        // type is compared by calling equals on itself, so it must not be null.
        if (type.equals("fbpage"))
        {
            badgeImage.setVisibility(VISIBLE);
            this.networkIcon = getContext().getResources().getDrawable(R.drawable.distributer_facebook_page_network_icon);
            this.networkIconDisabled = getContext().getResources().getDrawable(R.drawable.distributer_facebook_page_network_disabled_icon);
        }
        else if (type.equals("fbprofile"))
        {
            badgeImage.setVisibility(VISIBLE);
            this.networkIcon = getContext().getResources().getDrawable(R.drawable.distributer_facebook_profile_network_icon);
            this.networkIconDisabled = getContext().getResources().getDrawable(R.drawable.distributer_facebook_profile_network_disabled_icon);
        }
        else if (type.equals("twprofile"))
        {
            badgeImage.setVisibility(VISIBLE);
            this.networkIcon = getContext().getResources().getDrawable(R.drawable.distributer_twitter_network_icon);
            this.networkIconDisabled = getContext().getResources().getDrawable(R.drawable.distributer_twitter_network_disabled_icon);
        }
        else if (type.equals("ytchannel"))
        {
            badgeImage.setVisibility(VISIBLE);
            this.networkIcon = getContext().getResources().getDrawable(R.drawable.distributer_youtube_specific_icon);
            this.networkIconDisabled = getContext().getResources().getDrawable(R.drawable.distributer_youtube_specific_disabled_icon);
        }
        else if (type.equals("local"))
        {
            // Local and unknown types both hide the badge without clearing icons picked by an
            // earlier call.
            badgeImage.setVisibility(GONE);
        }
        else
        {
            badgeImage.setVisibility(GONE);
        }
        // Shows the active icon; after a local or unknown type, icons kept from an earlier call
        // are still set on the hidden badge.
        if (networkIcon != null)
        {
            badgeImage.setImageDrawable(this.networkIcon);
        }
    }

    /**
     * Returns true if the item is selected
     */
    @Override
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Sets the image as selected or unselected depending in the value
     */
    @Override
    public void setSelected(boolean selected)
    {
        // Keeps selection in a local flag: the picture is fully opaque when selected and at 0.4
        // alpha when not.
        this.selected = selected;
        if (this.selected)
        {
            accountImage.setAlpha(1f);
        }
        else
        {
            accountImage.setAlpha(0.4f);
        }
        // The badge switches only once setType has chosen both icons.
        if (networkIcon != null && networkIconDisabled != null)
        {
            if (this.selected)
            {
                badgeImage.setImageDrawable(networkIcon);
            }
            else
            {
                badgeImage.setImageDrawable(networkIconDisabled);
            }
        }
    }
}
