/*
 * Builds the post delete request: create refuses a null cid, and the private constructor adds the
 * form fields.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class DeletePostRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "DeletePostRequest";
    }

    /**
     * Returns null for a null cid; a null reason simply leaves out the reason field.
     */
    public static DeletePostRequest create(int entityType, String cid, String reason) {
        // Only null is refused; an empty cid still builds a request.
        if (cid != null) {
            return new DeletePostRequest(entityType, cid, reason);
        }
        return null;
    }

    private DeletePostRequest(int entityType, String cid, String reason) {
        super(2, "https://api.server.example///content/delete");

        addFormField("cid", cid);
        // The entity type is sent as decimal text, e.g. 3 becomes "3".
        addFormField("entity_type", String.valueOf(entityType));
        if (reason != null) {
            addFormField("reason", reason);
        }
    }
}
