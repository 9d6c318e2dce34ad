/*
 * Builds a poll vote request that posts the content id and the chosen option as a decimal string.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class PollVoteRequest extends RequestBuilder {
    private PollVoteRequest(String cid, int option) {
        super(2, "https://backend.example///poll/vote");
        addFormField("cid", cid);
        addFormField("option", String.valueOf(option));
    }

    public static PollVoteRequest create(String cid, int option) {
        // Only options 1 and 2 are accepted, so 0 or 3 makes create return null. A null or empty
        // cid also returns null.
        if (TextUtils.isEmpty(cid) || option < 1 || option > 2) {
            return null;
        }

        return new PollVoteRequest(cid, option);
    }


    @Override
    public String getTag() {
        return "PollVote";
    }
}
