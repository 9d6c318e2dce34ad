package syvivel.labs.crave.network.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.entities.ContentList;

/**
 * One page of a collection: its entities under "contents", their number under "count" and the
 * next cursor under "next".
 */
public class CollectionResponse extends ApiResponse {

    public CollectionResponse(JSONObject json) {
        super(json);
    }

    public ContentList getEntities() {
        return getStream();
    }

    /**
     * The ids of the page's entities in reply order; empty when the page has none.
     */
    public List<String> getMeta() {
        if (getStream() == null) {
            return new ArrayList<>();
        }
        return getStream().getItems();
    }
}
