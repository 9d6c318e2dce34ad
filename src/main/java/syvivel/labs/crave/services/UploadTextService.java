package syvivel.labs.crave.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UploadTextService extends UploadService {

    @Override
    public void onStart(Intent intent, int startId) {
        // The base onStart must run first: it creates the uploader and the notification state.
        super.onStart(intent, startId);

        String text = intent.getStringExtra("text");
        String textColor = intent.getStringExtra("text_color");
        String color = intent.getStringExtra("color");
        String fontSize = intent.getStringExtra("font_size");
        String notif = intent.getStringExtra("notif");
        boolean exclusive = intent.getBooleanExtra("exclusive", false);
        boolean premium = intent.getBooleanExtra("premium", false);

        uploader.submitVideoMetadata(text, textColor, color, fontSize, notif, exclusive, premium);
    }

    /**
     * Returns null unless context and text are present. Colors are "#RRGGBB" strings and the font
     * size is one of "small", "medium" or "large".
     */
    public static Intent newIntent(Context context, String text, String textColor, String color, String fontSize, String notif, boolean exclusive, boolean premium) {
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(text)) {
            intent = new Intent(context, UploadTextService.class);
            intent.putExtra("text", text);
            intent.putExtra("text_color", textColor);
            intent.putExtra("color", color);
            intent.putExtra("font_size", fontSize);
            intent.putExtra("notif", notif);
            intent.putExtra("exclusive", exclusive);
            intent.putExtra("premium", premium);
        }
        return intent;
    }
}
