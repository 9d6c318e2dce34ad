/*
 * Holds one chat conversation parsed from JSON: its id, status, unread count, last message, and
 * participants keyed by user id. otherUser is chosen as a participant whose id differs from the
 * signed-in session user. update can be called again on the same instance, which overwrites the
 * scalar fields and the last message. The users map only gains or replaces entries and is never
 * cleared. Each update also stamps lastUpdated using a static counter that all instances share.
 */
package syvivel.labs.crave.entities;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.util.DateUtils;

public class Conversation {
	
	/**
	 * This counter is static and never reset, so it grows by one with every update of any
	 * Conversation in the process.
	 */
	private static int counter = 0;
	
	private int status = 0;
	private String conversationId;
	private LastMessage lastMessage;
	private Map<String, User> usersById = new HashMap<String, User>();
	private User otherUser;
	private int unreadCount;
	private long lastUpdated;
	
	public Conversation (JSONObject jsonObject) {
		if (jsonObject!=null) {
			update(jsonObject);
		}
	}

	/**
	 * optInt and optString return 0 and "" for missing keys rather than throwing, so a sparse
	 * object gives conversationId "" and unreadCount 0. A new LastMessage is built on each call;
	 * when "last_message" is absent, all of its fields stay null.
	 */
	public void update(JSONObject jsonObject) {
		this.status = jsonObject.optInt("status");
		this.conversationId = jsonObject.optString("conversation_id");
		this.lastMessage = new LastMessage(jsonObject.optJSONObject("last_message"));
		this.unreadCount = jsonObject.optInt("unread");
		
		JSONArray users = jsonObject.optJSONArray("users");
		if (users!=null) {
			for (int i=0; i<users.length(); i++) {
				try {
					User user = new User(users.getJSONObject(i));
					usersById.put(user.getId(), user);
					// matches treats the session user id as a regular expression matched against
					// the whole id, which amounts to an exact comparison for plain ids. When
					// several participants differ from the session user, the last one in the array
					// wins.
					if (!user.getId().matches(CraveApplication.getSession().getUserId())) {
						otherUser = user;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		lastUpdated = nextTimestamp();
	}
	
	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setOtherUser(User user) {
		otherUser = user;
	}
	
	/**
	 * A conversation counts as active only when an other user exists and that user's status is 1
	 * or -2.
	 */
	public boolean isActive() {
		return otherUser!=null && (otherUser.getStatus()==1 || otherUser.getStatus()==-2);
	}
	
	public String getConversationId() {
		return conversationId;
	}
	
	public int getStatus() {
		return status;
	}

	public LastMessage getLastMessage() {
		return lastMessage;
	}
	
	public class LastMessage {
				
		private String userId;
		private String pictureUrl;
		private String text;
		private Date time;
		private String mediaType;
		
		public LastMessage (JSONObject jsonObject) {
			if (jsonObject!=null) {
				update(jsonObject);
			}
		}
		
		/**
		 * Missing keys give "" strings, and time comes from parsing the "time" string with
		 * DateUtils. mediaType changes only when "media" is present. A "media" value that is not
		 * an object throws JSONException, which is printed, and the previous type is kept.
		 */
		public void update(JSONObject jsonObject) {
			pictureUrl = jsonObject.optString("picture");
			userId = jsonObject.optString("user_id");
			text = jsonObject.optString("text");
			time = DateUtils.parseDate(jsonObject.optString("time"));
			if (jsonObject.has("media")) {
				JSONObject media;
				try {
					media = jsonObject.getJSONObject("media");
					mediaType = media.optString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		public String getUserId() {
			return userId;
		}
		
		public String getText() {
			// Treats the literal text "null" the same as a null field, returning "" for both.
			return text!=null && !text.matches("null") ? text : "";
		}
		
		public String getTimeLabel() {
			// A message from today shows a clock time with AM/PM, such as "3:05 PM". Older
			// messages show day/month/two-digit year, and a message with no time shows "".
			return time == null ? "" 
			: DateUtils.isToday(time) ? new SimpleDateFormat("h:mm a").format(time) : new SimpleDateFormat("dd/MM/yy").format(time);
		}
		
		public String getMediaType() {			
			return mediaType;
		}
		
		public boolean hasMedia() {
			// Only the types "photo", "video" and "gif" count as media; any other non-empty type
			// gives false.
			return !TextUtils.isEmpty(mediaType) && (mediaType.matches("photo") || mediaType.matches("video") || mediaType.matches("gif"));
		}
	}

	public Map<String, User> getUsers() {
		return usersById;
	}

	public User getOtherUser() {
		return otherUser;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
	
	// Offset by a running counter so consecutive calls never return the same value
	private static long nextTimestamp() {
		// Example: two calls in the same millisecond t, with counter starting at 0, return t and
		// t+1.
		long timestamp = System.currentTimeMillis()+counter;
		counter++;
		return timestamp;
	}
	
}
