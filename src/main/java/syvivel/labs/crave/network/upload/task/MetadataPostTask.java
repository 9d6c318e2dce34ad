/*
 * Turns a stored text request into one publish-and-post call, and writes the finished post back
 * onto the request object, which is the only state the task keeps.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishTextRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.MetadataPost;

/**
 * Publishes a text (/media/upload_text) and posts it. Sends no file, so it reports no progress.
 */
public class MetadataPostTask extends Uploader {

    private final MetadataPost request;

    public MetadataPostTask(MetadataPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        // Passes null as the second argument, where SavedFilePostTask passes its caption and
        // UrlPostTask its url; the note and the two flags follow.
        publishAndPost(PublishTextRequest.create(request.id, request.title, request.sourceUrl, request.description), null, request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
            @Override
            public void onDone(StreamEntity post) {
                // The post is set on the request before succeed runs, so it is already there when
                // the task is marked done.
                request.result = post;
                succeed();
            }
        });
    }
}
