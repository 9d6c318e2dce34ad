/*
 * Starts a collaboration by sending the thumbnail and parts through the inherited publishVideos,
 * then builds the create request from the returned ids and publishes and posts it. Each stage
 * starts in the previous stage's onDone, and the finished post ends up on the request.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.ColabCreateVideoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.SegmentedPost;

/**
 * Starts a video collaboration: sends the thumbnail and publishes each part as a video, creates
 * the collaboration from them (/collabs/create_video) and posts it.
 */
public class SegmentedPostTask extends Uploader {

    private final SegmentedPost request;

    public SegmentedPostTask(SegmentedPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        publishVideos(request.thumbnail, request.parts, new Step<String[]>() {
            @Override
            public void onDone(String[] ids) {
                // ids[1] goes in right after savedToLibrary and ids[0] after the description;
                // VideoPostTask posts ids[1] as its media, so these indexes must match the order
                // publishVideos returns them in.
                publishAndPost(ColabCreateVideoRequest.create(request.savedToLibrary, ids[1], request.title, request.description, ids[0], request.category), request.caption, request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
