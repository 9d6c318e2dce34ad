/*
 * Uploads one photo file and publishes it as media, without posting it. The two steps run in
 * order, the publish starting inside the upload's onDone, and the ids they return are written into
 * the shared upload model.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.upload.UploadTask;
import syvivel.labs.crave.network.upload.model.MediaFile;
import syvivel.labs.crave.network.upload.model.PhotoUpload;

/**
 * Sends a chat photo and publishes it (/media/upload_photo).
 */
public class PhotoUploadTask extends UploadTask {

    private final PhotoUpload upload;

    public PhotoUploadTask(PhotoUpload upload) {
        this.upload = upload;
    }

    @Override
    protected void run() {
        final MediaFile media = upload.media;
        // The 0 and 1 follow the start-and-span pattern of VideoUploadTask, where 0, 0.9 and 0.9,
        // 0.1 split the range between two files; here the one photo takes all of it.
        uploadFile(media.file, "photo", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                media.id = fileId;
                publish(PublishPhotoRequest.create(fileId, null, media.width, media.height), new Step<String>() {
                    @Override
                    public void onDone(String mediaId) {
                        // url receives the media id returned by publish, not an address.
                        upload.url = mediaId;
                        succeed();
                    }
                });
            }
        });
    }
}
