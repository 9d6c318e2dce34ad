/*
 * Builds a method-code-2 request to sendpwdresetemail for an address that
 * DimensionUtils.isValidEmail accepts, sending a fixed token with the email.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class ResetPasswordRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "ResetPasswordRequest";
    }

    public static ResetPasswordRequest create(String email) {
        // A null email is rejected before isValidEmail is called, and a rejected address gives
        // null instead of a request.
        if (email == null || !DimensionUtils.isValidEmail(email)) {
            return null;
        } else {
            return new ResetPasswordRequest("1", email);
        }
    }

    private ResetPasswordRequest(String token, String email) {
        super(2, "https://api.server.example///sendpwdresetemail");

        addFormField("token", token);
        addFormField("email", email);
    }
}
