package syvivel.labs.crave.network.upload.model;

/**
 * A chat photo. After the upload, media.id holds the file id and url the id of the published
 * photo.
 */
public class PhotoUpload {
    public MediaFile media;
    public String url;
}
