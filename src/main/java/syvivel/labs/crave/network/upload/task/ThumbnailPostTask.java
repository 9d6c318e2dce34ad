/*
 * Builds a poll from a stored request: the inherited uploadImages sends the media and thumbnail
 * images and returns their ids, which feed the poll publish request. Publishing and posting then
 * follow in one call, and the post is stored on the request.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishPollRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.ThumbnailPost;

/**
 * Sends the poll's one or two images, publishes the poll (/media/upload_poll) and posts it.
 */
public class ThumbnailPostTask extends Uploader {

    private final ThumbnailPost request;

    public ThumbnailPostTask(ThumbnailPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        // The returned ids are passed to the poll request in index order, 0 then 1.
        uploadImages(request.media, request.thumbnail, new Step<String[]>() {
            @Override
            public void onDone(String[] imageIds) {
                // isFavorite is passed twice, once inside the poll request and once to the post
                // step.
                publishAndPost(PublishPollRequest.create(request.title, request.description, request.category, imageIds[0], imageIds[1], request.isFavorite), null, request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
