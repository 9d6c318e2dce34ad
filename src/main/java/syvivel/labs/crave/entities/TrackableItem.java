package syvivel.labs.crave.entities;

import java.util.HashMap;

/**
 * An analytics event. Properties added before tracking are sent as its extras.
 */
public class TrackableItem {

	private String name;
	private String contentIdent;
	private HashMap<String, String> extras = new HashMap<String, String>();

	public TrackableItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getContentIdent() {
		return contentIdent;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public HashMap<String, String> getProperties() {
		return getExtras();
	}

	/**
	 * The name, which is what the event's JSON carries when the item itself is put in it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
