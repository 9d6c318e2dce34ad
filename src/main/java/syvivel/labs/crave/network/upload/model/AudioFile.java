package syvivel.labs.crave.network.upload.model;

/**
 * The media of an AudioUploadRequest; file may carry no file at all.
 */
public class AudioFile {
    public MediaFile file;
    public String title;
    public String description;
}
