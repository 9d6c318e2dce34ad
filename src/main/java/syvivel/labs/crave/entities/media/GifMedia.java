package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "gif" post: the animation and a lighter preview of it.
 */
public class GifMedia extends EntityThumbnailInfo {

	private String gifUrl;
	private String previewUrl;

	public GifMedia(JSONObject json) {
		super(json);
		gifUrl = json.optString("gif_url", null);
		previewUrl = json.optString("preview_url", null);
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}
}
