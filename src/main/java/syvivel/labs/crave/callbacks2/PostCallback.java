/*
 * Reports loading state, the onNoUnconsumedProducts case, a share dialog request with ad info, and
 * content ready with its media fragment.
 */
package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.AdInfo;
import syvivel.labs.crave.fragments.media.MediaFragment;

public interface PostCallback {

    void setLoading(boolean finished);

    void onNoUnconsumedProducts();

    void showShareDialog(StreamEntity entity, AdInfo adInfo);

    void onContentReady(StreamEntity entity, MediaFragment mediaFragment);
}
