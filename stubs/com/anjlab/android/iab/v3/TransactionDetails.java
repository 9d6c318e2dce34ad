// Stand-in for android-inapp-billing-v3's TransactionDetails, with the shrunken field names the
// code reads (Google Play billing can't be had here).
package com.anjlab.android.iab.v3;

/**
 * One purchase: a is the product id, b the order id, c the purchase token.
 */
public class TransactionDetails {
    public final String a;
    public final String b;
    public final String c;

    public TransactionDetails(String productId, String orderId, String purchaseToken) {
        this.a = productId;
        this.b = orderId;
        this.c = purchaseToken;
    }
}
