/*
 * Lets the user capture or pick a video, shows a preview of it, and hands the file with a title
 * and description to an upload service. newIntent builds an intent only for source 1 or 2. The
 * change-video button calls dispatchSource, inherited from SourceUploadActivity, and results
 * arrive through onSourceResult, which stores videoFile and shows the preview. The post button
 * calls onNoSource, which starts the service once videoFile is set. Every failure path shown here
 * ends the activity through onNoUnconsumedProducts.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.customviews.mediaviews.CardsVideoMedia;
import syvivel.labs.crave.services.UploadVideoService;

public class UploadVideoActivity extends SourceUploadActivity {


	private RelativeLayout mediaContainer;
	private RelativeLayout changeVideoButton;
	private TextView postButton;
	private EditText descriptionEditText;
	private EditText titleEditText;
	/**
	 * Only onSourceResult sets this field; while it is null, posting finishes the activity instead
	 * of uploading.
	 */
	private File videoFile;

	/**
	 * Returns the intent to start the activity
	 *
	 * @param context Base context
	 * @return Intent to start the activity
	 */
	public static Intent newIntent(Context context, int source) {
		Intent intent = null;

		// Any other source returns null, so callers must check the result before starting it; the
		// value travels as the "source" extra.
		if (1 == source || 2 == source) {
			intent = new Intent(context, UploadVideoActivity.class);
			intent.putExtra("source", source);
		}

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);

		// Container
		mediaContainer = (RelativeLayout) findViewById(R.id.mediaUploadContainer);

		// Change video
		changeVideoButton = (RelativeLayout) findViewById(R.id.changeVideoButton);
		changeVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchSource();
			}
		});

		// Description EditText
		descriptionEditText = (EditText) findViewById(R.id.editTextPost);

		// Title EditText
		titleEditText = (EditText) findViewById(R.id.editTextTitle);

		// Post
		postButton = (TextView) findViewById(R.id.btnPost);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNoSource();
			}
		});

		// Close activity
		ImageView backButton = (ImageView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void startVideoCapture() {
		Intent takeVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// resolveActivity returns null when no installed app handles video capture; the activity
		// then finishes instead of calling startActivityForResult with nothing to receive it.
		if (takeVideo.resolveActivity(getPackageManager()) != null) {
			// 40 marks a capture result here and 20 a gallery pick; both come back through
			// onSourceResult.
			startActivityForResult(takeVideo, 40);
		} else {
			onNoUnconsumedProducts();
		}
	}

	@Override
	protected void pickVideo() {
		Intent pickVideo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickVideo, 20);
	}

	@Override
	protected void onSourceResult(int requestCode, Intent data) {
		// A missing helper, missing data or unbound container ends the activity rather than
		// leaving it with no video to post.
		if (getUploadHelper() != null && data != null && mediaContainer != null) {
			videoFile = getUploadHelper().resolveFileFromIntent(data);
			if (videoFile != null) {
				showVideoPreview(videoFile);
			} else {
				onNoUnconsumedProducts();
			}
		} else {
			onNoUnconsumedProducts();
		}
	}

	@Override
	protected void onNoSource() {
		// Remove current views
		mediaContainer.removeAllViews();

		// Upload the video file
		if (this.videoFile == null) {
			onNoUnconsumedProducts();
		} else {
			// Title and description are read at post time, so edits typed after the preview
			// appeared are included.
			Intent serviceIntent = UploadVideoService.newIntent(
					this,
					videoFile,
					titleEditText.getText().toString(),
					descriptionEditText.getText().toString(),
					"testVideo",
					true,
					false
			);

			// RESULT_OK is set only on this path, so the caller sees a successful result only when
			// the service was started.
			if (serviceIntent != null) {
				startService(serviceIntent);

				// Notify upload started
				setResult(RESULT_OK);
				finish();
			} else {
				onNoUnconsumedProducts();
			}
		}
	}

	private void showVideoPreview(File videoFile) {
		// Stop and remove any earlier preview
		for (int i = mediaContainer.getChildCount() - 1; i >= 0; i--) {
			View child = mediaContainer.getChildAt(i);
			if (child instanceof CardsVideoMedia) {
				((CardsVideoMedia) child).getPlayer().stopPlayer();
				mediaContainer.removeViewAt(i);
			}
		}

		// The preview gets its flags set before bindContent and is made non-interactive
		// afterwards, so the user can watch the clip but not use its card actions.
		CardsVideoMedia previewVideo = new CardsVideoMedia(this);
		previewVideo.preparePreview();
		previewVideo.setExclusive(false);
		previewVideo.setPrivate(false);
		previewVideo.setArtistCommented(false);
		previewVideo.setArtistReposted(false);
		previewVideo.setArtistLiked(false);

		// Configure video
		previewVideo.getPlayer().setPlayWhenReady(true);
		previewVideo.getPlayer().setVideo(videoFile.getPath());

		previewVideo.bindContent();
		previewVideo.setInteractive(false);

		// Show video
		mediaContainer.addView(previewVideo);
	}


	/**
	 * Here this only finishes the activity; it is the shared exit for every failure in this class.
	 */
	private void onNoUnconsumedProducts () {
		finish();
	}
}
