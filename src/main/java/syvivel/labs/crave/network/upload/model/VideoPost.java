package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A video post, or one part of a segmented post (then only video and preview are set). caption
 * is the post text and note the push message. result receives the post once it is made.
 */
public class VideoPost {
    public VideoInfo video;
    public ImageInfo preview;
    public String caption;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
