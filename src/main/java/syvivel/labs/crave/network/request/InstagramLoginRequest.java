/*
 * Builds the Instagram login request from an access token. It posts the token under both "token"
 * and "access_token", adds the device locale from DimensionUtils, and turns keep-alive on.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.DimensionUtils;

public class InstagramLoginRequest extends RequestBuilder {
    private InstagramLoginRequest(String token) {
        super(2, "https://backend.example///auth/instagram");
        setKeepAlive(true);
        addFormField("token", token);
        addFormField("access_token", token);
        addFormField("locale", DimensionUtils.getLocale());
    }

    public static InstagramLoginRequest create(String token) {
        // A null token gives null, but an empty token is still accepted.
        if (token != null) {
            return new InstagramLoginRequest(token);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "InstagramLoginRequest";
    }
}
