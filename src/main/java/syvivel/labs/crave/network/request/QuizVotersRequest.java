/*
 * Builds a paged method-code-1 request for a quiz's participants, with the cid placed into the URL
 * path.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class QuizVotersRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "QuizVoters";
    }

    public static QuizVotersRequest create(String cid, String page) {
        QuizVotersRequest request = null;
        // A null cid returns null before String.replace would receive it.
        if (cid != null) {
            // only the first page sets keep-alive
            request = new QuizVotersRequest(cid);
            request.setPage(page);
            // A page that is null, "" or below 2, such as "1", sets keep-alive; non-numeric text
            // throws NumberFormatException.
            if (page == null || "".equals(page) || Integer.valueOf(page) < 2) {
                request.setKeepAlive(true);
            }
        }
        return request;
    }

    private QuizVotersRequest(String cid) {
        super(1, "https://api.server.example///quiz/{cid}/participants".replace("{cid}", cid));
    }
}
