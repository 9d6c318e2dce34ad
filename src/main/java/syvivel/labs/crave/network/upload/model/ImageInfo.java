package syvivel.labs.crave.network.upload.model;

import java.io.File;

/**
 * An image to upload with its size and title.
 */
public class ImageInfo {
    public File file;
    public int width;
    public int height;
    public String title;
}
