package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A scheduled live post: media is its optional cover image, caption the post text,
 * description the start time and note the push message. result receives the post once it is made.
 */
public class FilePost {
    public ImageInfo media;
    public String caption;
    public String description;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
