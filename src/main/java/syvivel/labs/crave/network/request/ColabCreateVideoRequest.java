/*
 * Builds a method-code-2 request to collabs/create_video describing the slot count, media ids,
 * positions, durations, thumbnail and an optional title.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class ColabCreateVideoRequest extends RequestBuilder {

    public static ColabCreateVideoRequest create(int slotsCount, String mediaIds, String mediaPositions, String mediaDurations, String thumbnailFileId, String mediaTitle) {
        // Only mediaIds and thumbnailFileId are checked; positions and durations are passed
        // through unchecked.
        if (TextUtils.isEmpty(mediaIds) || TextUtils.isEmpty(thumbnailFileId)) {
            return null;
        }
        return new ColabCreateVideoRequest(slotsCount, mediaIds, mediaPositions, mediaDurations, thumbnailFileId, mediaTitle );
    }

    @Override
    public String getTag() {
        return "ColabCreateVideoRequest";
    }

    private ColabCreateVideoRequest(int slotsCount, String mediaIds, String mediaPositions, String mediaDurations, String thumbnailFileId, String mediaTitle ) {
        super(2, "https://api.server.example///collabs/create_video");
        // slotsCount is sent as its decimal string, e.g. 3 becomes "3".
        addFormField("slots_count", String.valueOf(slotsCount));
        addFormField("media_ids", mediaIds);
        addFormField("media_positions", mediaPositions);
        addFormField("media_durations", mediaDurations);
        addFormField("thumbnail_file_id", thumbnailFileId);
        // The title field is added only when non-empty, while every other field is always added.
        if (!TextUtils.isEmpty(mediaTitle)) {
            addFormField("media_title", mediaTitle );
        }
    }
}
