package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class PublishTextRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "PublishTextRequest";
    }

    public static PublishTextRequest create(String text, String bgColor, String txtColor, String fontSize) {
        // Returns null for empty text or any font size other than "small", "medium" or "large";
        // the equals checks are case-sensitive, so "Small" is rejected.
        if (TextUtils.isEmpty(text) || fontSize == null || !(fontSize.equals("small") || fontSize.equals("medium") || fontSize.equals("large"))) {
            return null;
        } else {
            return new PublishTextRequest(text, bgColor, txtColor, fontSize);
        }
    }

    private PublishTextRequest( String text, String bgColor, String txtColor, String fontSize) {
        super(2, "https://api.server.example///media/upload_text");
        addFormField("text", text);
        addFormField("font_size", fontSize);
        addFormField("color", bgColor);
        addFormField("text_color", txtColor);
    }
}
