package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * A video ad shown before or after a video or live stream.
 */
public class AdInfo {

	private String videoUrl;

	public AdInfo(JSONObject json) {
		videoUrl = json.optString("video_url", null);
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
