/*
 * Builds a two-answer poll from a question, two answer texts and one or two images held in a left
 * and a right crop view, then passes the saved images and texts to an upload service. Camera,
 * gallery and search buttons store the target slot in imageTargetSlot and then start a picker for
 * a result. onActivityResult copies the returned file to the cache, shows it in the view for that
 * slot and updates the layout for that slot. The visibility methods move the screen between three
 * states: the main chooser, one wide left image with a call-to-action for a second image, and two
 * side-by-side slots. Posting checks the fields, saves the cropped bitmaps to cache files and
 * starts the intent from buildUploadIntent, which a subclass can replace.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;

import java.io.File;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.ToggleScrollView;
import syvivel.labs.crave.customviews.TouchCropImageView;
import syvivel.labs.crave.services.UploadPollService;
import syvivel.labs.crave.util.CameraUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.PermissionUtils;

/**
 * Subclasses supply getLayoutId and buildUploadIntent. The layout they return must hold every view
 * id looked up here, because the casts and listeners below assume each view exists.
 */
public class UploadPollActivity extends UploadActivity {

    /**
     * Protected so a subclass can change hints and default texts and read the notification text
     * when it builds its own upload intent.
     */
    protected EditText answer1EditText;
    protected EditText answer2EditText;
    protected EditText notificationEditText;

    /**
     * Slot ids compared against imageTargetSlot. Any other value, including the field's default 0,
     * means no slot, and getSelectedImage then returns null.
     */
    private static final int RIGHT_SLOT = 22;
    private static final int LEFT_SLOT = 11;
    /**
     * Request codes that onActivityResult switches on to decide how to read the returned image.
     */
    private static final int REQUEST_PHOTO_CAMERA = 30;
    private static final int REQUEST_PHOTO_GALLERY = 40;
    private static final int REQUEST_PHOTO_SEARCH = 50;

    /**
     * Shared by every instance in the process and only ever incremented, so each saved crop gets
     * its own file name, e.g. poll_image_1.jpg and then poll_image_2.jpg.
     */
    private static int photoCounter = 0;

    private EditText questionEditText;

    private TouchCropImageView leftImage;
    private TouchCropImageView rightImage;

    private Button answer1Button;
    private Button answer2Button;

    private LinearLayout mainSelectionLayout;
    private LinearLayout leftSelectionLayout;
    private LinearLayout rightSelectionLayout;

    private RelativeLayout rightCtaLayout;
    private RelativeLayout leftImageLayout;

    private View imageDivider;

    private ImageView leftCameraButton;
    private ImageView leftGalleryButton;
    private ImageView rightCameraButton;
    private ImageView rightGalleryButton;

    private ImageView rightRemoveButton;
    private ImageView leftRemoveButton;
    private ImageView rightDeleteButton;
    private ImageView leftDeleteButton;

    private CheckBox premiumCheckBox;

    /**
     * onActivityResult asks this same object for the last camera image path and for search
     * results, so it must be the instance that built the camera and search intents.
     */
    private CameraUtils imagePicker;

    /**
     * Slot the next picked image goes to. It is set only when a permission request is granted,
     * just before the picker starts, and it is read when the result arrives.
     */
    private int imageTargetSlot;

    private ToggleScrollView scrollView;
    private LinearLayout premiumLine;

    public static Intent newIntent(Context context) {
        return new Intent(context, UploadPollActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId, so a subclass can inflate its own screen as long as
        // it uses the same view ids.
        setContentView(getLayoutId());

        imagePicker = new CameraUtils(this);

        // The views found here and in the setup methods below must all be assigned before
        // showMainSelection runs at the end of the setups, because it changes the visibility of
        // every slot view.
        imageDivider = findViewById(R.id.imageDiv);

        scrollView = (ToggleScrollView) findViewById(R.id.toggleScrllView);

        mainSelectionLayout = (LinearLayout) findViewById(R.id.pollMainSelectionLayout);

        questionEditText = (EditText) findViewById(R.id.pollQuestionEditText);

        // premium
        setupPremium();

        // image
        setupImageTouch();

        // answer's
        setupAnswerFields();

        ( (ImageView) findViewById(R.id.pollMainImageCameraBtn) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main chooser's camera, gallery and search buttons all fill the left slot
                // first.
                launchCamera(LEFT_SLOT);
            }
        });

        ( (ImageView) findViewById(R.id.pollMainImageGalleryBtn) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGallery(LEFT_SLOT);
            }
        });

        findViewById(R.id.pollMainImageSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch(LEFT_SLOT);
            }
        });

        // Right controls
        setupRightControls();

        // Left controls
        setupLeftControls();

        // back button
        setupBackButton();

        // Post
        setupPostButton();

        // start here
        showMainSelection();


        // Shown only to privileged users, but buildUploadIntent reads this field's text in every
        // case.
        notificationEditText = (EditText) findViewById(R.id.notificationEditText);
        final View separatorNotification = findViewById(R.id.notificationSeparator);

        if (CraveApplication.isPrivilegedUser()) {
            notificationEditText.setVisibility(View.VISIBLE);
            separatorNotification.setVisibility(View.VISIBLE);
        } else {
            notificationEditText.setVisibility(View.GONE);
            separatorNotification.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed pickers are ignored, so the slot stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_CAMERA:
                    // This branch ignores data and takes the photo path from imagePicker instead.
                    String croppedImage01 = imagePicker.getLastImagePath();
                    if (!TextUtils.isEmpty(croppedImage01)) {
                        File filePhoto2 = new File(imagePicker.getLastImagePath());

                        // The picked file is copied to the cache and the copy is what gets shown.
                        // If the copy is null, or the slot id maps to no view, the result is
                        // dropped without any message.
                        File cachedFile2 = FileUtils2.copyToCache(filePhoto2);
                        if (cachedFile2 != null && getSelectedImage() != null) {

                            getSelectedImage().setImageURI(Uri.fromFile(cachedFile2));

                            // Updates the layout for the slot that was filled. For the left slot
                            // this can also collapse the screen to the single-image layout.
                            refreshSlot(imageTargetSlot);
                        }
                    }
                    break;
                case REQUEST_PHOTO_GALLERY:
                    // A gallery result with no intent data is dropped.
                    if (data != null) {
                        File fileFromIntent = imagePicker.resolveFileFromIntent(data);

                        if (fileFromIntent != null) {
                            File cachedFile = FileUtils2.copyToCache(fileFromIntent);

                            if (cachedFile != null && getSelectedImage() != null) {

                                getSelectedImage().setImageURI(Uri.fromFile(cachedFile));

                                refreshSlot(imageTargetSlot);
                            }
                        }
                    }
                    break;
                case REQUEST_PHOTO_SEARCH:
                    // The search result path is read from the intent here, and read again below to
                    // build the File.
                    String croppedImage = imagePicker.getImageSearchResult(data);
                    if (!TextUtils.isEmpty(croppedImage)) {
                        File photoFile02 = new File(imagePicker.getImageSearchResult(data));

                        File copyToCache = FileUtils2.copyToCache(photoFile02);
                        if (copyToCache != null && getSelectedImage() != null) {
                            getSelectedImage().setImageURI(Uri.fromFile(copyToCache));

                            refreshSlot(imageTargetSlot);
                        }
                    }
                    break;
                default:
                    //no op
            }
        }
    }

    /**
     * Overridden by subclasses to inflate their own layout. onCreate calls it before any view
     * lookup.
     */
    protected int getLayoutId() {
        return R.layout.activity_upload_poll;
    }

    /**
     * Receives files that are already saved. The notification text is read from its field here
     * rather than passed in. A null return makes the post button show an error and close the
     * screen.
     */
    protected Intent buildUploadIntent(File fileLeft,
                                       File fileRight,
                                       String question,
                                       String answer1,
                                       String answer2,
                                       boolean notify,
                                       boolean premium) {
        return UploadPollService.buildIntent(UploadPollActivity.this,
                fileLeft,
                fileRight,
                question,
                answer1,
                answer2,
                notificationEditText.getText().toString(),
                notify,
                premium
        );
    }

    /**
     * Both crop views share one listener, so scroll locking works the same on either image.
     */
    private void setupImageTouch() {
        final View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolling is turned off while a finger is down, so drags pan or crop the image
                // instead of scrolling the page. It is turned back on at ACTION_UP or ACTION_CANCEL.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollView.setScrollingEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scrollView.setScrollingEnabled(true);
                }
                // Returning false leaves the event unconsumed, so the crop view still handles the
                // gesture.
                return false; //default
            }
        };

        leftImage = (TouchCropImageView) findViewById(R.id.pollLeftImage);
        leftImage.setOnTouchListener(otl);

        rightImage = (TouchCropImageView) findViewById(R.id.pollRightImage);
        rightImage.setOnTouchListener(otl);
    }

    /**
     * The checkbox starts unchecked. When the line is hidden, because the user is not privileged
     * or premium is disabled, every post goes out with premium set to false.
     */
    private void setupPremium() {

        premiumLine = (LinearLayout) findViewById(R.id.premium_line);
        premiumCheckBox = (CheckBox) findViewById(R.id.premiumCheckBox);
        premiumCheckBox.setChecked(false);

        if (!CraveApplication.isPrivilegedUser() || !CraveApplication.isPremiumEnabled()) {
            final View separatorPremium = findViewById(R.id.premium_line_div);
            premiumLine.setVisibility(View.GONE);
            separatorPremium.setVisibility(View.GONE);
        }
    }

    /**
     * Each answer field copies its text onto a matching button as the user types.
     */
    private void setupAnswerFields() {

        answer1Button = (Button) findViewById(R.id.btnAnswer1);
        answer2Button = (Button) findViewById(R.id.btnAnswer2);

        answer1EditText = (EditText) findViewById(R.id.pollAnswer1EditText);
        // Moves the cursor to the end of any text the layout already holds.
        answer1EditText.setSelection(answer1EditText.getText().length());
        answer1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so the button always shows
                // the full current answer.
                answer1Button.setText(answer1EditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                //no op
            }
        });

        answer2EditText = (EditText) findViewById(R.id.pollAnswer2EditText);
        answer2EditText.setSelection(answer2EditText.getText().length());
        answer2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                answer2Button.setText(answer2EditText.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                //no op
            }
        });
    }

    private void setupRightControls() {
        rightCtaLayout = (RelativeLayout) findViewById(R.id.pollrightCallToActionLayout);
        rightSelectionLayout = (LinearLayout) findViewById(R.id.pollRightSelectionLayout);
        // Tapping the call-to-action turns the single wide left image back into two columns and
        // opens the right slot's chooser.
        rightCtaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRightCta();
                resetSlot(RIGHT_SLOT);
            }
        });
        rightRemoveButton = (ImageView) findViewById(R.id.pollRightRemoveImageBtn);
        rightRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset slot.
                resetSlot(RIGHT_SLOT);
            }
        });
        rightDeleteButton = (ImageView) findViewById(R.id.pollRightDeleteBtn);
        rightDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the left slot is also empty (its delete button is showing), no image is left
                // and the screen returns to the main chooser. Otherwise the left image stays and
                // the right column collapses back to the call-to-action.
                if (leftDeleteButton.getVisibility() == View.VISIBLE) {
                    showMainSelection();
                } else {
                    showRightSlot(LEFT_SLOT);
                }
            }
        });

        // search
        findViewById(R.id.pollRightImageSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch(RIGHT_SLOT);
            }
        });
        // camera
        rightCameraButton = (ImageView) findViewById(R.id.pollRightImageCameraBtn);
        rightCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(RIGHT_SLOT);
            }
        });
        // gallery
        rightGalleryButton = (ImageView) findViewById(R.id.pollRightImageGalleryBtn);
        rightGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGallery(RIGHT_SLOT);
            }
        });
    }

    private void setupLeftControls() {
        leftImageLayout = (RelativeLayout) findViewById(R.id.pollLeftImageLayout);
        leftSelectionLayout = (LinearLayout) findViewById(R.id.pollLeftSelectionLayout);
        leftRemoveButton = (ImageView) findViewById(R.id.pollLeftRemoveImageBtn);
        leftRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the right column is open, whether empty or filled, only the left slot is
                // cleared back to its chooser. With the right column collapsed the poll has no
                // other image, so the whole screen resets.
                if ((rightDeleteButton.getVisibility() == View.VISIBLE) || (rightRemoveButton.getVisibility() == View.VISIBLE)) {
                    resetSlot(LEFT_SLOT);
                } else {
                    // SHOW MAIN SELECTION.
                    showMainSelection();
                }
            }
        });
        leftDeleteButton = (ImageView) findViewById(R.id.pollLeftDeleteBtn);
        leftDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the right slot holds an image, that image moves into the left view and the
                // layout collapses to one image, so the remaining image ends up on the left.
                if (rightRemoveButton.getVisibility() == View.VISIBLE) {
                    Uri imageUri = rightImage.getImageURI();
                    leftImage.setImageURI(imageUri);
                    rightImage.setImageURI(null);
                    // SHOW RIGHT SLOT.
                    showRightSlot(LEFT_SLOT);

                } else {
                    // SET MAIN SELECTION LAYOUT VISIBLE.
                    showMainSelection();
                }
            }
        });

        // search button
        findViewById(R.id.pollLeftImageSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearch(LEFT_SLOT);
            }
        });
        // camera
        leftCameraButton = (ImageView) findViewById(R.id.pollLeftImageCameraBtn);
        leftCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(LEFT_SLOT);
            }
        });
        // gallery
        leftGalleryButton = (ImageView) findViewById(R.id.pollLeftImageGalleryBtn);
        leftGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGallery(LEFT_SLOT);
            }
        });
    }

    private void setupBackButton() {
        ( (ImageView) findViewById(R.id.btnBack) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving or uploading anything.
                finish();
            }
        });
    }

    private void setupPostButton() {
        ( (TextView) findViewById(R.id.btnPost) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own error dialog when it returns false, so nothing else
                // happens here in that case.
                if (validateInput()) {
                    // first step save file
                    Uri imageUriLeft = leftImage.getImageURI();

                    if (null == imageUriLeft) {
                        String error = getResources().getString(R.string.general_request_error);

                        showError(error);
                        finish();

                    } else {

                        // Saves the crop view's bitmap rather than the picked file. The result is
                        // null if the save fails.
                        File fileLeft = saveCroppedImage(leftImage);


                        File fileRight = null;
                        // if there is right image also upload that as well
                        Uri imageUriRight = rightImage.getImageURI();
                        // The right image is optional, so fileRight stays null for single-image
                        // posts.
                        if (imageUriRight != null) {
                            fileRight = saveCroppedImage(rightImage);
                        }

                        // get content for question, option 1 and 2
                        String question = questionEditText.getText().toString();
                        String option1 = answer1EditText.getText().toString();
                        String option2 = answer2EditText.getText().toString();
                        // Always sent as true. The notification text is read separately inside
                        // buildUploadIntent.
                        boolean notify = true;

                        //get premium status
                        boolean premium = premiumCheckBox.isChecked();


                        Intent uploadIntent = buildUploadIntent(
                                fileLeft,
                                fileRight,
                                question,
                                option1,
                                option2,
                                notify,
                                premium
                        );

                        if (null != uploadIntent) {
                            // The upload runs in the service, so the screen can close at once and
                            // report RESULT_OK to the caller.
                            startService(uploadIntent);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String error = getResources().getString(R.string.general_request_error);

                            // The screen closes only after the error dialog is dismissed.
                            showError(error).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the view's bitmap as poll_image_N.jpg in the POLLTMP cache folder, where N is the
     * next photoCounter value. Returns null when the folder cannot be made, the view has no image,
     * or DimensionUtils.saveImage reports failure. The counter goes up even on those failures, so
     * numbers can be skipped.
     */
    private File saveCroppedImage(final TouchCropImageView touchCropImageView) {
        photoCounter++;
        File fileSaved = null;
        File photoDir = null;
        String cachePath = getCacheDir() + "/POLLTMP/";
        photoDir = new File(cachePath);

        // exists() is checked first because mkdir returns false for a folder that is already
        // there.
        if (photoDir.exists() || photoDir.mkdir()) {

            if (touchCropImageView.getImageURI() != null) {

                fileSaved = new File(photoDir,
                        "poll_image_" + photoCounter + ".jpg");

                if (!DimensionUtils.saveImage(touchCropImageView.getBitmap(), fileSaved)) {
                    fileSaved = null;
                }
            }
        }

        return fileSaved;
    }

    /**
     * Shows the message in a dialog and returns it. It does not close the activity; callers that
     * must leave call finish() themselves.
     */
    protected MaterialDialog showError(final String error) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.error_title_oops);
        builder.content(error);
        builder.positiveText(R.string.error_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * imageTargetSlot is set only after permission is granted. A denied request leaves the earlier
     * target in place and starts nothing.
     */
    private void launchCamera(final int slot) {
        requestPermission(1,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        imageTargetSlot = slot;

                        Intent takePrctureIntent = imagePicker.createCameraIntent();

                        // A null camera intent starts nothing, but imageTargetSlot has already
                        // moved to this slot.
                        if (null != takePrctureIntent) {
                            startActivityForResult(takePrctureIntent, REQUEST_PHOTO_CAMERA);
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }

    private void launchGallery(final int slot) {
        requestPermission(2,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        imageTargetSlot = slot;

                        // Picks from the media store's external images. The result is resolved to
                        // a File in onActivityResult.
                        final Intent getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(getPictureIntent, REQUEST_PHOTO_GALLERY);
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }

    private void launchSearch(final int slot) {

        requestPermission(2,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        imageTargetSlot = slot;

                        // Intent
                        Intent imageSearchIntent = imagePicker.createImageSearchIntent();

                        if (imageSearchIntent != null) {
                            startActivityForResult(imageSearchIntent, REQUEST_PHOTO_SEARCH);
                        } else {
                            // Without a search intent the whole activity closes, not just the
                            // picker.
                            finish();
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }

    /**
     * Returns true only when the post can go ahead, and each failing branch shows one error
     * dialog. Checks run in this order: question text, left image, a right image when the
     * two-column layout is open (call-to-action gone), then both answers. For example, with the
     * question set, a left image, the call-to-action visible and both answers filled, it passes
     * with one image.
     */
    private boolean validateInput() {
        boolean error = false;
        if (TextUtils.isEmpty(questionEditText.getText().toString())) {
            showQuestionError();
        } else if (leftImage.getImageURI() != null) {
            // A hidden call-to-action means the right column is open, so it must hold an image.
            if (View.GONE == rightCtaLayout.getVisibility() && rightImage.getImageURI() == null) {
                showImageError();
            } else if (TextUtils.isEmpty(questionEditText.getText().toString())) {
                showQuestionError();
            } else if (TextUtils.isEmpty(answer1EditText.getText().toString())
                    || TextUtils.isEmpty(answer2EditText.getText().toString())) {
                showOptionError();
            } else {
                error = true;
            }
        } else {
            showImageError();
        }
        return error;
    }

    protected void showOptionError() {
        String error = getResources().getString(R.string.upload_poll_error_option);
        showError(error);
    }

    protected void showQuestionError() {
        String error = getResources().getString(R.string.upload_poll_error_question);
        showError(error);
    }

    protected void showImageError() {
        String error = getResources().getString(R.string.upload_poll_error_image);
        showError(error);
    }

    // HIDE RIGH SLOT.
    private void showRightSlot(int slot) {

        // When called for the right slot and that slot holds an image, the image is moved left
        // first so it is kept through the collapse.
        if ((RIGHT_SLOT == slot) && (null != rightImage.getImageURI())) {
            Uri pollImage = rightImage.getImageURI();
            leftImage.setImageURI(pollImage);
            rightImage.setImageURI(null);
        }

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) leftImageLayout.getLayoutParams();

        // Weight 2 widens the left image column, and hideRightCta sets it back to 1. The crop is
        // reset together with the resize.
        param.weight = 2;
        leftImage.resetCrop();
        leftImageLayout.setLayoutParams(param);

        // Ends in the single-image state: the left image and its remove button are shown, the
        // call-to-action is shown, and the right image, both selection views and the delete
        // buttons are hidden.
        showImageSlot(LEFT_SLOT);
        rightCtaLayout.setVisibility(View.VISIBLE);
        rightDeleteButton.setVisibility(View.GONE);
        rightRemoveButton.setVisibility(View.GONE);
        leftDeleteButton.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        leftRemoveButton.setVisibility(View.VISIBLE);
        rightSelectionLayout.setVisibility(View.GONE);
        leftSelectionLayout.setVisibility(View.GONE);

    }

    /**
     * Returns the left column to equal width so the right column can take its place.
     */
    private void hideRightCta() {
        rightCtaLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) leftImageLayout.getLayoutParams();

        param.weight = 1;
        leftImage.resetCrop();
        leftImageLayout.setLayoutParams(param);
    }

    /**
     * Puts one slot back to its empty chooser: the image is hidden and cleared, and its delete
     * button replaces its remove button. Other ids are ignored.
     */
    public void resetSlot(final int slot) {

        switch (slot) {

            case RIGHT_SLOT:
                rightSelectionLayout.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightImage.setImageURI(null);
                rightDeleteButton.setVisibility(View.VISIBLE);
                rightRemoveButton.setVisibility(View.GONE);
                break;
            case LEFT_SLOT:
                leftSelectionLayout.setVisibility(View.VISIBLE);
                leftImage.setVisibility(View.GONE);
                leftImage.setImageURI(null);
                leftDeleteButton.setVisibility(View.VISIBLE);
                leftRemoveButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Clears both images and hides every slot control, so anything already picked is lost. This is
     * also the screen's starting state.
     */
    private void showMainSelection() {
    /*
    SHOW MAIN SELECTION LAYOUT.
     */
        mainSelectionLayout.setVisibility(View.VISIBLE);

        // RESEST BOTH SLOTS
        rightImage.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        rightImage.setImageURI(null);
        leftImage.setImageURI(null);
        rightSelectionLayout.setVisibility(View.GONE);
        leftSelectionLayout.setVisibility(View.GONE);
        rightCtaLayout.setVisibility(View.GONE);
        rightDeleteButton.setVisibility(View.GONE);
        rightRemoveButton.setVisibility(View.GONE);
        leftDeleteButton.setVisibility(View.GONE);
        leftRemoveButton.setVisibility(View.GONE);
        imageDivider.setVisibility(View.GONE);

    }

    /**
     * Shows only the slot's image and remove button. It does not set the image and does not touch
     * the other slot, apart from hiding the main chooser and showing the divider.
     */
    private void showImageSlot(final int slot) {
     /*
        SHOW IMAGE SLOTS.
         */
        mainSelectionLayout.setVisibility(View.GONE);

        imageDivider.setVisibility(View.VISIBLE);

        switch (slot) {
            case LEFT_SLOT:
                leftSelectionLayout.setVisibility(View.GONE);
                leftImage.setVisibility(View.VISIBLE);
                leftRemoveButton.setVisibility(View.VISIBLE);
                leftDeleteButton.setVisibility(View.GONE);
                break;
            case RIGHT_SLOT:
                rightSelectionLayout.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                rightRemoveButton.setVisibility(View.VISIBLE);
                rightDeleteButton.setVisibility(View.GONE);
                break;
            default:
                // do nothing.
                break;
        }

    }

    /**
     * Maps imageTargetSlot to its view. It returns null before any picker has been granted, which
     * makes onActivityResult drop the result.
     */
    private TouchCropImageView getSelectedImage() {
        TouchCropImageView image;
        switch (imageTargetSlot) {
            case LEFT_SLOT:
                image = leftImage;
                break;
            case RIGHT_SLOT:
                image = rightImage;
                break;
            default:
                image = null;
        }

        return image;
    }

    private void refreshSlot(final int slot) {
        switch (slot) {
            case LEFT_SLOT:
                refreshLeftSlot();
                break;
            case RIGHT_SLOT:
                refreshRightSlot();
                break;
            default:
                // NO-OP
                break;
        }
    }

    /**
     * A left image with no right image collapses the screen to the single-image layout with the
     * call-to-action. If the right slot already has an image, both stay side by side.
     */
    private void refreshLeftSlot() {
        showImageSlot(LEFT_SLOT);
        if (rightImage.getImageURI() == null) {
            showRightSlot(LEFT_SLOT);
        }
    }

    private void refreshRightSlot() {
        showImageSlot(RIGHT_SLOT);
    }

}
