/*
 * Collects the entries of the reply's items array as Author objects when the base response has no
 * error.
 */
package syvivel.labs.crave.network.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.entities.Author;

public class ListItemsResponse extends ApiResponse {
    private List<Author> items = new ArrayList<>();

    public List<Author> getItems() {
        return items;
    }

    public ListItemsResponse(JSONObject json) {
        super(json);
        if (!hasError()) {
            // Nothing here throws: without an items array the list stays empty, and optJSONObject
            // hands Author a null for a non-object entry.
            JSONArray jsonItems = super.getJson().optJSONArray("items");
            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    items.add(new Author(jsonItems.optJSONObject(i)));
                }
            }
        }
    }
}
