/*
 * Builds the request for one user's profile by putting the username in place of the {username}
 * placeholder in the URL path. create returns null for a null username.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ProfileRequest extends RequestBuilder {
    private ProfileRequest(String username) {
        super(1, "https://backend.example///profile/{username}".replace("{username}", username));
    }

    public static ProfileRequest create(String username) {
        if (username != null) {
            return new ProfileRequest(username);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "ProfileRequest";
    }
}
