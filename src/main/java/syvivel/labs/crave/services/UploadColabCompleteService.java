/*
 * Carries the data for finishing a collaboration video from a screen to a background upload.
 * newIntent packs a media id, the recorded segments, a thumbnail, a title and two flags into
 * intent extras. When the service is started with that intent, onStart reads the same keys back
 * and hands them to the inherited uploader's uploadSegmentsAsync. Both methods must use identical
 * key strings, or a value arrives as null or false.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import syvivel.labs.crave.colab.VideoColabSegment;

public class UploadColabCompleteService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // newIntent does not require a thumbnail, so this cast can receive null, and casting null
        // to File succeeds.
        File thumbnail = (File) bundle.get("thumbnail");
        String mediaId = intent.getStringExtra("media_id");
        ArrayList<VideoColabSegment> segments = intent.getParcelableArrayListExtra("videos");
        String title = intent.getStringExtra("title");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        uploader.uploadSegmentsAsync(thumbnail, mediaId, segments, title, exclusive, premium);
    }

    /**
     * Returns null unless context, mediaId and at least one segment are present. mediaId names
     * the collaboration that the fan's segments complete.
     */
    public static Intent newIntent(Context context, File thumbnail, String mediaId, ArrayList<VideoColabSegment> segments, String title, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(mediaId) && segments != null && !segments.isEmpty()) {
            intent = new Intent(context, UploadColabCompleteService.class);
            intent.putExtra("thumbnail", thumbnail);
            intent.putExtra("media_id", mediaId);
            intent.putParcelableArrayListExtra("videos", segments);
            intent.putExtra("title", title);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
