/*
 * Builds a method-code-2 request to validate/email for an address accepted by
 * DimensionUtils.isValidEmail, sending it with a fixed token.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class ValidateEmailRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "ValidateEmailRequest";
    }

    public static ValidateEmailRequest create(String email) {
        // The null check comes first, so isValidEmail is only called with a non-null address; a
        // rejected address yields null.
        if (email == null || !DimensionUtils.isValidEmail(email)) {
            return null;
        } else {
            return new ValidateEmailRequest("123", email);
        }
    }

    private ValidateEmailRequest(String token, String email) {
        super(2, "https://api.server.example///validate/email");

        addFormField("token", token);
        addFormField("email", email);
    }
}
