package syvivel.labs.crave.network.upload.model;

import java.io.File;

/**
 * A file to upload with the size the caller measured and its title.
 */
public class FileInfo {
    public File file;
    public int width;
    public int height;
    public String title;
}
