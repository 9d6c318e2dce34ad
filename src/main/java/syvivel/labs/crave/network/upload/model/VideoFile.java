package syvivel.labs.crave.network.upload.model;

/**
 * A video to upload. duration is in milliseconds.
 */
public class VideoFile extends MediaFile {
    public String caption;
    public int duration;
    public double latitude;
    public double longitude;
}
