// Stand-in for the Facebook Audience Network SDK's AdChoicesView (Facebook ads can't be had here).
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * The "AdChoices" label shown on a native ad.
 */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
