package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * A video post with its thumbnail. uploadedUrl receives the post once it is made.
 */
public class VideoUploadRequest {
    public VideoFile video;
    public MediaFile thumbnail;
    public String title;
    public String description;
    public boolean isPublic;
    public boolean isShareable;
    public StreamEntity uploadedUrl;
}
