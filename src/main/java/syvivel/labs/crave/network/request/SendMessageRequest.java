package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Sends a direct message, with an optional uploaded media, to a conversation or to its recipients.
 */
public class SendMessageRequest extends RequestBuilder {
    private SendMessageRequest(String convid, String recipients, String text, String mediaType, String mediaUrl) {
        super(2, "https://backend.example///dm/send");
        // Either may be empty: a new conversation has no convid yet, and an open one needs no
        // recipients.
        if (!TextUtils.isEmpty(convid)) {
            addFormField("convid", convid);
        }
        if (!TextUtils.isEmpty(recipients)) {
            addFormField("recipients", recipients);
        }
        addFormField("text", text);
        // Media type and url are sent as a pair, only when the url is non-null.
        if (mediaUrl != null) {
            addFormField("media_type", mediaType);
            addFormField("media_url", mediaUrl);
        }
    }

    public static SendMessageRequest create(String convid, String recipients, String text, String mediaType, String mediaUrl) {
        return new SendMessageRequest(convid, recipients, text, mediaType, mediaUrl);
    }

    @Override
    public String getTag() {
        return "SendMessageRequest";
    }
}
