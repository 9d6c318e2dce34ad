/*
 * Builds the request that publishes a two-answer poll. create requires the question, both answers
 * and the first image. The constructor posts them with an exclusive flag and an optional second
 * image, with keep-alive off.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PublishPollRequest extends RequestBuilder {
    private PublishPollRequest(String question, String answer1, String answer2, String image1, String image2, boolean isPremium) {
        super(2, "https://backend.example///media/upload_poll");
        addFormField("question", question);
        addFormField("answer1", answer1);
        addFormField("answer2", answer2);
        // The isPremium argument is sent under the name "exclusive", as "1" or "0".
        addFormField("exclusive", isPremium ? "1" : "0");
        addFormField("image1", image1);
        // The second image is optional, and a null or empty value leaves "image2" out.
        if (!TextUtils.isEmpty(image2)) {
            addFormField("image2", image2);
        }
        setKeepAlive(false);
    }

    public static PublishPollRequest create(String question, String answer1, String answer2, String image1, String image2, boolean isPremium) {
        // If any of the four required values is null or empty, create returns null.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(image1)) {
            return null;
        }

        return new PublishPollRequest(question, answer1, answer2, image1, image2, isPremium);
    }

    @Override
    public String getTag() {
        return "PublishPollRequest";
    }
}
