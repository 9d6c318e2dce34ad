package syvivel.labs.crave.network.upload;

/**
 * An upload of one chat attachment. It reports to an UploadListener.Callback and can be
 * cancelled: a cancelled task sends no further request and reports nothing more.
 */
public abstract class UploadTask extends Uploader {

    public void start(final UploadListener.Callback callback) {
        execute(new Listener() {
            @Override
            public void onSuccess() {
                callback.onComplete();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onProgress(double progress) {
                callback.onProgress(progress);
            }
        });
    }

    public void cancel() {
        finished = true;
    }
}
