/*
 * Callback through which an upload body reports the fraction of a file's bytes written so far.
 */
package syvivel.labs.crave.network;

public interface ProgressListener {
    public void onProgress(double progress);
}
