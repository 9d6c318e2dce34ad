package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A link post: caption is the link, url the post text, note the push message. result receives
 * the post once it is made.
 */
public class UrlPost {
    public String url;
    public String caption;
    public String note;
    public boolean isPrivate;
    public boolean isFavorite;
    public StreamEntity result;
}
