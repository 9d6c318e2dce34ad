/*
 * Builds an image post from one of three sources. startVideoCapture asks for permission and opens
 * the camera with request code 30; pickVideo opens the gallery with code 10; onSourceExtra opens
 * image search with code 50. onSourceResult turns each result into a file, and showImage converts
 * it and sizes the preview card. The post button calls onNoSource, which starts UploadPhotoService
 * and closes with RESULT_OK. Every failure path goes through onNoUnconsumedProducts, which only
 * finishes the screen.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.customviews.mediaviews.CardsImageMedia;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.PermissionUtils;
import syvivel.labs.crave.services.UploadPhotoService;

public class UploadImageActivity extends SourceUploadActivity {


    private CardsImageMedia imageMedia;
    private RelativeLayout mediaContainer;

    // These widgets are responsible for getting the title and description
    // from the user
    private EditText descriptionEdit;
    private EditText titleEdit;
    private TextView postButton;

    private RelativeLayout changeImageButton;

    /**
     * The file as it came from the source; showImage does not replace it with the converted copy,
     * so this unconverted file is what onNoSource uploads.
     */
    private File selectedImage;


    public static Intent createIntent(Context context, int source) {
        Intent intent = null;

        // Sources 1, 2 and 3 are accepted; any other value returns null.
        if (1 == source
                || 2 == source
                || 3 == source) {

            intent = new Intent(context, UploadImageActivity.class);
            intent.putExtra("source", source);
        }

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_image);

        // Set up the media container
        mediaContainer = (RelativeLayout) findViewById(R.id.mediaUploadContainer);

        // Get rid of any views that may already exist in the media container
        mediaContainer.removeAllViews();

        imageMedia = new CardsImageMedia(this);
        imageMedia.prepareForUpload();
        imageMedia.setExclusive(false);
        imageMedia.setPrivate(false);
        imageMedia.setArtistCommented(false);
        imageMedia.setArtistReposted(false);
        imageMedia.setArtistLiked(false);

        imageMedia.setTitle((String) null);

        mediaContainer.addView(imageMedia);

        descriptionEdit = (EditText) findViewById(R.id.editTextPost);
        titleEdit = (EditText) findViewById(R.id.editTextTitle);
        postButton = (TextView) findViewById(R.id.btnPost);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoSource();
            }
        });

        changeImageButton = (RelativeLayout) findViewById(R.id.changeImageButton);
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dispatchSource is a base-class method; it decides which of the source hooks
                // below runs.
                dispatchSource();
            }
        });

        ImageView ib = (ImageView) findViewById(R.id.btnBack);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The title field is hidden, but onNoSource still reads its text.
        titleEdit.setVisibility(View.GONE);
    }




    @Override
    protected void startVideoCapture() {
        // Permission request 1 is required before the camera intent is created. Denial, or a null
        // camera intent, closes the screen.
        requestPermission(
                1,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = getUploadHelper().createCameraIntent();
                        if (intent != null) {
                            startActivityForResult(intent, 30);
                        } else {
                            onNoUnconsumedProducts();
                        }
                    }

                    @Override
                    public void onDenied() {
                        onNoUnconsumedProducts();
                    }
                });
    }

    @Override
    protected void pickVideo() {
        // Opens a gallery picker for images; its result comes back as request code 10.
        final Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onSourceExtra() {
        Intent intent = getUploadHelper().createImageSearchIntent();
        if (intent != null) {
            startActivityForResult(intent, 50);
        } else {
            onNoUnconsumedProducts();
        }
    }

    @Override
    protected void onSourceResult(int requestCode, Intent data) {
        // Nothing happens if the helper or the container is missing, not even closing the screen.
        if (getUploadHelper() != null && mediaContainer != null) {
            switch (requestCode) {
                case 30: {
                    // A camera result is read from the helper's last image path, not from data, so
                    // the Intent is not used in this case.
                    if (!TextUtils.isEmpty(getUploadHelper().getLastImagePath())) {
                        selectedImage = new File(getUploadHelper().getLastImagePath());
                        showImage(selectedImage);
                    }
                }
                break;
                case 50: {
                    // getImageSearchResult is called twice with the same data, once to test for
                    // emptiness and once to build the file.
                    if (!TextUtils.isEmpty(getUploadHelper().getImageSearchResult(data))) {
                        selectedImage = new File(getUploadHelper().getImageSearchResult(data));
                        showImage(selectedImage);
                    }
                }
                break;
                case 10: {
                    if(data != null) {
                        // Unlike the other cases, the resolved file is not checked for emptiness
                        // before it is passed to showImage.
                        selectedImage = getUploadHelper().resolveFileFromIntent(data);
                        showImage(selectedImage);

                    }
                }
                break;
                // Any request code other than 30, 50 or 10 closes the screen.
                default: {
                    onNoUnconsumedProducts();
                }
                break;
            }
        }
    }

    @Override
    protected void onNoSource() {
        // A null intent from the service factory closes the screen with no result set.
        final Intent uploadIntent = UploadPhotoService.createIntent(this,
                selectedImage, titleEdit.getText().toString(),
                descriptionEdit.getText().toString(),
                null,
                false);

        if(null != uploadIntent) {
            startService(uploadIntent);
            setResult(RESULT_OK);
            finish();
        } else {
            onNoUnconsumedProducts();
        }
    }

    /**
     * The common exit for failures: it finishes without calling setResult, so the caller receives
     * the default result.
     */
    private void onNoUnconsumedProducts() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * The converted copy is only displayed and sized; selectedImage keeps pointing at the original
     * file. A null conversion closes the screen.
     */
    private void showImage(File imageFile) {
        File convertedImage = FileUtils2.convertFile(imageFile);
        if (convertedImage == null) {
            onNoUnconsumedProducts();
        }
        else {
            int[] dimension = DimensionUtils.getDimensions(convertedImage);
            imageMedia.updateSize(dimension[0], dimension[1]);
            imageMedia.setImageFile(convertedImage);
        }
    }
}
