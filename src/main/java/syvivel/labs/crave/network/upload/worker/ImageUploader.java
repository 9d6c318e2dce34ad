package syvivel.labs.crave.network.upload.worker;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.ImageUploadRequest;
import syvivel.labs.crave.network.upload.model.MediaFile;
import syvivel.labs.crave.network.upload.model.UploadParams;

/**
 * Posts a photo to the app and to the social accounts the user chose: sends the photo, publishes
 * it (/media/upload_photo) and posts it with the accounts, as JSON, under "targets". The
 * request's title is the post text and its description the push message.
 */
public class ImageUploader extends Uploader {

    private final UploadParams params;

    public ImageUploader(UploadParams params) {
        this.params = params;
    }

    public void start(Listener listener) {
        execute(listener);
    }

    @Override
    protected void run() {
        final ImageUploadRequest request = (ImageUploadRequest) params.request;
        final MediaFile media = request.media;
        uploadFile(media.file, "photo", 0, 1, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                media.id = fileId;
                publish(PublishPhotoRequest.create(fileId, null, media.width, media.height), new Step<String>() {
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
}
