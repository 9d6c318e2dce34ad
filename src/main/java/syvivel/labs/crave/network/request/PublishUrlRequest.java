package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishUrlRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "PublishUrlRequest";
    }

    /**
     * Takes no arguments and never returns null, unlike most factories here.
     */
    public static PublishUrlRequest create() {
        return new PublishUrlRequest();
    }

    private PublishUrlRequest() {
        super(1, "https://api.server.example///media/get_upload_url");
    }
}
