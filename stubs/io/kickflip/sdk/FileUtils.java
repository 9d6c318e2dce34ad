// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File helpers. */
public class FileUtils {

    /** Copies the source file over the destination. */
    public static void copy(File source, File destination) throws IOException {
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
