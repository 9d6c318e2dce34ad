package syvivel.labs.crave;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.util.Logger2;

/**
 * The signed-in user's session: the user's own record under "user", with the session token in it,
 * as the sign-in replies hand it over. The same JSON is what CraveApplication keeps in the
 * preferences, so the setters write into it and toJson gives it back with the changes.
 */
public class AppConfig {

    private final JSONObject json;
    private final JSONObject user;

    /**
     * @throws JSONException when the JSON has no "user" object
     */
    public AppConfig(JSONObject json) throws JSONException {
        this.json = json;
        this.user = json.getJSONObject("user");
    }

    public JSONObject toJson() {
        return json;
    }

    public String getToken() {
        return user.optString("token", null);
    }

    public String getUserId() {
        return user.optString("id", null);
    }

    public String getCurrentUserId() {
        return getUserId();
    }

    public String getUsername() {
        return user.optString("username", null);
    }

    public String getUserName() {
        return getUsername();
    }

    public String getFullName() {
        return user.optString("full_name", null);
    }

    public void setDisplayName(String displayName) {
        set("full_name", displayName);
    }

    public void setBio(String bio) {
        set("bio", bio);
    }

    public String getPictureUrl() {
        return user.optString("image_url", null);
    }

    public String getImageUrl() {
        return getPictureUrl();
    }

    public void setPictureUrl(String pictureUrl) {
        set("image_url", pictureUrl);
    }

    public String getCoverUrl() {
        return user.optString("cover_url", null);
    }

    public void setCoverUrl(String coverUrl) {
        set("cover_url", coverUrl);
    }

    public boolean isMember() {
        return user.optBoolean("member");
    }

    public boolean isAdmin() {
        return user.optBoolean("admin");
    }

    public boolean isModerator() {
        return user.optBoolean("moderator");
    }

    /**
     * Settings hold the social accounts posts are distributed to, so they are on for distributors.
     */
    public boolean isSettingsEnabled() {
        return user.optBoolean("distributor");
    }

    public Subscription getAccount() {
        return new Subscription();
    }

    public Subscription getSubscription() {
        return getAccount();
    }

    /**
     * The same record as a User, e.g. to show the own picture.
     */
    public User getProfileBadge() {
        return new User(user);
    }

    private void set(String key, String value) {
        try {
            user.put(key, value);
        } catch (JSONException e) {
            Logger2.logError(e);
        }
    }

    /**
     * The paid membership: the premium account id, empty for a user without one, and its dates.
     */
    public class Subscription {

        public String getPremiumId() {
            return user.optString("account", null);
        }

        public String getPurchaseDate() {
            return user.optString("purchase_date", null);
        }

        public String getExpiryDate() {
            return user.optString("expiry_date", null);
        }
    }
}
