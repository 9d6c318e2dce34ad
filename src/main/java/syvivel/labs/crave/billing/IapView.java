/*
 * Screen callbacks the presenter drives. onError carries the presenter's own codes and those
 * forwarded from the billing manager.
 */
package syvivel.labs.crave.billing;

import java.util.HashMap;

public interface IapView {

    void onNoUnconsumedProducts();

    void onPurchaseStarted();

    void onUserCancelled();

    void onError(int errorCode);

    void showPackages(HashMap<String, IapProduct> map, int percent);

    void onPackagesLoaded();

    void onRestoreComplete();

}
