package syvivel.labs.crave.network.transfer.tasks;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.PublishLiveRequest;
import syvivel.labs.crave.network.transfer.models.EntityRequest;
import syvivel.labs.crave.network.upload.Uploader;

/**
 * Creates the live session of a broadcast that starts now: publishes a live with no start time,
 * cover or push message (/media/upload_live) and posts it (/content/create). The post lands in
 * request.entity; its stream id names the broadcast.
 */
public class EntityTask extends Uploader {

    private final EntityRequest request;

    public EntityTask(EntityRequest request) {
        this.request = request;
    }

    @Override
    protected void run() {
        publish(PublishLiveRequest.create(null, null, null), new Step<String>() {
            @Override
            public void onDone(String mediaId) {
                post(null, mediaId, null, false, false, new Step<StreamEntity>() {
                    @Override
                    public void onDone(StreamEntity post) {
                        request.entity = post;
                        succeed();
                    }
                });
            }
        });
    }
}
