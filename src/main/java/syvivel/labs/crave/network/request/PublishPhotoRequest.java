/*
 * Builds the request that publishes an uploaded photo. It posts the file id, width and height with
 * keep-alive on, and adds a media title only for non-empty text.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishPhotoRequest extends RequestBuilder {
    private PublishPhotoRequest(String fileId, String text, int w, int h) {
        super(2, "https://backend.example///media/upload_photo");
        setKeepAlive(true);
        addFormField("file_id", fileId);
        addFormField("width", Integer.toString(w));
        addFormField("height", Integer.toString(h));

        if (!TextUtils.isEmpty(text)) {
            addFormField("media_title", text);
        }
    }

    public static PublishPhotoRequest create(String fileId, String text, int w, int h) {
        // No argument is checked here, so a null file id or a zero size goes into the form fields
        // unchanged.
        return new PublishPhotoRequest(fileId, text, w, h);
    }

    @Override
    public String getTag() {
        return "PublishPhotoRequest";
    }
}
