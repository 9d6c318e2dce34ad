/*
 * Signals that a load finished, or that it failed without details.
 */
package syvivel.labs.crave.callbacks2;

public interface LoadCallback {
    void onComplete();
    void onError();
}
