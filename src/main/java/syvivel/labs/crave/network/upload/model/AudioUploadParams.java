package syvivel.labs.crave.network.upload.model;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * The settings of an AudioUploadRequest. uploadedUrl receives the post once it is saved.
 */
public class AudioUploadParams {
    public String userId;
    public String tags;
    public boolean isPublic;
    public boolean isShareable;
    public StreamEntity uploadedUrl;
}
