package syvivel.labs.crave.network.upload.model;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A new video collaboration: savedToLibrary is its slot count, title the media positions,
 * description the media durations and category the title, all as the collaboration screen
 * joins them; caption is the post text and note the push message. result receives the post
 * once it is made.
 */
public class SegmentedPost {
    public ImageInfo thumbnail;
    public List<VideoPost> parts = new ArrayList<>();
    public int savedToLibrary;
    public String title;
    public String description;
    public String category;
    public String caption;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
