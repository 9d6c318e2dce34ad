/*
 * Runs the sign-in screen, which has an auto-scrolling onboarding pager, buttons that cover the
 * pager with a form fragment, and Facebook and Instagram sign-in routes. Both sign-in routes end
 * in a server request whose session is stored with CraveApplication.setSession before
 * StartupRouter takes over. The Facebook route goes button, then LoginManager, then
 * onActivityResult, then the callback manager, then a Graph profile request, then
 * FacebookLoginRequest. The Instagram route goes InstagramLoginActivity, then onActivityResult
 * with request code 1, then InstagramLoginRequest. The shared flag showingForm decides whether
 * back actions return to the pager or leave the activity.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaygame.jaygame.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.adapters.OnboardingPagerAdapter;
import syvivel.labs.crave.customviews.DisclaimerTextView;
import syvivel.labs.crave.customviews.OnBoardingViewPager;
import syvivel.labs.crave.customviews.PagerIndicatorView;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.fragments.onboarding.LoginFormFragment;
import syvivel.labs.crave.fragments.onboarding.SignUpFormFragment;
import syvivel.labs.crave.network.request.FacebookLoginRequest;
import syvivel.labs.crave.network.request.InstagramLoginRequest;
import syvivel.labs.crave.network.responses.FacebookLoginResponse;
import syvivel.labs.crave.network.responses.FacebookSignupResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.StartupRouter;

public class LoginActivity extends CraveBaseActivity {

    /**
     * Created in onNoUnconsumedProducts during onCreate; onActivityResult forwards every result
     * except an Instagram one with data to it, so it must exist before any result arrives.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Set on each Facebook success and read later inside the Graph callback in
     * fetchFacebookProfile, so a newer login replaces the token that callback uses.
     */
    private AccessToken accessToken;
    private OnBoardingViewPager onboardingPager;
    private OnboardingPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ImageView sponsorImage;
    private ImageButton backButton;
    private RelativeLayout footerLayout;
    private DisclaimerTextView disclaimerText;
    private FrameLayout frameLayout;
    /**
     * Holds the SignUpFormFragment created by showLoginFragment; it is nulled when the form is
     * detached.
     */
    private SignUpFormFragment loginFragment;
    /**
     * Holds the LoginFormFragment created by showSignupFragment; it is nulled when the form is
     * detached.
     */
    private LoginFormFragment signupFragment;
    private Button formButton;
    /**
     * True while a form fragment covers the pager; set by the two show methods and cleared by
     * showOnboarding.
     */
    private boolean showingForm;

    public static Intent createIntent(final Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sponsorImage = (ImageView) findViewById(R.id.imgSponser);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        disclaimerText = (DisclaimerTextView) findViewById(R.id.disclaimerText);
        formButton = (Button) findViewById(R.id.btnForm);
        footerLayout = (RelativeLayout) findViewById(R.id.onboardingFooterLayout);
        frameLayout = (FrameLayout) findViewById(R.id.onboardingFrameLayout);

        pagerAdapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());
        setupDisclaimer();
        onboardingPager = (OnBoardingViewPager) findViewById(R.id.onboardingPager);
        // Keeps up to five pages on each side of the current one alive, so cycling auto-scroll
        // does not rebuild them.
        onboardingPager.setOffscreenPageLimit(5);
        onboardingPager.setAdapter(pagerAdapter);
        onboardingPager.setInterval(4000L);
        onboardingPager.setCycle(true);
        onboardingPager.setStopScrollWhenTouch(true);
        onboardingPager.startAutoScroll();
        final PagerIndicatorView pageIndicator = (PagerIndicatorView) findViewById(R.id.pageIndicator);
        pageIndicator.setCircleSize(30);
        pageIndicator.setViewPagerAdapter(pagerAdapter);
        // Only onPageSelected is used, so the indicator follows every page change, including ones
        // made by auto-scroll.
        onboardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageIndicator.setSelectedIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        final Button btnLogin = (Button) findViewById(R.id.btnLogin);
        final Button btnSignup = (Button) findViewById(R.id.btnSignup);
        // Auto-scroll is stopped before the pager is covered; this button opens LoginFormFragment
        // through showSignupFragment.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onboardingPager.stopAutoScroll();
                showSignupFragment();
            }
        });
        // This button opens SignUpFormFragment through showLoginFragment.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onboardingPager.stopAutoScroll();
                showLoginFragment();
            }
        });
        // Sets up the Facebook callback manager and button; it must run here so that
        // onActivityResult has a manager to forward to.
        onNoUnconsumedProducts();
        findViewById(R.id.btnInstagramLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInstagramLogin();
            }
        });
        // Does the same teardown as onBackPressed's form branch, but when no form is shown the
        // click does nothing instead of finishing the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingForm) {
                    // Each form is detached and its field nulled, so the next show builds a fresh
                    // fragment; the keyboard is hidden because focus may still be in a form field.
                    if (loginFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .detach(loginFragment)
                                .commit();
                        loginFragment = null;
                    }
                    if (signupFragment != null) {
                        getSupportFragmentManager().beginTransaction()
                                .detach(signupFragment)
                                .commit();
                        signupFragment = null;
                    }
                    hideKeyboard();
                    showOnboarding();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1 but null data also falls through to the Facebook manager.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the Instagram login; everything else goes to the Facebook SDK
        if (1 == requestCode && data != null) {
            loginWithAccessToken(data.getStringExtra("access_token"));
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In form mode back returns to the pager and stays in this activity; otherwise
        // RESULT_CANCELED is set before the default back handling, so a caller that started this
        // for a result sees a cancel.
        if (showingForm) {
            if (loginFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .detach(loginFragment)
                        .commit();
                loginFragment = null;
            }
            if (signupFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .detach(signupFragment)
                        .commit();
                signupFragment = null;
            }
            hideKeyboard();
            showOnboarding();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void onNoUnconsumedProducts() {
        // On Facebook success with a token, the profile is fetched; a null token shows the
        // store-data error dialog. Cancel and error are only logged, so the user sees no dialog
        // for them.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    fetchFacebookProfile();
                } else {
                    onItemRemoved(getString(R.string.error_getting_data_from_store));
                }
            }

            @Override
            public void onCancel() {
                Logger2.log("Login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Logger2.logError(error);
            }
        });
        findViewById(R.id.btnFacebookLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for public_profile and email; the outcome comes back through
                // onActivityResult into the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    private void startInstagramLogin() {
        // When createLoginIntent returns null nothing is started; the request code 1 matches the
        // check in onActivityResult.
        Intent intent = InstagramLoginActivity.createLoginIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The parameter shadows the Facebook token field, so only the Instagram token from the result
     * is sent. The reply is parsed as a FacebookLoginResponse, and a server or transport error is
     * shown in the error dialog.
     */
    private void loginWithAccessToken(String accessToken) {
        sendRequest(InstagramLoginRequest.create(accessToken), new ResponseCallback() {
            @Override
            public void onError(Exception error) {
                onItemRemoved(error.getMessage());
            }

            @Override
            public void onSuccess(JSONObject response) {
                FacebookLoginResponse myAdsResponse = new FacebookLoginResponse(response);
                if (myAdsResponse.hasError()) {
                    onItemRemoved(myAdsResponse.getError().getMessage());
                } else {
                    CraveApplication.setSession(myAdsResponse.getSession());
                    new StartupRouter().initialize(LoginActivity.this);
                }
            }
        });

    }

    private void fetchFacebookProfile() {
        // The callback reads six fields with getString, which throws JSONException if any is
        // absent; that exception is only logged, so sign-in stops with no dialog. Email is
        // requested but not read.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject graphResponse, GraphResponse response) {
                try {
                    String oAuthProviderId = graphResponse.getString("id");
                    String fullName = graphResponse.getString("name");
                    String firstName = graphResponse.getString("first_name");
                    String surName = graphResponse.getString("last_name");
                    String locale = graphResponse.getString("locale");
                    String gender = graphResponse.getString("gender");
                    // The Facebook id fills both the second and the third argument of create.
                    FacebookLoginRequest request = FacebookLoginRequest.create(accessToken.b(), oAuthProviderId,
                            oAuthProviderId, fullName, firstName, surName, gender, locale);
                    sendRequest(request, new ResponseCallback() {
                        @Override
                        public void onError(Exception error) {
                            onItemRemoved(error.getMessage());
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Success follows the same path as the Instagram route: store the
                            // session, then let StartupRouter decide the next screen.
                            FacebookSignupResponse signupResponse = new FacebookSignupResponse(response);
                            if (signupResponse.hasError()) {
                                onItemRemoved(signupResponse.getError().getMessage());
                            } else {
                                CraveApplication.setSession(signupResponse.getSession());
                                new StartupRouter().initialize(LoginActivity.this);
                            }
                        }
                    });
                } catch (JSONException e) {
                    Logger2.logError(e);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Graph returns only the fields listed here, so any field read in the callback must also
        // appear in this list.
        parameters.putString("fields", "name,first_name,last_name,gender,email,locale");
        request.setParameters(parameters);
        request.h();
    }

    @Override
    protected String getScreenName() {
        return "LoginActivity";
    }

    private void showLoginFragment() {
        // Enters form mode by showing the toolbar, hiding the sponsor image and footer, marking
        // pages unselected and disabling swipes, then putting SignUpFormFragment in the frame.
        // replace leaves one form in the frame at a time.
        toolbar.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.GONE);
        showingForm = true;
        footerLayout.setVisibility(View.GONE);
        pagerAdapter.setPagesSelected(false);
        onboardingPager.setPagingEnabled(false);
        loginFragment = new SignUpFormFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboardingFrameLayout, loginFragment)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
    }

    private void showSignupFragment() {
        // Same steps as showLoginFragment, but with LoginFormFragment stored in signupFragment.
        toolbar.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.GONE);
        showingForm = true;
        footerLayout.setVisibility(View.GONE);
        pagerAdapter.setPagesSelected(false);
        onboardingPager.setPagingEnabled(false);
        signupFragment = new LoginFormFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboardingFrameLayout, signupFragment)
                .commit();
        frameLayout.setVisibility(View.VISIBLE);
    }

    private void showOnboarding() {
        // Reverses form mode and also hides formButton. Auto-scroll is not restarted, so the pager
        // stays still until the user swipes.
        toolbar.setVisibility(View.GONE);
        sponsorImage.setVisibility(View.VISIBLE);
        formButton.setVisibility(View.GONE);
        showingForm = false;
        frameLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        pagerAdapter.setPagesSelected(true);
        onboardingPager.setPagingEnabled(true);
    }

    private void onItemRemoved(final String message) {
        // Shared error dialog for every sign-in failure, titled with onboarding_error; the message
        // comes from an exception or a server error, and it has a single OK button and no
        // callback.
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.onboarding_error))
                .content(message)
                .positiveText(R.string.error_ok)
                .show();
    }

    @Override
    protected void hideKeyboard() {
        // Acts only when some view has focus, because the window token is taken from that view;
        // HIDE_NOT_ALWAYS leaves a keyboard opened explicitly by the user in place.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void setupDisclaimer() {
        // The disclaimer is built in order: text, newline, terms link, " & ", privacy link, ".";
        // showText runs last, after every piece has been appended.
        disclaimerText.appendText(getString(R.string.onboarding_disclaimer));
        disclaimerText.appendText("\n");
        disclaimerText.appendLink(getString(R.string.onboarding_disclaimer_terms), new DisclaimerTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                // The terms link opens the URL from getUploadUrl in WebViewActivity; when that URL
                // is null the click is ignored.
                if (ServerConfiguration.getInstance().getUploadUrl() != null) {
                    startActivity(WebViewActivity.createIntent(LoginActivity.this, ServerConfiguration.getInstance().getUploadUrl()));
                }
            }
        });
        disclaimerText.appendText(" & ");
        disclaimerText.appendLink(getString(R.string.onboarding_disclaimer_privacy), new DisclaimerTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                // The privacy link opens the getCdnUrl address in the same way, and it is also
                // ignored when that URL is null.
                if (ServerConfiguration.getInstance().getCdnUrl() != null) {
                    startActivity(WebViewActivity.createIntent(LoginActivity.this, ServerConfiguration.getInstance().getCdnUrl()));
                }
            }
        });
        disclaimerText.appendText(".");
        disclaimerText.showText();
    }
}
