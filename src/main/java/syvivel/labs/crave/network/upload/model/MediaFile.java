package syvivel.labs.crave.network.upload.model;

import java.io.File;

/**
 * A file to upload with its size. id is the file id the upload answers with.
 */
public class MediaFile {
    public File file;
    public int width;
    public int height;
    public String name;
    public String id;
}
