/*
 * Starts a video upload for a distributor post. createIntent packs the file, title, description,
 * flags, trim bounds, notification text and distributor JSON into an Intent; onStart unpacks them,
 * takes a thumbnail and the duration from the file, and passes everything to
 * MediaUploadPresenter.uploadVideo.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import syvivel.labs.crave.presenter.MediaUploadPresenter;
import syvivel.labs.crave.util.FrameExtractor;

public class DistributorVideoService extends UploadService {

    /**
     * Returns null unless file, context and distributorData are present, so callers must check
     * before starting the service.
     */
    public static Intent createIntent(Context context, File file, String title, String description, String notif, boolean exclusive, boolean premium, String distributorData, double trimFrom, double trimTo) {
        Intent intent = null;
        if (file != null && context != null && !TextUtils.isEmpty(distributorData)) {
            intent = new Intent(context, DistributorVideoService.class);

            // Description and title fall back to "" so onStart never reads them as null.
            if (TextUtils.isEmpty(description)) {
                intent.putExtra("description", "");
            } else {
                intent.putExtra("description", description);
            }

            if(TextUtils.isEmpty(title)){
                intent.putExtra("title", "");
            }else{
                intent.putExtra("title", title);
            }

            intent.putExtra("json", distributorData);
            intent.putExtra("file", file);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
            // Trim bounds are always stored, so the -1 fallbacks in onStart apply only to intents
            // built elsewhere.
            intent.putExtra("crave_trim_from", trimFrom);
            intent.putExtra("crave_trim_to", trimTo);
            intent.putExtra("notif", notif);
        }
        return intent;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Runs first so the notification fields from UploadService are ready before the upload
        // starts.
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // Needs the extras bundle and the file extra that createIntent always adds.
        File file = (File) bundle.get("file");
        String description = intent.getStringExtra("description");
        String title = intent.getStringExtra("title");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);
        String distData = intent.getStringExtra("json");
        double trimFrom = intent.getDoubleExtra("crave_trim_from", -1);
        double trimTo = intent.getDoubleExtra("crave_trim_to", -1);
        String notif = intent.getStringExtra("notif");


        // The thumbnail and duration are taken from the file before the upload call; the duration
        // is truncated to int, so 12.8 becomes 12.
        File thumb = FrameExtractor.extractThumbnail(this, file);
        int duration = (int) FrameExtractor.getDuration(this, file);

        MediaUploadPresenter uploader = new MediaUploadPresenter(this);
        uploader.uploadVideo(distData, file, thumb, duration, title, description, notif, exclusive, premium, trimFrom, trimTo);
    }
}
