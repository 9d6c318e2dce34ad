package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A photo post. uploadedUrl receives the post once it is made.
 */
public class ImageUploadRequest {
    public MediaFile media;
    public String title;
    public String description;
    public boolean isPublic;
    public boolean isShareable;
    public StreamEntity uploadedUrl;
}
