package syvivel.labs.crave.billing;

/**
 * One purchase of a product, as the store reports it.
 */
public class ProductTransaction {

    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    public ProductTransaction(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
