package syvivel.labs.crave.network.upload.model;

/**
 * What an ImageUploader (request is an ImageUploadRequest) or a VideoUploader (a
 * VideoUploadRequest) sends, with the user data that goes along.
 */
public class UploadParams {
    public Object request;
    public String userId;
}
