/*
 * Starts an image upload for a distributor post: createIntent packs the file, caption, flags,
 * notification text and distributor JSON into an Intent, and onStart unpacks them and hands them
 * to MediaUploadPresenter.uploadImage. The base UploadService sets up notification state in its
 * own onStart before the upload begins.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import syvivel.labs.crave.presenter.MediaUploadPresenter;

public class DistributorPhotoService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        // Must come first: the base call assigns the notification id, manager, builder and
        // handler.
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // The file travels as a Serializable extra; an intent without extras fails here, so start
        // this service only with an intent from createIntent.
        File file = (File) bundle.get("file");
        String text = intent.getStringExtra("post_text");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);
        String distData = intent.getStringExtra("json");
        String notif = intent.getStringExtra("notif");

        MediaUploadPresenter uploader = new MediaUploadPresenter(this);
        uploader.uploadImage(distData, file, text, notif, exclusive, premium);
    }

    /**
     * Returns null unless file, context and distributorData are all present, so callers must check
     * before starting the service.
     */
    public static Intent createIntent(Context context, File file, String text, String notif, boolean exclusive, boolean premium, String distributorData) {
        Intent intent = null;
        if (file != null && context != null && !TextUtils.isEmpty(distributorData)) {
            intent = new Intent(context, DistributorPhotoService.class);

            // An empty or null caption is stored as "", so onStart never reads a null post_text;
            // notif is stored as given, null included.
            if (TextUtils.isEmpty(text)) {
                intent.putExtra("post_text", "");
            } else {
                intent.putExtra("post_text", text);
            }

            intent.putExtra("json", distributorData);
            intent.putExtra("file", file);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
            intent.putExtra("notif", notif);
        }
        return intent;
    }
}
