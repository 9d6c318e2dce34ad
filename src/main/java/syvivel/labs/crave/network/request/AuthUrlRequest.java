/*
 * Builds a request whose URL ends in the given network name, which String.format inserts into the
 * social auth path.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class AuthUrlRequest extends RequestBuilder {
    private AuthUrlRequest(String network) {
        super(1, String.format("https://backend.example///social/auth/%s", network));
    }

    public static AuthUrlRequest create(String network) {
        // TextUtils.isEmpty treats both null and "" as empty, and either one gives null.
        return TextUtils.isEmpty(network) ? null : new AuthUrlRequest(network);
    }

    @Override
    public String getTag() {
        return "GetAuthUrlRequest";
    }
}
