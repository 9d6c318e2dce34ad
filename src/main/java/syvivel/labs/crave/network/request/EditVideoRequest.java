/*
 * Builds the request that edits a video. It always sends the media id as a form field and adds the
 * thumbnail file id and title only when they are non-empty.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class EditVideoRequest extends RequestBuilder {
    /**
     * This constructor is public, so a direct call skips the empty-pcid check in create.
     */
    public EditVideoRequest(String pcid, String cid, String text) {
        super(2, "https://backend.example///media/edit_video");
        addFormField("media_id", pcid);
        if (!TextUtils.isEmpty(cid)) {
            addFormField("thumbnail_file_id", cid);
        }
        if (!TextUtils.isEmpty(text)) {
            addFormField("media_title", text);
        }
    }

    public static EditVideoRequest create(String pcid, String cid, String text) {
        if (TextUtils.isEmpty(pcid)) {
            return null;
        }

        return new EditVideoRequest(pcid, cid, text);
    }

    @Override
    public String getTag() {
        return "EditVideoRequest";
    }
}
