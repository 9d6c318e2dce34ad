/*
 * Sends the GIF bytes, then publishes them with no title. Both ids are written back into the
 * GifUpload, so the caller reads the results from the object it passed in.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.network.request.PublishGifRequest;
import syvivel.labs.crave.network.upload.UploadTask;
import syvivel.labs.crave.network.upload.model.GifFile;
import syvivel.labs.crave.network.upload.model.GifUpload;

/**
 * Sends a chat GIF and publishes it (/media/upload_gif).
 */
public class GifUploadTask extends UploadTask {

    private final GifUpload upload;

    public GifUploadTask(GifUpload upload) {
        this.upload = upload;
    }

    @Override
    protected void run() {
        final GifFile media = upload.media;
        uploadFile(media.file, "gif", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                // The file id is kept on media before publishing, so it stays set even if the
                // publish step fails.
                media.id = fileId;
                publish(PublishGifRequest.create(fileId, null, media.width, media.height), new Step<String>() {
                    @Override
                    public void onDone(String mediaId) {
                        // url receives the published media id, not an address.
                        upload.url = mediaId;
                        succeed();
                    }
                });
            }
        });
    }
}
