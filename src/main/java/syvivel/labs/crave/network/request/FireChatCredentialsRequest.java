/*
 * Builds a request with no parameters to the firechat user endpoint, with the keep-alive flag
 * explicitly set to false. create only calls the private constructor.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class FireChatCredentialsRequest extends RequestBuilder {
    private FireChatCredentialsRequest() {
        super(1, "https://backend.example///user/firechat");
        setKeepAlive(false);
    }

    public static FireChatCredentialsRequest create() {
        return new FireChatCredentialsRequest();
    }

    @Override
    public String getTag() {
        return "FireChatCredentialsRequest";
    }
}
