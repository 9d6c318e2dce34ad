/*
 * Lists the subscription packages and shows the purchase and expiry dates of the current
 * subscription. An IapPresenter, built with this activity as its IapView and the server's app
 * version, drives the screen through the IapView callbacks. showPackages fills the three buttons,
 * onPackagesLoaded and onRestoreComplete refresh the dates, and the other callbacks switch the
 * loading indicator or show dialogs. The dates and the renew label are read from the current
 * profile's subscription, so a current profile must exist. Activity results go to the presenter
 * first, and the presenter is released in onDestroy.
 */
package syvivel.labs.crave.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.billing.IapPresenter;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.billing.IapView;
import syvivel.labs.crave.customviews.SimpleIAPBuyButton;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.Logger2;

public class SubscriptionsActivity extends CraveBaseActivity  implements IapView {

	private SimpleIAPBuyButton topButton;
	private SimpleIAPBuyButton middleButton;
	private SimpleIAPBuyButton bottomButton;

	private IapPresenter purchaseManager;
	private TextView dateOfPurchaseView;
	private TextView expiryDateView;
	private LinearLayout subscriptionsLayout;
	private RelativeLayout datesLayout;
	/**
	 * Set when the retry dialog starts a restore and cleared in onRestoreComplete. While it is
	 * set, error 22 shows the plain error dialog instead of a second retry offer. The restore
	 * button does not set it.
	 */
	private boolean restoring;
	private ProgressWheel progressWheel;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SubscriptionsActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscriptions);
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(
				String.format(getString(R.string.package_name_title), getString(R.string.artist_short_name))
				);

		subscriptionsLayout = (LinearLayout) findViewById(R.id.subscriptionsLayout);
		// The packages stay hidden until showPackages gets a non-empty map. The dates section
		// stays gone until updateDates finds both dates.
		subscriptionsLayout.setVisibility(View.INVISIBLE);

		datesLayout = (RelativeLayout) findViewById(R.id.datesLayout);
		datesLayout.setVisibility(View.GONE);

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

		String appVersion = ServerConfiguration.getInstance().getAppVersion();

		// The app version is passed to IapPresenter below; when it is empty, the screen is
		// finished.
		if (TextUtils.isEmpty(appVersion)) {
			finish();
		}

		topButton = (SimpleIAPBuyButton) findViewById(R.id.topButton);
		middleButton = (SimpleIAPBuyButton) findViewById(R.id.middleButton);
		bottomButton = (SimpleIAPBuyButton) findViewById(R.id.bottomButton);
		purchaseManager = new IapPresenter(this, this, appVersion);

		((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.restoreBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (purchaseManager != null) {
					purchaseManager.restorePurchases();
				}
			}
		});
	}

	private void updateRenewText() {
		boolean showRenew = false;
		// Any non-empty expiry date turns on the renew text on all three buttons, and an empty or
		// null date turns it off.
		if (!TextUtils.isEmpty(CraveApplication.getCurrentProfile().getSubscription().getExpiryDate())) {
			showRenew = true;
		}
		bottomButton.setShowRenewText(showRenew);
		middleButton.setShowRenewText(showRenew);
		topButton.setShowRenewText(showRenew);
	}

	@Override
	public void showPackages(HashMap<String, IapProduct> packages, int requestID) {
		// An empty map leaves the list hidden and the progress wheel spinning.
		if (!packages.isEmpty()) {

			updateRenewText();
			// Product states other than 0, 1 and 9 are skipped. If two products share a state, the
			// one that comes later in HashMap iteration order, which is not defined, keeps the
			// button.
			for (final Map.Entry<String, IapProduct> item : packages.entrySet()) {


				final IapProduct iapProduct = item.getValue();
				// the product state decides which button shows it
				switch (iapProduct.getState()) {
					case 0:
						middleButton.setShortText(iapProduct.getSubtitle());
						middleButton.setMainText(iapProduct.getTitle());
						middleButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each listener captures its own final iapProduct, so every button
								// buys the product it shows.
								purchaseManager.purchase(iapProduct.getProductId());
							}
						});
						break;
					case 1:
						bottomButton.setShortText(iapProduct.getSubtitle());
						bottomButton.setMainText(iapProduct.getTitle());
						bottomButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								purchaseManager.purchase(iapProduct.getProductId());
							}
						});
						break;
					case 9:
						topButton.setShortText(iapProduct.getSubtitle());
						topButton.setMainText(iapProduct.getTitle());
						topButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								purchaseManager.purchase(iapProduct.getProductId());
							}
						});
						topButton.setBackgroundColor(getResources().getColor(R.color.iap_buy_button_dark_background_color));
						break;
				}
			}

			if (subscriptionsLayout != null) {
				subscriptionsLayout.setVisibility(View.VISIBLE);
			}

			if (datesLayout != null) {
				updateDates();
			}


			progressWheel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNoUnconsumedProducts() {
		// The presenter calls this once no unconsumed products remain; purchases can go ahead
		// after that.
		topButton.setEnabled(true);
		middleButton.setEnabled(true);
		bottomButton.setEnabled(true);
		Logger2.log("SubscriptionsActivity", "Ready to purchase");
	}


	@Override
	public void onError(int errorCode) {
		Logger2.log("SubscriptionsActivity", "onError: " + errorCode);
		hideLoading();
		// The loading indicator is hidden for every code. Code 22 offers a retry unless a
		// retry-started restore is running, 24 is ignored, 29 shows the restore failure dialog,
		// and any other code closes the screen.
		switch (errorCode) {
			case 22:
				if (!restoring) {
					showRetryDialog();
				} else {
					showErrorDialog();
				}
				break;
			case 24:
				break;
			case 29:
				DialogUtils
						.showDialogFromResources(this, R.string.restore_purchase_title,
								R.string.restore_purchase_text_failure, R.string.error_ok, null);
				break;
			default:
				finish();
		}
	}

	@Override
	public void onRestoreComplete() {
		updateDates();
		// Clearing the flag lets a later error 22 offer a retry again.
		restoring = false;
		DialogUtils.showDialogFromResources(this, R.string.restore_purchase_title,
				R.string.restore_purchase_text_success, R.string.error_ok, null);
	}

	@Override
	public void onUserCancelled() {
		hideLoading();
	}

	@Override
	public void onPurchaseStarted() {
		showLoading();
	}

	@Override
	public void onPackagesLoaded() {
        updateDates();
        updateRenewText();
        hideLoading();
	}

	public void showRetryDialog() {
		DialogUtils.showDialogFromResources(this, R.string.error_getting_purchase_title,
				R.string.error_getting_purchase_body2, R.string.error_retry,
				new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
						if (purchaseManager != null) {
							// The flag is set before the restore starts, so an error 22 from that
							// restore shows the error dialog rather than another retry.
							restoring = true;
							purchaseManager.restorePurchases();
						}
						dialog.dismiss();
					}
				});
	}

	public void showErrorDialog() {
		DialogUtils.showDialogFromResources(this, R.string.error_getting_purchase_title,
				R.string.error_getting_purchase_body, R.string.error_ok,
				new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
						dialog.dismiss();
					}
				});
	}

	@SuppressLint("SetTextI18n")
	private void updateDates() {
		dateOfPurchaseView = (TextView) findViewById(R.id.dateOfPurchaseTitle);
		expiryDateView = (TextView) findViewById(R.id.expiryDateTitle);
		String expiryDateString = CraveApplication.getCurrentProfile().getSubscription().getExpiryDate();
		String purchaseDateString = CraveApplication.getCurrentProfile().getSubscription().getPurchaseDate();

		if (!TextUtils.isEmpty(expiryDateString) && !TextUtils.isEmpty(purchaseDateString)) {

			datesLayout.setVisibility(View.VISIBLE);

			Date expiryDate = DimensionUtils.parseDate(expiryDateString);
			if (expiryDate != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(expiryDate);

				String dateString = c.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);
				expiryDateView.setText(String.format(getString(R.string.expiry_date_package), dateString));
			}

			Date purchaseDate = DimensionUtils.parseDate(purchaseDateString);
			if (purchaseDate != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(purchaseDate);

				String dateString = c.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(c.get(Calendar.MONTH)) + " " + c.get(Calendar.YEAR);
				dateOfPurchaseView.setText(String.format(getString(R.string.date_purchase_package), dateString));
			}

		} else {
			datesLayout.setVisibility(View.GONE);
		}
	}

	private String getMonthName(int num) {
		// Calendar.MONTH counts from 0, the same as the getMonths array, so 0 gives January in an
		// English locale.
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		return months[num];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (purchaseManager != null) {
			// The presenter is released only if it was created.
			purchaseManager.release();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The presenter sees each result first, and only results it does not handle reach the base
		// class.
		if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
