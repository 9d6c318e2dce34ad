/*
 * Reports an integer percent of progress and the onNoUnconsumedProducts case.
 */
package syvivel.labs.crave.callbacks2;

public interface PlaybackCallback {
    void onProgress(int percent);
    void onNoUnconsumedProducts();
}
