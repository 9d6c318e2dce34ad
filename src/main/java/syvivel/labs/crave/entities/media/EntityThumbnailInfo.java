package syvivel.labs.crave.entities.media;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Media of a post. getType() names the subclass that fromJson builds, and callers cast to that
 * class by the same name.
 */
public class EntityThumbnailInfo {

	private String id;
	private String type;
	private int width;
	private int height;
	private String title;
	private String description;
	private String thumbnailUrl;
	private HashMap<String, String> thumbnails = new HashMap<String, String>();

	/**
	 * "poll" and "quiz" become ChatEvent and QuizContent, "video_collab" Artist and
	 * "video_collab_completed" CollabEntity. An unknown type keeps the base class.
	 */
	public static EntityThumbnailInfo fromJson(JSONObject json) {
		switch (json.optString("type")) {
			case "photo":
				return new ImageEntity(json);
			case "gif":
				return new GifMedia(json);
			case "link":
				return new LinkEntity(json);
			case "text":
				return new TextEntity(json);
			case "video":
			case "youtube_video":
				return new AdSlots(json);
			case "video_collab_completed":
				return new CollabEntity(json);
			case "video_collab":
				return new Artist(json);
			case "live":
				return new ScheduledEvent(json);
			case "poll":
				return new ChatEvent(json);
			case "quiz":
				return new QuizContent(json);
			default:
				return new EntityThumbnailInfo(json);
		}
	}

	public EntityThumbnailInfo(JSONObject json) {
		id = json.optString("id", null);
		type = json.optString("type", null);
		width = json.optInt("width");
		height = json.optInt("height");
		title = json.optString("title", null);
		// "" when missing: the media pages show it as it is.
		description = json.optString("description");
		thumbnailUrl = json.optString("thumbnail_url", null);
		// Sized renditions, keyed by the size names ImageLoader uses ("small", "medium", "high").
		JSONObject sized = json.optJSONObject("thumbnails");
		if (sized != null) {
			Iterator<String> keys = sized.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				thumbnails.put(key, sized.optString(key));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getContentId() {
		return getId();
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getImageUrl() {
		return getThumbnailUrl();
	}

	/**
	 * The rendition for the size name, or the plain thumbnail when there is none of that size.
	 */
	public String getUrl(String size) {
		String url = thumbnails.get(size);
		return url != null ? url : thumbnailUrl;
	}
}
