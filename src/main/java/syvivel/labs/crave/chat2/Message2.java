package syvivel.labs.crave.chat2;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;

/**
 * Abstract message class.
 */
public abstract class Message2 {

	/** Message json data. */
	protected HashMap<String, Object> data;
	/** Contains message meta data. */
	private HashMap<String, Object> media;
	/** Contains message image or video url(s). */
	private HashMap<String, Object> mediaData;
	/** Message type. */
	protected int type;
	/** System message. */
	private String system;
	/** Text message. */
	private String text;
	/** Message time in millis. */
	private long time;
	/** User identifier. */
	private String userId;
	protected String contentId;
	private boolean seen;

	/**
	 * Initializes empty message.
	 */
	public Message2() {
		// data stays null and every other field keeps its default; load is not run.
		contentId = "-1";
	}

	/**
	 * Initializes message from json data.
	 * 
	 * @param json
	 *            Message json data.
	 */
	public Message2(HashMap<String, Object> json) {
		data = json;
		load(data);
	}

	/**
	 * Load data from map.
	 * 
	 * @param map
	 *            Source data map of this message.
	 */
	public void load(HashMap<String, Object> map) {
		data = map;

		// contentId and userId are required: a missing key or null value throws on toString().
		contentId = map.get("contentId").toString();

		// time must be a Long. A missing value throws on unboxing, and an Integer throws
		// ClassCastException.
		time = (Long) map.get("time");
		if (map.containsKey("text")) {
			// text stays null when the key is absent.
			text = map.get("text").toString();
		}

		userId = map.get("userId").toString();

		if (map.containsKey("media")) {
			// media must be a map with a "type" entry, because updateType calls equals on it.
			media = (HashMap<String, Object>) map.get("media");
			mediaData = (HashMap<String, Object>) media.get("data");
		}

		if (map.containsKey("system")) {
			system = map.get("system").toString();
		}

		// Subclass data is loaded after the base fields and before updateType, so type overrides
		// can rely on both.
		onLoad(map);

		updateType();
	}

	protected void updateType() {
		// Codes: 2 photo, 3 video, 4 gif. Type 1 is used when there is no media or the media type
		// is any other value.
		if (media != null && media.get("type").equals("photo")) {
			type = 2;
		} else if (media != null && media.get("type").equals("video")) {
			type = 3;
		} else if (media != null && media.get("type").equals("gif")) {
			type = 4;
		} else {
			type = 1;
		}
	}

	/**
	 * Initializes message.
	 * 
	 * @param text
	 *            Text.
	 * @param mediaType
	 *            Media type.
	 * @param mediaId
	 *            Media id.
	 * @param thumbnailPath
	 *            Media thumbnail path.
	 */
	public Message2(String text, String mediaType, String mediaId, String name, String thumbnailPath) {
		AppConfig config = CraveApplication.getAppConfig();

		HashMap<String, Object> map = new HashMap<>();

		// Two separate clock reads, so contentId and time can differ by a millisecond. Example:
		// "usermessage1500000000000".
		map.put("contentId", "usermessage" + System.currentTimeMillis());
		map.put("time", System.currentTimeMillis());
		map.put("text", text);
		map.put("userId", config.getUserId());

		if (!TextUtils.isEmpty(mediaId)) {
			HashMap<String, Object> mediaMap = new HashMap<>();
			mediaMap.put("type", mediaType);
			// mediaId must be a decimal long, or NumberFormatException is thrown.
			mediaMap.put("id", Long.parseLong(mediaId));
			HashMap<String, Object> mediaDataMap = new HashMap<>();
			mediaDataMap.put("thumbnail", thumbnailPath);
			mediaDataMap.put("url", "not_ready");
			mediaMap.put("data", mediaDataMap);
			map.put("media", mediaMap);
		}
		// Subclass keys are added before load so that onLoad finds them.
		onPopulate(config, map);
		load(map);
	}

	/**
	 * Load json into map.
	 * 
	 * @param json
	 *            Source json object.
	 */
	public Message2(JSONObject json) {
		try {
			data = new HashMap<>();
			data.put("contentId", json.getString("contentId"));
			// optLong gives 0 for a missing time and optString gives "" for missing text, so text
			// is never null on this path.
			data.put("time", json.optLong("time"));
			data.put("text", json.optString("text"));
			data.put("userId", json.getString("userId"));

			if (json.has("media")) {
				JSONObject media = json.getJSONObject("media");

				HashMap<String, Object> mediaMap = new HashMap<>();
				mediaMap.put("type", media.getString("type"));
				mediaMap.put("id", media.getLong("id"));

				JSONObject mediaData = media.getJSONObject("data");
				HashMap<String, Object> mediaDataMap = new HashMap<>();
				// When media is present, data.thumbnails.small and data.url are required. A
				// missing one aborts the whole parse.
				JSONObject thumbs = mediaData.getJSONObject("thumbnails");
				mediaDataMap.put("thumbnail", thumbs.getString("small"));
				mediaDataMap.put("url", mediaData.getString("url"));
				mediaDataMap.put("duration", mediaData.optInt("duration"));
				mediaMap.put("data", mediaDataMap);

				data.put("media", mediaMap);
			}

			onParseJson(json, data);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Invalid message json", ex);
		}
		load(data);
	}

	/** Returns message database key. */
	public String getContentId() {
		return contentId;
	}

	/** Returns message time in millis. */
	public long getTime() {
		return time;
	}

	/** Returns user identifier. */
	public String getUserId() {
		return userId;
	}

	/** Returns message media data. */
	public HashMap<String, Object> getMedia() {
		return media;
	}

	/**
	 * Returns text of this message.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Checks if this message is system message.
	 */
	public boolean hasSystem() {
		return !TextUtils.isEmpty(system);
	}

	/**
	 * Returns system text.
	 */
	protected String getSystem() {
		return system;
	}

	/**
	 * Returns type of this message.
	 */
	public int getType() {
		return type;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	/**
	 * Parse json object.
	 * 
	 * @param json
	 *            Inbound json object.
	 * @param data
	 *            Holder map for parsed json data.
	 */
	protected abstract void onParseJson(JSONObject json, HashMap<String, Object> data);

	/** Loads message data from data map. */
	protected abstract void onLoad(HashMap<String, Object> data);

	/**
	 * Populate map with values.
	 * 
	 * @param config
	 *            App config.
	 * @param map
	 *            Holder map.
	 */
	protected abstract void onPopulate(AppConfig config, HashMap<String, Object> map);
}
