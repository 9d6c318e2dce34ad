package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class UploadLiveService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        File file = null;
        // The cover image is optional, so a missing file is passed to uploadFile as null.
        if (bundle.containsKey("file")) {
            file = (File) bundle.get("file");
        }
        String description = intent.getStringExtra("description");
        String startsAt = intent.getStringExtra("starts_at");
        String notif = intent.getStringExtra("notif");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        uploader.uploadFile(file, description, startsAt, notif, exclusive, premium);
    }

    /**
     * Returns null unless context and the start time (UTC, "yyyy-MM-dd'T'HH:mm:ss") are present.
     * The cover image is added only when non-null. An empty description becomes "".
     */
    public static Intent createIntent(Context context, File file, String description, String startsAt, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(startsAt)) {
            intent = new Intent(context, UploadLiveService.class);

            intent.putExtra("description", TextUtils.isEmpty(description) ? "" : description);

            if (file != null)
                intent.putExtra("file", file);

            intent.putExtra("starts_at", startsAt);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
