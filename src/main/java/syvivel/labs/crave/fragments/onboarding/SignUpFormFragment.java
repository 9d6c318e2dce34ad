/*
 * Collects email, password, first and last name plus an optional cropped profile picture, and
 * submits them as a sign-up request. Every edit re-checks the form and enables the activity's
 * submit button only when all fields pass. Leaving the email or password field runs a local and a
 * server email check and shows inline errors. Tapping the picture opens the gallery, sends the
 * picked image to a square crop screen, and keeps the cropped file as the avatar for the request.
 * A successful sign-up logs in with the returned token, loads the configuration, then hands
 * control to the startup router.
 */
package syvivel.labs.crave.fragments.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.callbacks2.ErrorCallback;
import syvivel.labs.crave.fragments.BaseFragment;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.request.ValidateEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.SignUpResponse;
import syvivel.labs.crave.presenter.ConfigPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.ImageCropper;
import syvivel.labs.crave.util.StartupRouter;

public class SignUpFormFragment extends BaseFragment
{
	private EditText emailField;
	private EditText passwordField;
	private EditText firstNameField;
	private EditText lastNameField;
	private TextView emailError;
	private TextView passwordError;

	/**
	 * Belongs to the hosting activity's layout, not this fragment's view. This fragment relabels
	 * it, makes it visible and sets its click listener.
	 */
	private Button submitButton;
	private TextWatcher textWatcher;
	private View.OnFocusChangeListener focusListener;
	private RelativeLayout avatarLayout;
	private ImageView avatarImage;
	/**
	 * Stays null until a crop succeeds and is passed to the sign-up request as it stands, so a
	 * sign-up without a picture sends null.
	 */
	private File avatarFile;
	/**
	 * Incremented before every crop, so the first crop writes "syvivel_profile_cropped2", the next
	 * "syvivel_profile_cropped3", and each crop gets its own file name.
	 */
	private int cropCounter = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_signup_form, null);

		emailField = (EditText) view.findViewById(R.id.editTextEmail);
		passwordField = (EditText) view.findViewById(R.id.editTextPassword);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());

		firstNameField = (EditText) view.findViewById(R.id.editTextFirstName);
		lastNameField = (EditText) view.findViewById(R.id.editTextLastName);

		emailError = (TextView) view.findViewById(R.id.txtEmailErr);
		passwordError = (TextView) view.findViewById(R.id.txtPasswordErr);

		// Looked up through the activity because the button is outside this fragment's inflated
		// layout.
		submitButton = (Button) getActivity().findViewById(R.id.btnForm);

		avatarLayout = (RelativeLayout)view.findViewById(R.id.profilePictureLayout);
		avatarImage = (ImageView)view.findViewById(R.id.imgUser);

		// Starts disabled because empty fields fail isFormValid; after this only the text watcher
		// turns it on.
		setSubmitEnabled(false);

		// SRC_ATOP keeps each field's background shape and replaces its colour with the onboarding
		// line colour.
		emailField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);
		passwordField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);
		firstNameField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);
		lastNameField.getBackground().setColorFilter(getResources().getColor(R.color.onboarding_edittext_line_color), PorterDuff.Mode.SRC_ATOP);

		emailField.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Posted to the field's message queue so the keyboard request runs after the
					// focus change has completed.
					emailField.post(new Runnable()
					{
						@Override
						public void run()
						{
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
			}
		});

		emailField.requestFocus();

		// Shared by all four fields: a change in any of them recomputes validity, so the button
		// state follows the current contents of the whole form.
		textWatcher = new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				setSubmitEnabled(isFormValid());
			}

			@Override
			public void afterTextChanged(Editable editable)
			{

			}
		};

		// Shared by the email and password fields. Losing focus in either runs the full
		// validation, which refreshes both the email and the password messages. The isDetached
		// check skips it once the fragment is detached.
		focusListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean b)
			{
				if (b == false && !isDetached())
				{
					// Lowercased the same way the submit handler lowercases before sending.
					updateEmailValidation(emailField.getText().toString().toLowerCase());
				}
			}
		};

		emailField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		firstNameField.addTextChangedListener(textWatcher);
		lastNameField.addTextChangedListener(textWatcher);

		emailField.setOnFocusChangeListener(focusListener);
		passwordField.setOnFocusChangeListener(focusListener);

		submitButton.setText(getResources().getString(R.string.onboarding_signup));
		submitButton.setVisibility(View.VISIBLE);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String email = emailField.getText().toString();
				email = email.toLowerCase();

				if (DimensionUtils.isValidEmail(email) == false)
				{
					showEmailError();
				}
				else
				{

					SignupEmailRequest signupRequest = SignupEmailRequest.create(email,
							passwordField.getText().toString(),
							firstNameField.getText().toString(),
							lastNameField.getText().toString(),
							avatarFile);

					// Each failure here ends in the same generic sign-up dialog: a network error,
					// an error flag in the response, a refused login or a failed configuration
					// load.
					SignUpFormFragment.this.send(signupRequest, new ResponseCallback()
					{
						@Override
						public void onError(Exception ex)
						{
							showSignUpError();
						}

						@Override
						public void onSuccess(JSONObject object)
						{
							SignUpResponse response = new SignUpResponse(object);

							if (response.hasError() == false)
							{
								// This token is what CraveApplication.login receives; a false
								// return from login counts as a failed sign-up.
								String requestCode = response.getToken();

								if (CraveApplication.login(requestCode))
								{
									// The new user's record comes with the configuration, as when a
									// stored session starts; the router runs once it is in.
									new ConfigPresenter(new ErrorCallback()
									{
										@Override
										public void onError(Exception e)
										{
											showSignUpError();
										}

										@Override
										public void onDone()
										{
											StartupRouter router = new StartupRouter();
											// The cast means the host activity must be a
											// CraveBaseActivity, otherwise a ClassCastException is
											// thrown here.
											router.initialize((CraveBaseActivity) getActivity());
										}
									}).loadConfig();
								}
								else
								{
									showSignUpError();
								}
							}
							else
							{
								showSignUpError();
							}
						}
					});
				}
			}
		});

		avatarLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_PICK on the external images collection opens a gallery picker. Request
				// code 1 is matched in onActivityResult to start cropping.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(photoPickerIntent, 1);
			}
		});

		return view;
	}

	/**
	 * The email needs at least 2 characters and a valid format, the password at least 6 and each
	 * name at least 2. For example, first name "Al" passes while "A" keeps the button disabled.
	 * The email is checked as typed, without lowercasing.
	 */
	private boolean isFormValid()
	{
		return (emailField.getText().length() > 1
				&& DimensionUtils.isValidEmail(emailField.getText().toString())
				&& passwordField.getText().length() > 5
				&& firstNameField.getText().length() > 1
				&& lastNameField.getText().length() > 1);
	}

	private void showEmailError()
	{
		DialogUtils.showDialogFromResources(getActivity(),
				R.string.error_title_sorry,
				R.string.onboarding_email_error,
				R.string.error_ok, null);
	}

	/**
	 * The enabled state and the text colour change together: the onboarding colour when enabled,
	 * plain gray when disabled.
	 */
	private void setSubmitEnabled(boolean b)
	{
		submitButton.setEnabled(b);

		if (b)
		{
			submitButton.setTextColor(getResources().getColor(R.color.onboarding_form_button_enable));
		}
		else
		{
			submitButton.setTextColor(Color.GRAY);
		}
	}

	/**
	 * A local format check runs first and marks the field red with a message only for non-empty
	 * invalid input, so an empty field shows no error. The address then goes to the server
	 * whatever the local result. When the answer arrives it overwrites the colour and message with
	 * its own verdict, using the server's error text with a leading asterisk. The password hint is
	 * refreshed here as well.
	 */
	private void updateEmailValidation(String email)
	{
		if (TextUtils.isEmpty(email) == false && DimensionUtils.isValidEmail(email) == false)
		{
			emailField.setTextColor(getResources().getColor(R.color.onboarding_edittext_text_color_red));
			emailError.setVisibility(View.VISIBLE);

			emailError.setText(getResources().getString(R.string.onboarding_error_email_not_valid));
		}
		else
		{
			emailField.setTextColor(getResources().getColor(R.color.onboarding_edittext_text_color));
			emailError.setVisibility(View.INVISIBLE);
		}

		ValidateEmailRequest r = ValidateEmailRequest.create(email);

		SignUpFormFragment.this.send(r, new ResponseCallback()
		{
			@Override
			public void onError(Exception ex)
			{
				Log.e("SignUpFormFragment", "Error:", ex);
			}

			@Override
			public void onSuccess(JSONObject object)
			{
				// The answer can arrive after the fragment has left its activity, when
				// getResources would throw, so the update is skipped.
				if (getActivity() != null)
				{
					ApiResponse resp = new ApiResponse(object);

					if (resp.hasError())
					{
						emailField.setTextColor(getResources().getColor(R.color.onboarding_edittext_text_color_red));
						emailError.setVisibility(View.VISIBLE);
						emailError.setText("*" + resp.getError().getMessage());
					}
					else
					{
						emailField.setTextColor(getResources().getColor(R.color.onboarding_edittext_text_color));
						emailError.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		// Shown only for 1 to 5 characters. An empty password shows nothing, "abc" shows the hint
		// and "abcdef" hides it, which matches the 6-character minimum in isFormValid.
		if (passwordField.getText().length() > 0 && passwordField.getText().length() < 6)
		{
			passwordError.setVisibility(View.VISIBLE);
			passwordError.setText(getResources().getString(R.string.onboarding_error_password));
		}
		else
		{
			passwordError.setVisibility(View.INVISIBLE);
		}
	}

	private void showSignUpError()
	{
		DialogUtils.showDialogFromResources(getActivity(),
				R.string.error_title_sorry,
				R.string.error_signup,
				R.string.error_ok, null);
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data)
	{
		// Request code 1 is the gallery pick. A cancelled pick returns a different result code and
		// is ignored.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			startImageCrop(data.getData());
		}
		// result of the crop screen
		else if (requestCode == 6709)
		{
			// Every result code of the crop screen is passed on, and handleImagePickResult sorts
			// out success and error.
			handleImagePickResult(resultCode, data);
		}
	}

	private void startImageCrop(Uri imageUri)
	{
		cropCounter++;
		// The crop output goes to this file in the app's external cache directory, and asSquare
		// requests a square crop.
		File croppedImgFile = new File(getActivity().getExternalCacheDir(), "syvivel_profile_cropped" + cropCounter);
		Uri croppedImgPath = Uri.fromFile(croppedImgFile);

		ImageCropper.of(imageUri, croppedImgPath)
				.asSquare()
				.start(getActivity(), this);
	}

	/**
	 * Any result code other than OK or 404, such as a cancelled crop, leaves the previous avatar
	 * and image unchanged.
	 */
	private void handleImagePickResult(final int resultCode, final Intent data)
	{
		Toast toast = null;

		if (resultCode == Activity.RESULT_OK)
		{
			Uri resultUri = ImageCropper.getOutput(data);
			// This replaces the avatar that the next submit sends.
			avatarFile = new File(resultUri.getPath());

			// Removes any copy Picasso holds for this file, so the image shown is read fresh from
			// disk.
			Picasso.with(getActivity()).invalidate(avatarFile);
			Picasso
					.with(getActivity())
					.load(avatarFile)
					.centerCrop()
					.fit()
					.noFade()
					.transform(DimensionUtils.getProfileImageTransformation(getActivity()))
					.error(R.drawable.general_male_placeholder)
					.into(avatarImage);
		}
		// the crop screen reported an error
		else if (resultCode == 404)
		{
			Throwable error = ImageCropper.getError(data);
			toast = Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.show();
			}
		}
	}

}
