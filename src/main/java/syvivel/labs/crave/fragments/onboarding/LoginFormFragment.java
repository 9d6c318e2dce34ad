/*
 * Shows an email/password login form and a forgot-password link, checking the email format before
 * anything is sent. A login request goes out through BaseFragment.send. An error flag in the
 * response shows a credentials dialog; otherwise the returned user goes to
 * CraveApplication.updateUser, and StartupRouter takes over the activity only if that returns
 * true. The submit button belongs to the host activity's layout, so this fragment relabels,
 * enables and wires it each time the view is created. onComplete greets the current user with a
 * toast and forwards the call to the activity when it also implements CompletionCallback.
 */
package syvivel.labs.crave.fragments.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.logger.core.util.Logger;
import com.jaygame.jaygame.R;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.CompletionCallback;
import syvivel.labs.crave.fragments.BaseFragment;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.network.request.ResetPasswordRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.StartupRouter;
import syvivel.labs.crave.activities.CraveBaseActivity;

public class LoginFormFragment extends BaseFragment implements CompletionCallback {

    private EditText emailField;
    private EditText passwordField;
    /**
     * Found in the activity, not in rootView, so the host activity's layout must contain btnForm
     * or the calls below throw NullPointerException.
     */
    private Button submitButton;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the XML root's layout params are not resolved against any container.
        rootView = inflater.inflate(R.layout.fragment_login_form, null);
        emailField = (EditText) rootView.findViewById(R.id.editTextEmail);
        passwordField = (EditText) rootView.findViewById(R.id.editTextPassword);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        submitButton = (Button) getActivity().findViewById(R.id.btnForm);
        TextView forgotPassword = (TextView) rootView.findViewById(R.id.txtForgotPassword);

        // Both underlines get the same onboarding tint through SRC_ATOP, which recolors the
        // drawable without changing its shape.
        emailField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);
        passwordField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgotPasswordClick();
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted so the keyboard request runs after the current focus change has been
                    // handled; the requestFocus call below is what first triggers it.
                    emailField.post(new Runnable() {
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }

            }
        });

        emailField.requestFocus();
        setSubmitEnabled(true);
        submitButton.setText(getResources().getString(R.string.onboarding_login));
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is lowercased before validation and sending; the password is sent
                // exactly as typed.
                String email = emailField.getText().toString().toLowerCase();
                // An invalid address reuses the forgot-password dialog texts.
                if (!DimensionUtils.isValidEmail(email)) {
                    DialogUtils.showDialogFromResources(getActivity(), R.string.onboarding_forgot_password_title, R.string.onboarding_forgot_password_email_error, R.string.onboarding_forgot_password_ok, null);
                } else {
                    String password = passwordField.getText().toString();
                    send(EmailLoginRequest.create(email, password), new ResponseCallback() {
                        @Override
                        public void onError(Exception e) {
                            // A transport failure shows the generic login error, while an error
                            // flag in a successful response shows the credentials error.
                            showLoginError();
                            Logger.logError("LoginFormFragment", e);
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ApiResponse2 apiResponse = new ApiResponse2(jsonObject);
                            if (apiResponse.hasError()) {
                                showCredentialsError();
                            } else if (CraveApplication.updateUser(apiResponse.getUser())) {
                                new StartupRouter().initialize((CraveBaseActivity) getActivity());
                            }
                        }
                    });
                }
            }
        });

        return rootView;
    }

    /**
     * Builds an "oops" dialog from resource strings around a given message.
     */
    private void showError(String message) {
        String ok = getResources().getString(R.string.error_ok);
        String title = getResources().getString(R.string.error_title_oops);
        DialogUtils.showDialog(getActivity(), title, message, ok, null);
    }

    /**
     * Enabled uses the onboarding button color and disabled uses gray, so the text color always
     * follows the enabled state.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        if (enabled) {
            submitButton.setTextColor(getResources().getColor(R.color.onboarding_form_button_enable));
        } else {
            submitButton.setTextColor(Color.GRAY);
        }
    }

    private void showLoginError() {
        DialogUtils.showDialogFromResources(getActivity(), R.string.error_title_sorry, R.string.error_login, R.string.error_ok, null);
    }

    private void showCredentialsError() {
        DialogUtils.showDialogFromResources(getActivity(), R.string.error_title_sorry, R.string.error_login_credentials, R.string.error_ok, null);
    }

    /**
     * Checks run in order: empty email first, then format, then the request. Unlike login, the
     * email is not lowercased here.
     */
    private void onForgotPasswordClick() {
        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showError(getResources().getString(R.string.onboarding_forgot_password_message));
        } else if (!DimensionUtils.isValidEmail(email)) {
            DialogUtils.showDialogFromResources(getActivity(), R.string.onboarding_forgot_password_title, R.string.onboarding_forgot_password_email_error, R.string.onboarding_forgot_password_ok, null);
        } else {
            send(ResetPasswordRequest.create(email), new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    // A network failure, a server error and a bad address all show the same
                    // email-error dialog, so the user sees one message for all three.
                    DialogUtils.showDialogFromResources(getActivity(), R.string.onboarding_forgot_password_title, R.string.onboarding_forgot_password_email_error, R.string.onboarding_forgot_password_ok, null);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ApiResponse apiResponse = new ApiResponse(jsonObject);
                    if (apiResponse.hasError()) {
                        DialogUtils.showDialogFromResources(getActivity(), R.string.onboarding_forgot_password_title, R.string.onboarding_forgot_password_email_error, R.string.onboarding_forgot_password_ok, null);
                    } else {
                        DialogUtils.showDialogFromResources(getActivity(), R.string.onboarding_forgot_password_title, R.string.onboarding_forgot_password_success, R.string.onboarding_forgot_password_ok, null);
                    }
                }
            });
        }
    }

    @Override
    public void onComplete() {
        // Assumes getCurrentUser() returns a user; a name "Ana" gives the hello string, a space,
        // then "Ana".
        String greeting = getString(R.string.hello) + " " + CraveApplication.getCurrentUser().getName();
        Toast.makeText(getActivity(), greeting, Toast.LENGTH_LONG).show();
        if (getActivity() instanceof CompletionCallback) {
            ((CompletionCallback) getActivity()).onComplete();
        }
    }
}
