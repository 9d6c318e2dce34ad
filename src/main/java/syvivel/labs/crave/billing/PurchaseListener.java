/*
 * Events IapManager sends to its owner: readiness, errors, completed purchases, consumes and the
 * unconsumed-scan result.
 */
package syvivel.labs.crave.billing;

import java.util.List;

public interface PurchaseListener {
    void onInitialized();
    void onError(int errorCode);
    void onPurchased(ProductTransaction purchaseInfo);
    void onConsumed(String productId);
    void onUnconsumedFound(List<ProductTransaction> list);
}
