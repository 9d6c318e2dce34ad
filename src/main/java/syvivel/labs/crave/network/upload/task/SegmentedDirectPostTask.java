package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.ColabCompleteVideoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.SegmentedDirectPost;

/**
 * Adds a fan's part to a video collaboration: sends the thumbnail and publishes each part as a
 * video, completes the collaboration with them (/collabs/complete_video) and posts the result.
 */
public class SegmentedDirectPostTask extends Uploader {

    private final SegmentedDirectPost request;

    public SegmentedDirectPostTask(SegmentedDirectPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        publishVideos(request.thumbnail, request.parts, new Step<String[]>() {
            @Override
            public void onDone(String[] ids) {
                publishAndPost(ColabCompleteVideoRequest.create(request.title, ids[1], request.description, ids[0]), request.caption, null, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
