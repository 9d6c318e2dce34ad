/*
 * Builds an image search request. The query is URL-encoded as UTF-8 into "q", and the page goes
 * out as a raw "p" query parameter instead of through setPage.
 */
package syvivel.labs.crave.network.request;

import java.net.URLEncoder;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.Logger2;

public class ImageSearchRequest extends RequestBuilder {
    private ImageSearchRequest(String q, String page) {
        super(1, "https://backend.example///image/search");

        // An encoding failure is only logged, which leaves the request without a "q" parameter but
        // still carrying "p".
        try {
            addQueryParam("q", URLEncoder.encode(q, "utf8"));
        } catch (Exception e) {
            Logger2.log(e);
        }
        addQueryParam("p", page);
    }

    public static ImageSearchRequest create(String q, String page) {
        return new ImageSearchRequest(q, page);
    }

    @Override
    public String getTag() {
        return "ImageSearchRequest";
    }
}
