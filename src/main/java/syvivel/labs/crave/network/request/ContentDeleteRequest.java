package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

/**
 * Deletes a comment from a live content room.
 */
public class ContentDeleteRequest extends RequestBuilder {
    private ContentDeleteRequest(String pcid, String cid, String reason) {
        super(2, "https://backend.example///live-content/delete");
        addFormField("pcid", pcid);
        addFormField("cid", cid);
        // An empty reason is left out.
        if (!TextUtils.isEmpty(reason)) {
            addFormField("reason", reason);
        }
    }

    /**
     * Returns null for an empty pcid or cid.
     */
    public static ContentDeleteRequest create(String pcid, String cid, String reason) {
        if (TextUtils.isEmpty(pcid) || TextUtils.isEmpty(cid)) {
            return null;
        }
        return new ContentDeleteRequest(pcid, cid, reason);
    }

    @Override
    public String getTag() {
        return "ContentDeleteRequest";
    }
}
