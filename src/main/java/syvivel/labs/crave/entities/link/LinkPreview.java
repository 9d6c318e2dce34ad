package syvivel.labs.crave.entities.link;

/**
 * Preview card of a posted link. Every field starts null; only the title has a setter.
 */
public class LinkPreview {

	private String url;
	private String title;
	private String description;
	private String imageUrl;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
