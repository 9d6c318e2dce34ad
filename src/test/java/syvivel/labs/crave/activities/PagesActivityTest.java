/*
 * Checks two rows reached through the own profile's settings screen: the legal page's first row
 * opens a web view, and the support page's third row starts a mail intent. The test signs in,
 * drops the cached configuration and runs the splash, so fresh config is saved under prefs:config.
 * It then reads that JSON back for the expected URL and address. open taps a settings row and
 * builds the PagesActivity it starts, and tapRow clicks the title inside a list row by position.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaygame.jaygame.R;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;

/**
 * From the own profile's settings: the legal page's terms link opens the server's terms page,
 * and support's Email support row writes a mail to the server's support address.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void termsOpenTheWebPageAndEmailSupportMakesMail() throws Exception {
        BackendCalls.signIn();
        // A new process: the splash loads the configuration the pages come from.
        BackendCalls.forgetConfig();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        // With the "{}" fallback, a missing key makes getString throw, so the test fails here if
        // the splash saved no config.
        JSONObject config = new JSONObject(CraveApplication.getPreferences().getString("prefs:config", "{}"));
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class,
                EditProfileActivity.createIntent(CraveApplication.getContext(), CraveApplication.getCurrentUser())).setup().get();

        Activity legal = open(edit, R.id.legalLayout);
        // Row 0 of the legal list is the terms link.
        tapRow(legal, 0);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(legal).getNextStartedActivity()).setup().get();
        // The web view must have loaded exactly the config's upload_url value.
        assertEquals(config.getString("upload_url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        Activity support = open(edit, R.id.supportLayout);
        // Row 2 of the support list is Email support.
        tapRow(support, 2);
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail's data is a mailto URI built from the config's website_url value.
        assertEquals(Uri.parse("mailto:" + config.getString("website_url")), mail.getData());
    }

    private static Activity open(Activity edit, int row) {
        edit.findViewById(row).performClick();
        // The started intent is built as a PagesActivity without its target being checked.
        return Robolectric.buildActivity(PagesActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    private static void tapRow(Activity pages, int position) {
        ViewGroup list = pages.findViewById(R.id.pagesList);
        // getChildAt counts only the rows the list has laid out, so position must be one of those.
        list.getChildAt(position).findViewById(R.id.pageTitle).performClick();
    }
}
