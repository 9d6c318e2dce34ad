/*
 * Keeps the store details for one product in plain fields, with price data in the nested
 * PriceInfo. The currency symbol is not stored at construction. getCurrencySymbol derives it from
 * the currency code the first time it is asked for and caches it.
 */
package syvivel.labs.crave.billing;

import android.text.TextUtils;

import java.util.Currency;

public class SkuInfo {
    private String productId; // Product Id
    private String title; // Product Title
    private String description; // Description of Product
    private PriceInfo priceInfo;

    public SkuInfo(String productId, String title, String description, String priceText, String priceCurrency, double nativeValue) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        // priceCurrency is stored as PriceInfo's currencyCode, and currencySymbol is left null.
        this.priceInfo = new PriceInfo(priceText, priceCurrency, nativeValue);
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public static class PriceInfo {
        private String priceText;
        private String currencySymbol;
        private String currencyCode;
        private double priceValue;

        public PriceInfo(String priceText, String currencyCode, double priceValue) {
            this.priceText = priceText;
            this.currencyCode = currencyCode;
            this.priceValue = priceValue;
        }

        public String getPriceText() {
            return priceText;
        }

        public double getPriceValue() {
            return priceValue;
        }

        public String getCurrencySymbol() {

            // After the first call currencySymbol is never null, so the lookup runs only once. A
            // null or empty code, or one that Currency.getInstance rejects with an exception,
            // caches an empty string.
            if (currencySymbol != null) return currencySymbol;

            if (TextUtils.isEmpty(currencyCode)) {
                currencySymbol = "";
                return currencySymbol;
            }

            try {
                Currency instance = Currency.getInstance(currencyCode);
                // getSymbol() uses the default locale, so the symbol for a given code can differ
                // between devices.
                currencySymbol = instance.getSymbol();
            } catch (Exception e) {
                e.printStackTrace();
                currencySymbol = "";
            }

            return currencySymbol;
        }
    }
}
