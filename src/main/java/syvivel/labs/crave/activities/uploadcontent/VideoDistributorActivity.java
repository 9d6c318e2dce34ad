/*
 * Lets the user capture or pick a video, preview it, enter a title, description and notification
 * text, and choose share accounts, then hands everything to a trimming screen. The parent class
 * dispatches the source, and onSourceResult resolves the file into videoFile and shows it.
 * Accounts come back through the presenter's MediaCallback into onAccountsLoaded, which builds the
 * grid adapter. Submitting may first show a character-limit dialog from the presenter, and then
 * startTrimming launches request 1. An OK result for that request closes this screen.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.VideoTrimmingActivity;
import syvivel.labs.crave.adapters.SocialAccountAdapter;
import syvivel.labs.crave.customviews.mediaviews.CardsVideoMedia;
import syvivel.labs.crave.callbacks2.MediaCallback;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.presenter.VideoDistributorPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.videotrimmer.TrimmerConfig;

/**
 * Implements MediaCallback so the presenter can deliver account lists, errors, auth requests and
 * completion back here.
 */
public class VideoDistributorActivity extends SourceUploadActivity implements MediaCallback {

    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText notificationEditText;
    private TextView addAccountButton;
    private TextView titleCounter;
    private GridView accountsGrid;

    private VideoDistributorPresenter uploadPresenter;
    private SocialAccountAdapter accountsAdapter;

    private CheckBox premiumCheckBox;
    private RelativeLayout mediaContainer;
    private RelativeLayout changeVideoButton;

    /**
     * Stays null until a source result resolves a file; submitUpload does nothing while it is
     * null.
     */
    private File videoFile;

    /**
     * Only sources 1 and 2 are stored. Any other value leaves the extra absent, so the parent's
     * dispatch launches nothing.
     */
    public static Intent createIntent(Context context, int source) {
        Intent intent = new Intent(context, VideoDistributorActivity.class);
        if (1 == source || 2 == source) {
            intent.putExtra("source", source);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_distributor);

        // The activity is passed both as context and as the callback that receives loaded
        // accounts.
        uploadPresenter = new VideoDistributorPresenter(this, this);

        mediaContainer = (RelativeLayout) findViewById(R.id.mediaContainer);

        titleEditText = (EditText) findViewById(R.id.titleEditText);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

        premiumCheckBox = (CheckBox) findViewById(R.id.premiumCheckBox);
        // With premium off, the premium row is hidden, but startTrimming still passes
        // premiumCheckBox.isChecked() on.
        if (!CraveApplication.isPremiumEnabled()) {
            View divider = findViewById(R.id.exclusive_line_div);
            LinearLayout premiumLayout = (LinearLayout) findViewById(R.id.premium_line);
            divider.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
        } else {
            premiumCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking premium greys out and disables the add-account button and marks the
                    // adapter busy; unticking restores both.
                    if (premiumCheckBox.isChecked()) {
                        addAccountButton.setTextColor(getResources().getColor(R.color.accounts_text_color_disabled));
                        addAccountButton.setEnabled(false);
                    } else {
                        addAccountButton.setTextColor(getResources().getColor(R.color.image_distributor_add_remove_color));
                        addAccountButton.setEnabled(true);
                    }
                    accountsAdapter.setBusy(premiumCheckBox.isChecked());
                }
            });
        }

        titleCounter = (TextView) findViewById(R.id.titleTextCounter);
        // Starts at "0". After each edit it shows the title length, so typing "Hello" shows "5".
        titleCounter.setText("0");
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                titleCounter.setText(String.valueOf(editable.length()));
            }
        });

        addAccountButton = (TextView) findViewById(R.id.addBtn);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Request 90; on return, onActivityResult reloads the accounts so newly managed
                // ones appear.
                startActivityForResult(ManageAccountsActivity.newIntent(VideoDistributorActivity.this, "video"), 90);
            }
        });

        TextView upload = (TextView) findViewById(R.id.nextBtn);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitUpload();
            }
        });

        ImageView cancel = (ImageView) findViewById(R.id.btnBack);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        changeVideoButton = (RelativeLayout) findViewById(R.id.changeVideoButton);
        changeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Re-runs the source from the intent extra. sourceHandled is not set here, so
                // cancelling this picker keeps the screen open.
                dispatchSource();
            }
        });

        accountsGrid = (GridView) findViewById(R.id.gridView);
        notificationEditText = (EditText) findViewById(R.id.notificationEditText);

        findViewById(R.id.notificationSeparator);

        // Results arrive asynchronously via onAccountsLoaded.
        loadAccounts();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs first, so the parent may already have finished the screen or passed the result to
        // onSourceResult.
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the trimming screen. OK means the upload went ahead, so this screen closes;
        // any other result keeps it open without a reload.
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                finish();
            }
            return;
        }
        // Every other result, including source picks and social auth (88), triggers an account
        // reload.
        loadAccounts();
    }

    @Override
    public void onAccountsLoaded(final List<Account2> accountList) {
        if (null != accountList) {
            ListIterator<Account2> accountListIterator = accountList.listIterator();
            while (accountListIterator.hasNext()) {
                Account2 account = accountListIterator.next();
                if (!account.isEnabled()) {
                }
            }

            // A fresh adapter replaces any previous one on each load.
            accountsAdapter = new SocialAccountAdapter(this, uploadPresenter, accountList);
            accountsGrid.setAdapter(accountsAdapter);
            if (!accountList.isEmpty()) {
                accountsGrid.setVisibility(View.VISIBLE);

                // Grid height is the first cell's unconstrained height times the count over two,
                // with integer division. For example, 5 accounts with 120 px cells give 120*5/2 =
                // 300.
                View cellView = accountsAdapter.getView(0, null, null);
                cellView.measure(0, 0);
                int height = cellView.getMeasuredHeight() * accountsAdapter.getCount() / 2;
                ViewGroup.LayoutParams params = accountsGrid.getLayoutParams();
                params.height = height;
                accountsGrid.setLayoutParams(params);
            } else {
                // An empty list hides the grid but keeps its space in the layout.
                accountsGrid.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPlatform(final int errorCode) {
        // Only error code 10 shows a dialog; every other code is ignored.
        switch (errorCode) {
            case 10:
                DialogUtils.showDialogFromResources(this, R.string.error_title_oops, R.string.account_management_error_get_accounts, R.string.error_ok, null);
                break;
            default:
                return;
        }
    }

    @Override
    public void startSocialAuth(final String platform, final String url) {
        Intent socialAuthIntent = SocialAuthActivity.createIntent(this, platform, url);
        // A null intent launches nothing. Otherwise the result comes back as request 88 and
        // reloads accounts.
        if (socialAuthIntent != null) {
            startActivityForResult(socialAuthIntent, 88);
        }
    }

    @Override
    public void onNoUnconsumedProducts() {
        // Presenter signal that ends the screen with RESULT_OK for the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onShareError(final String platform) {
        DialogUtils.showDialog(this,
                getString(R.string.account_management_error_get_url_title),
                String.format(getString(R.string.account_management_error_get_url_platform), platform),
                getString(R.string.error_ok), null);
    }

    @Override
    protected void startVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity checks that some app handles video capture. Without one the screen
        // closes instead of starting an activity that cannot be resolved.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            // Code 40 is in the parent's source list, so a failed first capture closes the screen.
            startActivityForResult(takeVideoIntent, 40);
        } else {
            closeScreen();
        }
    }

    @Override
    protected void pickVideo() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Code 20 is likewise in the parent's source list.
        startActivityForResult(photoPickerIntent, 20);
    }

    @Override
    protected void onNoSource() {
    }

    @Override
    protected void onSourceResult(final int requestCode, final Intent data) {
        if (0 != requestCode) {
            // && binds before ||, so this reads as (helper and data both non-null) or code 90 or
            // code 1. A null data for any other code therefore closes the screen.
            if (getUploadHelper() != null && data != null || 90 == requestCode || 1 == requestCode) {
                // Codes 90 and 1 with null data fall through here without doing anything.
                if (data != null) {
                    videoFile = getUploadHelper().resolveFileFromIntent(data);
                    if (videoFile != null) {
                        // Both a first pick and a later change of video end up here to replace the
                        // preview.
                        showVideoPreview(videoFile);
                    } else {
                        closeScreen();
                    }
                }
            } else {
                closeScreen();
            }
        }
    }

    private void closeScreen() {
        finish();
    }

    private void submitUpload() {
        if (null != videoFile) {
            // A null adapter means accounts never loaded, so the character-limit check is skipped.
            if (accountsAdapter == null) {
                startTrimming();
            } else {
                // check if the post text is over some accounts' limit
                String text = titleEditText.getText().toString();
                String desc = descriptionEditText.getText().toString();
                List<Account2> selectedRemoteAccounts = accountsAdapter.getSelectedRemoteAccounts();
                // A null builder from the presenter sends the flow straight to trimming without a
                // dialog.
                final MaterialDialog.Builder pDialogBuilder = uploadPresenter.buildCharLimitDialog(this, text, desc, selectedRemoteAccounts);

                if (pDialogBuilder != null) {
                    pDialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(final MaterialDialog dialog) {
                            startTrimming();
                        }

                        @Override
                        public void onNegative(final MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    MaterialDialog dialog = pDialogBuilder.build();
                    // Not cancelable, so the user must press a button: positive starts trimming,
                    // negative only dismisses and stays here.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    startTrimming();
                }
            }
        }
    }

    private void startTrimming() {
        // The app's own target comes first, then the selected remote accounts, then the selected
        // local ones. The presenter turns this order into trimmer configs.
        List<Account2> accountList = new ArrayList<>();
        accountList.add(AppTarget.craveTarget(this));
        if (accountsAdapter != null) {
            for (Account2 account : accountsAdapter.getSelectedRemoteAccounts()) {
                accountList.add(account);
            }
            for (Account2 account : accountsAdapter.getSelectedLocalAccounts()) {
                accountList.add(account);
            }
        }
        List<TrimmerConfig> trimmerViews = uploadPresenter.toTrimmerViews(accountList);
        Intent videoTrimIntent = VideoTrimmingActivity.createIntent(this, videoFile.getPath(), titleEditText.getText().toString(), descriptionEditText.getText().toString(), notificationEditText.getText().toString(), true, premiumCheckBox.isChecked(), trimmerViews);
        // Request 1; its result is handled at the top of onActivityResult.
        startActivityForResult(videoTrimIntent, 1);
    }

    private void loadAccounts() {
        uploadPresenter.loadShareItems(true, true, null);
    }

    private void showVideoPreview(final File file) {
        // Clears any earlier preview, so changing the video replaces the player instead of
        // stacking one.
        mediaContainer.removeAllViews();
        CardsVideoMedia media = new CardsVideoMedia(this);
        media.initViews();
        media.setExclusive(false);
        media.setPrivate(false);
        media.setArtistCommented(false);
        media.setArtistReposted(false);
        media.setArtistLiked(false);
        // Playback is armed before the path is set and prepareVideo runs, so the preview plays
        // once it is ready.
        media.getPlayer().setPlayWhenReady(true);
        media.getPlayer().setVideo(file.getPath());
        media.prepareVideo();
        media.setFullscreen(false);
        mediaContainer.addView(media);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
