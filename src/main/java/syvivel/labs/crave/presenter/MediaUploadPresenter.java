/*
 * Uploads images and videos. Each method measures its media and builds a model request: an
 * ImageUploadRequest, or a VideoUploadRequest with a thumbnail. It wraps that request with the
 * user id in UploadParams and starts the matching uploader worker. Both methods report through the
 * same optional CountCallback: onStart before the worker starts, whole percentages during
 * transfer, the uploaded URL read from the request on success, and onError(null) on failure.
 */
package syvivel.labs.crave.presenter;

import java.io.File;

import syvivel.labs.crave.callbacks2.CountCallback;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.ImageUploadRequest;
import syvivel.labs.crave.network.upload.model.MediaFile;
import syvivel.labs.crave.network.upload.model.UploadParams;
import syvivel.labs.crave.network.upload.model.VideoFile;
import syvivel.labs.crave.network.upload.model.VideoUploadRequest;
import syvivel.labs.crave.network.upload.worker.ImageUploader;
import syvivel.labs.crave.network.upload.worker.VideoUploader;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;

/**
 * This is the presenter that encapsulates upload requests for image and
 * video.
 */
public class MediaUploadPresenter extends BasePresenter {

    /**
     * May be null. Every use checks it, and with a null callback the upload runs without
     * reporting.
     */
    private CountCallback callback;

    public MediaUploadPresenter(CountCallback callback) {
        this.callback = callback;
    }

    public void uploadImage(final String userId,
                            File file,
                            String caption,
                            String categories,
                            boolean allowsPublishing,
                            boolean allowsSharing) {
        //
        // build the media object
        //
        MediaFile mediaFile = new MediaFile();
        // Only images are compressed; the compressed copy, not the original file, is measured and
        // uploaded.
        File compressedFile = FileUtils2.compressImage(file);

        // imageSize returns a pair read as width at index 0 and height at index 1.
        int[] dimensions = DimensionUtils.imageSize(compressedFile);

        mediaFile.file = compressedFile;
        mediaFile.width = dimensions[0];
        mediaFile.height = dimensions[1];

        //
        // build the upload request
        //
        final ImageUploadRequest request = new ImageUploadRequest();
        request.media = mediaFile;
        request.isPublic = allowsPublishing;
        request.isShareable = allowsSharing;
        // caption becomes the title and categories the description, the same mapping uploadVideo
        // uses.
        request.title = caption;
        request.description = categories;

        //
        // start file upload
        //
        final UploadParams params = new UploadParams();
        params.request = request;
        params.userId = userId;

        if (callback != null) {
            // Called before the worker starts, so the callback hears of the start before any
            // listener event.
            callback.onStart();
        }

        // upload worker
        ImageUploader uploader = new ImageUploader(params);
        uploader.start(new Uploader.Listener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // report the uploaded url
                    callback.onComplete(request.uploadedUrl);
                }
            }

            @Override
            public void onFailure() {

                if (callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void onProgress(double fraction) {
                if (callback != null) {
                    // Truncates to a whole percentage: 0.999 gives 99, so 100 is reported only for
                    // a fraction of 1.0 or more.
                    callback.onProgress((int) (100 * fraction));
                }
            }
        });
    }

    public void uploadVideo(final String userId,
                            File file,
                            File thumbFile,
                            int timeInMillis,
                            String encryptedParams,
                            String caption,
                            String categories,
                            boolean allowsPublishing,
                            boolean allowsSharing,
                            double latitude,
                            double longitude) {

        //
        // build the video object
        //
        VideoFile videoFile = new VideoFile();
        videoFile.latitude = latitude;
        videoFile.longitude = longitude;

        // videoSize is read in the same order as imageSize: width at index 0, height at index 1.
        int[] videoDimensions = DimensionUtils.videoSize(file);

        // The video file is uploaded as given, without the compression uploadImage applies.
        videoFile.file = file;
        videoFile.width = videoDimensions[0];
        videoFile.height = videoDimensions[1];
        // encryptedParams is stored in the video's caption field, while the caption argument
        // becomes the request title.
        videoFile.caption = encryptedParams;
        // The millisecond duration is stored unchanged.
        videoFile.duration = timeInMillis;

        //
        // build the thumbnail object
        //
        MediaFile thumbnail = new MediaFile();

        // The thumbnail is measured as an image but, unlike in uploadImage, it is not compressed.
        int[] thumbnailDimensions = DimensionUtils.imageSize(thumbFile);

        thumbnail.file = thumbFile;
        thumbnail.width = thumbnailDimensions[0];
        thumbnail.height = thumbnailDimensions[1];
        thumbnail.name = "";

        //
        // build the upload request
        //
        final VideoUploadRequest request = new VideoUploadRequest();
        request.video = videoFile;
        request.thumbnail = thumbnail;
        request.isPublic = allowsPublishing;
        request.isShareable = allowsSharing;
        request.title = caption;
        request.description = categories;

        //
        // start file upload
        //
        final UploadParams params = new UploadParams();
        params.request = request;
        params.userId = userId;

        if (callback != null) {
            callback.onStart();
        }

        // upload worker
        VideoUploader uploader = new VideoUploader(params);
        uploader.start(new Uploader.Listener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // uploadedUrl is read from the final request when the worker reports success.
                    callback.onComplete(request.uploadedUrl);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void onProgress(double fraction) {
                if (callback != null) {
                    callback.onProgress((int) (100 * fraction));
                }
            }
        });
    }

}
