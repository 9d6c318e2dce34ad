/*
 * Builds a method-code-2 request to quiz/answer that records a vote for one of two options on a
 * quiz cid.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class QuizVoteRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "QuizVote";
    }

    public static QuizVoteRequest create(String cid, int option) {
        // Only options 1 and 2 are accepted, so 0 or 3 returns null, as does an empty cid.
        if (TextUtils.isEmpty(cid) || option < 1 || option > 2) {
            return null;
        }
        return new QuizVoteRequest(cid, option);
    }

    private QuizVoteRequest(String cid, int option) {
        super(2, "https://api.server.example///quiz/answer");

        addFormField("cid", cid);
        addFormField("option", String.valueOf(option));
    }
}
