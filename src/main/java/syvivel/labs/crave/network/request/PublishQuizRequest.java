/*
 * Builds a method-code-2 request to media/upload_quiz carrying a question, two answers, one or two
 * image URLs, the correct option and an exclusive flag.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class PublishQuizRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "PublishQuizRequest";
    }

    public static PublishQuizRequest create(String question, String answer1, String answer2, String url1, String url2, int correct, boolean exclusive) {
        // The question, both answers and url1 are required, and a null or empty one gives null;
        // url2 is optional and correct is not range-checked.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(url1)) {
            return null;
        } else {
            return new PublishQuizRequest(question, answer1, answer2, url1, url2, correct, exclusive);
        }
    }

    private PublishQuizRequest(String question, String answer1, String answer2, String url1, String url2, int correct, boolean exclusive) {
        super(2, "https://api.server.example///media/upload_quiz");

        addFormField("question", question);
        addFormField("answer1", answer1);
        addFormField("answer2", answer2);
        // exclusive is sent as "1" or "0".
        addFormField("exclusive", exclusive ? "1" : "0");
        addFormField("image1", url1);
        // image2 is left out when url2 is null or empty, so a quiz may carry only image1.
        if (!TextUtils.isEmpty(url2)) {
            addFormField("image2", url2);
        }
        addFormField("correct", String.valueOf(correct));

        this.setKeepAlive(false);
    }
}
