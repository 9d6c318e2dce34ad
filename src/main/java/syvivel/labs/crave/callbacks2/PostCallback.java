package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.AdInfo;
import syvivel.labs.crave.fragments.media.MediaFragment;

/**
 * Reports posting progress, and the entity posted with either an ad or a media fragment.
 */
public interface PostCallback {

    void onFinished(boolean finished);

    void onStarted();

    void onPostedWithAd(StreamEntity entity, AdInfo adInfo);

    void onPostedWithMedia(StreamEntity entity, MediaFragment mediaFragment);
}
