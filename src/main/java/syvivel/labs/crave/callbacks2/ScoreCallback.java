package syvivel.labs.crave.callbacks2;

/**
 * Reports a failure code, and a picked video's path, duration and slot index.
 */
public interface ScoreCallback {
    void onFailure(int code);
    void onVideoPending(String path, double duration, int index);
    void onVideoSelected(String path, double duration, int index);
}
