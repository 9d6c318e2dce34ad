package syvivel.labs.crave.network.upload.worker;

import org.json.JSONObject;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.EditPostRequest;
import syvivel.labs.crave.network.request.EditVideoRequest;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.AudioUploadRequest;

/**
 * Saves the edits of a recorded live: sends the new thumbnail when there is one, edits the media
 * (/media/edit_video) and then the post (/content/edit). As the edit service fills the request,
 * audio.title is the media id, audio.description the title, params.userId the post id,
 * params.tags the post text, params.isPublic premium and params.isShareable publish.
 */
public class AudioUploader extends Uploader {

    private final AudioUploadRequest request;

    public AudioUploader(AudioUploadRequest request) {
        this.request = request;
    }

    public void start(Listener listener) {
        execute(listener);
    }

    @Override
    protected void run() {
        if (request.audio.file.file == null) {
            editVideo(null);
            return;
        }

        uploadFile(request.audio.file.file, "photo", 0, 1, new Step<String>() {
            @Override
            public void onDone(String thumbnailId) {
                request.audio.file.id = thumbnailId;
                editVideo(thumbnailId);
            }
        });
    }

    private void editVideo(String thumbnailId) {
        send(EditVideoRequest.create(request.audio.title, thumbnailId, request.audio.description), new Step<JSONObject>() {
            @Override
            public void onDone(JSONObject data) {
                sendForContent(EditPostRequest.create(request.params.userId, request.params.tags, request.params.isPublic, request.params.isShareable), new Step<StreamEntity>() {
                    @Override
                    public void onDone(StreamEntity post) {
                        request.params.uploadedUrl = post;
                        succeed();
                    }
                });
            }
        });
    }
}
