package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A poll: title is the question, description and category the two answers, media and the
 * optional thumbnail their images, note the push message. result receives the post once it is
 * made.
 */
public class ThumbnailPost {
    public ImageInfo media;
    public ImageInfo thumbnail;
    public String title;
    public String description;
    public String category;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
