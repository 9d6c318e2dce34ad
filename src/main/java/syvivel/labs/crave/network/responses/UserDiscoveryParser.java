package syvivel.labs.crave.network.responses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.UserContents;

/**
 * A page of suggested users, each with a few of their posts, under "users".
 */
public class UserDiscoveryParser extends ApiResponse {

    /**
     * Starts empty, so an error response or a missing "users" array yields an empty list. Entries
     * parsed before a failure are kept.
     */
    private List<UserContents> result = new ArrayList<>();

    public List<UserContents> getResult() {
        return result;
    }

    public UserDiscoveryParser(JSONObject json) {
        super(json);

        if (!hasError()) {
            JSONArray array = super.getJson().optJSONArray("users");
            if (array != null) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        result.add(new UserContents(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e("UserDiscoveryParser", "error:", e);
                    error = new ApiError(1004, e.getMessage());
                }
            }
        }
    }
}
