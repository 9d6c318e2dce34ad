/*
 * Posts a link with an optional caption in the background. createIntent packs the caption, link,
 * notification text and two flags into an intent. onStart reads them under the same keys and
 * forwards them to the inherited uploader's submitVideoUrl.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UploadLinkService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        String text = intent.getStringExtra("post_text");
        String link = intent.getStringExtra("link");
        String notif = intent.getStringExtra("notif");
        // These false defaults apply only to an intent not built by createIntent, which always
        // writes both flags.
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        uploader.submitVideoUrl(text, link, notif, exclusive, premium);
    }

    /**
     * Returns null unless context and link are present. A null or empty text is stored as "".
     */
    public static Intent createIntent(Context context, String text, String link, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(link)) {
            intent = new Intent(context, UploadLinkService.class);

            intent.putExtra("post_text", TextUtils.isEmpty(text) ? "" : text);

            intent.putExtra("link", link);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
