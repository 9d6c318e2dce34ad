/*
 * Reports either a failure exception or the loaded StreamEntity.
 */
package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.StreamEntity;

public interface FailureCallback {
    void onFailure(Exception e);
    void onLoaded(StreamEntity entity);
}
