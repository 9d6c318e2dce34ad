/*
 * Builds a method-code-2 request to media/upload_video describing an uploaded file id, thumbnail
 * id, dimensions, duration, an optional trim range and an optional title, with keep-alive set.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class PublishVideoRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "PublishVideoRequest";
    }

    /**
     * create does no checks, so null ids go straight into the form fields.
     */
    public static PublishVideoRequest create(String fileId, String thumbnailId, String title, int width, int height, int duration, double start, double end) {
        return new PublishVideoRequest(fileId, thumbnailId, title, width, height, duration, start, end);
    }

    private PublishVideoRequest(String mediaFileId, String thumbnailFileId, String mediaTitle, int width, int height, int duration, double trimStart, double trimEnd) {
        super(2, "https://api.server.example///media/upload_video");
        this.setKeepAlive(true);

        addFormField("file_id", mediaFileId);
        addFormField("thumbnail_file_id", thumbnailFileId);
        addFormField("width", Integer.toString(width));
        addFormField("height", Integer.toString(height));
        addFormField("duration", Integer.toString(duration));

        // Trim bounds are sent only when trimEnd is positive. For example, a start of 1.5 and an
        // end of 4.0 go out as "1.5" and "4.0", while an end of 0 leaves both out.
        if (trimEnd > 0) {
            addFormField("trim_start", Double.toString(trimStart));
            addFormField("trim_end", Double.toString(trimEnd));
        }

        if (!TextUtils.isEmpty(mediaTitle)) {
            addFormField("media_title", mediaTitle);
        }
    }
}
