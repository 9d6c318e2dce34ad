/*
 * Uploads a two-answer poll in the background. buildIntent stores the first image, an optional
 * second image, the question, the two answers, notification text and flags as intent extras.
 * onStart reads them back under the same keys and passes them to the inherited uploader's
 * uploadFileWithThumbnail. The second image's absence is shown by its key being left out.
 */
package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class UploadPollService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Bundle bundle = intent.getExtras();

        // An intent from buildIntent always holds this image, and the cast works because File is
        // Serializable and was stored that way.
        File image1 = (File) bundle.get("image1");
        // The second image is optional.
        File image2 = null;
        // buildIntent leaves this key out when the second image is null, so an absent key keeps
        // image2 null for the uploader.
        if (bundle.containsKey("image2")) {
            image2 = (File) bundle.get("image2");
        }
        String question = intent.getStringExtra("question");
        String answer1 = intent.getStringExtra("answer1");
        String answer2 = intent.getStringExtra("answer2");
        String notif = intent.getStringExtra("notif");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        uploader.uploadFileWithThumbnail(image1, image2, question, answer1, answer2, notif, exclusive, premium);
    }

    /**
     * Returns null unless context and the first image are present. The second image is added only
     * when non-null.
     */
    public static Intent buildIntent(Context context, File image1, File image2, String question, String answer1, String answer2, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && image1 != null) {
            intent = new Intent(context, UploadPollService.class);
            intent.putExtra("image1", image1);
            if (image2 != null) {
                intent.putExtra("image2", image2);
            }
            intent.putExtra("question", question);
            intent.putExtra("answer1", answer1);
            intent.putExtra("answer2", answer2);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
