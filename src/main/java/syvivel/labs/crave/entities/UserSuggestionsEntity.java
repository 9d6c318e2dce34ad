/*
 * Extends a post with suggested users: parse fills the base post fields first, then rebuilds the
 * user list from the "users" array.
 */
package syvivel.labs.crave.entities;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stream card (entity type 3) suggesting users to follow.
 */
public class UserSuggestionsEntity extends StreamEntity {

	protected LinkedList<User> userProfiles = new LinkedList<User>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Reset before reading, so a repeated parse replaces the list instead of appending; a
		// missing array leaves it empty.
		userProfiles = new LinkedList<User>();
		JSONArray users = json.optJSONArray("users");
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				userProfiles.add(new User(users.optJSONObject(i)));
			}
		}
	}

	public LinkedList<User> getUserProfiles() {
		return userProfiles;
	}
}
