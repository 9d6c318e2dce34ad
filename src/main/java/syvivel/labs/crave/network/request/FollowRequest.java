/*
 * Builds the request to follow a user, posting the username as the "un" form field.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class FollowRequest extends RequestBuilder {
    private FollowRequest(String un) {
        super(2, "https://backend.example///follow");
        addFormField("un", un);
    }

    public static FollowRequest create(String un) {
        // A null username gives null rather than a request, while an empty one is still accepted.
        if (un != null) {
            return new FollowRequest(un);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "FollowRequest";
    }
}
