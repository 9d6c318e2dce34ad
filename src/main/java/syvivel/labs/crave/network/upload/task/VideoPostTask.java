/*
 * Uploads and publishes one video by reusing publishVideos with a one-element list. It then posts
 * with the plain post call, not publishAndPost, because the media is already published, and stores
 * the post on the request.
 */
package syvivel.labs.crave.network.upload.task;

import java.util.Collections;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.VideoPost;

/**
 * Sends a video and its preview, publishes them (/media/upload_video) and posts the video.
 */
public class VideoPostTask extends Uploader {

    private final VideoPost request;

    public VideoPostTask(VideoPost request) {
        this.request = request;
    }

    @Override
    protected void run() {
        // The request itself is the only list element, so it must serve publishVideos as a part;
        // Collections.singletonList gives an immutable list of one.
        publishVideos(request.preview, Collections.singletonList(request), new Step<String[]>() {
            @Override
            public void onDone(String[] ids) {
                // ids[1] is the media that gets posted; ids[0] is not used here.
                post(request.caption, ids[1], request.note, request.isPrivate, request.isFavorite, new Step<StreamEntity>() {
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
