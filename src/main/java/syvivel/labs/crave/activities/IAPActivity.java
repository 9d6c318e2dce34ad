/*
 * Shows a membership offer screen that pairs an auto-scrolling slide carousel with up to three
 * purchase buttons, and reports to the caller whether a purchase completed. The offer type passed
 * in the intent picks the slide set, and an optional launch intent names the screen to open after
 * a purchase. An IapPresenter created in onCreate loads the products and runs purchases and
 * restores. It reports back through the IapView methods: showPackages fills the buttons, onError
 * branches on error codes, and onPackagesLoaded marks success and moves on. The result stays
 * RESULT_CANCELED unless onPackagesLoaded sets RESULT_OK.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.adapters.PagesAdapter;
import syvivel.labs.crave.billing.IapPresenter;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.billing.IapView;
import syvivel.labs.crave.customviews.IAPBuyButton;
import syvivel.labs.crave.customviews.PagerIndicatorView;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.fragments.IapDetailsFragment;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.Logger2;

public class IAPActivity extends CraveBaseActivity implements IapView {

    private IapPresenter purchasePresenter;
    private IAPBuyButton middleButton;
    private IAPBuyButton bottomButton;
    private IAPBuyButton topButton;
    private AutoScrollViewPager offerPager;
    private RelativeLayout purchaseButtonLayout;
    private ProgressWheel progressWheel;
    /**
     * Set true when the user picks retry in the retry dialog and false again in onRestoreComplete.
     * While it is true, a second error 22 shows the plain error dialog instead of another retry.
     */
    private boolean restoringPurchase;
    /**
     * Optional screen to open after a successful purchase, read from the "launch_intent" extra in
     * onCreate.
     */
    private Intent launchIntent;
    /**
     * Chooses between openLaunchIntentInStack and openLaunchIntent when launchIntent is set.
     */
    private boolean launchStack;
    private String artistName;

    /**
     * Returns null when offerType is zero or negative, so callers must check the result before
     * starting it. A positive type is stored as "hook_type" and later picks the slides in
     * buildOfferSlides.
     */
    public static Intent newIntent(Context callingContext, int offerType) {
        Intent newIntent = null;
        if (offerType > 0) {
            newIntent = new Intent(callingContext, IAPActivity.class);
            newIntent.putExtra("hook_type", offerType);
        }
        return newIntent;
    }

    /**
     * Same null rule as newIntent. It also carries an intent to open after purchase and fixes
     * "launch_stack" to false, so that intent is started on its own.
     */
    public static Intent newIntentWithLaunch(Context callingContext, int offerType, Intent launch) {
        Intent newIntent = null;
        if (offerType > 0) {
            newIntent = new Intent(callingContext, IAPActivity.class);
            newIntent.putExtra("hook_type", offerType);
            newIntent.putExtra("launch_intent", launch);
            newIntent.putExtra("launch_stack", false);
        }
        return newIntent;
    }

    /**
     * Like newIntentWithLaunch, except the caller decides whether the launch intent opens on top
     * of a rebuilt stack rooted at MainActivity.
     */
    public static Intent newIntentWithLaunchStack(Context callingContext, int offerType, Intent launch,
                                                  boolean launchInStack) {
        Intent newIntent = null;
        if (offerType > 0) {
            newIntent = new Intent(callingContext, IAPActivity.class);
            newIntent.putExtra("hook_type", offerType);
            newIntent.putExtra("launch_intent", launch);
            newIntent.putExtra("launch_stack", launchInStack);
        }
        return newIntent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iap);
        // Canceled is the default result, so closing with the close button or back reports no
        // purchase unless onPackagesLoaded later sets RESULT_OK.
        setResult(RESULT_CANCELED);

        // The value from ServerConfiguration is passed to IapPresenter as its third argument. If
        // it is empty, the screen is marked canceled and asked to finish.
        String packageName = ServerConfiguration.getInstance().getAppVersion();
        if (TextUtils.isEmpty(packageName)) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // Read before buildOfferSlides runs, because several slide titles and bodies are formatted
        // with it.
        artistName = getString(R.string.artist_short_name);
        ((TextView) findViewById(R.id.titleText)).setText(String.format(getString(R.string.plus_member_slide_title),
                artistName));

        topButton = (IAPBuyButton) findViewById(R.id.topBtn);
        middleButton = (IAPBuyButton) findViewById(R.id.middleBtn);
        bottomButton = (IAPBuyButton) findViewById(R.id.bottomBtn);
        purchaseButtonLayout = (RelativeLayout) findViewById(R.id.purchaseBtnLayout);

        // The bottom button stays invisible until showPackages has filled the buttons with
        // products.
        bottomButton.setVisibility(View.INVISIBLE);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        purchasePresenter = new IapPresenter(this, this, packageName);

        // A missing "hook_type" reads as 0, which, like any non-positive value, marks the screen
        // canceled and asks it to finish.
        int offerType = getIntent().getIntExtra("hook_type", 0);
        // Both launch fields are only read when a launch intent was supplied. Otherwise
        // launchIntent stays null and onPackagesLoaded just finishes.
        if (getIntent().hasExtra("launch_intent")) {
            launchIntent = getIntent().getParcelableExtra("launch_intent");
            launchStack = getIntent().getBooleanExtra("launch_stack", false);
        }
        if (offerType <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        }

        PagesAdapter pagesAdapter = new PagesAdapter(getSupportFragmentManager(), buildOfferSlides(offerType));
        offerPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
        offerPager.setAdapter(pagesAdapter);
        // Slides advance every 4000 ms, wrap from the last back to the first, and stop
        // auto-scrolling once the user touches the pager.
        offerPager.setInterval(4000);
        offerPager.setCycle(true);
        offerPager.setStopScrollWhenTouch(true);
        offerPager.a();

        final PagerIndicatorView indicatorView = (PagerIndicatorView) findViewById(R.id.indicator);
        indicatorView.setViewPagerAdapter(pagesAdapter);
        // Only page selection matters here: it moves the indicator dot to the selected slide
        // index, and the scroll callbacks are left empty.
        offerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, final float v, final int i2) {

            }

            @Override
            public void onPageSelected(final int i) {
                indicatorView.setSelectedIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(final int i) {

            }
        });

        final TextView closeButton = (TextView) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Finishing here keeps the RESULT_CANCELED set in onCreate.
                IAPActivity.this.finish();
            }
        });

    }

    @Override
    public void showPackages(final HashMap<String, IapProduct> products, int discount) {
        if (!products.isEmpty()) {
            final Iterator<Map.Entry<String, IapProduct>> it = products.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, IapProduct> nextPair = it.next();
                final IapProduct product = nextPair.getValue();
                switch (product.getState()) {
                    case 0:
                        middleButton.setShortText(product.getSubtitle());
                        middleButton.setMainText(product.getTitle());
                        middleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                purchasePresenter.purchase(product.getProductId());
                            }
                        });
                        break;
                    case 1:
                        bottomButton.setShortText(product.getSubtitle());
                        bottomButton.setMainText(product.getTitle());
                        bottomButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                purchasePresenter.purchase(product.getProductId());
                            }
                        });
                        break;
                    case 9:
                        topButton.setShortText(product.getSubtitle());
                        topButton.setMainText(product.getTitle());
                        topButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                purchasePresenter.purchase(product.getProductId());
                            }
                        });
                        topButton.setBackground(getResources().getDrawable(R.drawable.iap_button_top_tier_selector));
                        break;
                }
                // The same discount text is rebuilt and set on every pass, so the value shown is
                // simply the discount argument formatted into the saving string.
                String discountText = String.format(getString(R.string.saving_on_package), discount);
                ((TextView) findViewById(R.id.discountText)).setText(discountText);
            }
            if (purchaseButtonLayout != null) {
                // Reveals the bottom button hidden in onCreate once products have been placed.
                bottomButton.setVisibility(View.VISIBLE);
            }
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoUnconsumedProducts() {
        // Called when the purchase flow is ready. It clears the loading state and enables all
        // three buttons.
        hideLoading();
        topButton.setEnabled(true);
        middleButton.setEnabled(true);
        bottomButton.setEnabled(true);
        Logger2.log("IAPActivity", "Ready to purchase.");
    }

    @Override
    public void onError(final int errorCode) {
        Logger2.logMessage("OnError:" + errorCode);
        switch (errorCode) {
            case 1:
            case 24:
                break;
            case 22:
                if (!restoringPurchase) {
                    showRetryDialog();
                } else {
                    showErrorDialog();
                }
                break;
            case 29:
                DialogUtils.showDialogFromResources(this, R.string.restore_purchase_title, R.string.restore_purchase_text_failure,
                        R.string.error_ok, null);
                break;
            default:
                topButton.setEnabled(false);
                middleButton.setEnabled(false);
                bottomButton.setEnabled(false);
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onRestoreComplete() {
        // Clearing restoringPurchase means a later error 22 offers retry again.
        hideLoading();
        restoringPurchase = false;
        DialogUtils.showDialogFromResources(this, R.string.restore_purchase_title, R.string.restore_purchase_text_success,
                R.string.error_ok, null);
    }

    @Override
    public void onPackagesLoaded() {
        hideLoading();
        Logger2.log("IAPActivity", "onPurchaseProcessCompleted()");
        CraveApplication.getInstance().onPurchaseCompleted();
        setResult(RESULT_OK);
        if (launchIntent != null) {
            if (launchStack) {
                openLaunchIntentInStack();

            } else {
                openLaunchIntent();
            }
        } else {
            finish();
        }
    }

    /**
     * The retry button marks a restore as running before asking the presenter to restore
     * purchases, and the dialog closes either way. The null check covers a presenter that was
     * never created.
     */
    public void showRetryDialog() {
        DialogUtils.showDialogFromResources(this, R.string.error_getting_purchase_title, R.string.error_getting_purchase_body,
                R.string.error_retry, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final com.afollestad.materialdialogs.MaterialDialog fDialog) {
                        if (purchasePresenter != null) {
                            restoringPurchase = true;
                            purchasePresenter.restorePurchases();
                        }
                        fDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Shown instead of the retry dialog when error 22 occurs during a restore, and it only
     * dismisses itself.
     */
    public void showErrorDialog() {
        DialogUtils.showDialogFromResources(this, R.string.error_getting_purchase_title, R.string.error_getting_purchase_body2,
                R.string.error_ok, new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final com.afollestad.materialdialogs.MaterialDialog fDialog) {
                        fDialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onPurchaseStarted() {
        // Loading stays shown until onUserCancelled, onNoUnconsumedProducts, onRestoreComplete or
        // onPackagesLoaded hides it.
        showLoading();
    }

    @Override
    public void onUserCancelled() {
        hideLoading();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The presenter gets the result first. Only results it reports as not handled go on to the
        // base activity.
        if (!purchasePresenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, and only if onCreate got as far as creating the
        // presenter.
        if (purchasePresenter != null) {
            purchasePresenter.release();
        }
    }

    @Override
    protected String getScreenName() {
        return "IAPActivity";
    }

    /**
     * Builds the carousel slides for an offer type. Each of types 1 to 8, 10 and 11 yields five
     * slides, and each slide is a drawable with a title and a body. The first slide differs by
     * type and the rest reuse shared slides in varying order. Types 4 and 5 give identical sets.
     * Any other value, such as 9 or 12, returns an empty list. Slides that format artistName rely
     * on onCreate having set it first.
     */
    private List<IapDetailsFragment> buildOfferSlides(final int offerType) {
        List<IapDetailsFragment> slides = new ArrayList<IapDetailsFragment>();

        getString(R.string.plus_member_slide_b3_title);
        switch (offerType) {
            case 1:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b3,
                        getString(R.string.plus_member_slide_b3_title),
                        getString(R.string.plus_member_slide_b3_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 2:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b4, getString(R.string.plus_member_slide_c3_title),
                        String.format(getString(R.string.plus_member_slide_c3_body), artistName)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 3:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b5,
                        getString(R.string.plus_member_slide_b5_title),
                        getString(R.string.plus_member_slide_b5_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 4:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b6,
                        getString(R.string.plus_member_slide_b6_title),
                        String.format(getString(R.string.plus_member_slide_b6_body), artistName)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 5:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b6,
                        getString(R.string.plus_member_slide_b6_title),
                        String.format(getString(R.string.plus_member_slide_b6_body), artistName)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 6:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));
                break;
            case 7:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e3,
                        getString(R.string.plus_member_slide_e3_title),
                        getString(R.string.plus_member_slide_e3_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));

                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                break;
            case 8:
                int freeSkips = ServerConfiguration.getInstance().getPageSize() * -1;
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f4,
                        getString(R.string.plus_member_slide_f3_title),
                        String.format(getString(R.string.plus_member_slide_f3_body), freeSkips)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));
                break;
            // The configured page size is formatted unchanged into this slide's body text.
            case 10:
                freeSkips = ServerConfiguration.getInstance().getPageSize();
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f4,
                        getString(R.string.plus_member_slide_f5_title),
                        String.format(getString(R.string.plus_member_slide_f5_body), freeSkips)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));
                break;
            case 11:
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_f2,
                        getString(R.string.plus_member_slide_f2_title),
                        getString(R.string.plus_member_slide_f2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_b2,
                        getString(R.string.plus_member_slide_b2_title),
                        getString(R.string.plus_member_slide_b2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_c2,
                        getString(R.string.plus_member_slide_c2_title),
                        getString(R.string.plus_member_slide_c2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_e2,
                        String.format(getString(R.string.plus_member_slide_e2_title), artistName),
                        getString(R.string.plus_member_slide_e2_body)));
                slides.add(IapDetailsFragment.newInstance(R.drawable.offering_d2,
                        getString(R.string.plus_member_slide_d2_title),
                        getString(R.string.plus_member_slide_d2_body)));
                break;
        }
        return slides;
    }

    /**
     * Finishing first takes this screen off the back stack, so back from the launched screen does
     * not return to the offer.
     */
    private void openLaunchIntent() {
        finish();
        startActivity(launchIntent);
    }

    /**
     * The rebuilt stack puts MainActivity first, then the launch intent's declared parents, then
     * the launch target. Pressing back from the target walks back through its parents to
     * MainActivity.
     */
    private void openLaunchIntentInStack() {
        finish();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
        stackBuilder.addNextIntentWithParentStack(launchIntent);
        startActivities(stackBuilder.getIntents());
    }
}
