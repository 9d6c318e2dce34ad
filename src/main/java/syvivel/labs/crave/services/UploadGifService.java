package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class UploadGifService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        File file = (File) bundle.get("file");
        // The size is the one measured by the screen; the gif is not measured again.
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String notif = intent.getStringExtra("notif");

        // Gifs are always posted as exclusive, like the other upload screens do.
        uploader.uploadImage(file, width, height, title, description, notif, true);
    }

    /**
     * Returns null unless context, file and userData (the signed-in user's record) are present, so
     * a guest cannot post. Empty title or description becomes "".
     */
    public static Intent createIntent(Context context, File file, int width, int height, String title, String description, String notif, String userData) {
        Intent intent = null;
        if (context != null && file != null && !TextUtils.isEmpty(userData)) {
            intent = new Intent(context, UploadGifService.class);

            intent.putExtra("title", TextUtils.isEmpty(title) ? "" : title);
            intent.putExtra("description", TextUtils.isEmpty(description) ? "" : description);

            intent.putExtra("file", file);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("notif", notif);
        }
        return intent;
    }
}
