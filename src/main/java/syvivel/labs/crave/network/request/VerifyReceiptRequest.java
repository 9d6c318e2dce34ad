/*
 * Builds a method-code-2 request to billing/android/verify_receipt that sends a product id and its
 * token.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class VerifyReceiptRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "VerifyReceiptRequest";
    }

    public static VerifyReceiptRequest create(String productId, String token) {
        // Both values must be non-empty, so null or "" in either one returns null, such as a
        // product id with an empty token.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            return null;
        } else {
            return new VerifyReceiptRequest(productId, token);
        }
    }

    private VerifyReceiptRequest(String productId, String token) {
        super(2, "https://api.server.example///billing/android/verify_receipt");

        addFormField("product_id", productId);
        addFormField("token", token);
    }
}
