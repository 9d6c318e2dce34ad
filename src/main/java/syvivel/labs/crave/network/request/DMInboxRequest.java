package syvivel.labs.crave.network.request;

public class DMInboxRequest extends CustomRequest {

    /**
     * Private constructor; create is the only entry point and never returns null.
     */
    private DMInboxRequest() {
        super(1, "https://api.server.example///dm/inbox");
    }

    // cursor for paging; when null, no "next" parameter is sent
    public static DMInboxRequest create(String cursor) {
        DMInboxRequest request = new DMInboxRequest();
        if (cursor != null) {
            request.addQueryParam("next", cursor);
        }
        return request;
    }
}
