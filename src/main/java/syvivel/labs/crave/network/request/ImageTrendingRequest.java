/*
 * Builds the trending-images request, sending the page as a "p" query parameter rather than
 * through setPage. create performs no checks.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class ImageTrendingRequest extends RequestBuilder {
    private ImageTrendingRequest(String page) {
        super(1, "https://backend.example///image/trending");
        addQueryParam("p", page);
    }

    public static ImageTrendingRequest create(String page) {
        return new ImageTrendingRequest(page);
    }
}
