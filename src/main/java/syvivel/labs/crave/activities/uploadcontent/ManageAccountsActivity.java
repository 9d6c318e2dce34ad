/*
 * Lists the user's linked share accounts for one content type and lets the user link, remove or
 * bulk-delete them. The screen has two button modes. In edit mode, edit and back are shown; in
 * delete mode, close and delete are shown. The adapter's toggleSelectionMode decides which mode to
 * show. ManageAccountsPresenter loads, links and deletes accounts, and AccountMembersPresenter
 * saves the chosen set. Both report through the callbacks below, and a successful delete reloads
 * the list. Leaving the screen always returns RESULT_OK, which the caller uses only to reload its
 * own accounts.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.adapters.AccountsListAdapter;
import syvivel.labs.crave.callbacks2.ItemCallback;
import syvivel.labs.crave.callbacks2.PlaybackCallback;
import syvivel.labs.crave.entities.Account;
import syvivel.labs.crave.presenter.AccountMembersPresenter;
import syvivel.labs.crave.presenter.ManageAccountsPresenter;
import syvivel.labs.crave.util.DialogUtils;

public class ManageAccountsActivity extends CraveBaseActivity implements PlaybackCallback, ItemCallback {

    private ManageAccountsPresenter accountsPresenter;
    private AccountsListAdapter accountsAdapter;
    private ImageView backButton;
    private TextView editButton;
    private TextView deleteButton;
    private TextView closeButton;
    private AccountMembersPresenter membersPresenter;

    public static Intent newIntent(Context context, String contentType) {
        Intent intent = new Intent(context, ManageAccountsActivity.class);
        // The content type goes to ManageAccountsPresenter, which uses it to filter what is
        // loaded.
        intent.putExtra("content_type", contentType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_accounts);

        String type = getIntent().getStringExtra("content_type");
        accountsPresenter = new ManageAccountsPresenter(this, this, type);
        membersPresenter = new AccountMembersPresenter(this);
        // The spinner is hidden in each loading callback: onAccountsLoaded, onCountUpdated,
        // onItemChanged, onItemAdded, onNoUnconsumedProducts and onProgress.
        accountsPresenter.loadShareItems(false, true, null);
        showLoading();
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The result is OK even when nothing changed, matching onBackPressed.
                setResult(RESULT_OK);
                finish();
            }
        });

        editButton = (TextView) findViewById(R.id.btnEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Edit and close run the same toggle. Delete mode is entered only when an adapter
                // exists and the toggle returns true, which keeps delete hidden until accounts are
                // loaded.
                if (accountsAdapter != null && accountsAdapter.toggleSelectionMode()) {
                    showDeleteMode();
                } else {
                    showEditMode();
                }
            }
        });

        closeButton = (TextView) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (accountsAdapter != null && accountsAdapter.toggleSelectionMode()) {
                    showDeleteMode();
                } else {
                    showEditMode();
                }
            }
        });

        deleteButton = (TextView) findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Relies on the adapter being non-null, which holds because the delete button is
                // visible only in delete mode. Removing the local accounts and saving the selected
                // ones are two separate requests; each reports back on its own.
                accountsPresenter.deleteAccounts(accountsAdapter.getLocalAccounts());
                membersPresenter.saveAccounts(accountsAdapter.getSelectedAccounts());
            }
        });
    }

    @Override
    public void onAccountsLoaded(final List<Account> accounts) {
        ListView listView = (ListView) findViewById(R.id.accountsListView);
        // Each load builds a new adapter, so the selection mode returns to the adapter's default.
        accountsAdapter = new AccountsListAdapter(this, this, accounts);
        listView.setAdapter(accountsAdapter);
        hideLoading();
    }

    @Override
    public void onItemChanged(final String name, final String id) {
        hideLoading();
        // Linking continues in SocialAuthActivity under code 88. A successful return reloads the
        // list in onActivityResult.
        Intent intent = SocialAuthActivity.createIntent(this, name, id);
        if (intent != null) {
            startActivityForResult(intent, 88);
        }
    }

    @Override
    public void onCountUpdated(final int code) {
        hideLoading();
        // Code 11 is a load error. Code 55 is a save error whose dialog ends the screen with
        // RESULT_CANCELED, the only exit that is not OK. Other codes only stop the spinner.
        switch (code) {
            case 11:
                DialogUtils.showDialogFromResources(ManageAccountsActivity.this, R.string.error_title_oops, R.string.account_management_error_get_accounts, R.string.error_ok, null);
                break;
            case 55:
                DialogUtils.showDialogFromResources(ManageAccountsActivity.this, R.string.error_title_sorry, R.string.account_management_error_save_account, R.string.error_ok, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                break;
        }

    }

    @Override
    public void onItemAdded(final String platform) {
        hideLoading();
        // The platform name is formatted into the message string.
        DialogUtils.showDialog(ManageAccountsActivity.this,
                getString(R.string.account_management_error_get_url_title),
                String.format(getString(R.string.account_management_error_get_url_platform), platform),
                getString(R.string.error_ok), null);
    }

    @Override
    public void onItemRemoved(final String id) {
        // Removes a single account right away, without showing the spinner.
        accountsPresenter.removeAccount(id);
    }

    @Override
    public void onNoUnconsumedProducts() {
        // Success returns to edit mode and fetches a fresh list. The spinner is shown again by
        // reloadAccounts until onAccountsLoaded hides it.
        hideLoading();
        showEditMode();
        reloadAccounts();
    }

    @Override
    public void onProgress(final int code) {
        // Every code gets the same delete-failure dialog, and the screen stays in edit mode.
        hideLoading();
        showEditMode();
        DialogUtils.showDialogFromResources(ManageAccountsActivity.this, R.string.account_management_error_delete_title, R.string.account_management_error_delete, R.string.error_ok, null);
    }

    private void showDeleteMode() {
        editButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void showEditMode() {
        editButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // Leaving delete mode marks every account selected again in the adapter.
        if (accountsAdapter != null) {
            accountsAdapter.selectAllAccounts();
        }
    }

    public void reloadAccounts() {
        showLoading();
        accountsPresenter.loadShareItems(false, true, null);
    }

    @Override
    public void onAccountClick(final String name, final String profileId) {
        showLoading();
        // The outcome arrives in onItemChanged (open auth) or onItemAdded (failure), and both hide
        // the spinner.
        accountsPresenter.linkAccount(name, profileId);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful auth return (code 88) reloads the list; other results are ignored.
        if (requestCode == 88 && resultCode == RESULT_OK) {
            reloadAccounts();
        }
    }

    @Override
    protected String getScreenName() {
        return "ManageAccountsActivity";
    }
}
