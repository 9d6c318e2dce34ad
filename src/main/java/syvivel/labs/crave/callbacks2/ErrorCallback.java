/*
 * Reports a failure with its exception, or that the work is done.
 */
package syvivel.labs.crave.callbacks2;

public interface ErrorCallback {

    void onError(Exception e);

    void onDone();
}
