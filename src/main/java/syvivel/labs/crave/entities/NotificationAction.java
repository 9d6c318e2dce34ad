/*
 * Parses one entry of a notification's "items" array into an action type, an optional id and
 * content id, notifier and affected users, and any embedded content. It keeps the User objects
 * directly instead of storing them in EntityStore. It does register the parsed content with
 * EntityStore.
 */
package syvivel.labs.crave.entities;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.util.EntityStore;

public class NotificationAction {

	private String actionType;
	private String id;
	private String contentId;
	private StreamEntity content;
	private String contentTitle;
	private String contentSubtitle;
	private User notifier;
	private User affected;

	/**
	 * "action_type" is required, and getString throws JSONException without it; each other key is
	 * optional and leaves its field null when absent.
	 */
	public NotificationAction(JSONObject jsonObject) throws JSONException {
		this.actionType = jsonObject.getString("action_type");
		if (jsonObject.has("id")) {
			id = jsonObject.getString("id");
		}
		if (jsonObject.has("content_id")) {
			contentId = jsonObject.getString("content_id");
		}
		
		if (jsonObject.has("notifier")) {
			notifier = new User(jsonObject.getJSONObject("notifier"));
		}
		if (jsonObject.has("affected")) {
			affected = new User(jsonObject.getJSONObject("affected"));
		}
		if (jsonObject.has("content")) {
			content = new StreamEntity();
			content.parse(jsonObject.getJSONObject("content"));
            EntityStore.putContent(content);
			// Title and subtitle are both read from the same metadata, and both stay null when the
			// content has none.
			if (content.getMetadata()!=null) {
				this.contentTitle = content.getMetadata().getTitle();
				this.contentSubtitle = content.getMetadata().getSubtitle();	
			}			
		}
	}

	public String getContentId() {
		return contentId;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentSubtitle() {
		return contentSubtitle;
	}

	public User getNotifier() {
		return notifier;
	}

	public User getAffected() {
		return affected;
	}

	public StreamEntity getContent() {
		return content;
	}
}
