/*
 * Builds the request that publishes a link by posting it as the "link" form field. create returns
 * null when the link is null but accepts an empty one.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishLinkRequest extends RequestBuilder {
    private PublishLinkRequest(String link) {
        super(2, "https://backend.example///media/upload_link");
        addFormField("link", link);
    }

    public static PublishLinkRequest create(String link) {
        if (link != null) {
            return new PublishLinkRequest(link);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "PublishLinkRequest";
    }
}
