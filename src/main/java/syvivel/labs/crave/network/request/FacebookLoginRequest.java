/*
 * Builds the Facebook login request, posting the caller's profile fields together with the device
 * locale and setting the keep-alive flag. Because the constructor is private, create is the only
 * way to obtain one.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class FacebookLoginRequest extends RequestBuilder {
    private FacebookLoginRequest(String token, String fbun, String fbid, String fn, String firstName, String lastName, String gender, String locale) {
        super(2, "https://backend.example///auth/facebook");
        setKeepAlive(true);
        // The same token is sent under two names, "token" and "access_token".
        addFormField("token", token);
        addFormField("access_token", token);
        addFormField("fbun", fbun);
        addFormField("fbid", fbid);
        addFormField("fn", fn);
        addFormField("first_name", firstName);
        addFormField("last_name", lastName);
        addFormField("gender", gender);
        // The locale field comes from DimensionUtils.getLocale(), not from the locale argument.
        addFormField("locale", DimensionUtils.getLocale());
    }

    public static FacebookLoginRequest create(String token, String fbun, String fbid, String fn, String firstName, String lastName, String gender, String locale) {
        // If any one of the eight arguments is null, create returns null.
        if (token == null || fbun == null || fbid == null || fn == null || firstName == null || lastName == null || gender == null || locale == null) {
            return null;
        }

        return new FacebookLoginRequest(token, fbun, fbid, fn, firstName, lastName, gender, locale);
    }


    @Override
    public String getTag() {
        return "FacebookLoginRequest";
    }
}
