/*
 * Runs a WebView sign-in flow that links a social account for the given platform. It clears
 * cookies, loads the URL passed in the intent, and sends every navigation to a RedirectPresenter,
 * which answers through the RefreshCallback methods. onLinked returns RESULT_OK at once.
 * onAccountsLoaded opens AccountMembersActivity with request code 19, and that screen's outcome
 * becomes this one's result. onLinkFailed sets hasError, which keeps the page hidden during later
 * loads, and then cancels after the user dismisses a dialog.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.callbacks2.RefreshCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.presenter.RedirectPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.Logger2;

public class SocialAuthActivity extends CraveBaseActivity implements RefreshCallback{

    private WebView webView;
    private ProgressWheel progressWheel;

    private RedirectPresenter urlChecker;

    /**
     * Platform name from the intent, used in the title and in the error message.
     */
    private String platform;
    /**
     * Set only by onLinkFailed; once true, hideLoading2 no longer makes the WebView visible again.
     */
    private boolean hasError = false;

    /**
     * Returns null when either the URL or the platform is empty, so callers must check the result
     * before starting it.
     */
    public static Intent createIntent(Context context, String platform, String url) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(platform)) {
            intent = new Intent(context, SocialAuthActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("platform", platform);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_auth);

        // finish() does not end onCreate, so the setup below still runs before the activity is
        // torn down.
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            finish();
        }

        // From API 21, cookies are removed asynchronously and the outcome arrives in the callback.
        // Older versions need CookieSyncManager created before the synchronous removeAllCookie. In
        // both cases the provider page starts without an earlier session's cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            // clear the cookies
            CookieManager.getInstance().removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object arg) {
                    // The callback is declared without a type parameter, so the value arrives as
                    // Object and is cast to Boolean.
                    logCookieResult((Boolean) arg);
                }

                public void logCookieResult(Boolean result) {
                    Logger2.log("removeAllCookies: " + result);
                }
            });
        }
        else {
            // clear the cookies
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        }

        ImageView ib = (ImageView) findViewById(R.id.btnBack);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");
        platform = getIntent().getStringExtra("platform");

        // set up the url checker
        urlChecker = new RedirectPresenter(this);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);


        webView = (WebView) findViewById(R.id.webView);

        webView = (WebView) findViewById(R.id.webView);
        WebViewClient webViewClient = new AuthWebViewClient();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new AuthWebViewClient());

        // Form data is not saved, so text typed into the provider's login form is not stored by
        // the WebView.
        webSettings.setSaveFormData(false);



        TextView title = (TextView) findViewById(R.id.title);
        // The title resource is a format pattern that is filled with the platform name.
        title.setText(String.format(getResources().getString(R.string.social_auth_activity_title), platform));

        webView.loadUrl(url);
    }

    @Override
    public void onAccountsLoaded(List<Account2> accountList) {
        // If newIntent returns null, nothing is started and this screen stays open on the current
        // page.
        Intent intent = AccountMembersActivity.newIntent(this, accountList);

        if (intent != null) {
            // Request code 19 is the only one that onActivityResult accepts as a success.
            startActivityForResult(intent, 19);
        }
    }

    @Override
    public void onLinked() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLinkFailed() {
        // hasError must be set here, because later page-load callbacks call hideLoading2, which
        // would otherwise show the WebView again behind the dialog.
        hasError = true;
        webView.setVisibility(View.INVISIBLE);
        // Both the positive and the neutral button cancel and close the screen, so a failure
        // always ends the flow.
        DialogUtils.showDialog(this,
                getResources().getString(R.string.account_management_error_get_url_title),
                String.format(getResources().getString(R.string.account_management_url_error), platform),
                getResources().getString(R.string.error_ok),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
    }

    /**
     * Shows the progress wheel while a page loads and sends every navigation through urlChecker.
     */
    private class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            showLoading2();
        }

        /**
         * Always returns true, so the WebView never follows a navigation by itself. URLs that the
         * presenter does not handle are reloaded through loadUrl with a temp timestamp parameter
         * appended. The parameter is joined with & if the URL already has a query and with ?
         * otherwise; for example, /login becomes /login?temp=<current millis>.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the webpage tries to redirect, check the url of that redirect
            if (urlChecker.handleRedirectUrl(url) == false) {
                // If the url wasn't the url of a callback, proceed with the url request
                view.loadUrl(url + (url.contains("?") ? "&" : "?") + "temp=" + System.currentTimeMillis());
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading2();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the wheel takes the WebView's place in the layout while a
     * page loads.
     */
    public void showLoading2() {
        progressWheel.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void hideLoading2() {
        progressWheel.setVisibility(View.GONE);
        if(!hasError){
            webView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, including a cancelled account choice, finishes with
        // RESULT_CANCELED.
        if (requestCode == 19 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "SocialAuthActivity";
    }
}
