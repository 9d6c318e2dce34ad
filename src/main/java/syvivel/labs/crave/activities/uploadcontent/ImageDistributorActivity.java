/*
 * Lets the user pick one image from the gallery, the camera or an image search, and preview it.
 * The user then adds a description and a notification text, chooses target accounts from a grid,
 * and posts. Each source is launched with its own request code, and onSourceResult matches those
 * codes back to the chosen file (10 gallery, 30 camera, 50 search). Posting starts
 * DistributorPhotoService for the selected remote accounts. If any local accounts are selected, it
 * also hands them to SharePresenter.promptShare. The account grid is rebuilt whenever
 * SharePresenter reports accounts, which happens on start and after every returned activity
 * result.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import syvivel.labs.crave.adapters.SocialAccountAdapter;
import syvivel.labs.crave.callbacks2.MediaCallback;
import syvivel.labs.crave.customviews.mediaviews.CardsImageMedia;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.presenter.SharePresenter;
import syvivel.labs.crave.services.DistributorPhotoService;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.PermissionUtils;

public class ImageDistributorActivity extends SourceUploadActivity implements MediaCallback {

    private SharePresenter presenter;
    private GridView gridView;
    private File selectedFile;
    private EditText descriptionEditText;
    private EditText notificationEditText;
    private RelativeLayout changeImageButton;
    private SocialAccountAdapter accountsAdapter;
    private TextView addButton;
    private RelativeLayout mediaContainer;
    private TextView textCounter;

    /**
     * Only the values 1, 2 and 3 are stored. Any other value leaves the intent without a "source"
     * extra.
     */
    public static Intent newIntent(Context context, int source) {
        Intent intent = new Intent(context, ImageDistributorActivity.class);
        if (1 == source || 2 == source || 3 == source) {
            intent.putExtra("source", source);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_distributor);
        presenter = new SharePresenter(this, this);

        mediaContainer = (RelativeLayout) findViewById(R.id.mediaContainer);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        textCounter = (TextView) findViewById(R.id.textCounter);
        textCounter.setText("0");
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter always holds the description length. onNoSource parses it for the
                // 116 check, so it must stay a plain number.
                textCounter.setText(String.valueOf(s.length()));
            }
        });
        addButton = (TextView) findViewById(R.id.addBtn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens account management for photo content. Its result, like every other result,
                // triggers a reload of the account grid in onActivityResult.
                startActivityForResult(ManageAccountsActivity.newIntent(ImageDistributorActivity.this, "photo"), 90);
            }
        });

        TextView postButton = (TextView) findViewById(R.id.btnPost);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onNoSource();
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        notificationEditText = (EditText) findViewById(R.id.notificationEditText);
        findViewById(R.id.notificationSeparator);
        changeImageButton = (RelativeLayout) findViewById(R.id.changeImageButton);
        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dispatchSource();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);

        presenter.loadShareItems(true, true, null);
        loadAccounts();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every result whatever the request code or outcome, so accounts added or
        // removed elsewhere appear in the grid.
        loadAccounts();
    }

    @Override
    public void onAccountsLoaded(final List<Account2> accounts) {
        if (accounts != null) {
            // Drops accounts that are not uploadable from the given list itself. Using the
            // iterator's remove avoids a ConcurrentModificationException.
            final ListIterator<Account2> iterator = accounts.listIterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isUploadable()) {
                    iterator.remove();
                }
            }
            accountsAdapter = new SocialAccountAdapter(this, presenter, accounts);
            gridView.setAdapter(accountsAdapter);
            if (!accounts.isEmpty()) {
                gridView.setVisibility(View.VISIBLE);
                // The grid's height is derived from the first row's measured height times the item
                // count, halved with integer division. For example, a 100px row and 5 accounts
                // give 500 / 2 = 250px. measure(0, 0) passes UNSPECIFIED specs, so the row takes
                // its natural size. Row 0 exists here because the list is not empty.
                final View view = accountsAdapter.getView(0, null, null);
                view.measure(0, 0);
                int height = (view.getMeasuredHeight() * accountsAdapter.getCount()) / 2;
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = height;
                gridView.setLayoutParams(params);
            } else {
                gridView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPlatform(final int code) {
        // Only code 10 (accounts could not be loaded) shows a dialog; other codes are ignored.
        switch (code) {
            case 10:
                DialogUtils.showDialogFromResources(this, R.string.error_title_oops, R.string.account_management_error_get_accounts,
                        R.string.error_ok, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void startSocialAuth(final String accountType, final String accountName) {
        Intent intent = SocialAuthActivity.createIntent(this, accountType, accountName);
        if (intent != null) {
            // Request code 88 is not handled in onSourceResult; its only effect is the account
            // reload in onActivityResult.
            startActivityForResult(intent, 88);
        }
    }

    @Override
    public void onNoUnconsumedProducts() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onShareError(final String code) {
        DialogUtils.showDialog(ImageDistributorActivity.this,
                getString(R.string.account_management_error_get_url_title),
                String.format(getString(R.string.account_management_error_get_url_platform), code),
                getString(R.string.error_ok), null);
    }

    @Override
    protected void startVideoCapture() {
        // Camera capture needs permission 1. If permission is denied, or no camera intent can be
        // made, the activity finishes instead of staying without an image.
        requestPermission(1, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = getUploadHelper().createCameraIntent();
                if (intent != null) {
                    startActivityForResult(intent, 30);
                } else {
                    finish();
                }
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

    @Override
    protected void pickVideo() {
        // Opens the system picker on external images. The picked item returns under request code
        // 10.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onSourceExtra() {
        // The search result comes back under request code 50. If no search intent can be built,
        // the screen closes.
        Intent intent = getUploadHelper().createImageSearchIntent();
        if (intent != null) {
            startActivityForResult(intent, 50);
        } else {
            finish();
        }
    }

    @Override
    protected void onSourceResult(final int requestCode, final Intent data) {
        switch (requestCode) {
            // image from gallery
            case 10:
                File picked = data != null ? getUploadHelper().resolveFileFromIntent(data) : null;
                // A pick that resolves to no file keeps the earlier one and its preview.
                if (picked != null) {
                    selectedFile = picked;
                    showPreview(selectedFile);
                }
                break;
            case 30:
                // The camera writes to a path kept by the upload helper. An empty path means
                // nothing was captured, and the earlier selection stays.
                if (!TextUtils.isEmpty(getUploadHelper().getLastImagePath())) {
                    selectedFile = new File(getUploadHelper().getLastImagePath());
                    showPreview(selectedFile);
                }
                break;
            case 50:
                // An empty search result keeps the earlier file and preview.
                if (!TextUtils.isEmpty(getUploadHelper().getImageSearchResult(data))) {
                    selectedFile = new File(getUploadHelper().getImageSearchResult(data));
                    showPreview(selectedFile);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNoSource() {
        // With no image chosen, the post button does nothing.
        if (selectedFile != null) {
            List<Account2> accounts = new ArrayList<>();
            if (accountsAdapter != null) {
                accounts.addAll(accountsAdapter.getSelectedRemoteAccounts());
            }
            String acountsJson = presenter.buildAccountsJson(accounts);
            // The limit of 116 checks the description length and is applies only when
            // hasTwitter() is true. The same "116" is shown in the dialog, so both must
            // change together.
            if (presenter.hasTwitter() && Integer.valueOf(textCounter.getText().toString()) > 116) {
                DialogUtils.showDialog(this, getString(R.string.distributor_error_twitter_char_title),
                                                String.format(getString(R.string.distributor_error_twitter_char_count), "116"),
                                                getString(R.string.error_ok), null);
            } else {
                // The service gets the file, both texts, the two fixed flags true and false, and
                // the JSON of the selected remote accounts. A null intent just skips the upload;
                // the flow below still runs.
                Intent intent = DistributorPhotoService.createIntent(this, selectedFile,
                        descriptionEditText.getText().toString(),
                        notificationEditText.getText().toString(), true,
                        false, acountsJson);

                if (intent != null) {
                    startService(intent);
                }

                // With local accounts selected, the activity stays open and the presenter's share
                // prompt takes over. Otherwise posting ends here with RESULT_OK.
                if (accountsAdapter != null && accountsAdapter.getSelectedLocalAccounts() != null && accountsAdapter.getSelectedLocalAccounts().size() > 0) {
                    presenter.promptShare(this, selectedFile, accounts, accountsAdapter.getSelectedLocalAccounts());
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    private void loadAccounts() {
        presenter.loadShareItems(true, true, null);
    }

    private void showPreview(final File file) {
        // If the file does not resolve to an image, the current preview is left as it is.
        // Otherwise the container is cleared first, so it holds at most one preview card, sized
        // from the image's measured dimensions.
        File imageFile = FileUtils2.resolveImageFile(file);
        if (imageFile != null) {
            mediaContainer.removeAllViews();
            int[] size = DimensionUtils.getImageSize(imageFile);
            CardsImageMedia media = new CardsImageMedia(this);
            media.initialize();
            media.setExclusive(false);
            media.setPrivate(false);
            media.setArtistCommented(false);
            media.setArtistReposted(false);
            media.setArtistLiked(false);
            media.updateSize(size[0], size[1]);
            media.setImageFile(imageFile);
            media.setTitle(null);
            mediaContainer.addView(media);
        }
    }
}
