package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "photo" post.
 */
public class ImageEntity extends EntityThumbnailInfo {

	private String imageUrl;

	public ImageEntity(JSONObject json) {
		super(json);
		imageUrl = json.optString("image_url", null);
	}

	/**
	 * The full-size image, where getThumbnailUrl is the small one.
	 */
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return getImageUrl();
	}

	public String getText() {
		return getTitle();
	}
}
