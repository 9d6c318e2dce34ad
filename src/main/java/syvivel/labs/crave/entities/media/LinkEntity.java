package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "link" post: the linked page and its preview card.
 */
public class LinkEntity extends EntityThumbnailInfo {

	private String url;

	public LinkEntity(JSONObject json) {
		super(json);
		url = json.optString("url", null);
	}

	public String getUrl() {
		return url;
	}
}
