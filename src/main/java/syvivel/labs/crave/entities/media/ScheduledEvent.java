/*
 * Builds a "live" post's media on top of the common media fields: status, start time, stream
 * address and up to two ads, each AdInfo built only when its JSON object is present. Everything is
 * read once in the constructor, and the getters return those values.
 */
package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "live" post. The status is "NOTSTARTED" or "RUNNING"; the start time has the form
 * "yyyy-MM-dd'T'HH:mm:ssZ".
 */
public class ScheduledEvent extends EntityThumbnailInfo {

	private String status;
	private String startTime;
	private String streamUrl;
	private AdInfo preRollAd;
	private AdInfo postRollAd;

	public ScheduledEvent(JSONObject json) {
		super(json);
		// A missing status reads as "", not null.
		status = json.optString("status");
		startTime = json.optString("start_time", null);
		streamUrl = json.optString("stream_url", null);
		if (json.optJSONObject("pre_roll_ad") != null) {
			preRollAd = new AdInfo(json.optJSONObject("pre_roll_ad"));
		}
		if (json.optJSONObject("post_roll_ad") != null) {
			postRollAd = new AdInfo(json.optJSONObject("post_roll_ad"));
		}
	}

	public String getStatus() {
		return status;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getDate() {
		return getStartTime();
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public AdInfo getPreRollAd() {
		return preRollAd;
	}

	public AdInfo getPostRollAd() {
		return postRollAd;
	}
}
