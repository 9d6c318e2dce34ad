/*
 * Edits the details of an existing video item named by its content and media IDs. The screen sets
 * the title (prefilled from default_title), the description, a thumbnail and a premium flag. The
 * thumbnail starts as live_thumb.jpg from the public Pictures directory when that file exists, and
 * as a default drawable otherwise. Tapping the image opens a gallery picker, and its result
 * replaces the thumbnail. Post and Save both call submit, which differs only in doPublish and
 * hands everything to EditVideoService.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;

import java.io.File;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.MediaUploadContainer;
import syvivel.labs.crave.services.EditVideoService;

public class UploadLiveActivity extends SourceUploadActivity {

    private EditText titleEdit;
    private EditText descriptionEdit;
    private RelativeLayout imageLayout;
    private MediaUploadContainer mediaContainer;
    /**
     * Stays null when neither the temporary file nor a picked image is available; submit passes it
     * to the service as it is.
     */
    private File thumbnailFile;
    private TextView postButton;

    private LinearLayout premiumLine;
    private CheckBox premiumCheckBox;

    public static Intent createIntent(
            Context context,
            String contentId,
            String mediaId,
            String title) {

        Intent intent = null;

        // An intent is created when at least one ID is non-empty, but submit later requires both
        // IDs to be non-null.
        if (!TextUtils.isEmpty(contentId) || !TextUtils.isEmpty(mediaId)) {
            intent = new Intent(context, UploadLiveActivity.class);
            intent.putExtra("content_id", contentId);
            intent.putExtra("media_id", mediaId);
            intent.putExtra("default_title", title);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_live);

        String title = getIntent().getStringExtra("default_title");

        mediaContainer = (MediaUploadContainer) findViewById(R.id.mediaUploadContainer);

        premiumCheckBox = (CheckBox) findViewById(R.id.premiumCheckBox);
        premiumCheckBox.setChecked(false);

        postButton = (TextView) findViewById(R.id.btnPost);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });

        // The premium row is hidden when premium is disabled; submit checks the setting again, so
        // the flag is false in that case whatever the checkbox holds.
        if (!CraveApplication.isPremiumEnabled()) {
            premiumLine = (LinearLayout) findViewById(R.id.premium_line);
            View premiumSeparator = findViewById(R.id.separator1);

            premiumLine.setVisibility(View.GONE);
            premiumSeparator.setVisibility(View.GONE);
        }
        titleEdit = (EditText) findViewById(R.id.titleEditText);
        titleEdit.setText(title);

        descriptionEdit = (EditText) findViewById(R.id.descriptionEditText);
        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
    }

    /**
     * Runs after onCreate, so mediaContainer is already bound when the thumbnail is set.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //check for temporary thumbnail
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File thumbnailTemp = new File(dir.getPath() + "/live_thumb.jpg");
        if (thumbnailTemp.exists()) {
            mediaContainer.setPhoto(thumbnailTemp);
            thumbnailFile = thumbnailTemp;
        } else {
            mediaContainer.setPhoto(R.drawable.live_post_default_image);
        }
    }

    @Override
    protected void startVideoCapture() {
        //unsupported
    }

    @Override
    protected void pickVideo() {
        // Clears the inherited sourceHandled flag before launching the picker.
        sourceHandled = false;
        final Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 10 is not checked in onSourceResult, which treats any result as a thumbnail
        // pick.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onSourceResult(int requestCode, Intent data) {
        File picked = getUploadHelper().resolveFileFromIntent(data);
        // A null resolved file keeps the current thumbnail.
        if (picked != null) {
            thumbnailFile = picked;
            mediaContainer.setPhoto(thumbnailFile);
        }
    }

    @Override
    protected void onNoSource() {
        //unsupported
    }

    private void submit(boolean doPublish) {

        // in this case it's not possible to create the post without the media
        String contentId = getIntent().getStringExtra("content_id");
        String mediaId = getIntent().getStringExtra("media_id");

        // Only null is rejected, so an empty ID passes. If either ID is null, nothing happens and
        // the screen stays open.
        if (contentId != null && mediaId != null) {

            // The item is marked live only when the checkbox exists and is checked, and premium is
            // enabled.
            boolean live = premiumCheckBox != null && premiumCheckBox.isChecked() && CraveApplication.isPremiumEnabled();
            Intent intent = EditVideoService.createIntent(
                    this, contentId, mediaId,
                    thumbnailFile,
                    titleEdit.getText().toString(),
                    descriptionEdit.getText().toString(),
                    live, doPublish);

            // The screen closes only when the service intent was created; it finishes without
            // setting a result.
            if (intent != null) {
                startService(intent);
                finish();
            }
        }
    }


}
