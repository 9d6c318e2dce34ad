package syvivel.labs.crave.entities.media;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Media of a "video_collab" post: the artist's segments of a collaboration still open to fans.
 * Each segment fills one of slotCount slots; count is how many fans have joined.
 */
public class Artist extends EntityThumbnailInfo {

	private int count;
	private int slotCount;
	private syvivel.labs.crave.entities.users.Artist owner;
	private List<VideoCollabSegmentData> segments = new ArrayList<VideoCollabSegmentData>();

	public Artist(JSONObject json) {
		super(json);
		count = json.optInt("count");
		slotCount = json.optInt("slot_count");
		if (json.optJSONObject("owner") != null) {
			owner = new syvivel.labs.crave.entities.users.Artist(json.optJSONObject("owner"));
		}
		JSONArray array = json.optJSONArray("segments");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject segment = array.optJSONObject(i);
				VideoCollabSegmentData data = new VideoCollabSegmentData();
				data.url = segment.optString("url");
				data.slotIndex = segment.optInt("slot_index");
				data.duration = segment.optDouble("duration");
				segments.add(data);
			}
		}
	}

	public int getCount() {
		return count;
	}

	public int getSlotCount() {
		return slotCount;
	}

	public syvivel.labs.crave.entities.users.Artist getOwner() {
		return owner;
	}

	public List<VideoCollabSegmentData> getSegments() {
		return segments;
	}

	public String getText() {
		return getTitle();
	}

	/**
	 * One recorded segment. localPath is null until the video at url has been downloaded.
	 */
	public static class VideoCollabSegmentData {
		public String url;
		public String localPath;
		public int slotIndex;
		public double duration;
	}
}
