/*
 * Builds a method-code-2 request to the unfollow endpoint, sending the id under the field name un
 * rather than uid; a null id makes create return null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Request to unfollow a user.
 */
public class UnfollowRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UnfollowRequest";
    }

    public static UnfollowRequest create(String value) {
        if (value != null) {
            return new UnfollowRequest(value);
        }
        return null;
    }

    private UnfollowRequest(String uid) {
        super(2, "https://api.server.example///unfollow");

        addFormField("un", uid);
    }
}
