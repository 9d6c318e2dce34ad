/*
 * Uploads a chat video, then its thumbnail, then publishes both. Each stage starts in the previous
 * stage's onDone, so the publish request has both ids; the ids are written into the shared upload
 * model and nothing is posted.
 */
package syvivel.labs.crave.network.upload.task;

import syvivel.labs.crave.network.request.PublishVideoRequest;
import syvivel.labs.crave.network.upload.UploadTask;
import syvivel.labs.crave.network.upload.model.VideoFile;
import syvivel.labs.crave.network.upload.model.VideoUpload;

/**
 * Sends a chat video and its thumbnail and publishes them, untrimmed (/media/upload_video).
 */
public class VideoUploadTask extends UploadTask {

    private final VideoUpload upload;

    public VideoUploadTask(VideoUpload upload) {
        this.upload = upload;
    }

    @Override
    protected void run() {
        final VideoFile media = upload.media;
        // 0 and 0.9 start the video at zero and give it nine tenths of the progress; the thumbnail
        // below starts at 0.9 and takes the last tenth, so the spans add up to one.
        uploadFile(media.file, "video", 0, 0.9, new Step<String>() {
            @Override
            public void onDone(final String fileId) {
                media.id = fileId;
                uploadFile(upload.thumbnail.file, "photo", 0.9, 0.1, new Step<String>() {
                    @Override
                    public void onDone(String thumbnailId) {
                        upload.thumbnail.id = thumbnailId;
                        // The null title and the two zeros in the trim start and end slots publish
                        // the video untrimmed.
                        publish(PublishVideoRequest.create(fileId, thumbnailId, null, media.width, media.height, media.duration, 0, 0), new Step<String>() {
                            @Override
                            public void onDone(String mediaId) {
                                upload.url = mediaId;
                                succeed();
                            }
                        });
                    }
                });
            }
        });
    }
}
