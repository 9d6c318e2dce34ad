package syvivel.labs.crave.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account a post can be shared to: a remote social account from the server, or a local app
 * target (AppTarget). The platform ("facebook", "twitter", "crave" ...) is the account's key. The
 * type names the kind of account ("fbpage", "twprofile" ...). Selection and the trim range are
 * set on the device.
 */
public class Account2 implements Serializable {

	private String id;
	private String accountId;
	private String memberId;
	private String name;
	private String imageUrl;
	private String type;
	private String platform;
	private String platformId;
	private boolean valid;
	private boolean connected;
	private boolean enabled;
	private boolean selected;
	private boolean local;
	private boolean skipped;
	private boolean supportsPhoto;
	private boolean supportsVideo;
	private double minDuration;
	private double maxDuration;
	private String mimeTypes;
	private double end;

	/**
	 * Returns null when the JSON has no "id".
	 */
	public static Account2 fromJson(JSONObject json) {
		Account2 account = new Account2();
		try {
			account.id = json.getString("id");
		} catch (JSONException e) {
			return null;
		}
		account.accountId = json.optString("account_id", null);
		account.memberId = json.optString("member_id", null);
		account.name = json.optString("name", null);
		account.imageUrl = json.optString("image_url", null);
		account.type = json.optString("type", null);
		account.platform = json.optString("platform", null);
		account.platformId = json.optString("platform_id", null);
		account.valid = json.optBoolean("valid");
		account.connected = json.optBoolean("connected");
		account.enabled = json.optBoolean("enabled", true);
		account.skipped = json.optBoolean("skipped");
		account.supportsPhoto = json.optBoolean("supports_photo");
		account.supportsVideo = json.optBoolean("supports_video");
		account.minDuration = json.optDouble("min_duration", 0.0);
		account.maxDuration = json.optDouble("max_duration", 0.0);
		account.mimeTypes = json.optString("mime_types", null);
		return account;
	}

	public static Account2 parse(JSONObject json) {
		return fromJson(json);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return platform;
	}

	public void setKey(String key) {
		this.platform = key;
	}

	/**
	 * Read through getKey, so an AppTarget answers with its own key.
	 */
	public String getPlatform() {
		return getKey();
	}

	public String getNetwork() {
		return getPlatform();
	}

	public String getPlatformId() {
		return platformId;
	}

	/**
	 * False when the account's authorisation has to be renewed.
	 */
	public boolean isValid() {
		return valid;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * App targets are always local.
	 */
	public boolean isLocal() {
		return local || isAppTarget();
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isAppTarget() {
		return this instanceof AppTarget;
	}

	public boolean isSkipped() {
		return skipped;
	}

	/**
	 * Whether a photo can be shared to it.
	 */
	public boolean isUploadable() {
		return supportsPhoto;
	}

	public void setSupportsPhoto(boolean supportsPhoto) {
		this.supportsPhoto = supportsPhoto;
	}

	public void setSupportsVideo(boolean supportsVideo) {
		this.supportsVideo = supportsVideo;
	}

	public void setMinDuration(double minDuration) {
		this.minDuration = minDuration;
	}

	public void setMaxDuration(double maxDuration) {
		this.maxDuration = maxDuration;
	}

	/**
	 * Several patterns separated by ';', e.g. "image/*;video/*".
	 */
	public void setMimeTypes(String mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	/**
	 * The longest clip the account takes, in seconds (0: no limit); the trimmer screens read it so.
	 */
	public double getStart() {
		return maxDuration;
	}

	public void setStart(double start) {
		this.maxDuration = start;
	}

	public double getEnd() {
		return end;
	}

	public void setEnd(double end) {
		this.end = end;
	}

	/**
	 * Bundled icon of a local target; AppTarget overrides it, a remote account has none (0).
	 */
	public int getIconRes() {
		return 0;
	}

	public int getIconResource() {
		return getIconRes();
	}

	public int getImageResource() {
		return getIconResource();
	}
}
