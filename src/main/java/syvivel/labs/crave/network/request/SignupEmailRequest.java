/*
 * Builds a method-code-2 request to signup/email with credentials, first and last names, the value
 * of DimensionUtils.getLocale() and an optional image file, with keep-alive set.
 */
package syvivel.labs.crave.network.request;

import java.io.File;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class SignupEmailRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "SignupEmailRequest";
    }

    public static SignupEmailRequest create(String email, String password, String first, String last, File img) {
        // Names and password must be non-null and the email must pass DimensionUtils.isValidEmail;
        // empty names are still accepted, and a fixed token is sent.
        if (last == null || first == null || password == null || !DimensionUtils.isValidEmail(email)) {
            return null;
        } else {
            return new SignupEmailRequest(" ", email, password, first, last, img);
        }
    }

    private SignupEmailRequest(String token, String email, String password, String first, String last, File img) {
        super(2, "https://api.server.example///signup/email");
        this.setKeepAlive(true);

        addFormField("token", token);
        addFormField("email", email);
        addFormField("pwd", password);
        addFormField("first_name", first);
        addFormField("last_name", last);
        addFormField("locale", DimensionUtils.getLocale());
        // The image is attached only when one is given.
        if (img != null) {
            withFile("img", img);
        }
    }
}
