package syvivel.labs.crave.callbacks2;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * Reports load start, a count, a loaded entity, or an error.
 */
public interface CountCallback {
    void onStarted();
    void onCountLoaded(int count);
    void onError(Exception e);
    void onEntityLoaded(StreamEntity entity);
}
