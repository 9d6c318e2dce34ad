/*
 * List adapter showing one row per account with its name, image and a checkbox. The checkbox
 * writes straight to the account's selected flag, and getMembers returns that same list with the
 * updated flags.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;

import java.util.List;

import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.entities.Account2;

public class AccountMemberAdapter extends ArrayAdapter<Account2> {

    private Context context;
    private List<Account2> members;

    public AccountMemberAdapter(Context context, List<Account2> accounts) {
        // The parent adapter gets no list, so getCount and getView read members directly.
        super(context, 0);
        this.members = accounts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Account2 account = members.get(position);
        // Recycled rows are reused, and only a missing one is inflated, with no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.account_member_list_item_row, null);
        }

        TextView accountName = (TextView) convertView.findViewById(R.id.accountName);
        final CheckBox selectedCheckBox = (CheckBox) convertView.findViewById(R.id.activeCheckBox);
        // The state is set from the account on every bind because rows are recycled. The listener
        // is replaced too, so clicks update the account now shown.
        selectedCheckBox.setChecked(account.isSelected());
        accountName.setText(account.getName());
        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedCheckBox.isChecked()) {
                    account.setSelected(true);
                } else {
                    account.setSelected(false);
                }
            }
        });

        SocialAccountImageView profileImage = (SocialAccountImageView) convertView.findViewById(R.id.accountImage);
        profileImage.setAccountImageUrl(account.getImageUrl());
        profileImage.setType(account.getType());

        return convertView;

    }


    /**
     * Returns the adapter's own list, with selection flags changed by checkbox clicks.
     */
    public List<Account2> getMembers() {
        return members;
    }
}
