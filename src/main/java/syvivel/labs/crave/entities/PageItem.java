package syvivel.labs.crave.entities;

/**
 * A row of the pages screen: type 1 opens the link in the web view, type 2 writes a mail to it.
 */
public class PageItem {

	private int type;
	private String title;
	private String link;

	public PageItem(int type, String title, String link) {
		this.type = type;
		this.title = title;
		this.link = link;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
