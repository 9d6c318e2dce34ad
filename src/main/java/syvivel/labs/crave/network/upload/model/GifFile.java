package syvivel.labs.crave.network.upload.model;

/**
 * A GIF to upload; it is sent with file_type "gif".
 */
public class GifFile extends MediaFile {
}
