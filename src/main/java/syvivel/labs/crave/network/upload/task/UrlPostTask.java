/*
 * Publishes a link request built only from the caption, then posts it with the url as the second
 * publishAndPost argument, where photo posts pass their caption. The finished post is written back
 * to the request.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishLinkRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.UrlPost;

/**
 * Publishes a link (/media/upload_link) and posts it. Sends no file, so it reports no progress.
 */
public class UrlPostTask extends Uploader {

    private final UrlPost request;

    public UrlPostTask(UrlPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        // No upload comes first, so publishAndPost starts as soon as run does.
        publishAndPost(PublishLinkRequest.create(request.caption), request.url, request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
            @Override
            public void onDone(StreamEntity post) {
                request.result = post;
                succeed();
            }
        });
    }
}
