/*
 * Builds the email login request. create rejects null credentials and any email that
 * DimensionUtils.isValidEmail refuses. The constructor then sets the keep-alive flag and posts the
 * token, email, password and device locale as form fields.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class EmailLoginRequest extends RequestBuilder {
    private EmailLoginRequest(String token, String email, String password) {
        super(2, "https://backend.example///login/email");
        setKeepAlive(true);
        addFormField("token", token);
        addFormField("email", email);
        addFormField("pwd", password);
        addFormField("locale", DimensionUtils.getLocale());
    }

    public static EmailLoginRequest create(String email, String password) {
        if (email == null || password == null ||
                !DimensionUtils.isValidEmail(email)) {
            return null;
        }

        // The token field gets this fixed literal, not a value from the caller.
        return new EmailLoginRequest("123", email, password);
    }

    @Override
    public String getTag() {
        return "EmailLoginRequest";
    }
}
