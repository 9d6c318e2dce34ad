/*
 * Parses a user and that user's list of content items from JSON. The user is put into EntityStore
 * and only its id is kept, so getUser looks it up again on each call. The content items are kept
 * only in this object's list and, unlike in NotificationAction, are not registered with
 * EntityStore.
 */
package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.util.EntityStore;

public class UserContents {
	
	private String userId;
	private List<StreamEntity> contents = new ArrayList<StreamEntity>();
	
	/**
	 * Both "user" and "contents" are required. A missing key, or an array entry that is not an
	 * object, throws JSONException, and by then the user may already be in EntityStore.
	 */
	public UserContents(JSONObject jsonObject) throws JSONException {
		User user = new User(jsonObject.getJSONObject("user"));
		userId = EntityStore.putUser(user);
		JSONArray contentsJson = jsonObject.getJSONArray("contents");
		for (int i=0; i<contentsJson.length(); i++) {
			JSONObject contentJson = contentsJson.getJSONObject(i);
			StreamEntity content = new StreamEntity();
			content.parse(contentJson);
			contents.add(content);
		}
	}

	public User getUser() {
		return EntityStore.getUser(userId);
	}
	
	public List<StreamEntity> getContents(){
		return contents;
	}
	
}
