/*
 * Builds the request for the main stream, whose URL path is the official stream. create constructs
 * it and sets the caller's page without checking it.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class MainStreamRequest extends RequestBuilder {
    private MainStreamRequest() {
        super(1, "https://backend.example///stream/official");
    }

    public static MainStreamRequest create(String page) {
        MainStreamRequest request = new MainStreamRequest();
        request.setPage(page);
        return request;
    }

    @Override
    public String getTag() {
        return "MainStreamRequest";
    }
}
