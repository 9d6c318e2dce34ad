/*
 * Parses the activity list reply: when the status shows success, each object of "activities"
 * becomes an ActivityNotification, kept in reply order.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.ActivityNotification;

public class ActivityResponse extends ApiResponse {

    /**
     * Starts empty, so an error response or a missing "activities" array yields an empty list.
     */
    private List<ActivityNotification> items = new ArrayList<>();

    public List<ActivityNotification> getItems() {
        return items;
    }

    public ActivityResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            JSONArray array = super.getJson().optJSONArray("activities");
            if (array != null) {
                try {
                    // getJSONObject throws at the first entry that is not an object; entries
                    // before it stay in the list.
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new ActivityNotification(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e("ActivityResponse", "error:", e);
                    // A parse failure turns the reply into an error with code 1004 and the
                    // exception's message.
                    error = new ApiError(1004, e.getMessage());
                }
            }
        }
    }
}
