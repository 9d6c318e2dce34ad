/*
 * Builds a link post. linkDetector.pasteLink() runs in onCreate and again in every onResume, and
 * the presenter can answer with onUrlFound, which offers the URL in a paste preview. Each edit of
 * urlEdit hides the preview, extracts a URL and, after a 500 ms debounce, asks the presenter to
 * build a link card. The card arrives through setLinkMedia, which enables Post. submitPost passes
 * the typed text and the resolved URL to UploadLinkService. handler4 holds the pending lookup and
 * is cleared in onDestroy.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.LinkCallback;
import syvivel.labs.crave.customviews.MediaUploadContainer;
import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;
import syvivel.labs.crave.presenter.UploadLinkPresenter;
import syvivel.labs.crave.services.UploadLinkService;

public class UploadLinkActivity extends UploadActivity implements TextWatcher,
        LinkCallback {

    private TextView postButton;
    protected EditText notificationEdit;
    private EditText urlEdit;
    private MediaUploadContainer mediaContainer;
    private RelativeLayout pastePreview;
    private TextView pasteUrlText;
    private ImageView pasteCloseButton;
    /**
     * Null until the presenter delivers a card; while it is null, the post button does nothing and
     * debounced lookups still run.
     */
    private CardsLinkMedia linkMedia;
    private UploadLinkPresenter linkDetector;

    /**
     * Holds at most one pending lookup, because each new edit removes the earlier callbacks before
     * posting.
     */
    private Handler handler4;
    private ProgressWheel progressWheel;

    private View dividerBottom;

    public static Intent createIntent(Context context) {
        return new Intent(context, UploadLinkActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_link);

        linkDetector = new UploadLinkPresenter(this, this);

        handler4 = new Handler();

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        urlEdit = (EditText) findViewById(R.id.editTextUrl);
        mediaContainer = (MediaUploadContainer) findViewById(R.id.mediaUploadContainer);
        pastePreview = (RelativeLayout) findViewById(R.id.pasteLayout);
        pasteUrlText = (TextView) findViewById(R.id.pasteUrl);
        pasteCloseButton = (ImageView) findViewById(R.id.pasteCloseBtn);
        postButton = (TextView) findViewById(R.id.btnPost);

        dividerBottom = findViewById(R.id.line_div_bottom);
        notificationEdit = (EditText) findViewById(R.id.notificationEditText);
        if (CraveApplication.canSendNotifications()) {
            dividerBottom.setVisibility(View.VISIBLE);
            notificationEdit.setVisibility(View.VISIBLE);
        } else {
            dividerBottom.setVisibility(View.GONE);
            notificationEdit.setVisibility(View.GONE);
        }

        // Post starts disabled and is enabled only when setLinkMedia receives a non-null card.
        setPostEnabled(false);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkMedia != null) {
                    submitPost();
                }
            }
        });
        urlEdit.addTextChangedListener(this);

        final ImageView ib = (ImageView) findViewById(R.id.btnBack);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // onResume follows onCreate, so pasteLink runs twice on first launch.
        linkDetector.pasteLink();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (linkDetector != null) {
            linkDetector.pasteLink();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks keeps a delayed lookup from running after the activity is
        // destroyed.
        handler4.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /////////////////////////////////////
    //*
    //*   URL pasting and clearing
    //*
    /////////////////////////////////////
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any change to the text hides an open paste preview.
        if (pastePreview != null && pastePreview.getVisibility() == View.VISIBLE) {
            onNoUnconsumedProducts();
        }

        String urlStr = s.toString();

        // extractUrl runs twice on the same text. An empty result means no lookup is scheduled for
        // this edit.
        if (!TextUtils.isEmpty(linkDetector.extractUrl(urlStr))) {
            onItemRemoved(linkDetector.extractUrl(urlStr));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Debounces lookups. Each call cancels the pending one and schedules a new one 500 ms later,
     * so typing three characters within half a second produces one lookup, for the last URL. When
     * it runs, the lookup is skipped if a card already exists, so later edits do not replace the
     * first card.
     */
    private void onItemRemoved(final String url) {
        handler4.removeCallbacksAndMessages(null);

        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkMedia == null) {
                    linkDetector.uploadLink(url);
                }
            }
        }, 500);
    }

    /////////////////////////////////////
    //*
    //*   Posting
    //*
    /////////////////////////////////////
    private void submitPost() {
        // The label is replaced and the button disabled so a second tap cannot start another
        // upload while this one is being set up.
        postButton.setText("Posting...");
        postButton.setTextColor(Color.GRAY);
        postButton.setEnabled(false);

        String url = null;

        // The card's URL is preferred; the URL is extracted from the typed text only when there is
        // no card or the card's URL is empty.
        if (linkMedia != null && !TextUtils.isEmpty(linkMedia.getUrl())) {
            url = linkMedia.getUrl();
        } else {
            url = linkDetector.extractUrl(urlEdit.getText().toString());
        }

        // Both the full text of urlEdit and the resolved URL are passed to the service.
        final Intent uploadIntent = UploadLinkService.createIntent(
                this, urlEdit.getText().toString(),
                url, notificationEdit.getText().toString(),
                true,
                false);

        if (uploadIntent != null) {
            startService(uploadIntent);
            setResult(RESULT_OK);
            finish();
        } else {
            cancelPost();
        }
    }

    /**
     * Closes without setting a result. Because disabling does not reset the label, the button
     * keeps showing "Posting...".
     */
    private void cancelPost() {
        setPostEnabled(false);
        finish();
    }

    /////////////////////////////////////
    //*
    //*   LinkCallback Methods
    //*
    /////////////////////////////////////
    @Override
    public void onUrlFound(final String url) {
        // The listeners are replaced on every call, so they always use the URL from the most
        // recent onUrlFound.
        pastePreview.setVisibility(View.VISIBLE);
        pasteUrlText.setText(url);

        // Paste the link if the content is clicked
        pastePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text triggers onTextChanged, which hides the preview and schedules
                // the debounced lookup for this URL.
                urlEdit.setText(url);
                pastePreview.setVisibility(View.GONE);
            }
        });

        // Dismiss the paste preview if the close button is clicked
        pasteCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoUnconsumedProducts();
            }
        });
    }

    /**
     * Only hides the paste preview; it is called on text changes and by the preview's close
     * button.
     */
    public void onNoUnconsumedProducts() {
        pastePreview.setVisibility(View.GONE);
    }

    @Override
    public void setLinkMedia(CardsLinkMedia media) {
        // Each non-null card is added to the container. A null card clears linkMedia and disables
        // Post.
        if (media != null && mediaContainer != null) {
            mediaContainer.addView(media);
        }

        linkMedia = media;

        if (linkMedia != null) {
            setPostEnabled(true);
        } else {
            setPostEnabled(false);
        }
    }

    @Override
    public void onFailure() {
        // A failed lookup leaves Post disabled; linkMedia is not changed.
        setPostEnabled(false);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            progressWheel.setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////
    //*
    //*   Helper Functions
    //*
    /////////////////////////////////////
    private void setPostEnabled(boolean enabled) {
        // Enabling also restores the upload_post label, which undoes "Posting..."; disabling
        // changes only the color and keeps the current label.
        postButton.setEnabled(enabled);

        if (enabled) {

            postButton.setTextColor(Color.WHITE);
            postButton.setText(getString(R.string.upload_post));
        } else {
            postButton.setTextColor(Color.GRAY);
        }
    }
}
