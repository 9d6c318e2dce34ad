/*
 * Shows a list of social and local accounts as rows, each with an account image and a name. The
 * constructor pads an odd-sized list with one placeholder account so the count is even. getView
 * hides that placeholder's contents but keeps its space. Local accounts draw a bundled icon
 * resource; all others load an image URL and pass on their type.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;

public class AccountListAdapter extends ArrayAdapter<Account2> {
    private List<Account2> accounts;
    private Context context;

    private final String mockAccountPrefix = "mock_account_";

    public AccountListAdapter(Context pContext, List<Account2> pAccounts) {
        super(pContext, 0);

        // The list passed in is kept by reference and changed in place, so the placeholder is
        // appended to the caller's own list.
        accounts = pAccounts;
        context = pContext;

        // Pad an odd list with an invisible placeholder so rows fill evenly.
        if( accounts.size() > 0) {
            // Example: three accounts gain a fourth placeholder, while an empty list stays empty.
            if (accounts.size() % 2 != 0) {
                Account2 mockAccount = new Account2();
                mockAccount.setImageUrl(null);
                mockAccount.setName(mockAccountPrefix);
                mockAccount.setLocal(false);
                accounts.add(mockAccount);
            }
        }

    }
    @Override
    public int getCount() {
        // Counts the kept list, including any placeholder, rather than ArrayAdapter's own storage.
        return accounts.size();
    }

    @Override
    public View getView(final int position, View pView, ViewGroup pParent) {
        final Account2 account = accounts.get(position);
        View accountView;

        if( pView == null) {
            accountView = LayoutInflater.from(context).inflate(R.layout.post_report_item_row, null);
        } else {
            accountView = pView;
        }

        SocialAccountImageView imageView = (SocialAccountImageView) accountView.findViewById(R.id.accountImage);
        TextView userNameText = (TextView) accountView.findViewById(R.id.accountName);
        View separator = accountView.findViewById(R.id.separator);

        // Shows the separator on the last two rows only when there are at least three rows.
        // Because the list is padded to an even size, that means four or more. Example: with four
        // rows, positions 2 and 3 show it.
        if( position >= accounts.size() - 2 && accounts.size() >= 3) {
            separator.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
        }

        // The placeholder is recognised by its name alone; INVISIBLE keeps the space of its cell.
        if( account.getName().equals(mockAccountPrefix)) {
            imageView.setVisibility(View.INVISIBLE);
            userNameText.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            userNameText.setVisibility(View.VISIBLE);

            userNameText.setText(account.getName());

            if (account.isLocal()) {
                // Local accounts must be AppTarget instances, or this cast throws
                // ClassCastException.
                AppTarget appTarget = (AppTarget) account;
                imageView.setAccountImageResource(appTarget.getIconRes());
                imageView.setType("local");

            } else {
                imageView.setAccountImageUrl(account.getImageUrl());
                imageView.setType(account.getType());
            }
            userNameText.setTextColor(context.getResources().getColor(R.color.accounts_text_color));
            imageView.setSelected(true);
        }


        return accountView;
    }
}
