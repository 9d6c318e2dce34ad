/*
 * Exercises the sign-in screen end to end against the test backend: email sign-in, password reset,
 * sign-up with an avatar, and the Facebook and Instagram logins. Before each test the splash
 * screen is built and whatever it starts becomes the login screen. The helpers follow the order
 * the app needs: the helper next waits for an activity to be started, takes its intent and builds
 * it. The helper pickAndCrop answers the picker request first and only then the crop request.
 * Outcomes are checked through started activities, dialogs, the stored session and the
 * preferences.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaygame.jaygame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.TabItem;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.util.ImageCropper;

/**
 * The sign-in screen's jobs, each from the screen the splash opens: email sign-in and a wrong
 * password, password reset, sign-up with an avatar (its profile tab opens the own profile),
 * Facebook and Instagram.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    /**
     * Login screen built fresh for each test; the form fields it holds only exist after a form
     * button is clicked.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        // With no stored session the splash starts the login screen, which next builds.
        login = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void emailSignInSavesSessionAndOpensMainAndWrongPasswordStaysOnForm() throws Exception {
        // This click opens the email form, so type waits for each field before filling it.
        login.findViewById(R.id.btnLogin).performClick();
        type(R.id.editTextEmail, "artist@backend.example");
        type(R.id.editTextPassword, "wrong");
        login.findViewById(R.id.btnForm).performClick();
        // A rejected password shows an error dialog, starts no activity and leaves no session.
        assertTrue(Wait.until(() -> dialogSays(R.string.error_login_credentials)));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(CraveApplication.getSession());

        type(R.id.editTextPassword, "artist");
        login.findViewById(R.id.btnForm).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getClass().getName());
        assertNotNull(CraveApplication.getSession().getToken());
        // The session is kept both in memory and under the "prefs:session" preference, so it
        // survives a restart.
        assertNotNull(CraveApplication.getPreferences().getString("prefs:session", null));
    }

    @Test
    public void resetPasswordTellsSentOrInvalidEmail() {
        login.findViewById(R.id.btnLogin).performClick();
        type(R.id.editTextEmail, "artist@backend.example");
        login.findViewById(R.id.txtForgotPassword).performClick();
        assertTrue(Wait.until(() -> dialogSays(R.string.onboarding_forgot_password_success)));

        type(R.id.editTextEmail, "nobody@backend.example");
        login.findViewById(R.id.txtForgotPassword).performClick();
        assertTrue(Wait.until(() -> dialogSays(R.string.onboarding_forgot_password_email_error)));
    }

    @Test
    public void signUpChecksEmailAndFieldsAndSendsCroppedAvatar() throws Exception {
        login.findViewById(R.id.btnSignup).performClick();
        type(R.id.editTextEmail, "artist@backend.example");
        // Moving focus off the email field runs the check that the address is free; this address
        // is taken, so the error text appears.
        login.findViewById(R.id.editTextPassword).requestFocus();
        TextView emailError = login.findViewById(R.id.txtEmailErr);
        assertTrue(Wait.until(() -> emailError.getText().toString().equals("*This email is already registered")));

        type(R.id.editTextEmail, "ada@example.com");
        type(R.id.editTextPassword, "secret1");
        type(R.id.editTextFirstName, "Ada");
        // The form button stays disabled until the last name is also filled in.
        assertFalse(login.findViewById(R.id.btnForm).isEnabled());
        type(R.id.editTextLastName, "Lovelace");
        assertTrue(login.findViewById(R.id.btnForm).isEnabled());

        // The user picks a picture; the cropper's screen runs and hands back the square crop.
        pickAndCrop(login, R.id.profilePictureLayout);

        login.findViewById(R.id.btnForm).performClick();
        Activity main = next(login);
        assertEquals(MainActivity.class.getName(), main.getClass().getName());
        // Main opens with the new user's record, with the avatar's address.
        assertFalse(TextUtils.isEmpty(CraveApplication.getCurrentUser().getImageUrl()));
        assertEquals("Ada Lovelace", CraveApplication.getCurrentUser().getFullName());
        // Its profile tab opens the own profile, with the settings button.
        ViewGroup tabs = main.findViewById(R.id.mainTopTabs);
        // The test takes the top tab at the same index as the first sorted feed whose tab is the
        // profile tab; if no feed has it, get throws and the test fails.
        int profileTab = 0;
        while (ServerConfiguration.getInstance().getSortedFeeds().get(profileTab).getTab() != TabItem.Tab.TAB_PROFILE) {
            profileTab++;
        }
        tabs.getChildAt(profileTab).performClick();
        Activity profile = next(main);
        assertTrue(Wait.until(() -> profile.findViewById(R.id.fragment_user_profile_header_button_settings) != null
                && profile.findViewById(R.id.fragment_user_profile_header_button_settings).getVisibility() == View.VISIBLE));
    }

    @Test
    public void facebookSignInSendsProfileAndOpensMain() throws Exception {
        JSONObject profile = new JSONObject().put("name", "Ada Lovelace").put("first_name", "Ada").put("last_name", "Lovelace")
                .put("gender", "female").put("email", "ada@example.com").put("locale", "en_GB");
        // Passes a successful login result with a token and a profile JSON to the login manager,
        // as after a Facebook login; the login screen then sends the profile and opens main.
        LoginManager.getInstance().deliver(new LoginResult(new AccessToken("fb-token", "4711", profile)));

        assertEquals(MainActivity.class.getName(), next(login).getClass().getName());
        // The session's full name matches the profile's "name" field.
        assertEquals("Ada Lovelace", CraveApplication.getSession().getFullName());
    }

    @Test
    public void instagramSignInTakesTokenFromRedirectAndOpensMain() throws Exception {
        login.findViewById(R.id.btnInstagramLogin).performClick();
        // The Instagram button starts the web login screen; its intent is used both to build that
        // screen and to route its result back.
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity instagram = Robolectric.buildActivity(InstagramLoginActivity.class, request).setup().get();
        WebView web = instagram.findViewById(R.id.webView);
        // The web view first loads the OAuth authorize page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/"));

        // Simulates the web view navigating to the app's redirect address with the token in the
        // fragment; the screen takes the token and finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, instagram.getString(R.string.instagram_redirect_uri) + "#access_token=ig-token");
        assertTrue(instagram.isFinishing());
        // Hands the web screen's result code and data back to the login screen, which then signs
        // in and opens main.
        shadowOf(login).receiveResult(request, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());

        assertEquals(MainActivity.class.getName(), next(login).getClass().getName());
        assertNotNull(CraveApplication.getSession().getToken());
    }

    /**
     * Fills a field once it exists; if it never appears, the wait fails the test.
     */
    private void type(int field, String text) {
        assertTrue(Wait.until(() -> login.findViewById(field) != null));
        ((EditText) login.findViewById(field)).setText(text);
    }

    /**
     * True only when the newest dialog is a showing MaterialDialog whose content equals the given
     * string resource; with no dialog, instanceof is false.
     */
    private boolean dialogSays(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing()
                && ((MaterialDialog) dialog).getContentView().getText().toString().equals(login.getString(text));
    }

    /**
     * The activity the app starts next, created as Android would.
     */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        // Fails if nothing is started in time; getNextStartedActivity removes the intent, so the
        // next call sees the following one.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Turns the component's class name into the activity class; asSubclass throws if it isn't
        // an Activity. Setup then runs the activity's create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Taps the view that picks a picture and answers the pick with a 40x30 picture; the cropper's
     * screen that the screen opens runs and hands back its crop.
     */
    public static void pickAndCrop(Activity screen, int picker) throws IOException {
        // The picker view starts the picking activity whose request is answered below.
        screen.findViewById(picker).performClick();
        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 40x30 bitmap; PNG is lossless, so the quality of 100 does not change the
            // output.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity host = shadowOf(screen);
        // The first started intent is the pick request. Answering it with RESULT_OK and the file's
        // URI makes the screen start the cropper, so this must come before cropRequest is read.
        host.receiveResult(host.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = host.getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(ImageCropper.CropActivity.class, cropRequest).setup().get();
        // The crop screen finishes once it has produced the crop.
        assertTrue(Wait.until(crop::isFinishing));
        // Returns the crop's result to the screen that asked for it, which keeps the cropped
        // picture.
        host.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
