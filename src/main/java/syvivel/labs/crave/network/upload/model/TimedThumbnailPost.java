package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A quiz: a poll (see ThumbnailPost) whose duration holds the number of the correct answer.
 * result receives the post once it is made.
 */
public class TimedThumbnailPost {
    public ImageInfo media;
    public ImageInfo thumbnail;
    public String title;
    public String description;
    public String category;
    public int duration;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
