/*
 * Wraps an anjlab BillingProcessor for one owner and turns its events into PurchaseListener calls.
 * initialize() creates the processor, so it has to run before purchase, lookup, consume or
 * activity-result handling. The handler it installs forwards purchases, billing errors and the b()
 * event to the listener, and only logs in a(). Sku and transaction lookups are copied into SkuInfo
 * and ProductTransaction. Consume requests and the unconsumed-product scan answer through the
 * listener, or through a per-call ConsumeCallback, with ERROR_NOT_OWNED when the boolean from
 * c(productId) is false.
 */
package syvivel.labs.crave.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.util.Logger2;

public class IapManager implements IapCallbacks{

    private static final String TAG = "IAPManagerImpl";

    /**
     * These codes go through the same listener onError path as the codes forwarded from
     * onBillingError.
     */
    public static int ERROR_NOT_INITIALIZED = 10;
    public static int ERROR_NOT_OWNED = 11;

    private Context context;
    private BillingProcessor billingProcessor;
    private PurchaseListener listener;
    private String merchantId;
    private String licenseKey;

    public IapManager(Context context, String merchantId, String licenseKey, PurchaseListener listener) {
        this.context = context;
        this.listener = listener;
        this.merchantId = merchantId;
        this.licenseKey = licenseKey;
    }

    public void initialize() {
        // licenseKey and merchantId are passed in that order, and merchantId may be null because
        // the presenter passes null.
        billingProcessor = new BillingProcessor(context, licenseKey, merchantId, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Logger2.log(TAG, "onProductPurchased: " + productId);
                if (listener != null) {
                    // The product id comes from the handler's argument, while details.b and
                    // details.c fill the other two slots, the same fields getTransaction uses.
                    ProductTransaction purchaseInfo = new ProductTransaction(productId, details.b, details.c);
                    listener.onPurchased(purchaseInfo);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Logger2.log(TAG, "onBillingError: " + Integer.toString(errorCode));
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

            @Override
            public void b() {
                Logger2.log(TAG, "Billing Processor Initialized.");
                if (listener != null) {
                    listener.onInitialized();
                }
            }

            @Override
            public void a() {
                // Only logs the ids from e() and f(), and nothing reaches the listener.
                for (String list : (List<String>) billingProcessor.e()) {
                    Logger2.log(TAG, "Owned Managed Product: " + list);
                }

                for (String list : (List<String>) billingProcessor.f()) {
                    Logger2.log(TAG, "Owned Subscription: " + list);
                }
            }

        });
    }

    public void purchase(Activity activity, String productId) {
        // assertInitialized only notifies the listener and returns normally, so the call below
        // still runs.
        assertInitialized();

        billingProcessor.a(activity, productId);
    }

    public void consumeProduct(String productId) {
        assertInitialized();
        // The boolean from c decides the outcome: true reports onConsumed with the same id, and
        // false reports ERROR_NOT_OWNED. With no listener, nothing is reported either way.
        boolean bProductOwned = billingProcessor.c(productId);

        if (bProductOwned && listener != null) {
            listener.onConsumed(productId);
        } else if (!bProductOwned && listener != null) {
            listener.onError(ERROR_NOT_OWNED);
        }
    }

    /**
     * Makes the same decision as consumeProduct, but the result goes to the given callback instead
     * of the listener, which lets the presenter consume leftover items one at a time. A null
     * callback hears nothing.
     */
    public void consumeProductWithCallback(String productId, ConsumeCallback callback) {
        assertInitialized();
        boolean bProductOwned =  billingProcessor.c(productId);

        if (bProductOwned && callback != null) {
            callback.onConsumed(productId);
        } else if (!bProductOwned && callback != null) {
            callback.onError(ERROR_NOT_OWNED);
        }
    }

    public SkuInfo getSkuInfo(String productId) {
        SkuInfo info = null;
        // A null or empty id skips the readiness check and returns null. Null is also returned
        // when d(productId) returns null.
        if (!TextUtils.isEmpty(productId)) {
            assertInitialized();
            SkuDetails skuDetails = billingProcessor.d(productId);
            if (skuDetails != null) {
                // Fields a, b, c, h, e and f fill productId, title, description, priceText,
                // currency and value, in that order.
                info = new SkuInfo(
                        skuDetails.a,
                        skuDetails.b ,
                        skuDetails.c,
                        skuDetails.h,
                        skuDetails.e,
                        skuDetails.f
                );
            }
        }
        return info;
    }

    public void assertInitialized() {
        // Fires when the processor was never created or its no-argument d() returns false, and
        // reports once per call. A scan of two products can therefore report ERROR_NOT_INITIALIZED
        // three times: once for the scan and once per getTransaction.
        if (this.billingProcessor == null || !this.billingProcessor.d()) {
            if (this.listener != null) {
                this.listener.onError(ERROR_NOT_INITIALIZED);
            }
        }
    }

    public ProductTransaction getTransaction(String productId) {
        assertInitialized();
        // Returns null when e(productId) returns null. Here the id comes from details.a rather
        // than from the argument.
        TransactionDetails details = billingProcessor.e(productId);
        ProductTransaction transaction = null;
        if (details != null) {
            transaction = new ProductTransaction(details.a,details.b,details.c);
        }
        return transaction;
    }

    public boolean handleActivityResult(final int requestCode, final int responseCode, final Intent data) {
        // Forwards unchanged. The processor field is read directly, so initialize() must have run.
        return billingProcessor.handleActivityResult(requestCode, responseCode, data);
    }

    public void checkUnconsumedProducts() {
        assertInitialized();
        List<ProductTransaction> unconsumedProducts = new ArrayList<>();
        Logger2.log(TAG,"Checking for unconsumed products:");
        // When g() returns false, no list is built and the listener hears nothing. When g()
        // returns true, a set listener always gets onUnconsumedFound, possibly with an empty list.
        if (billingProcessor.g()) {
            List<String> list = billingProcessor.e();

            if (list != null && !list.isEmpty()) {
                Logger2.log(TAG,"list size = " + list.size());
                for (String productId : list) {
                    Logger2.log(TAG,"Not consumed: " + productId );
                    // Ids that have no transaction are logged but left out of the reported list.
                    ProductTransaction tx = getTransaction(productId);
                    if (tx != null) {
                        unconsumedProducts.add(tx);
                    }
                }
            }
            if (listener != null) {
                listener.onUnconsumedFound(unconsumedProducts);
            }
        }
    }

    public void release() {
        // The null check lets this run even if initialize() never did. The processor field is kept
        // afterwards, not cleared.
        if (billingProcessor != null) {
            billingProcessor.c();
        }
    }
}
