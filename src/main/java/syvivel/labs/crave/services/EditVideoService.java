/*
 * Starts an edit of existing media: createIntent records the entity and media ids, an optional
 * replacement file, the title, text and the premium and publish flags; onStart reads them back and
 * passes them to AudioUploadPresenter.uploadAudio.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

import syvivel.labs.crave.presenter.AudioUploadPresenter;

public class EditVideoService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        // Runs first so the notification fields from UploadService exist before the upload begins.
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        File file = null;
        // The file extra is optional, so it is read only when present and otherwise passed on as
        // null.
        if (bundle.containsKey("file")) {
            file = (File) bundle.get("file");
        }
        String entityId = intent.getStringExtra("entity_id");
        String mediaId = intent.getStringExtra("media_id");
        String title = intent.getStringExtra("title");
        String descr = intent.getStringExtra("text");

        boolean premium = intent.getBooleanExtra("premium", false);
        boolean publish = intent.getBooleanExtra("publish", false);

        AudioUploadPresenter uploader = new AudioUploadPresenter(this);
        uploader.uploadAudio(entityId, mediaId, file, title, descr, premium, publish);
    }

    public static Intent createIntent(Context context, String entityId, String mediaId, File file, String title, String text, boolean premium,
                                      boolean publish) {
        Intent intent = null;
        // Both ids are required; without them or a context the method returns null.
        if (context != null && !TextUtils.isEmpty(entityId) && !TextUtils.isEmpty(mediaId)) {
            intent = new Intent(context, EditVideoService.class);
            intent.putExtra("entity_id", entityId);
            intent.putExtra("media_id", mediaId);
            // Title and text fall back to "" so onStart gets empty strings rather than null.
            if (TextUtils.isEmpty(title)) {
                intent.putExtra("title", "");
            } else {
                intent.putExtra("title", title);
            }

            if (TextUtils.isEmpty(text)) {
                intent.putExtra("text", "");
            } else {
                intent.putExtra("text", text);
            }

            // Omitted when null, which is why onStart checks containsKey before casting.
            if (file != null)
                intent.putExtra("file", file);

            intent.putExtra("publish", publish);
            intent.putExtra("premium", premium);
        }

        return intent;
    }
}
