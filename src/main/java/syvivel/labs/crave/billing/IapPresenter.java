/*
 * Drives the purchase screen: it loads package definitions from the server configuration, builds
 * an IapManager, prices and ranks the packages, and keeps the user's purchases in step with the
 * server. A new purchase, and each leftover transaction found at startup or on restore, goes the
 * same way. The receipt is verified by a server request, the product is consumed through the
 * manager, and then the user profile is fetched again and stored. initialized is set when the
 * manager reports readiness, and pending blocks new purchases while a flow runs or after some
 * failures. restoring makes the end of each chain report restore completion or error 29 instead of
 * the normal view events.
 */
package syvivel.labs.crave.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jaygame.jaygame.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.ProfileRequest;
import syvivel.labs.crave.network.request.VerifyReceiptRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ProfileResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.BasePresenter;
import syvivel.labs.crave.util.Logger2;

public class IapPresenter extends BasePresenter {

    private static final String TAG = "IAPPresenter";

    private Activity activity;
    private IapView view;
    private IapManager iapManager;
    private boolean initialized;
    /**
     * Starts true, so purchase() does nothing until the startup unconsumed check comes back empty,
     * a manager error arrives or a profile fetch succeeds. Failures in receipt verification and
     * profile fetching set it back to true.
     */
    private boolean pending = true;
    /**
     * Keyed by package key. The IapProduct values are changed in place by applyPackagePrices: sku
     * info, title, subtitle and state.
     */
    private HashMap<String, IapProduct> packages;
    /**
     * Set by restorePurchases and cleared only by notifyRestoreComplete or notifyRestoreError.
     */
    private boolean restoring;


    public IapPresenter(Activity activity, IapView view, String inAppKey) {
        this.activity = activity;
        this.view = view;

        this.packages = ServerConfiguration.getInstance().getIntegrations();

        // With no packages the manager is never built, so initialized stays false: purchase and
        // checkUnconsumed do nothing, and restorePurchases only sets its flag.
        if (packages.isEmpty()) {
            if (this.view != null) {
                this.view.onError(23);
            }
        } else {
            this.iapManager = new IapManager(activity, null, inAppKey, new PurchaseListener() {
                @Override
                public void onInitialized() {
                    // Prices are applied before the unconsumed check, so showPackages reaches the
                    // view before any leftover purchase is verified.
                    initialized = true;
                    applyPackagePrices();
                    checkUnconsumed();
                }

                @Override
                public void onError(int errorCode) {
                    // Any manager error, including ERROR_NOT_INITIALIZED and ERROR_NOT_OWNED,
                    // clears pending so purchase can run again. Code 1 goes to onUserCancelled
                    // instead of onError.
                    pending = false;
                    if (errorCode == 1) {
                        IapPresenter.this.view.onUserCancelled();
                    } else {
                        IapPresenter.this.view.onError(errorCode);
                    }
                }

                @Override
                public void onPurchased(ProductTransaction purchaseInfo) {
                    Logger2.log(TAG, "onPurchase: completed - verifying");
                    final String productId = purchaseInfo.getProductId();
                    final String token = purchaseInfo.getPurchaseToken();
                    verifyReceipt(productId, token);
                }

                @Override
                public void onConsumed(String productId) {
                    Logger2.log(TAG, "onConsume: consumed: " + productId);
                    // Reached only through consumeProduct after a verified new purchase. Leftover
                    // items are consumed through ConsumeCallback and never land here.
                    fetchUserProfile();
                }

                @Override
                public void onUnconsumedFound(List<ProductTransaction> productTransactions) {
                    if (productTransactions == null || productTransactions.isEmpty()) {
                        Logger2.log(TAG, "NO UNCONSUMED PRODUCTS FOUND");
                        pending = false;
                        if (!restoring) {
                            IapPresenter.this.view.onNoUnconsumedProducts();
                        } else {
                            notifyRestoreComplete();
                        }
                    } else {
                        Logger2.log(TAG, "FOUND UNCONSUMED PRODUCTS FOUND");
                        pending = true;
                        // Copied into a LinkedList because verifyUnconsumed pops items from it as
                        // it goes.
                        LinkedList<ProductTransaction> list = new LinkedList<>();
                        list.addAll(productTransactions);
                        verifyUnconsumed(list);
                    }
                }
            });

            iapManager.initialize();
        }
    }

    public void checkUnconsumed() {
        if (iapManager != null) {
            iapManager.checkUnconsumedProducts();
        }
    }

    public void restorePurchases() {
        // The flag must be set before the check starts, because each branch at the end of the
        // chain reads it to choose between restore and normal view events.
        this.restoring = true;
        checkUnconsumed();
    }

    private void notifyRestoreComplete() {
        this.restoring = false;
        view.onRestoreComplete();
    }

    /**
     * Error 29 stands for every restore failure, whatever step failed.
     */
    private void notifyRestoreError() {
        this.restoring = false;
        view.onError(29);
    }

    /**
     * receipt holds the product id as onPurchased passes it, and the same value is handed to
     * consumeProduct after a good response.
     */
    private void verifyReceipt(final String receipt, final String token) {
        Logger2.log(TAG, "verifyReceipt: " + receipt + " token:" + token);

        VerifyReceiptRequest request = VerifyReceiptRequest.create(receipt, token);

        sendRequest(request, new ResponseCallback() {

            @Override
            public void onError(final Exception exception) {
                Logger2.log(TAG, "onError: " + exception.toString());
                // Setting pending back to true keeps purchase blocked after a failed verification.
                pending = true;
                view.onError(22);
            }

            @Override
            public void onSuccess(JSONObject body) {
                Logger2.log(TAG, "onComplete: " + body);

                ApiResponse apiResponse = new ApiResponse(body);
                if (!apiResponse.hasError()) {
                    iapManager.consumeProduct(receipt);
                } else {
                    pending = true;
                    view.onError(22);
                }
            }
        });
    }

    public void purchase(String packageKey) {
        // Ignored unless the manager is ready and no flow is pending. pending is set before the
        // purchase starts, so a second call in the meantime returns at once.
        if (initialized && !pending) {
            this.pending = true;
            view.onPurchaseStarted();
            iapManager.purchase(activity, packageKey);
        }
    }

    public boolean handleActivityResult(final int requestCode, final int responseCode, final Intent data) {
        return iapManager.handleActivityResult(requestCode, responseCode, data);
    }

    /**
     * Works through the list one item at a time: pop, verify with the server, consume through
     * ConsumeCallback, then call itself with the same, now shorter, list. For [A, B], A is
     * verified and consumed, then B, then an empty call clears pending and either tells the view
     * none are left or, when restoring, fetches the profile. The first failure stops the chain
     * with pending still true, and the remaining items are not processed.
     */
    public void verifyUnconsumed(final LinkedList<ProductTransaction> transactions) {

        if (transactions == null || transactions.isEmpty()) {
            this.pending = false;
            if (!restoring) {
                view.onNoUnconsumedProducts();
            } else {
                fetchUserProfile();
            }
        } else {
            this.pending = true;
            // pop() removes the head of the shared list, and the nested callbacks pass that same
            // list on to the next call.
            final ProductTransaction transaction = transactions.pop();
            sendRequest(VerifyReceiptRequest.create(transaction.getProductId(), transaction.getPurchaseToken()), new ResponseCallback() {
                @Override
                public void onError(final Exception exception) {
                    Log.e(TAG,"verifyUnConsumedProducts onError: ", exception);
                    if (restoring) {
                        notifyRestoreError();
                    } else {
                        view.onError(22);
                    }
                }

                @Override
                public void onSuccess(final JSONObject res) {
                    Logger2.log(TAG, "verifyUnConsumedProducts onComplete: " + res);

                    ApiResponse response = new ApiResponse(res);

                    if (!response.hasError()) {
                        iapManager.consumeProductWithCallback(transaction.getProductId(), new IapCallbacks.ConsumeCallback() {
                            @Override
                            public void onConsumed(String productId) {
                                Logger2.log(TAG, "verifyUnConsumedProducts onProductsConsumed: " + productId);
                                verifyUnconsumed(transactions);
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (restoring) {
                                    notifyRestoreError();
                                } else {
                                    view.onError(22);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG,"verifyUnConsumedProducts onError: ", new Exception(response.getError().getMessage()));
                        if (restoring) {
                            notifyRestoreError();
                        } else {
                            view.onError(22);
                        }
                    }

                }
            });
        }
    }

    private void fetchUserProfile() {
        // Shared tail of both flows. Success stores the fresh profile and ends with
        // onRestoreComplete or onPackagesLoaded. Failure sets pending to true and reports error 29
        // when restoring or 24 otherwise.
        sendRequest(ProfileRequest.create(CraveApplication.getCurrentUser().getId()), new ResponseCallback() {
            @Override
            public void onError(Exception exception) {
                pending = true;
                if (restoring) {
                    notifyRestoreError();
                } else {
                    view.onError(24);
                }
            }

            @Override
            public void onSuccess(JSONObject body) {
                ProfileResponse response = new ProfileResponse(body);
                if (!response.hasError()) {
                    pending = false;
                    User user = response.getProfile();
                    CraveApplication.getInstance().setUser(user);

                    if (restoring) {
                        notifyRestoreComplete();
                    } else {
                        view.onPackagesLoaded();
                    }
                } else {
                    pending = true;
                    if (restoring) {
                        notifyRestoreError();
                    } else {
                        view.onError(24);
                    }
                }
            }
        });
    }

    /**
     * The first pass looks only at packages that have sku info, keeping the key with the fewest
     * months as low and the one with the most months as high. Comparisons are strict, so on equal
     * months the first package met in HashMap order stays. That order is not defined, so which of
     * two equal packs wins may vary.
     */
    private void applyPackagePrices() {
        String lowPackKey = null;
        String highPackKey = null;
        for (HashMap.Entry<String, IapProduct> entry : packages.entrySet()) {
            IapProduct product = entry.getValue();
            SkuInfo skuDetails = iapManager.getSkuInfo(product.getProductId());
            if (skuDetails != null) {
                product.setSkuDetails(skuDetails);
                formatPackagePrice(product);
                if (TextUtils.isEmpty(lowPackKey)) {
                    lowPackKey = entry.getKey();
                } else {
                    if (packages.get(lowPackKey).getMonths() > product.getMonths()) {
                        lowPackKey = entry.getKey();
                    }
                }
                // High pack
                if (TextUtils.isEmpty(highPackKey)) {
                    highPackKey = entry.getKey();
                } else {
                    if (packages.get(highPackKey).getMonths() < product.getMonths()) {
                        highPackKey = entry.getKey();
                    }
                }
            }
        }

        // set package states

        for (HashMap.Entry<String, IapProduct> entry : packages.entrySet()) {
            // Compares product.getKey() with map keys, so a product is marked only when its own
            // key matches the key it is stored under. Products skipped for lacking sku info end up
            // with 0.
            IapProduct product = entry.getValue();
            // The low check comes first, so a single priced pack gets state 1 and savePercent is
            // 0.
            if (product.getKey().equals(lowPackKey)) {
                product.setState(1);
            } else if (product.getKey().equals(highPackKey)) {
                product.setState(9);
            } else {
                product.setState(0);
            }
        }

        // savePercent can be negative: low 1 month at 10.0 and high 12 months at 144.0 give 10.0
        // and 12.0 per month, so df is -20.0 and savePercent is -20.
        int savePercent = -1;
        // With no priced package both keys stay null, and the view gets error 23 instead of
        // packages.
        if (!TextUtils.isEmpty(lowPackKey) && !TextUtils.isEmpty(highPackKey)) {
            if (!packages.isEmpty() && packages.containsKey(lowPackKey) && packages.containsKey(highPackKey)) {
                IapProduct low = packages.get(lowPackKey);
                IapProduct high = packages.get(highPackKey);
                int lowMonth = low.getMonths();
                double lowPerMonth = low.getSkuDetails().getPriceInfo().getPriceValue() / lowMonth;

                int highMonth = high.getMonths();
                double highPerMonth = high.getSkuDetails().getPriceInfo().getPriceValue() / highMonth;

                // Example: low 1 month at 10.0 and high 12 months at 90.0 give 10.0 and 7.5 per
                // month, so df is 25.0 and savePercent 25.
                double df = 100 - (highPerMonth / lowPerMonth) * 100;
                savePercent = (int) Math.round(df);

                if (view != null) {
                    view.showPackages(packages, savePercent);
                }
            } else {
                if (view != null) {
                    view.onError(23);
                }
            }
        } else {
            if (view != null) {
                view.onError(23);
            }
        }
    }

    private void formatPackagePrice(IapProduct product) {
        // pricePerMonth is a plain double that is not rounded or formatted, so 90.0 over 12 months
        // is appended after the currency symbol as 7.5.
        double pricePerMonth = product.getSkuDetails().getPriceInfo().getPriceValue() / product.getMonths();
        String template1 = activity.getString(R.string.plus_package_month);
        String template2 = activity.getString(R.string.plus_package_month_short);
        // The first template gets the month count as a string and the store's price text. The
        // second gets the currency symbol joined to the per-month value.
        String formatted1 = String.format(template1, String.valueOf(product.getMonths()), product.getSkuDetails().getPriceInfo().getPriceText());
        String formatted2 = String.format(template2, product.getSkuDetails().getPriceInfo().getCurrencySymbol()+String.valueOf(pricePerMonth));
        product.setTitle(formatted1);
        product.setSubtitle(formatted2);
    }

    public void release() {
        // Only releases the manager, which exists only when packages were found at construction.
        if (this.iapManager != null) {
            iapManager.release();
        }
    }
}
