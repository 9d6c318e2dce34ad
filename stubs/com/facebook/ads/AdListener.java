// Stand-in for the Facebook Audience Network SDK's AdListener (Facebook ads can't be had here).
package com.facebook.ads;

/**
 * Hears how a NativeAd load ends: exactly one of these is called.
 */
public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onError(NativeAd ad, AdError error);
}
