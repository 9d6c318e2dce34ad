package syvivel.labs.crave.ads;

import android.content.Context;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads the native ad of the app's placement and keeps it once it has filled.
 */
public class AdsManager {

    public interface LoadCallback {
        void onLoaded();
        void onError(com.facebook.ads.AdError adError);
    }

    private final Context context;
    private NativeAd nativeAd;
    private NativeAd pendingAd;

    public AdsManager(Context context) {
        this.context = context;
    }

    /**
     * Exactly one callback method is called when the load ends. A new load drops the ad held
     * before, and an earlier load that ends after it keeps no ad.
     */
    public void load(String placementId, final LoadCallback callback) {
        nativeAd = null;
        final NativeAd ad = new NativeAd(context, placementId);
        pendingAd = ad;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd loaded) {
                if (ad == pendingAd) {
                    nativeAd = loaded;
                }
                callback.onLoaded();
            }

            @Override
            public void onError(NativeAd failed, com.facebook.ads.AdError error) {
                callback.onError(error);
            }
        });
        ad.loadAd();
    }

    /**
     * Returns the loaded ad, or null while none has filled.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
