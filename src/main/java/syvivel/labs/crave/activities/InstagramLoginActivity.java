/*
 * Runs the Instagram browser sign-in inside the web view activity and returns the access token to
 * the caller as an activity result. createLoginIntent builds the authorize URL from string
 * resources. shouldOverrideUrlLoading watches for the redirect URI and cuts the token out of it.
 */
package syvivel.labs.crave.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.util.Logger2;

public class InstagramLoginActivity extends WebViewActivity {

    /**
     * Asks for response_type=token, so the token comes back in the redirect URI itself. The client
     * id and redirect URI are joined into the URL without encoding.
     */
    public static Intent createLoginIntent(CraveBaseActivity activity){

        String url = "https://api.instagram.com/oauth/authorize/?client_id="+activity.getString(R.string.instagram_client_id)
                +"&redirect_uri="+activity.getString(R.string.instagram_redirect_uri)+"&response_type=token";

        Intent intent = new Intent(activity, InstagramLoginActivity.class);
        intent.putExtra("url", url);

        return intent;
    }

    @Override
    protected void onPageStarted(String title, String url) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instagram_login;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(String url) {

        Logger2.log(url);

        // The access token is returned in the fragment of the redirect URI
        if (url.startsWith(getString(R.string.instagram_redirect_uri))){
            int index = url.indexOf("token=");
            if (-1 != index){
                // Takes everything after the first "token=", so a redirect ending in
                // "#access_token=abc" yields "abc".
                String code = url.substring(index+"token=".length());
                if (!TextUtils.isEmpty(code)){
                    Intent result = new Intent();
                    result.putExtra("access_token", code);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                // Returns true even when the token is empty, so the redirect page is never loaded.
                // In that case no result is set and the activity stays open.
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(url);
    }
}
