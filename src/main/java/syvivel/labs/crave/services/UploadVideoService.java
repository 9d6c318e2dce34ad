/*
 * Uploads a single video file in the background. newIntent stores the file, title, description,
 * notification text and two flags as extras. onStart reads them under the same keys and passes
 * them to the inherited uploader's uploadVideoWithPreview.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class UploadVideoService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // An intent from newIntent always holds a non-null file here, read back through the
        // generic get because it was stored as a Serializable.
        File file = (File) bundle.get("file");
        // This is never null for an intent from newIntent, which turns a null or empty title into
        // an empty string; notif, by contrast, may arrive as null.
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String notif = intent.getStringExtra("notif");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        // The presenter measures the video and extracts its preview frame before uploading.
        uploader.uploadVideoWithPreview(file, title, description, notif, exclusive, premium);
    }

    /**
     * Returns null unless context and file are present. Empty title or description becomes "".
     */
    public static Intent newIntent(Context context, File file, String title, String description, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && file != null) {
            intent = new Intent(context, UploadVideoService.class);

            intent.putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            intent.putExtra("description", TextUtils.isEmpty(description) ? "" : description);

            intent.putExtra("file", file);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
