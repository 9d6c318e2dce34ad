package syvivel.labs.crave.entities.post;

import org.json.JSONObject;

import syvivel.labs.crave.entities.User;

/**
 * Who reposted a post, when, from which source and with what message. The message and timestamp
 * are null when absent.
 */
public class RepostInfo {

	private User user;
	private String message;
	private String timestamp;
	private String sourceType;

	public RepostInfo(JSONObject json) {
		if (json.optJSONObject("user") != null) {
			user = new User(json.optJSONObject("user"));
		}
		message = json.optString("message", null);
		timestamp = json.optString("timestamp", null);
		sourceType = json.optString("source_type", null);
	}

	public User getUser() {
		return user;
	}

	public String getMessage() {
		return message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSourceType() {
		return sourceType;
	}
}
