/*
 * Holds a user's profile, read from server JSON or built from an id, full name and premium flag.
 * The JSON constructor reads each key with a fallback: null for text, 0 for numbers, false for
 * flags, and "0" for the follower and following counts, which stay strings. The source JSON is
 * kept and handed back by toJson. copyFrom overwrites every field in place, so existing holders of
 * the object see the fresher data. Many getters are aliases that read one field.
 */
package syvivel.labs.crave.entities;

import org.json.JSONObject;

/**
 * A user's profile. Counts of followers and following are kept as the text shown for them. The
 * following status is the int FollowButton shows.
 */
public class User {

	private String id;
	private String username;
	private String fullName;
	private String firstName;
	private String lastName;
	private String email;
	private String bio;
	private String location;
	private String oneLiner;
	private String imageUrl;
	private String coverUrl;
	private String token;
	private String account;
	private String followers;
	private String following;
	private int activitiesCount;
	private int followingStatus;
	private boolean verified;
	private boolean blocked;
	private boolean member;
	private boolean premium;
	private boolean artist;
	private boolean official;
	/** The JSON this user was read from, so the signed-in user can be saved as it came. */
	private JSONObject json;

	/**
	 * The given object is stored by reference, not copied, so later changes to it show in toJson.
	 */
	public User(JSONObject json) {
		this.json = json;
		// Passing null as the fallback makes an absent key read as null, which the getters then
		// return.
		id = json.optString("id", null);
		username = json.optString("username", null);
		fullName = json.optString("full_name", null);
		firstName = json.optString("first_name", null);
		lastName = json.optString("last_name", null);
		email = json.optString("email", null);
		bio = json.optString("bio", null);
		location = json.optString("location", null);
		oneLiner = json.optString("one_liner", null);
		imageUrl = json.optString("image_url", null);
		coverUrl = json.optString("cover_url", null);
		token = json.optString("token", null);
		// The premium account id, present only for a subscriber.
		account = json.optString("account", null);
		// Counts stay as the server's text and are shown unparsed; an absent count reads as "0".
		followers = json.optString("followers_count", "0");
		following = json.optString("following_count", "0");
		activitiesCount = json.optInt("activities_count");
		followingStatus = json.optInt("following_status");
		verified = json.optBoolean("verified");
		blocked = json.optBoolean("blocked");
		member = json.optBoolean("member");
		premium = json.optBoolean("premium");
		artist = json.optBoolean("artist");
		official = json.optBoolean("official");
	}

	/**
	 * Every other field keeps its default: null text, 0 counts and status, false flags. So
	 * getFollowers returns null here, not "0", and toJson returns null.
	 */
	public User(String id, String fullName, boolean premium) {
		this.id = id;
		this.fullName = fullName;
		this.premium = premium;
	}

	/**
	 * Takes over every field of the other user, e.g. a fresher copy of the current user.
	 */
	public void copyFrom(User other) {
		id = other.id;
		username = other.username;
		fullName = other.fullName;
		firstName = other.firstName;
		lastName = other.lastName;
		email = other.email;
		bio = other.bio;
		location = other.location;
		oneLiner = other.oneLiner;
		imageUrl = other.imageUrl;
		coverUrl = other.coverUrl;
		token = other.token;
		account = other.account;
		followers = other.followers;
		following = other.following;
		activitiesCount = other.activitiesCount;
		followingStatus = other.followingStatus;
		verified = other.verified;
		blocked = other.blocked;
		member = other.member;
		premium = other.premium;
		artist = other.artist;
		official = other.official;
		// Shares the other user's JSONObject, so both users then return the same object from
		// toJson.
		json = other.json;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return getId();
	}

	public String getUsername() {
		return username;
	}

	public String getUserName() {
		return getUsername();
	}

	public String getFullName() {
		return fullName;
	}

	public String getName() {
		return getFullName();
	}

	public String getDisplayName() {
		return getFullName();
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getBio() {
		return bio;
	}

	public String getLocation() {
		return location;
	}

	public String getOneLiner() {
		return oneLiner;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Changes only the field; the JSON kept for toJson still holds the old image_url.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAvatarUrl() {
		return getImageUrl();
	}

	public String getPictureUrl() {
		return getImageUrl();
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getCoverImageUrl() {
		return getCoverUrl();
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}

	public String getFollowers() {
		return followers;
	}

	public String getFollowing() {
		return following;
	}

	public int getActivitiesCount() {
		return activitiesCount;
	}

	public int getFollowingStatus() {
		return followingStatus;
	}

	/**
	 * Only the field changes; the stored JSON keeps the old following_status, so anything saved
	 * from toJson misses this change.
	 */
	public void setFollowingStatus(int followingStatus) {
		this.followingStatus = followingStatus;
	}

	public int getFollowStatus() {
		return getFollowingStatus();
	}

	/**
	 * getStatus, getFollowStatus and getFollowingStatus all read the same field.
	 */
	public int getStatus() {
		return getFollowingStatus();
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Like the other setters, leaves the stored JSON unchanged.
	 */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isMember() {
		return member;
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isArtist() {
		return artist;
	}

	public boolean isOfficial() {
		return official;
	}

	/**
	 * The JSON this user was read from (after copyFrom, the other user's); null for a user built
	 * from values.
	 */
	public JSONObject toJson() {
		// Returns the stored object itself, so it does not reflect setImageUrl, setFollowingStatus
		// or setBlocked.
		return json;
	}
}
