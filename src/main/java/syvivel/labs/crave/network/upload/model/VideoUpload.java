package syvivel.labs.crave.network.upload.model;

/**
 * A chat video with its thumbnail. After the upload, media.id holds the video's file id and url
 * the id of the published video.
 */
public class VideoUpload {
    public VideoFile media;
    public MediaFile thumbnail;
    public String url;
}
