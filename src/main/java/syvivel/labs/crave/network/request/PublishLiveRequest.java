/*
 * Builds the request that publishes a live item with keep-alive on, where each field is optional.
 * The media id and start time are skipped when null, and the push message when empty.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishLiveRequest extends RequestBuilder {
    private PublishLiveRequest(String startsAt, String cid, String message) {
        super(2, "https://backend.example///media/upload_live");
        setKeepAlive(true);
        if (cid != null) {
            addFormField("media_id", cid);
        }
        if (startsAt != null) {
            addFormField("starts_at", startsAt);
        }
        if (!TextUtils.isEmpty(message)) {
            addFormField("push_message", message);
        }
    }

    public static PublishLiveRequest create(String startsAt, String cid, String message) {
        // create adds no checks, so passing null for all three arguments still yields a request
        // with no form fields.
        return new PublishLiveRequest(startsAt, cid, message);
    }

    @Override
    public String getTag() {
        return "PublishLiveRequest";
    }
}
