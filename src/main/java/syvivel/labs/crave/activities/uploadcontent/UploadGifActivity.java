/*
 * Builds a GIF post. onCreate places an empty preview card. The change button opens
 * GifSearchActivity, and its "FileName" result comes back through onSourceResult, which converts
 * the file, keeps its size and shows it in the card. The post button calls onNoSource, which
 * builds an UploadGifService intent from the file, its width and height, the three text fields and
 * the user data. When that intent exists, the service is started and the screen finishes with
 * RESULT_OK. The camera and gallery hooks from SourceUploadActivity do nothing here, so a GIF can
 * come only from search.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.GifSearchActivity;
import syvivel.labs.crave.customviews.mediaviews.CardsGifMedia;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.services.UploadGifService;

public class UploadGifActivity extends SourceUploadActivity implements View.OnClickListener {

    /**
     * Request code for GifSearchActivity; it is the only code that onSourceResult reacts to.
     */
    private static final int REQUEST_CODE_PICK_GIF = 60;

    private CardsGifMedia gifMedia;


    private ViewGroup mediaContainer;

    // These widgets are responsible for getting the title and description
    // from the user
    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText notificationEdit;
    private View postButton;
    private View backButton;
    private View changeGifButton;

    /**
     * Holds the converted file after showGif, and that converted file is what onNoSource uploads.
     */
    private File selectedGif;
    /**
     * Set from DimensionUtils in showGif; they stay 0 until a GIF has been shown.
     */
    private int gifWidth;
    private int gifHeight;

    /**
     * Only source 3 produces an intent; any other value returns null.
     */
    public static Intent createIntent(Context context, int source) {
        Intent intent = null;

        if (3 == source) {
            intent = new Intent(context, UploadGifActivity.class);
            intent.putExtra("source", source);
        }

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_gif);

        // Set up the media container
        mediaContainer = (ViewGroup) findViewById(R.id.activity_upload_gif_media_upload_container);

        // Get rid of any views that may already exist in the media container
        mediaContainer.removeAllViews();

        // The card starts in upload mode with every social flag cleared and no title.
        gifMedia = new CardsGifMedia(this);
        gifMedia.prepareForUpload();
        gifMedia.setExclusive(false);
        gifMedia.setPrivate(false);
        gifMedia.setArtistCommented(false);
        gifMedia.setArtistReposted(false);
        gifMedia.setArtistLiked(false);
        // The cast selects the String overload of setTitle for the null argument.
        gifMedia.setTitle((String) null);

        mediaContainer.addView(gifMedia);

        titleEdit = (EditText) findViewById(R.id.activity_upload_gif_edit_title);
        descriptionEdit = (EditText) findViewById(R.id.activity_upload_gif_edit_description);
        postButton = findViewById(R.id.activity_upload_gif_button_post);
        backButton = findViewById(R.id.activity_upload_gif_button_back);
        changeGifButton = findViewById(R.id.activity_upload_gif_button_change_gif);

        postButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changeGifButton.setOnClickListener(this);

        notificationEdit = (EditText) findViewById(R.id.notificationEditText);
        View notificationSeparator = findViewById(R.id.notificationSeparator);
        // The notification field and its separator are shown only when the app is allowed to send
        // notifications; when hidden, their text still goes to the upload.
        if (CraveApplication.canSendNotifications()) {
            notificationEdit.setVisibility(View.VISIBLE);
            notificationSeparator.setVisibility(View.VISIBLE);
        } else {
            notificationEdit.setVisibility(View.GONE);
            notificationSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_gif_button_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.activity_upload_gif_button_post:
                // Post leads to the base class's onNoSource step, which performs the upload.
                onNoSource();
                break;

            case R.id.activity_upload_gif_button_change_gif:
                onSourceExtra();
                break;
        }
    }

    @Override
    protected void startVideoCapture() {
        // Do nothing
    }

    @Override
    protected void pickVideo() {
        // Do nothing
    }

    @Override
    protected void onSourceExtra() {
        final Intent gifIntent = new Intent(this, GifSearchActivity.class);
        startActivityForResult(gifIntent, REQUEST_CODE_PICK_GIF);
    }

    @Override
    protected void onSourceResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_GIF: {
                if(null != data) {
                    // An empty or missing "FileName" extra leaves the previous GIF selected and
                    // the card unchanged.
                    final String gifPath = data.getStringExtra("FileName");

                    if (!TextUtils.isEmpty(gifPath)) {
                        selectedGif = new File(gifPath);
                        showGif(selectedGif);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onNoSource() {
        // If no GIF was picked, selectedGif is null and both dimensions are 0. The service is
        // started, and the screen closed, only when createIntent returns an intent.
        final Intent uploadIntent = UploadGifService.createIntent(this,
                selectedGif, gifWidth, gifHeight, titleEdit.getText().toString(),
                descriptionEdit.getText().toString(),
                notificationEdit.getText().toString(),
                CraveApplication.getInstance().getUserData());

        if(null != uploadIntent) {
            startService(uploadIntent);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showGif(File gifFile) {
        // If conversion returns null, the screen closes without setting a result. Otherwise the
        // converted file replaces selectedGif, so the upload uses the same file that is shown.
        // dimension[0] is the width and dimension[1] the height.
        gifFile = FileUtils2.convertFile(gifFile);
        if (gifFile == null) {
            finish();
        }
        else {
            selectedGif = gifFile;
            int[] dimension = DimensionUtils.getDimensions(gifFile);
            gifWidth = dimension[0];
            gifHeight = dimension[1];
            gifMedia.updateSize(dimension[0], dimension[1]);
            gifMedia.setGifFile(gifFile);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
