/*
 * Signals, with no arguments, that an operation has completed.
 */
package syvivel.labs.crave.callbacks2;

public interface CompletionCallback {
    void onComplete();
}
