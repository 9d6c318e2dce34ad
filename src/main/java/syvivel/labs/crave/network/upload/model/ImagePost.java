package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A GIF post: media carries the GIF's title, caption is the post text and note the push message.
 * result receives the post once it is made.
 */
public class ImagePost {
    public FileInfo media;
    public String caption;
    public String note;
    public boolean isPrivate;
    public StreamEntity result;
}
