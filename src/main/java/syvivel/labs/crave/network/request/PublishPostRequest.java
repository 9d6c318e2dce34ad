/*
 * Builds the request that creates a post, with keep-alive on. Both flags are always posted as "1"
 * or "0", while the text, media id and push message are each sent only when non-empty.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishPostRequest extends RequestBuilder {
    private PublishPostRequest(String text, String cid, String message, boolean exclusive, boolean isPremium) {
        super(2, "https://backend.example///content/create");
        setKeepAlive(true);
        addFormField("exclusive", exclusive ? "1" : "0");
        addFormField("premium", isPremium ? "1" : "0");
        if (!TextUtils.isEmpty(text)) {
            addFormField("text", text);
        }
        if (!TextUtils.isEmpty(cid)) {
            addFormField("media_id", cid);
        }

        if (!TextUtils.isEmpty(message)) {
            addFormField("push_message", message);
        }
    }

    /**
     * create checks nothing, so a call with every string empty still produces a request carrying
     * just the two flags.
     */
    public static PublishPostRequest create(String text, String cid, String message, boolean exclusive, boolean isPremium) {
        return new PublishPostRequest(text, cid, message, exclusive, isPremium);
    }

    @Override
    public String getTag() {
        return "PublishPostRequest";
    }
}
