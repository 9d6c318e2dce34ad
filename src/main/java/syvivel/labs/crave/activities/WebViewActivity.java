package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaygame.jaygame.R;

/**
 * Shows the page of the "url" extra in a WebView. Subclasses may use their own layout, which
 * must hold a WebView with the id webView; the back button, title and progress wheel are
 * optional.
 */
public class WebViewActivity extends CraveBaseActivity {

    protected WebView webView;
    private View progressWheel;
    private TextView titleText;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent newIntent(Context context, String url) {
        return createIntent(context, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the screen closes.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        View backButton = findViewById(R.id.btnBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        progressWheel = findViewById(R.id.progress_wheel);
        titleText = (TextView) findViewById(R.id.title);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());

        webView.loadUrl(url);
    }

    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    /**
     * Returns true when the url was handled here, so the WebView does not load it. By default
     * every url is loaded in place.
     */
    protected boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    /**
     * Shows the progress wheel while a page loads.
     */
    protected void onPageStarted(String title, String url) {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back walks the page history first and leaves the screen only on the first page.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return "WebViewActivity";
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebViewActivity.this.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebViewActivity.this.onPageStarted(view.getTitle(), url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress wheel. The header takes the title of the first page and keeps
            // any title that is already set.
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
            if (titleText != null && TextUtils.isEmpty(titleText.getText())) {
                titleText.setText(view.getTitle());
            }
        }
    }
}
