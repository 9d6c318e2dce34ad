/*
 * Runs one of two paths that meet in publishLive. With a cover file, run sends the bytes,
 * publishes them as a photo and passes that media id on as the cover. Without one, it goes
 * straight to publishLive with a null cover. publishLive publishes the live and posts it, then
 * stores the post in request.result before succeed().
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.FilePost;
import syvivel.labs.crave.network.upload.model.ImageInfo;

/**
 * Schedules a live: sends and publishes its cover image when there is one, publishes the live
 * with that cover and start time (/media/upload_live) and posts it.
 */
public class FilePostTask extends Uploader {

    private final FilePost request;

    public FilePostTask(FilePost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        final ImageInfo media = request.media;
        // request.media is read even when there is no cover, so it must not be null; only a null
        // file skips the image.
        if (media.file == null) {
            publishLive(null);
            return;
        }

        // The cover upload takes the whole progress range (start 0, share 1); the path without a
        // cover reports no progress.
        uploadFile(media.file, "photo", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                publish(PublishPhotoRequest.create(fileId, media.title, media.width, media.height), new Step<String>() {
                    @Override
                    public void onDone(String coverId) {
                        publishLive(coverId);
                    }
                });
            }
        });
    }

    private void publishLive(String coverId) {
        // The push message rides on the live request, so the post gets a null message; isPrivate
        // goes as exclusive and isFavorite as premium.
        publishAndPost(PublishLiveRequest.create(request.description, coverId, request.note), request.caption, null, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
            @Override
            public void onDone(StreamEntity post) {
                request.result = post;
                succeed();
            }
        });
    }
}
