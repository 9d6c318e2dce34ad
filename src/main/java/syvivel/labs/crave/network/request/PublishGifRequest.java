/*
 * Builds the request that publishes an uploaded GIF. It posts the file id and pixel dimensions
 * with keep-alive on, and adds a title only if one is given.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishGifRequest extends RequestBuilder {
    private PublishGifRequest(String fileId, String text, int w, int h) {
        super(2, "https://backend.example///media/upload_gif");
        setKeepAlive(true);
        addFormField("file_id", fileId);
        // Width and height are sent as decimal strings, so 480 becomes "480". There is no range
        // check, so zero or negative sizes pass through.
        addFormField("width", Integer.toString(w));
        addFormField("height", Integer.toString(h));

        if (!TextUtils.isEmpty(text)) {
            addFormField("media_title", text);
        }
    }

    public static PublishGifRequest create(String fileId, String text, int w, int h) {
        return new PublishGifRequest(fileId, text, w, h);
    }

    @Override
    public String getTag() {
        return "PublishGifRequest";
    }
}
