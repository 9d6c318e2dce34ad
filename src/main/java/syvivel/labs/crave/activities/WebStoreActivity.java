package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jaygame.jaygame.R;

/**
 * The store and custom web tabs of the main screen. The page was preloaded by WebPreloader, so it
 * comes from the WebView cache. An empty title lets the header show the page's own title.
 */
public class WebStoreActivity extends WebViewActivity {

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebStoreActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
    }

    @Override
    protected String getScreenName() {
        return "WebStoreActivity";
    }
}
