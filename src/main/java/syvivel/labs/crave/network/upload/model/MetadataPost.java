package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A text post: id is the text, title its background colour, sourceUrl its text colour,
 * description its font size (small, medium or large) and note the push message. result receives
 * the post once it is made.
 */
public class MetadataPost {
    public String id;
    public String title;
    public String sourceUrl;
    public String description;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
