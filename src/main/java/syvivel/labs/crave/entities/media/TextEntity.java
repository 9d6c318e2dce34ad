package syvivel.labs.crave.entities.media;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * Media of a "text" post. Colours come as "#RRGGBB" strings, the size as "small", "medium" or
 * "large".
 */
public class TextEntity extends EntityThumbnailInfo {

	private String text;
	private int textColor;
	private int backgroundColor;
	private String textSize;

	public TextEntity(JSONObject json) {
		super(json);
		text = json.optString("text");
		textColor = Color.parseColor(json.optString("text_color", "#FFFFFF"));
		backgroundColor = Color.parseColor(json.optString("background_color", "#000000"));
		textSize = json.optString("text_size", null);
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getTextSize() {
		return textSize;
	}
}
