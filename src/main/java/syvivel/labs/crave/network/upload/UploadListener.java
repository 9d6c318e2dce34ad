package syvivel.labs.crave.network.upload;

/**
 * Holds the callback of the chat attachment uploads (UploadTask).
 */
public interface UploadListener {

    interface Callback {
        void onComplete();
        void onProgress(double progress);
        void onFailure();
    }
}
