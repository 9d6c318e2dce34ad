/*
 * Builds a method-code-2 request to unblockuser that sends the user id as uid; create returns null
 * for a null id, but an empty one is still sent.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class UnBlockUserRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UnBlockUserRequest";
    }

    public static UnBlockUserRequest create(String value) {
        if (value != null) {
            return new UnBlockUserRequest(value);
        }
        return null;
    }

    private UnBlockUserRequest(String uid) {
        super(2, "https://api.server.example///unblockuser");

        addFormField("uid", uid);
    }
}
