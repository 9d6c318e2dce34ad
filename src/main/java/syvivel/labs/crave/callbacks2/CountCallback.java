/*
 * Reports a task's start, integer progress, error, and the resulting StreamEntity.
 */
package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.StreamEntity;

public interface CountCallback {
    void onStart();
    void onProgress(int count);
    void onError(Exception e);
    void onComplete(StreamEntity entity);
}
