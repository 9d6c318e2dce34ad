package syvivel.labs.crave.network.upload.model;

/**
 * A chat GIF. After the upload, media.id holds the file id and url the id of the published GIF.
 */
public class GifUpload {
    public GifFile media;
    public String url;
}
