// Stand-in for android-inapp-billing-v3's SkuDetails, with the shrunken field names the code reads
// (Google Play billing can't be had here).
package com.anjlab.android.iab.v3;

/**
 * A product's store listing: a id, b title, c description, h price text, e currency code and f
 * price value.
 */
public class SkuDetails {
    public final String a;
    public final String b;
    public final String c;
    public final String h;
    public final String e;
    public final double f;

    public SkuDetails(String productId, String title, String description, String priceText,
            String currency, double priceValue) {
        this.a = productId;
        this.b = title;
        this.c = description;
        this.h = priceText;
        this.e = currency;
        this.f = priceValue;
    }
}
