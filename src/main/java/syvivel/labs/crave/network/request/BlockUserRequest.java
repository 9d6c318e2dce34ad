/*
 * Builds a method-code-2 request to blockuser that sends a user id and a block flag.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class BlockUserRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "BlockUserRequest";
    }

    public static BlockUserRequest create(String value, boolean block) {
        if (value != null) {
            return new BlockUserRequest(value, block);
        }
        return null;
    }

    private BlockUserRequest(String uid, boolean da) {
        super(2, "https://api.server.example///blockuser");

        addFormField("uid", uid);
        // The flag is sent as "1" for true and "0" for false; create returns null for a null id.
        addFormField("da", da ? "1" : "0");
    }
}
