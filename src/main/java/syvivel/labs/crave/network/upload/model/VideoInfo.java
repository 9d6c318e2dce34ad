package syvivel.labs.crave.network.upload.model;

import java.io.File;

/**
 * A video to upload. Trim bounds are sent only when trimEnd is positive.
 */
public class VideoInfo {
    public File file;
    public int width;
    public int height;
    public String title;
    public int duration;
    public double trimStart;
    public double trimEnd;
}
