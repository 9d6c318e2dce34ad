package syvivel.labs.crave.network.upload.worker;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.PublishVideoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.UploadParams;
import syvivel.labs.crave.network.upload.model.VideoFile;
import syvivel.labs.crave.network.upload.model.VideoUploadRequest;

/**
 * Posts a video to the app and to the social accounts the user chose: sends the video and its
 * thumbnail, publishes them (/media/upload_video) with the video's caption as title and its
 * latitude and longitude as trim start and end (the distributor service passes its trim bounds
 * there), and posts it with the accounts, as JSON, under "targets". The request's title is the
 * post text and its description the push message.
 */
public class VideoUploader extends Uploader {

    private final UploadParams params;

    public VideoUploader(UploadParams params) {
        this.params = params;
    }

    public void start(Listener listener) {
        execute(listener);
    }

    @Override
    protected void run() {
        final VideoUploadRequest request = (VideoUploadRequest) params.request;
        final VideoFile video = request.video;
        uploadFile(video.file, "video", 0, 0.9, new Step<String>() {
            @Override
            public void onDone(final String fileId) {
                video.id = fileId;
                uploadFile(request.thumbnail.file, "photo", 0.9, 0.1, new Step<String>() {
                    @Override
                    public void onDone(String thumbnailId) {
                        request.thumbnail.id = thumbnailId;
                        publish(PublishVideoRequest.create(fileId, thumbnailId, video.caption, video.width, video.height, video.duration, video.latitude, video.longitude), new Step<String>() {
                            @Override
                            public void onDone(String mediaId) {
                                PublishPostRequest postRequest = PublishPostRequest.create(request.title, mediaId, request.description, request.isPublic, request.isShareable);
                                postRequest.addFormField("targets", params.userId);
                                sendForContent(postRequest, new Step<StreamEntity>() {
                                    @Override
                                    public void onDone(StreamEntity post) {
                                        request.uploadedUrl = post;
                                        succeed();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }
}
