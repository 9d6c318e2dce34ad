package syvivel.labs.crave.util;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.PopupVideoAdView;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.media.AdInfo;

/**
 * Shows video ads in a popup over an activity, and hands out the native ad for the feed.
 */
public class AdManager {

    public interface AdCallback {
        void onAdClosed();
    }

    private PopupVideoAdView adView;

    /**
     * Members see no ads.
     */
    public static boolean areAdsEnabled() {
        User user = CraveApplication.getCurrentUser();
        return user == null || !user.isMember();
    }

    public boolean isNativeAdReady() {
        return CraveApplication.getAdsManager().getNativeAd() != null;
    }

    public NativeAd getNativeAd() {
        return CraveApplication.getAdsManager().getNativeAd();
    }

    /**
     * Plays the ad's video over the whole activity. The callback runs once, when the video ends
     * or the user closes it.
     */
    public void showAd(Activity activity, AdInfo ad, final AdCallback callback) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        adView = new PopupVideoAdView(activity, ad.getVideoUrl(), new PopupVideoAdView.PopupAdListener() {
            @Override
            public void onPlaybackEnded() {
                close(root, callback);
            }

            @Override
            public void onPlaybackPaused() {
            }

            @Override
            public void onPlaybackResumed() {
            }

            @Override
            public void onCloseRequested() {
                close(root, callback);
            }
        });
        root.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowingAd() {
        return adView != null;
    }

    /**
     * The ads play in a view over the activity, so no activity result belongs to them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void close(ViewGroup root, AdCallback callback) {
        if (adView != null) {
            root.removeView(adView);
            adView = null;
            callback.onAdClosed();
        }
    }
}
