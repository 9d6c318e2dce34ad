/*
 * Caches the views of a native ad row so the binding adapter can fill the ad's media, icon, title,
 * body and call-to-action text. Each holder also owns its own touch handler for the ad.
 */
package syvivel.labs.crave.adapters.holders.stream;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.AdMenuView;
import syvivel.labs.crave.customviews.UserImage;
import syvivel.labs.crave.util.AdTouchHandler;

/**
 * Holder of a native ad row (post_cards_fb_native_ad). touchHandler watches the touches on the ad.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public MediaView adMediaView;
    public UserImage iconView;
    public AdMenuView menuView;
    public ViewGroup adContainer;
    public TextView titleText;
    public TextView bodyText;
    public TextView callToAction;
    public AdTouchHandler touchHandler;

    public NativeAdViewHolder(View itemView) {
        super(itemView);

        adMediaView = (MediaView) itemView.findViewById(R.id.adMediaView);
        iconView = (UserImage) itemView.findViewById(R.id.iconView);
        menuView = (AdMenuView) itemView.findViewById(R.id.menuView);
        adContainer = (ViewGroup) itemView.findViewById(R.id.adContainer);
        titleText = (TextView) itemView.findViewById(R.id.titleText);
        bodyText = (TextView) itemView.findViewById(R.id.bodyText);
        callToAction = (TextView) itemView.findViewById(R.id.callToAction);
        // Created once per holder and kept when the holder is bound to another ad.
        touchHandler = new AdTouchHandler();
    }
}
