package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A photo post: media carries the photo's title, caption is the post text. result receives the
 * post once it is made.
 */
public class SavedFilePost {
    public ImageInfo media;
    public String caption;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
