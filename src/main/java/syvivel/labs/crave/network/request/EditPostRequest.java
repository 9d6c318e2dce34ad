/*
 * Builds the request that edits a piece of content. The content id goes in the query string, while
 * the text and the premium and publish flags go as form fields.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class EditPostRequest extends RequestBuilder {
    private EditPostRequest(String contentId, String text, boolean premium, boolean publish) {
        super(2, "https://backend.example///content/edit");
        addQueryParam("cid", contentId);
        // Null or empty text is left out entirely, so the form then carries only the two flags.
        if (!TextUtils.isEmpty(text)) {
            addFormField("text", text);
        }
        // Each boolean is sent as "1" or "0".
        addFormField("premium", premium ? "1" : "0");
        addFormField("publish", publish ? "1" : "0");
    }

    public static EditPostRequest create(String contentId, String text, boolean premium, boolean publish) {
        // A null or empty content id makes create return null.
        if (TextUtils.isEmpty(contentId)) {
            return null;
        }

        return new EditPostRequest(contentId, text, premium, publish);
    }

    @Override
    public String getTag() {
        return "EditPostRequest";
    }
}
