// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.av;

import java.io.File;

/** Where one broadcast session keeps its files. */
public class SessionConfig {

    private final File outputDirectory;

    public SessionConfig(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public File getOutputDirectory() {
        return outputDirectory;
    }
}
