/*
 * Builds a method-code-1 request for a content item's comments by timestamp, with the cid in the
 * path and also as a query parameter.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class CommentsByTimestampRequest extends RequestBuilder {

    public static CommentsByTimestampRequest create(String cid, String timestamp) {
        return TextUtils.isEmpty(cid) ? null : new CommentsByTimestampRequest(cid, timestamp);
    }

    private CommentsByTimestampRequest(String cid, String timestamp) {
        super(1, String.format("https://api.server.example///content/%s/commentsbyts", cid));
        addQueryParam("cid", cid);
        // A null or empty timestamp is left out rather than sent.
        if (!TextUtils.isEmpty(timestamp)) {
            addQueryParam("timestamp", timestamp);
        }
    }
}
