package syvivel.labs.crave.chat2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;

/**
 * Represents join author message for chat.
 */
public class JoinMessage extends Message2 {

	/** Full name of this user. */
	private String fullName;
	/** Profile image url of this user. */
	private String imageUrl;
	/** Check variable for indication for chat members. */
	private boolean member;
	/** Check variable for indication for recommended users. */
	private boolean recommended;
	/** Check variable for indication for paid fan. */
	private boolean premium;
	/** Check variable for indication for deleted message. */
	private boolean deleted;

	/**
	 * Load json into map.
	 *
	 * @param json
	 *            Source json object.
	 */
	@Override
	protected void onParseJson(JSONObject json, HashMap<String, Object> data) {
		data.put("fullname", json.optString("fullname"));
		data.put("imageUrl", json.optString("imageUrl"));
		// Flags are stored as 1L/0L because onLoad reads them as Long and compares them to 1.
		data.put("isPremium", json.optBoolean("isPremium") ? 1L : 0L);
		data.put("isMember", json.optBoolean("isMember") ? 1L : 0L);
	}

	/**
	 * Initializes join message from json data.
	 *
	 * @param json
	 *            Message json data.
	 */
	public JoinMessage(JSONObject json) {
		super(json);
	}

	@Override
	protected void updateType() {
		super.updateType();

		// matches() needs the whole string to match these literal patterns. These system values
		// override the media-based type; other values keep it.
		if (!TextUtils.isEmpty(getSystem()) && getSystem().matches("member_joined")) {
			type = 6;
		} else if (!TextUtils.isEmpty(getSystem()) && getSystem().matches("fan_joined")) {
			type = 7;
		} else if (!TextUtils.isEmpty(getSystem()) && getSystem().matches("author_joined")) {
			type = 8;
		}
	}

	/**
	 * Initializes join message.
	 *
	 * @param text
	 *            Message text.
	 * @param mediaType
	 *            Media type.
	 * @param mediaId
	 *            Media id.
	 * @param thumbnailPath
	 *            path of thumbnail.
	 * @param fullname
	 *            fullname of user.
	 */
	public JoinMessage(String text, String mediaType, String mediaId, String fullname, String thumbnailPath) {
		super(text, mediaType, mediaId, fullname, thumbnailPath);
	}

	/**
	 * Returns welcome message.
	 */
	public static JoinMessage create(String itemId, StreamEntity streamEntity) {
		AppConfig config = CraveApplication.getAppConfig();
		User profile = profileOf(streamEntity);
		HashMap<String, Object> map = new HashMap<>();

		// Marks the first-time preference for itemId as a side effect, so a second call with the
		// same itemId gets return-visit text.
		String text = welcomeText(itemId, streamEntity, config.getFullName(), profile.isMember());
		map.put("contentId", "usermessage" + System.currentTimeMillis());
		map.put("time", System.currentTimeMillis());
		map.put("text", text);
		map.put("userId", profile.getId());
		map.put("fullname", profile.getFullName());
		map.put("imageUrl", profile.getImageUrl());
		map.put("isMember", profile.isMember() ? 1L : 0L);
		map.put("isPremium", profile.isPremium() ? 1L : 0L);

		// The map has no "system" or "mod", so load yields type 1 and recommended and deleted stay
		// false. Type 5 is set afterwards, overriding that.
		JoinMessage result = new JoinMessage(map);
		result.type = 5;

		return result;
	}

	public static User profileOf(StreamEntity entity) {
		User result = null;

		// Falls back to the current user when the entity or its author is null.
		if (entity != null && entity.getAuthor() != null) {
			result = entity.getAuthor().getUser();
		} else {
			result = ServerConfiguration.getInstance().getCurrentUser();
		}

		return result;
	}

	/**
	 * Returns new empty {@link JoinMessage} instance.
	 */
	public static JoinMessage createEmpty() {
		// The private constructor skips load, so every field is default and contentId is "-1".
		// Type -1 marks the empty message.
		JoinMessage result = new JoinMessage();
		result.setType(-1);
		return result;
	}

	/**
	 * Initializes empty join message.
	 */
	private JoinMessage() {
		super();
	}

	/**
	 * Initializes join message.
	 *
	 * @param data
	 *            Message data.
	 */
	public JoinMessage(HashMap<String, Object> data) {
		super(data);
	}

	/**
	 * Load data from data map.
	 *
	 * @param data
	 *            Data map.
	 */
	@Override
	protected void onLoad(HashMap<String, Object> data) {
		// fullname
		fullName = data.get("fullname").toString();
		// image url
		imageUrl = data.get("imageUrl").toString();
		// member
		Long l = (Long) data.get("isMember");
		// A missing flag counts as false and only 1 counts as true. A non-Long value throws
		// ClassCastException. fullname and imageUrl above must be present and non-null.
		member = l != null && 1 == l;
		// premium
		l = (Long) data.get("isPremium");
		premium = l != null && 1 == l;
		// state
		String val = (String) data.get("mod");
		// "mod" holds a single value, so recommended and deleted never both hold.
		recommended = !TextUtils.isEmpty(val) && val.equals("recommended");
		deleted = !TextUtils.isEmpty(val) && val.equals("deleted");
	}

	/**
	 * Populates map with the current user's profile values.
	 */
	@Override
	protected void onPopulate(AppConfig config, HashMap<String, Object> data) {
		data.put("fullname", config.getFullName());
		data.put("imageUrl", config.getImageUrl());
		data.put("isMember", config.isMember() ? 1L : 0L);
		// Premium means the account has a non-empty premium id.
		data.put("isPremium", TextUtils.isEmpty(config.getAccount().getPremiumId()) ? 0L : 1L);
	}

	/** Sets type of this message. */
	public void setType(int type) {
		this.type = type;
	}

	/** Returns use profile image. */
	public String getImageUrl() {
		return imageUrl;
	}

	/** Returns full name of user. */
	public String getFullName() {
		return fullName;
	}

	/** Checks if user is chat member. */
	public boolean isMember() {
		return member;
	}

	/** Checks if user is recommended. */
	public boolean isRecommended() {
		return recommended;
	}

	/** Checks if user is paid user or not. */
	public boolean isPremium() {
		return premium;
	}

	/** Checks if message has been deleted. */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Reads message id from server response and uses it as message key.
	 *
	 * @param response
	 *            Server response.
	 */
	public void applyResponse(JSONObject response) {
		// Stays 0 when response.id is missing or not an int; then contentId is kept. An id of 0 is
		// treated the same way.
		int messageId = 0;
		try {
			JSONObject responseObj = response.getJSONObject("response");
			messageId = responseObj.getInt("id");
		} catch (JSONException jsonException) {
			// ignore
		}

		if (messageId != 0) {
			contentId = String.valueOf(messageId);
		}
	}

	/**
	 * Returns auto welcome text.
	 *
	 * @param type
	 *            Item identifier, used in the first-time preference key.
	 * @param streamEntity
	 *            Stream entity.
	 * @param name
	 *            Full name of the current user.
	 * @param me
	 *            Selects the artist variant of the text.
	 * @return Welcome text
	 */
	private static String welcomeText(String type, StreamEntity streamEntity, String name, boolean me) {
		String result = "";

		final SharedPreferences prefs = CraveApplication.getPreferences();
		// One flag per item, e.g. itemId "42" gives "IsFirstTimeInAppChat42".
		final String key = "IsFirstTimeInAppChat" + type;

		// Defaults to true, so the first call per key takes the first-visit branch. The flag is
		// committed as false before the text is chosen.
		if (prefs.getBoolean(key, true)) {
			prefs.edit().putBoolean(key, false).commit();

			// me selects the artist texts, otherwise the fan texts. video/youtube_video and both
			// collab types share one text; an unmapped post type leaves index -1 and falls to the
			// chat-room text.
			if (streamEntity != null && streamEntity.getPost() != null && me) {
				int index = -1;

				switch (streamEntity.getPost().getType()) {
				case "video":
					index = 0;
					break;
				case "youtube_video":
					index = 1;
					break;
				case "gif":
					index = 2;
					break;
				case "photo":
					index = 3;
					break;
				case "video_collab":
					index = 4;
					break;
				case "video_collab_completed":
					index = 5;
					break;
				case "poll":
					index = 6;
					break;
				case "quiz":
					index = 7;
					break;
				case "text":
					index = 8;
					break;
				case "link":
					index = 9;
					break;
				case "live":
					index = 10;
					break;
				}

				switch (index) {
				case 0:
				case 1:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_video);
					break;
				case 2:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_gif);
					break;
				case 3:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_photo);
					break;
				case 4:
				case 5:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_collab);
					break;
				case 6:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_poll);
					break;
				case 7:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_quiz);
					break;
				case 8:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_post);
					break;
				case 9:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_artist_link);
					break;
				case 10:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live);
					break;
				default:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_chat_room);
				}
			} else if (streamEntity != null && streamEntity.getPost() != null && !me) {
				// "live" is not mapped here, so a fan on a live post gets the chat-room text.
				int index = -1;

				switch (streamEntity.getPost().getType()) {
				case "video":
					index = 0;
					break;
				case "youtube_video":
					index = 1;
					break;
				case "gif":
					index = 2;
					break;
				case "photo":
					index = 3;
					break;
				case "video_collab":
					index = 4;
					break;
				case "video_collab_completed":
					index = 5;
					break;
				case "poll":
					index = 6;
					break;
				case "quiz":
					index = 7;
					break;
				case "text":
					index = 8;
					break;
				case "link":
					index = 9;
					break;
				}

				switch (index) {
				case 0:
				case 1:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_video);
					break;
				case 2:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_gif);
					break;
				case 3:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_photo);
					break;
				case 4:
				case 5:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_collab);
					break;
				case 6:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_poll);
					break;
				case 7:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_quiz);
					break;
				case 8:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_post);
					break;
				case 9:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_live_content_fan_link);
					break;
				default:
					result = CraveApplication.getContext().getResources()
							.getString(R.string.default_welcome_message_chat_room);
				}
			} else {
				result = CraveApplication.getContext().getResources().getString(R.string.default_welcome_message_chat_room);
			}
		} else {
			// Return visit: live post, any other post, or no post each have their own text.
			if (streamEntity != null && streamEntity.getPost() != null
					&& streamEntity.getPost().getType().matches("live")) {
				result = CraveApplication.getContext().getResources().getString(R.string.default_retrun_user_message_live);
			} else if (streamEntity != null && streamEntity.getPost() != null) {
				result = CraveApplication.getContext().getResources().getString(R.string.default_retrun_user_message_live_post);
			} else {
				result = CraveApplication.getContext().getResources().getString(R.string.default_retrun_user_message_chat_room);
			}
		}

		// The chosen string is a format with name as its only argument; a string without a
		// specifier ignores it.
		return String.format(result, name);
	}
}
