/*
 * Callback through which consumeProductWithCallback reports a consumed id or error code.
 */
package syvivel.labs.crave.billing;

public interface IapCallbacks {

    interface ConsumeCallback {
        void onError(int errorCode);
        void onConsumed(String productId);
    }

}
