/*
 * Uploads one audio file. uploadAudio puts the file, title and description into an AudioFile, and
 * the tags, user and visibility flags into AudioUploadParams. It joins both in an
 * AudioUploadRequest and hands that to an AudioUploader. The uploader's listener events go to the
 * CountCallback given at construction, and onStart fires before the upload begins.
 */
package syvivel.labs.crave.presenter;

import java.io.File;

import syvivel.labs.crave.callbacks2.CountCallback;
import syvivel.labs.crave.network.upload.model.AudioFile;
import syvivel.labs.crave.network.upload.model.AudioUploadParams;
import syvivel.labs.crave.network.upload.model.AudioUploadRequest;
import syvivel.labs.crave.network.upload.model.MediaFile;
import syvivel.labs.crave.network.upload.worker.AudioUploader;
import syvivel.labs.crave.network.upload.Uploader;

/**
 * The presenter responsible for audio upload request.
 */
public class AudioUploadPresenter extends UploadBasePresenter {

    /**
     * May be null. Every use below checks it, so with a null callback the upload still runs but
     * reports nothing.
     */
    private CountCallback callback;

    public AudioUploadPresenter(CountCallback callback) {
        this.callback = callback;
    }

    public void uploadAudio(final String userId,
                            String title,
                            File file,
                            String description,
                            String tags,
                            boolean isPublic,
                            boolean isShareable) {

        //
        // build the media object
        //
        AudioFile audioFile = new AudioFile();
        // The raw file goes into a fresh MediaFile as given, with no compression and no size
        // measurement.
        audioFile.file = new MediaFile();
        audioFile.file.file = file;
        audioFile.title = title;
        audioFile.description = description;

        AudioUploadParams params = new AudioUploadParams();
        params.tags = tags;
        params.userId = userId;
        params.isPublic = isPublic;
        params.isShareable = isShareable;

        //
        // build the upload request
        //
        final AudioUploadRequest request = new AudioUploadRequest();
        request.audio = audioFile;
        request.params = params;

        //
        // start file upload
        //

        if (callback != null) {
            callback.onStart();
        }

        // upload worker
        AudioUploader uploader = new AudioUploader(request);
        // request is final so the listener can read the uploaded URL from request.params when the
        // upload succeeds.
        uploader.start(new Uploader.Listener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // report the uploaded url
                    callback.onComplete(request.params.uploadedUrl);
                }
            }

            @Override
            public void onFailure() {

                if (callback != null) {
                    // No error detail is passed on: any failure reaches the callback as
                    // onError(null).
                    callback.onError(null);
                }
            }

            @Override
            public void onProgress(double fraction) {
                if (callback != null) {
                    // Converts the 0 to 1 fraction to a whole percentage by truncation, so 0.257
                    // becomes 25 and 1.0 becomes 100.
                    callback.onProgress((int) (fraction * 100));
                }
            }
        });
    }
}
