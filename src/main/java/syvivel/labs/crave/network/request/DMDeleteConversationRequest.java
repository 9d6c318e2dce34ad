/*
 * Builds a method-code-2 request to dm/delete-conversation through CustomRequest, sending the
 * conversation id as convid without checking it.
 */
package syvivel.labs.crave.network.request;

public class DMDeleteConversationRequest extends CustomRequest {

    public DMDeleteConversationRequest(String convId) {
        super(2, "https://api.server.example///dm/delete-conversation");
        addFormField("convid", convId);
    }

    public static DMDeleteConversationRequest create(String convId) {
        return new DMDeleteConversationRequest(convId);
    }
}
