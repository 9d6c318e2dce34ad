package syvivel.labs.crave.entities;

import org.json.JSONObject;

/**
 * A cell of the image search: an image (cell type 1) or a section header (cell type 2).
 */
public class Author {

	private int cellType;
	private String title;
	private String imageUrl;

	public Author(JSONObject json) {
		cellType = 1;
		title = json.optString("title", null);
		imageUrl = json.optString("image_url", null);
	}

	public Author(String headerTitle) {
		cellType = 2;
		title = headerTitle;
	}

	public int getCellType() {
		return cellType;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
