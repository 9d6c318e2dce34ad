/*
 * Builds a GIF search request. It URL-encodes the query as UTF-8 into the "q" parameter and passes
 * the page to setPage.
 */
package syvivel.labs.crave.network.request;

import java.net.URLEncoder;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.Logger2;

public class GifSearchRequest extends RequestBuilder {
    public GifSearchRequest(String q, String page) {
        super(1, "https://backend.example///gif/search");

        // If encoding throws, for instance on a null query, the exception is logged and the
        // request is built without "q".
        try {
            addQueryParam("q", URLEncoder.encode(q, "utf8"));
        } catch (Exception e) {
            Logger2.log(e);
        }
        setPage(page);
    }

    public static GifSearchRequest create(String q, String page) {
        return new GifSearchRequest(q, page);
    }
}
