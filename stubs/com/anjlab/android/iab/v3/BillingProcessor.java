// Stand-in for android-inapp-billing-v3's BillingProcessor, with the shrunken method names the code
// calls (Google Play billing can't be had here).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing. No store can be reached here, so the answer is always unpaid: nothing is
 * owned and a purchase fails with BILLING_UNAVAILABLE. The store lists the membership products
 * that the backend stand-in's config names under integrations.
 */
public class BillingProcessor {
    /** Google Play's response code for "billing is not available". */
    public static final int BILLING_UNAVAILABLE = 3;

    /** The store's listings by product id. */
    private static final Map<String, SkuDetails> LISTINGS = new HashMap<>();

    static {
        for (Object[] p : new Object[][] {{"monthly", "1 month", 5.0}, {"halfyear", "6 months", 24.0}, {"yearly", "12 months", 36.0}}) {
            String id = "crave.membership." + p[0];
            LISTINGS.put(id, new SkuDetails(id, "Crave membership, " + p[1], "Membership for " + p[1],
                    String.format(java.util.Locale.US, "$%.2f", (Double) p[2]), "USD", (Double) p[2]));
        }
    }

    private final IBillingHandler handler;
    private boolean initialized;

    /**
     * Connects to the store; the handler hears b() on the main thread once it is ready.
     */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                BillingProcessor.this.handler.b();
            }
        });
    }

    /** Whether the store connection is ready. */
    public boolean d() {
        return initialized;
    }

    /**
     * Loads the owned products from the store.
     *
     * @return whether the store answered (here: yes, with nothing owned)
     */
    public boolean g() {
        return initialized;
    }

    /** Ids of the owned products. */
    public List<String> e() {
        return new ArrayList<>();
    }

    /** Ids of the owned subscriptions. */
    public List<String> f() {
        return new ArrayList<>();
    }

    /** The purchase of an owned product, or null when it is not owned. */
    public TransactionDetails e(String productId) {
        return null;
    }

    /** The store listing of a product, or null when the store has none. */
    public SkuDetails d(String productId) {
        return LISTINGS.get(productId);
    }

    /**
     * Starts a purchase. The store is unavailable, so the handler hears onBillingError.
     *
     * @return whether the purchase flow started
     */
    public boolean a(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    /**
     * Consumes an owned product.
     *
     * @return whether it was owned and is now consumed
     */
    public boolean c(String productId) {
        return false;
    }

    /**
     * @return whether the result belonged to a purchase flow; none is ever started here
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the store connection. */
    public void c() {
        initialized = false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        /** The owned purchases have been restored from the store. */
        void a();

        void onBillingError(int errorCode, Throwable error);

        /** The store connection is ready. */
        void b();
    }
}
