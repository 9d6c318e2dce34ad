package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "video_collab_completed" post: the finished collaboration video, played like any
 * other video.
 */
public class CollabEntity extends AdSlots {

	private String name;
	private boolean completed;

	public CollabEntity(JSONObject json) {
		super(json);
		name = json.optString("name", null);
		completed = json.optBoolean("completed");
	}

	public String getName() {
		return name;
	}

	public boolean isCompleted() {
		return completed;
	}
}
