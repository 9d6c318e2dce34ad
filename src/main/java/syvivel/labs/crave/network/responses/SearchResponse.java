package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

/**
 * A page of user search results, with the number of all matches under "count".
 */
public class SearchResponse extends UsersResponse {

    public SearchResponse(JSONObject json) {
        super(json);
    }

    public int getTotalCount() {
        return getCount();
    }
}
