package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "video" or "youtube_video" post, with the ads played before and after it. Either ad
 * is null when the post has none.
 */
public class AdSlots extends EntityThumbnailInfo {

	private String videoUrl;
	private String videoId;
	private int duration;
	private int viewCount;
	private AdInfo preRollAd;
	private AdInfo postRollAd;

	public AdSlots(JSONObject json) {
		super(json);
		videoUrl = json.optString("video_url", null);
		videoId = json.optString("video_id", null);
		duration = json.optInt("duration");
		viewCount = json.optInt("view_count");
		if (json.optJSONObject("pre_roll_ad") != null) {
			preRollAd = new AdInfo(json.optJSONObject("pre_roll_ad"));
		}
		if (json.optJSONObject("post_roll_ad") != null) {
			postRollAd = new AdInfo(json.optJSONObject("post_roll_ad"));
		}
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideo() {
		return getVideoUrl();
	}

	public String getUrl() {
		return getVideoUrl();
	}

	/**
	 * The YouTube video id of a "youtube_video" post.
	 */
	public String getVideoId() {
		return videoId;
	}

	/**
	 * In seconds.
	 */
	public int getDuration() {
		return duration;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getThumbnail() {
		return getThumbnailUrl();
	}

	public String getThumbnailUrl(String size) {
		return getUrl(size);
	}

	public AdInfo getPreRollAd() {
		return preRollAd;
	}

	public AdInfo getPostRollAd() {
		return postRollAd;
	}
}
