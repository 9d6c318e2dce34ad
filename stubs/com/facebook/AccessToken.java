// Stand-in for the Facebook SDK's AccessToken (Facebook sign-in can't be had here).
package com.facebook;

/**
 * A signed-in Facebook user's token: the token string and the user id it was issued for.
 */
public class AccessToken {
    private final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * The token string.
     */
    public String b() {
        return token;
    }
}
