/*
 * Chains three requests: the GIF bytes become a file id, the file id becomes a published GIF, and
 * that media becomes a post stored in request.result. Any failing step ends the task through
 * fail().
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishGifRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.FileInfo;
import syvivel.labs.crave.network.upload.model.ImagePost;

/**
 * Sends a GIF, publishes it (/media/upload_gif) and posts it, not premium.
 */
public class ImagePostTask extends Uploader {

    private final ImagePost request;

    public ImagePostTask(ImagePost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        final FileInfo media = request.media;
        // The single upload fills the whole progress range, 0 to 1.
        uploadFile(media.file, "gif", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                // Unlike the live task, the push message goes on the post here; isPrivate is sent
                // as exclusive and premium is always false.
                publishAndPost(PublishGifRequest.create(fileId, media.title, media.width, media.height), request.caption, request.note, request.isPrivate, false, new Step<StreamEntity>() {
                    @Override
                    public void onDone(StreamEntity post) {
                        request.result = post;
                        succeed();
                    }
                });
            }
        });
    }
}
