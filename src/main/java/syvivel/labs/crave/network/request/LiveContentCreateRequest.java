/*
 * Builds the request that creates content for a live session. It posts pcid and text, and adds the
 * media id and type when a media id is given.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class LiveContentCreateRequest extends RequestBuilder {
    private LiveContentCreateRequest(String pcid, String text, String typePost, String cid) {
        super(2, "https://backend.example///live-content/create");
        addFormField("pcid", pcid);
        addFormField("text", text);
        // Media type is tied to media id: with a null cid neither field is sent, even if typePost
        // is set.
        if (cid != null) {
            addFormField("media_id", cid);
            addFormField("media_type", typePost);
        }
    }

    public static LiveContentCreateRequest create(String pcid, String text, String typePost, String cid) {
        // A null or empty pcid makes create return null. The text and typePost arguments are not
        // checked.
        if (TextUtils.isEmpty(pcid)) {
            return null;
        }

        return new LiveContentCreateRequest(pcid, text, typePost, cid);
    }

    @Override
    public String getTag() {
        return "LiveContentCreateRequest";
    }
}
