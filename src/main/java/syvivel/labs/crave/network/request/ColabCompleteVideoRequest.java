/*
 * Builds a method-code-2 request to collabs/complete_video from a registration id, media ids, a
 * title and a thumbnail file id.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class ColabCompleteVideoRequest extends RequestBuilder {

    public static ColabCompleteVideoRequest create(String registrationId, String mediaIds, String mediaTitle, String thumbnailFileId) {
        ColabCompleteVideoRequest request = null;
        // registrationId and mediaIds must both be non-empty or null is returned; a null title
        // becomes "", so media_title is always sent.
        if (!TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(mediaIds)) {
            mediaTitle = mediaTitle == null ? "" : mediaTitle;
            request = new ColabCompleteVideoRequest(registrationId, mediaIds, mediaTitle, thumbnailFileId);
        }
        return request;
    }

    @Override
    public String getTag() {
        return "ColabCompleteVideoRequest";
    }

    private ColabCompleteVideoRequest(String registrationId, String mediaIds, String mediaTitle, String thumbnailFileId) {
        super(2,"https://api.server.example///collabs/complete_video");
        // The registration id is sent under the media_id field name.
        addFormField("media_id", registrationId);
        addFormField("media_ids", mediaIds);
        addFormField("media_title", mediaTitle);
        addFormField("thumbnail_file_id", thumbnailFileId);
    }

}
