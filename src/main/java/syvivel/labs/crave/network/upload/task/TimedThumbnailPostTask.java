/*
 * Builds a timed quiz from a stored request: uploadImages sends the media and thumbnail images and
 * returns their ids. Those ids, with the duration, feed the quiz publish request, which is then
 * published and posted in one call, and the post is stored on the request.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishQuizRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.TimedThumbnailPost;

/**
 * Sends the quiz's one or two images, publishes the quiz with its correct answer
 * (/media/upload_quiz) and posts it.
 */
public class TimedThumbnailPostTask extends Uploader {

    private final TimedThumbnailPost request;

    public TimedThumbnailPostTask(TimedThumbnailPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        uploadImages(request.media, request.thumbnail, new Step<String[]>() {
            @Override
            public void onDone(String[] imageIds) {
                // Same shape as ThumbnailPostTask apart from request.duration, which the quiz
                // request takes after the two image ids; isFavorite again goes both into the
                // publish request and to the post step.
                publishAndPost(PublishQuizRequest.create(request.title, request.description, request.category, imageIds[0], imageIds[1], request.duration, request.isFavorite), null, request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
