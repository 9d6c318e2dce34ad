package syvivel.labs.crave.entities.users;

import org.json.JSONObject;

import syvivel.labs.crave.entities.User;

/**
 * The owner of a post, read from the same JSON as the owner's User profile.
 */
public class Artist {

	private User profile;

	public Artist(JSONObject json) {
		profile = new User(json);
	}

	public String getId() {
		return profile.getId();
	}

	public User getProfile() {
		return profile;
	}

	public User getUser() {
		return getProfile();
	}

	public String getImageUrl() {
		return profile.getImageUrl();
	}
}
