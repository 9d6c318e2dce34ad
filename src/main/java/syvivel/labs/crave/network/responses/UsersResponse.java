package syvivel.labs.crave.network.responses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.UserList;

/**
 * A page of users under "users", with the next page under "next".
 */
public class UsersResponse extends ApiResponse {

    /**
     * Starts empty, so an error response or a missing "users" array yields an empty list.
     */
    private List<User> users = new ArrayList<>();
    private UserList userList;

    public List<User> getUsers() {
        return users;
    }

    public UserList getUserList() {
        return userList;
    }

    public UsersResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            JSONArray array = super.getJson().optJSONArray("users");
            if (array != null) {
                try {
                    for (int i = 0; i < array.length(); i++) {
                        users.add(new User(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e("UsersResponse", "error:", e);
                    error = new ApiError(1004, e.getMessage());
                }
            }
            userList = new UserList(users);
        }
    }
}
