package syvivel.labs.crave.network.upload.model;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A fan's part of a video collaboration: title is the id of the collaboration it completes,
 * description the title, caption the post text. result receives the post once it is made.
 */
public class SegmentedDirectPost {
    public ImageInfo thumbnail;
    public List<VideoPost> parts = new ArrayList<>();
    public String title;
    public String description;
    public String caption;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
