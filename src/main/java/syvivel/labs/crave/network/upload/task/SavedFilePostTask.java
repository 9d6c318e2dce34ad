/*
 * Chains three stages for a saved photo: it uploads the file, then publishes and posts it in one
 * inherited call, each stage starting from the previous stage's onDone. The finished post is
 * stored on the request, the only state the task writes.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.ImageInfo;
import syvivel.labs.crave.network.upload.model.SavedFilePost;

/**
 * Sends a photo, publishes it (/media/upload_photo) and posts it.
 */
public class SavedFilePostTask extends Uploader {

    private final SavedFilePost request;

    public SavedFilePostTask(SavedFilePost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        final ImageInfo media = request.media;
        uploadFile(media.file, "photo", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                // Unlike PhotoUploadTask, the media title goes into the publish request and the
                // caption into the post, while the third argument, where other tasks pass their
                // note, is null.
                publishAndPost(PublishPhotoRequest.create(fileId, media.title, media.width, media.height), request.caption, null, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
