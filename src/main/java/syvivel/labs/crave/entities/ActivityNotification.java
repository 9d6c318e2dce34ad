/*
 * Parses one activity notification from JSON into plain fields. The notifier, the affected user
 * and any embedded content are registered with EntityStore, and only the user ids that the store
 * returns are kept here. The user getters resolve those ids through EntityStore on each call, so
 * they rely on the store still holding the entries. Nested "items" become NotificationAction
 * objects, and the plural user lists are built from those items.
 */
package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.util.EntityStore;

public class ActivityNotification {

	private String actionType;
	private String contentId;
	private String contentType;
	private StreamEntity content;
	private String contentTitle;
	private String notifierId;
	private String affectedId;
	private List<NotificationAction> items = new ArrayList<NotificationAction>();
	private String timestamp;

	/**
	 * Only "action_type" is required, and getString throws JSONException when it is missing, as
	 * does an "items" entry that is not an object. Users and content are stored before that key is
	 * read, so a throw can leave entries in EntityStore even though no notification is built.
	 */
	public ActivityNotification(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("notifier")) {
            User user = new User(jsonObject.getJSONObject("notifier"));
            notifierId = EntityStore.putUser(user);
		}
		if (jsonObject.has("affected")) {
            User user = new User(jsonObject.getJSONObject("affected"));
            affectedId = EntityStore.putUser(user);
		}
		if (jsonObject.has("content_id")) {
			contentId = jsonObject.getString("content_id");
		}
		if (jsonObject.has("timestamp")) {
			timestamp = jsonObject.getString("timestamp");
		}

		if (jsonObject.has("content")) {
			content = new StreamEntity();
			content.parse(jsonObject.getJSONObject("content"));
            EntityStore.putContent(content);
			// The title is copied only when the parsed content has metadata; otherwise
			// contentTitle stays null.
			if (content.getMetadata()!=null) {
				this.contentTitle = content.getMetadata().getTitle();				
			}			
		}

		actionType = jsonObject.getString("action_type");
		if (jsonObject.has("content_type")) {
			contentType = jsonObject.getString("content_type");
		}
		if (jsonObject.has("items")) {
			JSONArray array = jsonObject.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				items.add(new NotificationAction(object));
			}
		}
	}

	/**
	 * Looks the user up by the id saved at parse time; when the JSON had no "affected" key that id
	 * is null, and the lookup is made with null.
	 */
	public User getAffectedUser() {
		return EntityStore.getUser(affectedId);
	}

	public String getContentId() {
		return contentId;
	}

	public List<NotificationAction> getItems() {
		return items;
	}

	public User getNotifierUser() {
        return EntityStore.getUser(notifierId);
	}

	public String getActionType() {
		return actionType;
	}

	/**
	 * Builds one entry per item, in item order. The list can hold null wherever an item had no
	 * "affected" key, and its size always equals getItems().size().
	 */
	public List<User> getAffectedUsers() {
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < items.size(); i++) {
			users.add(items.get(i).getAffected());
		}
		return users;
	}

	/**
	 * Follows the same rule as getAffectedUsers but reads each item's notifier, so items without a
	 * "notifier" key add null.
	 */
	public List<User> getNotifierUsers() {
		List<User> users = new ArrayList<User>();
		for (int i = 0; i < items.size(); i++) {
			users.add(items.get(i).getNotifier());
		}
		return users;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getContentType() {
		return contentType;
	}
	
}
