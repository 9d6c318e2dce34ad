// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.exception;

/** A broadcast failed. */
public class KickflipException extends Exception {

    public KickflipException(String message) {
        super(message);
    }
}
