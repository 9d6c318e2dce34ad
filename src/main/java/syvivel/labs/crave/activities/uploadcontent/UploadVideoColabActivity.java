/*
 * Gathers a cover image, title, description and optional notification text for a video collab,
 * then starts one of two upload services. newIntent packs the segments, slot count, voice-over
 * positions and durations, entity id, mode, default title and thumbnail path into extras. onCreate
 * reads them back, switches to the fan layout when the entity id resolves in EntityStore, and
 * seeds the image from a frame of the thumbnail video or a bundled drawable. The camera, gallery
 * and search buttons return through onActivityResult, which runs the file through
 * FileUtils2.prepareImage and shows it. Posting saves the cropped image to the cache and picks the
 * service by whether the entity id resolves.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.customviews.ToggleScrollView;
import syvivel.labs.crave.customviews.TouchCropImageView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.users.Artist;
import syvivel.labs.crave.services.UploadColabCompleteService;
import syvivel.labs.crave.services.UploadColabService;
import syvivel.labs.crave.util.CameraUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.util.PermissionUtils;

public class UploadVideoColabActivity extends UploadActivity {
	/**
	 * Static and only ever incremented, so each save within the process gets a new name:
	 * poll_image_1.jpg, then poll_image_2.jpg.
	 */
	private static int fileCounter = 0;
	private CameraUtils cameraHelper;
	private TouchCropImageView cropImageView;
	private ImageView removeButton;
	private View changeImageButtons;
	private View hexOverlay;
	private ToggleScrollView scrollView;
	/**
	 * Read from the "mode" extra in onCreate, defaulting to false; it decides which thumbnail
	 * source is tried first.
	 */
	private boolean fanMode;
	/**
	 * Holds the code passed to the last launch method; every button in this class passes 11.
	 */
	private int requestCode;
	private LinearLayout premiumLine;
	private CheckBox premiumCheckBox;
	private EditText titleEditText;
	private EditText notificationEditText;
	private View imageDiv;

	/**
	 * Returns the intent to start the activity
	 *
	 * @param context Base context
	 * @param entityId Entity id
	 * @return Intent to start the activity
	 */
	public static Intent newIntent(
		Context context,
		boolean fanMode,
		ArrayList<VideoColabSegment> videoSegments,
		int slotCount,
		String voiceOverPostions,
		String voiceOverDurations,
		String entityId,
		String thumbPath,
		String defTitle
	) {
		Intent intent = null;

		// The list must not be null; an empty list returns a null intent, so callers must check
		// for null before starting it.
		if (videoSegments.isEmpty()) {
			com.b.a.a_2.a(1, "VideoCollab", "Video segments null.");
		} else {
			intent = new Intent(context, UploadVideoColabActivity.class);
			intent.putParcelableArrayListExtra("videos", videoSegments);
			intent.putExtra("slots", slotCount);
			intent.putExtra("positions", voiceOverPostions);
			intent.putExtra("durations", voiceOverDurations);
			intent.putExtra("entity_id", entityId);
			intent.putExtra("entity_id", entityId);
			intent.putExtra("mode", fanMode);
			intent.putExtra("def_title", defTitle);
			intent.putExtra("vid_thumb", thumbPath);
			com.b.a.a_2.a(1, "VideoCollab", "Returning intent.");
		}

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_colab);
		fanMode = getIntent().getBooleanExtra("mode", false);
		com.b.a.a_2.a(1, "VideoCollab", "Fan mode = "+fanMode);

		// Camera
		cameraHelper = new CameraUtils(this);

		// Bind views
		imageDiv = findViewById(R.id.imageDiv);
		scrollView = (ToggleScrollView) findViewById(R.id.toggleScrllView);
		premiumLine = (LinearLayout)findViewById(R.id.premium_line);
		premiumCheckBox = (CheckBox)findViewById(R.id.premiumCheckBox);
		// Bind views
		titleEditText = ((EditText) findViewById(R.id.titleEditText));
		// A missing "def_title" extra sets null, which leaves the title field empty.
		titleEditText.setText(getIntent().getStringExtra("def_title"));
		com.b.a.a_2.a(1, "VideoCollab", "Title = "+getIntent().getStringExtra("def_title"));

		// The box is unchecked before the premium row may be hidden, so a hidden box still reports
		// false when the post is built.
		premiumCheckBox.setChecked(false);
		// The premium row shows only when notifications and premium are both enabled; failing
		// either check hides the row and its separator.
		if(!CraveApplication.canSendNotifications() || !CraveApplication.isPremiumEnabled()) {
			premiumLine.setVisibility(View.GONE);
			findViewById(R.id.premium_separator).setVisibility(View.GONE);
		}

		notificationEditText = (EditText) findViewById(R.id.notificationEditText);
		View notificationSeparator = findViewById(R.id.separator1);

		if(CraveApplication.canSendNotifications()) {
			notificationEditText.setVisibility(View.VISIBLE);
			notificationSeparator.setVisibility(View.VISIBLE);
		} else {
			notificationEditText.setVisibility(View.GONE);
			notificationSeparator.setVisibility(View.GONE);
		}

		// Find view
		View mainView = findViewById(R.id.artistLayout);
		String entityId = getIntent().getStringExtra("entity_id");
		if (entityId != null) {
			com.b.a.a_2.a(1, "VideoCollab", "Entity id = "+entityId);
			// Only an id that resolves in EntityStore switches to the fan layout; an unknown id
			// keeps the artist layout.
			StreamEntity entity = EntityStore.getEntity(entityId);
			if (entity != null) {
				// Hide Artist layout
				mainView.setVisibility(View.INVISIBLE);
				// Show Fan layout
				mainView = findViewById(R.id.fanLayout);
				mainView.setVisibility(View.VISIBLE);

				// Load image
				Artist artist = (Artist) entity.getOwner();
				ImageView imageView = (ImageView) mainView.findViewById(R.id.aritst_image);
				if (!TextUtils.isEmpty(artist.getImageUrl())) {
					Picasso.with(this).load(artist.getImageUrl()).into(imageView);
				}
			}
		}

		// Setup image views and buttons
		hexOverlay = mainView.findViewById(R.id.hex_overlay);
		cropImageView = ((TouchCropImageView) mainView.findViewById(R.id.image));
		// Turns off scrolling while a finger is down on the crop view so that drags move the
		// image, not the page; returning false leaves the event for the crop view to handle.
		cropImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollView.setScrollingEnabled(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrollView.setScrollingEnabled(true);
				}
				return false;
			}
		});
		// Must run before any showFile, showUri or onNoUnconsumedProducts call, since those use
		// removeButton and changeImageButtons, which are set here.
		bindImageControls(mainView);

		// Reset the image controls if an entity was given
		if (entityId != null) {
			// With an entity id, the image area starts empty: remove button gone, crop view and
			// overlay hidden, choose buttons shown. A thumbnail below can still fill it.
			onNoUnconsumedProducts();
		}

		// Setup buttons
		setupButtons();
		com.b.a.a_2.a(1, "VideoCollab", "Checking default thumb");
		// Tried in order: in fan mode with a thumbnail, a frame of it; otherwise, when video
		// thumbnails are enabled and a thumbnail exists, a frame of it; otherwise, outside fan
		// mode, the bundled default. In fan mode with no thumbnail, nothing is shown.
		if(fanMode && !TextUtils.isEmpty(getIntent().getStringExtra("vid_thumb"))) {
			String thumb = getIntent().getStringExtra("vid_thumb");
			com.b.a.a_2.a(1, "VideoCollab", "Thumb = "+thumb);
			File fileThumb = FrameExtractor.extractFrame(this, new File(thumb));
			if(fileThumb != null) {
				showFile(fileThumb);
			}
		} else if (CraveApplication.useVideoThumbnail() && !TextUtils.isEmpty(getIntent().getStringExtra("vid_thumb"))) {
			String thumb = getIntent().getStringExtra("vid_thumb");
			com.b.a.a_2.a(1, "VideoCollab", "Thumb = "+thumb);
			File fileThumb = FrameExtractor.extractFrame(this, new File(thumb));
			if(fileThumb != null) {
				showFile(fileThumb);
			}
		}  else if (!fanMode) {
			com.b.a.a_2.a(1, "VideoCollab", "Getting default image uri");
			// Builds an android.resource URI from the package name and the drawable's resource
			// name, so the default image loads without a file.
			Uri defaultUri = Uri.parse("android.resource://"+getPackageName()+"/drawable/"+"video_collab_default");
			showUri(defaultUri);
		}

		com.b.a.a_2.a(1, "VideoCollab", "End onCreate()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 30 is the camera, 40 the gallery and 50 the search; resultCode is not checked, so a
		// cancel is caught only by an empty path or missing data.
		switch (requestCode) {
			case 30: {

				// The camera writes to a path kept by cameraHelper instead of returning data, so
				// the path is read back from the helper.
				if (!TextUtils.isEmpty(cameraHelper.getLastImagePath())) {
					File file = FileUtils2.prepareImage(new File(cameraHelper.getLastImagePath()));
					if (file != null) {
						showFile(file);
					}
				}

				break;
			}
			case 40: {

				if (data != null) {
					File file = cameraHelper.resolveFileFromIntent(data);
					if (file != null) {
						File croppedFile = FileUtils2.prepareImage(file);
						if (croppedFile != null) {
							showFile(croppedFile);
						}
					}
				}

				break;
			}
			case 50: {

				if (!TextUtils.isEmpty(cameraHelper.getImageSearchResult(data))) {
					File file = FileUtils2.prepareImage(new File(cameraHelper.getImageSearchResult(data)));
					if (file != null) {
						showFile(file);
					}
				}

				break;
			}
		}
	}

	private void showFile(File croppedFile) {
		// A visible remove button marks that an image is shown; the post button checks that state
		// before uploading.
		removeButton.setVisibility(View.VISIBLE);
		cropImageView.setVisibility(View.VISIBLE);
		cropImageView.setImageURI(Uri.fromFile(croppedFile));
		hexOverlay.setVisibility(View.VISIBLE);
		changeImageButtons.setVisibility(View.INVISIBLE);
	}

	private void showUri(Uri uri) {
		removeButton.setVisibility(View.VISIBLE);
		cropImageView.setVisibility(View.VISIBLE);
		cropImageView.setImageURI(uri);
		hexOverlay.setVisibility(View.VISIBLE);
		changeImageButtons.setVisibility(View.INVISIBLE);
	}


	/**
	 * Binds the buttons to choose, capture, search and remove the image
	 */
	private void bindImageControls(View mainView) {
		// Image buttons
		changeImageButtons = mainView.findViewById(R.id.change_image_buttons);
		changeImageButtons.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchSearch(11);
			}
		});
		changeImageButtons.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCamera(11);
			}
		});
		changeImageButtons.findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchGallery(11);
			}
		});

		// Remove button
		this.removeButton = ((ImageView) mainView.findViewById(R.id.remove_btn));
		this.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remove button toggles: with an image showing it clears the area, otherwise
				// it shows the crop view again with whatever image it still holds.
				if (cropImageView.getVisibility() == View.VISIBLE) {
					onNoUnconsumedProducts();
				} else {
					showPreview();
				}
			}
		});

	}

	private void onNoUnconsumedProducts () {
		this.removeButton.setVisibility(View.GONE);
		this.cropImageView.setVisibility(View.INVISIBLE);
		this.hexOverlay.setVisibility(View.INVISIBLE);
		changeImageButtons.setVisibility(View.VISIBLE);
	}

	private void showPreview() {
		this.removeButton.setVisibility(View.VISIBLE);
		this.cropImageView.setVisibility(View.VISIBLE);
		this.hexOverlay.setVisibility(View.VISIBLE);
		changeImageButtons.setVisibility(View.INVISIBLE);
	}


	private void setupButtons() {
		// Close activity
		((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Video Post
		((TextView) findViewById(R.id.btnPost)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A gone remove button means no image was chosen; a missing image URI gets the
				// general error instead.
				if (removeButton.getVisibility() == View.GONE) {
					showError(getResources().getString(R.string.upload_vidcollab_error));
				} else if (cropImageView.getImageURI() == null) {
					showError(getResources().getString(R.string.general_request_error));
				} else {
					// Save cropped image
					File imageFile = saveCroppedImage(cropImageView);

					// post object
					String title = titleEditText.getText().toString();
					String description = ((EditText)findViewById(R.id.descriptionEditText)).getText().toString();
					int slots = getIntent().getIntExtra("slots", 0);
					ArrayList<VideoColabSegment> videos = getIntent().getParcelableArrayListExtra("videos");
					String positions = getIntent().getStringExtra("positions");
					String durations = getIntent().getStringExtra("durations");
					String entityId = null;

					// The id sent for a fan upload is the id of the collab being joined, the
					// entity id in the intent.
					String entityIdStr = getIntent().getStringExtra("entity_id");
					// The id is kept only if EntityStore still resolves it, the same test that
					// picked the fan layout in onCreate.
					if (entityIdStr != null) {
						StreamEntity entity = EntityStore.getEntity(entityIdStr);
						if (entity != null) {
							entityId = entityIdStr;
						}
					}

					// Upload an entity
					Intent service = null;
					// A null entity id selects the backing upload. Any other value selects the fan
					// completion upload.
					if (entityId == null) {
						// Upload backing video
						service = UploadColabService.newIntent(
							UploadVideoColabActivity.this,
							imageFile,
								slots,
							videos,
							positions,
							durations,
							title,
							description,
							notificationEditText.getText().toString(),
							true,
							premiumCheckBox.isChecked()
						);
					} else {
						// Upload fan video
						service = UploadColabCompleteService.newIntent(
							UploadVideoColabActivity.this,
							imageFile,
							entityId,
							videos,
							title,
							true,
							premiumCheckBox.isChecked()
						);
					}

					// Validate service
					if (service != null) {
						startService(service);

						// Notify upload started
						setResult(RESULT_OK);
						finish();
					} else {
						// The activity finishes when this dialog is dismissed, so the user reads
						// the error before leaving.
						showError(getResources().getString(R.string.general_request_error)).setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								finish();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Saves the cropped image of the edition view to the cache folder
	 *
	 * @return The saved image file, or null if it could not be saved
	 */
	private File saveCroppedImage(TouchCropImageView imageView) {
		// Incremented before use, so the first save in a process writes poll_image_1.jpg.
		fileCounter++;
		File outputFile = null;
		String polItmTmp = this.getCacheDir() + "/POLLTMP/";
		File polItmFoldr = new File(polItmTmp);

		// Check if folder works
		if ((polItmFoldr.exists() || polItmFoldr.mkdir()) && imageView.getImageURI() != null) {
			// Save cropped image
			File croppedFile = new File(polItmFoldr, "poll_image_" + fileCounter + ".jpg");
			if (DimensionUtils.saveImage(imageView.getCroppedImage(), croppedFile)) {
				outputFile = croppedFile;
			}
		}

		return outputFile;
	}


	/**
	 * Shows an alert dialog with a given message and returns it
	 *
	 * @param message String to be displayed as error
	 */
	private MaterialDialog showError(String message) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.error_title_oops);
		builder.content(message);
		builder.positiveText(R.string.error_ok);

		MaterialDialog dialog = builder.build();
		dialog.show();
		return dialog;
	}

	/**
	 * Requests the camera permission and, once granted, starts the camera for
	 * a result. Finishes the activity if the permission is denied or no camera
	 * intent is available.
	 *
	 * @param requestCodeHandled The request code to remember
	 */
	private void launchCamera(final int requestCodeHandled) {
		// On grant, the requested code is stored and the camera opens with request code 30; a
		// denied permission or no camera intent finishes the activity.
		requestPermission(1, new PermissionUtils.PermissionCallback() {
			@Override
			public void onGranted() {
				requestCode = requestCodeHandled;

				// Check for a valid intent
				Intent cameraIntent = cameraHelper.createCameraIntent();
				if (cameraIntent != null) {
					// Start intent
					startActivityForResult(cameraIntent, 30);
				} else {
					// Return
					finish();
				}
			}

			@Override
			public void onDenied() {
				// Return
				finish();
			}
		});
	}

	/**
	 * Starts the device image gallery for a result.
	 *
	 * @param requestCodeHandled The request code to remember
	 */
	private void launchGallery(int requestCodeHandled) {
		requestCode = requestCodeHandled;

		// Launch gallery
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// No check for an app that handles the pick is made before starting it; the result returns
		// under code 40.
		startActivityForResult(pickPhoto, 40);
	}

	/**
	 * Starts the image search for a result. Finishes the activity if no search
	 * intent is available.
	 *
	 * @param requestCodeHandled The request code to remember
	 */
	private void launchSearch(int requestCodeHandled) {
		requestCode = requestCodeHandled;

		// Check for a valid intent
		Intent searchIntent = cameraHelper.createImageSearchIntent();
		// A null search intent finishes the activity; otherwise the result returns under code 50.
		if (searchIntent != null) {
			// Start intent
			startActivityForResult(searchIntent, 50);
		} else {
			// Return
			finish();
		}
	}
}
