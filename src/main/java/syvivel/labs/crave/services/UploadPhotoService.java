/*
 * Builds the start intent for a photo upload and, when the service starts, reads the extras back
 * under the same keys and passes the file, title, description, notification text and premium flag
 * to the inherited uploader.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class UploadPhotoService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // The file extra is set by createIntent, which builds no intent without a file, so an
        // intent made there always carries one.
        File file = (File) bundle.get("file");
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String notif = intent.getStringExtra("notif");
        // An intent without the premium extra uploads as non-premium.
        boolean premium = intent.getBooleanExtra("premium", false);

        // Photos are always posted as exclusive, like the other upload screens do.
        uploader.uploadFileAndSave(file, title, description, notif, true, premium);
    }

    /**
     * Returns null unless context and file are present. Empty title or description becomes "".
     */
    public static Intent createIntent(Context context, File file, String title, String description, String notif, boolean premium) {
        Intent intent = null;
        if (context != null && file != null) {
            intent = new Intent(context, UploadPhotoService.class);

            intent.putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            intent.putExtra("description", TextUtils.isEmpty(description) ? "" : description);

            intent.putExtra("file", file);
            // notif is stored as given, null included; only title and description are turned into
            // "" when empty.
            intent.putExtra("notif", notif);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
