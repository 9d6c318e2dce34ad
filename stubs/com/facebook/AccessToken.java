// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in can't be had here).
package com.facebook;

import org.json.JSONObject;

/**
 * A signed-in Facebook user's token: the token string, the user id it was issued for and that
 * user's profile, as the Graph API would answer it.
 */
public class AccessToken {
    private final String token;
    final String userId;
    final JSONObject profile;

    /**
     * @param profile the user's profile fields (name, first_name, email ...) that Graph requests
     *                for this token answer
     */
    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    /**
     * The token string.
     */
    public String b() {
        return token;
    }
}
