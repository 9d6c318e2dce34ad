package syvivel.labs.crave.entities;

import org.json.JSONObject;

/**
 * A cell of the GIF search: a GIF (type 1) in its original and preview renditions, or a section
 * header (type 2).
 */
public class GifItem {

	private int type;
	private long id;
	private String title;
	private GifMedia originalMedia;
	private GifMedia previewMedia;

	public GifItem(JSONObject json) {
		type = 1;
		id = json.optLong("id");
		title = json.optString("title", null);
		if (json.optJSONObject("original") != null) {
			originalMedia = new GifMedia(json.optJSONObject("original"));
		}
		if (json.optJSONObject("preview") != null) {
			previewMedia = new GifMedia(json.optJSONObject("preview"));
		}
	}

	public GifItem(String headerTitle) {
		type = 2;
		title = headerTitle;
	}

	public int getType() {
		return type;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public GifMedia getOriginalMedia() {
		return originalMedia;
	}

	public GifMedia getPreviewMedia() {
		return previewMedia;
	}

	/**
	 * One rendition of a GIF, sized in dp.
	 */
	public static class GifMedia {
		private String url;
		private int width;
		private int height;

		public GifMedia(JSONObject json) {
			url = json.optString("url", null);
			width = json.optInt("width");
			height = json.optInt("height");
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
