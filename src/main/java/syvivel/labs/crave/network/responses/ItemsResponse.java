/*
 * Collects the entries of the reply's items array as GifItem objects when the base response has no
 * error.
 */
package syvivel.labs.crave.network.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.entities.GifItem;

public class ItemsResponse extends ApiResponse {

    List<GifItem> items = new ArrayList<>();

    public ItemsResponse(JSONObject json) {
        super(json);
        if (!hasError()) {
            // The opt calls throw nothing: a missing array leaves the list empty, and a non-object
            // entry reaches GifItem as null.
            JSONArray jsonItems = super.getJson().optJSONArray("items");
            if (jsonItems != null) {
                for (int i = 0; i < jsonItems.length(); i++) {
                    items.add(new GifItem(jsonItems.optJSONObject(i)));
                }
            }
        }
    }

    public List<GifItem> getItems() {
        return this.items;
    }
}
