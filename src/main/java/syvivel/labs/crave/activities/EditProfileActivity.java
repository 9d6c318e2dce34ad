/*
 * Lets the signed-in user edit their first name, last name, email, location and bio, change their
 * profile picture and cover photo, and reach the subscriptions, legal, support, blocked users and
 * settings screens or log out. Images come from the app config and the text fields from the
 * launching intent's extras. An image change takes three steps: a gallery pick, a crop (square for
 * the picture, 15:10 for the cover), then an upload. The shared pickingCover flag carries the
 * choice of picture or cover through all three. Saving sends the five text fields to the server,
 * copies the server's user back into the config, and closes the screen with RESULT_OK.
 */
package syvivel.labs.crave.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.io.File;

import org.json.JSONObject;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.ProfileUserImage;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.network.request.LogoutRequest;
import syvivel.labs.crave.network.request.UpdateCoverPhotoRequest;
import syvivel.labs.crave.network.request.UpdateProfilePictureRequest;
import syvivel.labs.crave.network.request.UpdateProfileRequest;
import syvivel.labs.crave.network.responses.CoverUploadResponse;
import syvivel.labs.crave.network.responses.PictureUploadResponse;
import syvivel.labs.crave.network.responses.ProfileUpdateResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.AccountImageTransformation;
import syvivel.labs.crave.util.ConversationImageBinder;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.ImageCropper;
import syvivel.labs.crave.util.Logger2;

/**
 * Allows user to edit some fields in his profile (e.g. name)
 */
public class EditProfileActivity extends CraveBaseActivity {
	/**
	 * One request code is used by both the picture and the cover buttons; pickingCover is what
	 * tells their results apart.
	 */
	private static final int PICK_IMAGE_REQUEST = 1;

	/**
	 * Rows of the settings menu, looked up and wired in onNoUnconsumedProducts.
	 */
	LinearLayout subscriptionsLayout, logoutLayout, legalLayout, supportLayout, blockedLayout, settingsLayout;
	
    private ProfileUserImage profileImage;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText locationField;
	private EditText emailField;
	private EditText bioField;
	private ImageView coverImage;
	private TextView editPictureButton;
	private TextView editCoverButton;
    /**
     * Seeded from the config in onCreate and used only for the first image load; after an upload
     * the images are reloaded from currentUser instead.
     */
    private String pictureUrl;
    private String coverUrl;
	private MaterialDialog progressDialog;
	/**
	 * Config object that the upload callbacks change and then persist with
	 * CraveApplication.saveConfig.
	 */
	private AppConfig currentUser;
    /**
     * Incremented before every crop, so each crop writes a new file in the external cache dir and
     * never overwrites an earlier crop from this instance. Starting at 1, the first crop writes
     * "syvivel_profile_cropped2".
     */
    private int cropCount = 1;
    /**
     * Set by whichever edit button was tapped and read twice later: after the pick to choose the
     * crop shape, and after the crop to choose the upload request. It must keep its value across
     * both round trips.
     */
    private boolean pickingCover = false;
	
	/**
	 * Returns null for a null user. Otherwise it copies six user fields into extras, which
	 * onCreate reads back into the edit fields. The cover URL is not passed, because the cover is
	 * taken from the config.
	 */
	public static Intent createIntent(Context context, User user) {
		Intent intent = null;
		if(user==null) {
			return intent;
		}  else {
			intent = new Intent(context, EditProfileActivity.class);
			intent.putExtra("first_name", user.getFirstName());
			intent.putExtra("last_name", user.getLastName());
			intent.putExtra("picture_url", user.getPictureUrl());		
			intent.putExtra("bio", user.getBio());	
			intent.putExtra("email", user.getEmail());
			intent.putExtra("location", user.getLocation());
		}
		return intent;	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// First we need to setup the view
		setContentView(R.layout.activity_edit_profile);

        // Both images are loaded from the config, while the text fields below are filled from the
        // intent extras.
        this.currentUser = CraveApplication.getConfig();

        pictureUrl = this.currentUser.getPictureUrl();
        coverUrl = this.currentUser.getCoverUrl();

        coverImage = (ImageView) findViewById(R.id.imgCover);
        profileImage = (ProfileUserImage) findViewById(R.id.imgPicture);

        ConversationImageBinder.bind(this.currentUser.getProfileBadge(), profileImage);

        firstNameField = (EditText) findViewById(R.id.editFirstName);
		lastNameField = (EditText) findViewById(R.id.editLastName);
		locationField = (EditText) findViewById(R.id.editLocation);
		emailField = (EditText) findViewById(R.id.editEmail);
		bioField = (EditText) findViewById(R.id.editOneLiner);

        firstNameField.clearFocus();
        lastNameField.clearFocus();
        emailField.clearFocus();
        locationField.clearFocus();
        bioField.clearFocus();

		editCoverButton = (TextView) findViewById(R.id.txtEditCover);
		editCoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                pickingCover = true;
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_IMAGE_REQUEST);
			}
		});

		editPictureButton = (TextView) findViewById(R.id.txtEditPicture);
		editPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                pickingCover = false;
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_IMAGE_REQUEST);
			}
		});

        // Loads the profile picture, then the cover; onItemRemoved shows the default cover
        // background when coverUrl is null or empty.
        loadPicture(pictureUrl);
        onItemRemoved(coverUrl);

		// Assumes the extras written by createIntent are present.
		Bundle extra = getIntent().getExtras();
		
		firstNameField.setText(extra.getString("first_name"));
		lastNameField.setText(extra.getString("last_name"));
		emailField.setText(extra.getString("email"));
		locationField.setText(extra.getString("location"));
		bioField.setText(extra.getString("bio"));

		// A value stored as the literal text "null" is shown as blank; for example, a location of
		// "null" leaves the field empty. Only location, email and the two name fields are checked.
		if("null".equals(locationField.getText().toString())){
			locationField.setText("");
		}
		if("null".equals(emailField.getText().toString())){
			emailField.setText("");
		}
		if("null".equals(lastNameField.getText().toString())){
			lastNameField.setText("");
		}
		if("null".equals(firstNameField.getText().toString())){
			firstNameField.setText("");
		}
		
		onNoUnconsumedProducts();
		
		TextView saveButton = (TextView)findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});

		ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	@Override
	protected String getScreenName() {
		return "EditProfileActivity";
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick fails the RESULT_OK test and also fails the 6709 test, because its
        // request code is 1, so nothing happens. A successful pick passes the content URI of the
        // chosen image to the crop that matches pickingCover.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (pickingCover) {
                startCoverCrop(data.getData());
            } else {
                startSquareCrop(data.getData());
            }
        } else if (requestCode == 6709) {
            // result of the image cropper
            handleCropResult(resultCode, data);
        }
    }

    private void startSquareCrop(final Uri sourceUri) {
        // The counter is shared by both crop kinds, so picture and cover crops never reuse a file
        // name.
        cropCount++;
        final Uri destinationUri = Uri.fromFile(new File(getExternalCacheDir(), "syvivel_profile_cropped" + cropCount));
        ImageCropper.of(sourceUri, destinationUri)
                .asSquare()
                .start(this);
    }

    private void startCoverCrop(final Uri sourceUri) {
        cropCount++;
        final Uri destinationUri = Uri.fromFile(new File(getExternalCacheDir(), "syvivel_profile_cropped" + cropCount));
        // A 15:10 aspect is 3:2, so for example a 1500 px wide crop is 1000 px tall.
        ImageCropper.of(sourceUri, destinationUri)
                .withAspect(15, 10)
                .start(this);
    }

    /**
     * On RESULT_OK the output URI is turned into a File through its path; this works because the
     * destination was built with Uri.fromFile. Result codes other than RESULT_OK and 404, such as
     * a cancel, are ignored. The upload chosen relies on pickingCover still holding the value set
     * by the button that started the pick.
     */
    private void handleCropResult(final int resultCode, final Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            final Uri resultUri = ImageCropper.getOutput(result);
            final File croppedFile = new File(resultUri.getPath());
            if (pickingCover) {
                uploadCover(croppedFile);
            } else {
                uploadPicture(croppedFile);
            }
        } else if (resultCode == 404) {
            // the cropper reports its failure with this result code
            final Throwable error = ImageCropper.getError(result);
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On a response without the error flag, stores the new URL, reloads the image and persists the
     * config. A network failure is only logged, and an error-flagged response leaves the config
     * and image unchanged.
     */
    private void uploadPicture(final File file) {
        sendRequest(UpdateProfilePictureRequest.create(file), new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                Log.e("CraveProfileActivity", "Error: ", ex);
            }

            @Override
            public void onSuccess(JSONObject response) {
                PictureUploadResponse pictureUploadResponse = new PictureUploadResponse(response);
                if (!pictureUploadResponse.isError()) {
                    currentUser.setPictureUrl(pictureUploadResponse.getUrl());
                    loadPicture(currentUser.getPictureUrl());
                    CraveApplication.saveConfig(currentUser);
                }
            }
        });
    }

    /**
     * Mirrors uploadPicture for the cover; onItemRemoved reloads the cover view from the new URL.
     */
    private void uploadCover(final File file) {
        sendRequest(UpdateCoverPhotoRequest.create(file), new ResponseCallback() {
            @Override
            public void onError(final Exception ex) {
                Log.e("CraveProfileActivity", "Error: ", ex);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                final CoverUploadResponse coverUploadResponse = new CoverUploadResponse(response);
                if (!coverUploadResponse.isError()) {
                    currentUser.setCoverUrl(coverUploadResponse.getUrl());
                    onItemRemoved(currentUser.getCoverUrl());
                    CraveApplication.saveConfig(currentUser);
                }
            }
        });
    }
	
	/**
	 * The subscriptions row is hidden unless subscriptions are enabled app-wide, and the settings
	 * row is hidden unless the config enables settings. Logout always goes through a confirmation
	 * dialog. The legal, support and blocked rows start their screen only when the intent factory
	 * returns non-null.
	 */
	private void onNoUnconsumedProducts(){
		subscriptionsLayout = (LinearLayout) findViewById(R.id.subscriptionsLayout);
		
		if (!CraveApplication.isSubscriptionsEnabled()){
			subscriptionsLayout.setVisibility(View.GONE);
		} else {
			subscriptionsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					EditProfileActivity.this.startActivity(SubscriptionsActivity.createIntent(EditProfileActivity.this));
				}
			});
		}
		
		logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				confirmLogout();
			}
		});
		
		legalLayout = (LinearLayout) findViewById(R.id.legalLayout);
		legalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = PagesActivity.createIntent(EditProfileActivity.this, PagesActivity.PageType.LEGAL);				

				if (intent != null) {
					EditProfileActivity.this.startActivity(intent);
				}
			}
		});
		
		supportLayout = (LinearLayout) findViewById(R.id.supportLayout);
		supportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = PagesActivity.createIntent(EditProfileActivity.this, PagesActivity.PageType.SUPPORT);		
				
				if (intent != null) {
					EditProfileActivity.this.startActivity(intent);
				}
			}
		});
		
		blockedLayout = (LinearLayout) findViewById(R.id.blockedLayout);
		blockedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = UsersListActivity.createIntent(EditProfileActivity.this, "meta", UsersListFragment.ListType.BLOCKED, null);				

				if (intent != null) {
					EditProfileActivity.this.startActivity(intent);
				}
			}
		});
		
		settingsLayout = (LinearLayout) findViewById(R.id.settingsLayout);		
 		if (currentUser.isSettingsEnabled()) {
			settingsLayout.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {				
					EditProfileActivity.this.startActivity(SettingsActivity.createIntent(EditProfileActivity.this));
				}
			});		
		} else {
			settingsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both callbacks do the same thing: dismiss the progress dialog, finish this screen and run
	 * CraveApplication.onLoggedOut. So the local logout happens whether or not the server call
	 * succeeds.
	 */
	private void performLogout(){
		showProgress();
		sendRequest(LogoutRequest.create(""), new ResponseCallback() {			
			@Override
			public void onError(Exception ex) {
				progressDialog.dismiss();
				EditProfileActivity.this.finish();
				CraveApplication.onLoggedOut(EditProfileActivity.this);

			}
			
			@Override
			public void onSuccess(JSONObject response) {			
				progressDialog.dismiss();
				EditProfileActivity.this.finish();
				CraveApplication.onLoggedOut(EditProfileActivity.this);
			}
		});
	}

	
	/**
	 * Reassigns progressDialog, replacing the reference to the confirmation dialog. This
	 * title-only dialog has no buttons and is dismissed only by performLogout's callbacks.
	 */
	private void showProgress() {
		progressDialog = new MaterialDialog.Builder(this)
			.title(getResources().getString(R.string.edit_profile_logout_progress))
			.build();
		
		progressDialog.show();
	}	
	
	/**
	 * The confirmation is stored in the same progressDialog field. Only the positive button starts
	 * performLogout, which then replaces the field through showProgress.
	 */
	private void confirmLogout() {	
		progressDialog = new MaterialDialog.Builder(this)
				.title(getResources().getString(R.string.edit_profile_logout_confirmation))
				.positiveText(getResources().getString(R.string.edit_profile_logout_confirmation_ok))
				.negativeText(getResources().getString(R.string.edit_profile_logout_confirmation_cancel))
				.positiveColor(R.color.feed_pager_tab_background)
				.negativeColor(R.color.feed_pager_tab_background)
				.callback(new MaterialDialog.ButtonCallback() {					
					@Override
					public void onPositive(MaterialDialog materialDialog) {
					        super.onPositive(materialDialog);
					        performLogout();
					    }

				})
				.build();
		progressDialog.show();
	}	
	
	private void setResultOk() {
		setResult(Activity.RESULT_OK);
	}

	/**
	 * The five values are read once, at click time. On a successful response the profile is
	 * applied, a toast shown, RESULT_OK set and the screen finished. A network error and an
	 * error-flagged response both show the same dialog and keep the screen open, so the user can
	 * try again. The request takes bio before location.
	 */
	private void saveProfile() {
		final String firstName = firstNameField.getText().toString();
		final String lastName = lastNameField.getText().toString();
		final String email = emailField.getText().toString();
		final String location = locationField.getText().toString();
		final String bio = bioField.getText().toString();

        firstNameField.clearFocus();
        lastNameField.clearFocus();
        emailField.clearFocus();
        locationField.clearFocus();
        bioField.clearFocus();

		sendRequest(UpdateProfileRequest.create(firstName,
					lastName,
					email,
					bio,
					location),
				new ResponseCallback() {

					@Override
					public void onError(final Exception ex) {
						Logger2.logException(ex);
						DialogUtils.showDialogFromResources(EditProfileActivity.this,
                                R.string.error_title_oops,
                                R.string.error_update_profile,
                                R.string.error_ok,
                                null);
					}

					@Override
					public void onSuccess(final JSONObject response) {
						final ProfileUpdateResponse profile = new ProfileUpdateResponse(response);
						if (!profile.isError()) {
							applyProfileResponse(profile);
							Toast.makeText(EditProfileActivity.this, "Saved", Toast.LENGTH_SHORT).show();
							setResultOk();
							EditProfileActivity.this.finish();
						} else {
							DialogUtils.showDialogFromResources(EditProfileActivity.this,
                                    R.string.error_title_oops,
                                    R.string.error_update_profile,
                                    R.string.error_ok,
                                    null);
						}
					}
				});
	}

    /**
     * Reads the config fresh from CraveApplication and copies four values from the returned user:
     * display name, bio, cover URL and picture URL. It then persists the config. First and last
     * name are not stored separately; only the display name is kept.
     */
    private void applyProfileResponse(final ProfileUpdateResponse profile) {
        final AppConfig config = CraveApplication.getConfig();
        config.setDisplayName(profile.getUser().getDisplayName());
        config.setBio(profile.getUser().getBio());
        config.setCoverUrl(profile.getUser().getCoverUrl());
        config.setPictureUrl(profile.getUser().getPictureUrl());
        CraveApplication.saveConfig(config);
    }

    /**
     * A null or empty URL skips loading and leaves the current image in place. Otherwise the
     * cached entry keyed by the transformed URL is evicted first, so a new upload at the same URL
     * is fetched again. The placeholder is shown both while loading and on error.
     */
    private void loadPicture(final String profilePicUrl) {
        if (!TextUtils.isEmpty(profilePicUrl)) {
            com.squareup.picasso.Picasso.with(this).invalidate(AccountImageTransformation.transformUrl(profilePicUrl));
            com.squareup.picasso.Picasso.with(this)
                    .load(profilePicUrl)
                    .centerCrop()
                    .fit()
                    .noFade()
                    .transform(profileImage.getImageTransformation())
                    .placeholder(R.drawable.general_male_placeholder)
                    .error(R.drawable.general_male_placeholder).into(profileImage.getImageView());
        }
    }

    /**
     * Null or "" loads the default cover drawable. Any other URL evicts its cached entry, then
     * loads it, falling back to the default drawable if the load fails.
     */
    private void onItemRemoved(String url) {
        if(url==null ||"".equals(url)){
            com.squareup.picasso.Picasso.with(this).load(R.drawable.profile_default_cover_bg).noFade().fit().fit().centerCrop().placeholder(R.drawable.profile_default_cover_bg)
                    .error(R.drawable.profile_default_cover_bg).into(coverImage);
        } else {
            com.squareup.picasso.Picasso.with(this).invalidate(AccountImageTransformation.transformUrl(url));
            com.squareup.picasso.Picasso.with(this).load(url).noFade().fit().fit().centerCrop().error(R.drawable.profile_default_cover_bg).into(coverImage);
        }
    }
}
