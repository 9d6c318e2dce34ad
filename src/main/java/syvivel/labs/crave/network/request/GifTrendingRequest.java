/*
 * Builds the request for trending GIFs at a fixed URL with no parameters. create just calls the
 * private constructor.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class GifTrendingRequest extends RequestBuilder {
    private GifTrendingRequest() {
        super(1, "https://backend.example///gif/trending");
    }

    public static GifTrendingRequest create() {
        return new GifTrendingRequest();
    }
}
