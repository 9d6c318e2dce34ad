// Stand-in for the Facebook Audience Network SDK's NativeAd (Facebook ads can't be had here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A native ad for one placement. No ad network can be reached here, so every load ends with a
 * "No fill" error and the ad has no content: its icon, cover, title, body and call to action are
 * null.
 */
public class NativeAd {
    private final String placementId;
    private AdListener adListener;
    private View.OnTouchListener touchListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The outcome is posted to the listener on the main thread.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this,
                            new AdError(AdError.NO_FILL_ERROR_CODE, "No fill for placement " + placementId));
                }
            }
        });
    }

    /** The advertiser's icon. */
    public Image getAdIcon() {
        return null;
    }

    /** The cover image. */
    public Image getAdCoverImage() {
        return null;
    }

    /** The title. */
    public String getAdTitle() {
        return null;
    }

    /** The body text. */
    public String getAdBody() {
        return null;
    }

    /** The call-to-action text. */
    public String getAdCallToAction() {
        return null;
    }

    /**
     * Touches on the given views go to the listener set with setOnTouchListener.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnTouchListener forward = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchListener != null && touchListener.onTouch(v, event);
            }
        };
        view.setOnTouchListener(forward);
        for (View clickable : clickableViews) {
            clickable.setOnTouchListener(forward);
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * An ad image: its address and size in pixels.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
