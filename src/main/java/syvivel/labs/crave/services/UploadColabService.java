/*
 * Queues a new collaboration upload. newIntent stores the thumbnail, slot count, segment list,
 * position and duration lists, text fields and flags as intent extras. onStart reads each back
 * under the same key and passes them to the inherited uploader's uploadSegments. Unlike the
 * completion service, newIntent here refuses to build an intent without a thumbnail, so an intent
 * from it always holds one.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import syvivel.labs.crave.colab.VideoColabSegment;

public class UploadColabService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        File thumbnail = (File) bundle.get("thumbnail");
        // The 0 is only a fallback for an intent not made by newIntent, which always writes this
        // key.
        int slots = intent.getIntExtra("slots", 0);
        // The segments travel under the key "videos" as a Parcelable list, so VideoColabSegment
        // has to stay Parcelable for newIntent to compile.
        ArrayList<VideoColabSegment> segments = intent.getParcelableArrayListExtra("videos");
        // A null positions, durations, title, description or notif is still put by newIntent and
        // read back here as null.
        String positions = intent.getStringExtra("positions");
        String durations = intent.getStringExtra("durations");
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String notif = intent.getStringExtra("notif");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        // The presenter trims the segments first, then uploads each part with the thumbnail.
        uploader.uploadSegments(thumbnail, slots, segments, positions, durations, title, description, notif, exclusive, premium);
    }

    /**
     * Returns null unless context, thumbnail and at least one segment are present. Positions and
     * durations are the comma separated lists built by the colab screen.
     */
    public static Intent newIntent(Context context, File thumbnail, int slots, ArrayList<VideoColabSegment> segments, String positions, String durations, String title, String description, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && thumbnail != null && segments != null && !segments.isEmpty()) {
            intent = new Intent(context, UploadColabService.class);
            intent.putExtra("thumbnail", thumbnail);
            intent.putExtra("slots", slots);
            intent.putParcelableArrayListExtra("videos", segments);
            intent.putExtra("positions", positions);
            intent.putExtra("durations", durations);
            intent.putExtra("title", title);
            intent.putExtra("description", description);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
