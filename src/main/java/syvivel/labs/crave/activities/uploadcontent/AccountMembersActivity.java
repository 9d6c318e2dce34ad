/*
 * Lists the member accounts passed in the intent and saves the edited selection through
 * AccountMembersPresenter. The presenter reports success through onNoUnconsumedProducts, which
 * returns RESULT_OK. Every other exit returns RESULT_CANCELED: back, the back button, and both
 * error dialogs and the default case in onProgress.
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

import java.io.Serializable;
import java.util.List;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.adapters.AccountMemberAdapter;
import syvivel.labs.crave.callbacks2.PlaybackCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.presenter.AccountMembersPresenter;
import syvivel.labs.crave.util.DialogUtils;

public class AccountMembersActivity extends CraveBaseActivity implements PlaybackCallback {

    private AccountMembersPresenter presenter;

    public static Intent newIntent(Context context, List<Account2> accounts) {
        // Returns null for a null or empty list. The cast throws ClassCastException if the list
        // implementation is not Serializable.
        if (accounts != null && !accounts.isEmpty()) {
            Intent intent = new Intent(context, AccountMembersActivity.class);
            intent.putExtra("list", (Serializable) accounts);
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_members);
        presenter = new AccountMembersPresenter(this);

        // The presenter is created before this check, so a missing extra still constructs it
        // before the activity finishes.
        if (!getIntent().hasExtra("list")) {
            finish();
            return;
        }

        ListView listView = (ListView) findViewById(R.id.accountsListView);
        List<Account2> accounts = (List<Account2>) getIntent().getExtras().get("list");
        final AccountMemberAdapter adapter = new AccountMemberAdapter(this, accounts);
        listView.setAdapter(adapter);

        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextView saveButton = (TextView) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sends the adapter's current members. The result arrives later through
                // onNoUnconsumedProducts or onProgress.
                presenter.saveAccounts(adapter.getMembers());
            }
        });
    }

    @Override
    public void onNoUnconsumedProducts() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onProgress(final int code) {
        // Codes 55 (save failed) and 56 (loading members failed) show a dialog whose OK button
        // ends the screen as cancelled. Any other code ends it as cancelled right away, with no
        // dialog.
        switch (code) {
            case 55:
                DialogUtils.showDialogFromResources(AccountMembersActivity.this, R.string.error_title_sorry, R.string.account_management_error_save_account, R.string.error_ok, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                break;
            case 56:
                DialogUtils.showDialogFromResources(AccountMembersActivity.this, R.string.account_management_error_get_members_title, R.string.account_management_error_get_members, R.string.error_ok, new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the caller sees it when the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected String getScreenName() {
        return "AccountMembersActivity";
    }
}
