/*
 * Holds one purchasable package: its map key, store product id and month count, plus display data
 * the presenter fills in. skuDetails, title and subtitle stay null until sku info is found for the
 * product id, and months is 0 until setMonths is called.
 */
package syvivel.labs.crave.billing;

public class IapProduct {

    private String productId;
    private String key;
    private String title;
    private String subtitle;
    private int months;
    private SkuInfo skuDetails;
    /**
     * The presenter sets 1 for the pack with the fewest months, 9 for the one with the most, and 0
     * for any other.
     */
    private int state;


    public IapProduct(String key, String productId) {
        this.productId = productId;
        this.key = key;
    }

    public String getProductId() {
        return productId;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public SkuInfo getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuInfo skuDetails) {
        this.skuDetails = skuDetails;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKey() {
        return key;
    }

}
