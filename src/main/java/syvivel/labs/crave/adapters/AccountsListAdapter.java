/*
 * List adapter for an accounts screen with five row kinds: header (1), remote account (2),
 * add-account (3), type 4, and local target (5). getView picks the layout and binder from each
 * item's type. Row clicks report to the ItemCallback. In account rows the checkbox is inverted, so
 * a ticked box means the account is not selected. selectionMode decides whether those checkboxes
 * are visible, and the getters collect accounts by row type.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.callbacks2.ItemCallback;
import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.entities.Account;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;

public class AccountsListAdapter extends ArrayAdapter<Account> {

    private Context context;
    private List<Account> accounts;
    private ItemCallback listener;
    private com.squareup.picasso.Picasso imageLoader;
    private final Transformation displayOptions;
    /**
     * Off at start, so checkboxes stay hidden until toggleSelectionMode.
     */
    private boolean selectionMode = false;

    public AccountsListAdapter(Context context, ItemCallback listener, List<Account> accounts) {
        super(context, 0);
        this.accounts = accounts;
        this.context = context;
        this.listener = listener;
        displayOptions = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
                .borderColor(context.getResources().getColor(R.color.user_profile_image_stroke_color))
                .borderWidth(context.getResources().getDimension(R.dimen.user_profile_image_stroke_width))
                .cornerRadius(context.getResources().getDimension(R.dimen.cards_header_thumbnail_size))
                .oval(false)
                .build();
        imageLoader = SocialAccountImageView.getSharedImageLoader(context);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // Types 1 to 5 map to themselves; any other value renders as a header.
        switch (accounts.get(position).getItemType()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Returned types go up to 5, and ListView needs every type below this count, so 6 is
        // needed even though 0 is never used.
        return 6;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemViewType = getItemViewType(position);
        // ListView hands back only recycled views of the same type, so inflation happens just for
        // new rows.
        if (convertView == null) {
            switch (itemViewType) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.accounts_list_header_row, null);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.accounts_list_item_row, null);
                    break;
                case 3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.accounts_list_add_row, null);
                    break;
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.accounts_list_add_row, null);
                    break;
                case 5:
                    convertView = LayoutInflater.from(context).inflate(R.layout.accounts_list_local_item_row, null);
                    break;
                default:
                    break;
            }
        }

        // Binding runs on every call, because recycled rows carry the previous item's listeners
        // and state.
        switch (itemViewType) {
            case 1:
                bindHeader(convertView, position);
                break;
            case 2:
                bindAccount(convertView, position);
                break;
            case 3:
                bindAddAccount(convertView, position);
                break;
            case 4:
                bindOtherAccount(convertView, position);
                break;
            case 5:
                bindLocalAccount(convertView, position);
                break;
            default:
                break;
        }
        return convertView;
    }

    private void bindHeader(View convertView, int position) {
        final Account account = accounts.get(position);
        View blankSpace = convertView.findViewById(R.id.blankSpace);
        // Headers at positions 0 and 1 hide the spacer. A later one, for example at position 4,
        // shows it as a gap above.
        if (position > 1) {
            blankSpace.setVisibility(View.VISIBLE);
        } else {
            blankSpace.setVisibility(View.GONE);
        }
        TextView headerText = (TextView) convertView.findViewById(R.id.headerText);
        headerText.setText(account.getTitle());
        // Clears any listener left on a recycled header.
        convertView.setOnClickListener(null);
    }

    private void bindAccount(View convertView, int position) {
        final Account account = accounts.get(position);
        TextView accountName = (TextView) convertView.findViewById(R.id.accountName);
        final CheckBox selectedCheckBox = (CheckBox) convertView.findViewById(R.id.activeCheckBox);

        // Inverted display: a selected account shows unticked, and ticking the box sets selected
        // to false.
        if (account.getAccount().isSelected()) {
            selectedCheckBox.setChecked(false);
        } else {
            selectedCheckBox.setChecked(true);
        }

        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedCheckBox.isChecked()) {
                    account.getAccount().setSelected(false);
                } else {
                    account.getAccount().setSelected(true);
                }
            }
        });

        // Outside selection mode the box is hidden, but the account's flag is left as it was.
        if (selectionMode) {
            selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectedCheckBox.setVisibility(View.GONE);
        }

        RelativeLayout reconnectError = (RelativeLayout) convertView.findViewById(R.id.reconnectError);
        // A valid account row is not clickable. An invalid one shows the reconnect banner, and a
        // click passes its name and platform id to the listener.
        if (account.getAccount().isValid()) {
            reconnectError.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        } else {
            reconnectError.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccountClick(account.getAccount().getName(), account.getAccount().getPlatformId());
                    }
                }
            });
        }

        accountName.setText(account.getAccount().getName());

        SocialAccountImageView profileImage = (SocialAccountImageView) convertView.findViewById(R.id.accountImage);
        profileImage.setAccountImageUrl(account.getAccount().getImageUrl());
        profileImage.setType(account.getAccount().getType());
    }

    private void bindLocalAccount(View convertView, int position) {
        final Account account = accounts.get(position);
        // Type-5 rows must wrap an AppTarget, or this cast throws ClassCastException.
        final AppTarget localAccountData = (AppTarget) account.getAccount();
        TextView accountName = (TextView) convertView.findViewById(R.id.accountName);
        final CheckBox selectedCheckBox = (CheckBox) convertView.findViewById(R.id.activeCheckBox);

        if (localAccountData.isSelected()) {
            selectedCheckBox.setChecked(false);
        } else {
            selectedCheckBox.setChecked(true);
        }

        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedCheckBox.isChecked()) {
                    account.getAccount().setSelected(false);
                } else {
                    account.getAccount().setSelected(true);
                }
            }
        });

        if (selectionMode) {
            selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectedCheckBox.setVisibility(View.GONE);
        }

        accountName.setText(localAccountData.getName());

        ImageView profileImage = (ImageView) convertView.findViewById(R.id.accountImage);
        // Local targets use a drawable resource rather than a loaded image URL.
        profileImage.setImageResource(localAccountData.getIconResource());
    }

    private void bindAddAccount(View convertView, int position) {
        final Account account = accounts.get(position);
        ((TextView) convertView.findViewById(R.id.accountName)).setText(String.format(context.getString(R.string.accounts_list_add_account), account.getTitle()));
        // The click reports the row's title and platform id through the same callback used for
        // reconnecting.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountClick(account.getTitle(), account.getPlatformId());
                }
            }
        });
    }

    private void bindOtherAccount(View convertView, int position) {
        final Account account = accounts.get(position);
        // The click hands the item's payload to onItemRemoved.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemRemoved(account.getPayload());
                }
            }
        });
    }

    /**
     * Flips the mode and refreshes so every row rebinds with the new checkbox visibility; returns
     * the new mode.
     */
    public boolean toggleSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
        } else {
            selectionMode = true;
        }
        notifyDataSetChanged();
        return selectionMode;
    }

    public List<Account2> getSelectedAccounts() {
        List<Account2> selectedAccounts = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            // Collects every type-2 account whatever its selected flag is.
            if (account.getItemType() == 2) {
                selectedAccounts.add(account.getAccount());
            }
        }
        return selectedAccounts;
    }

    public List<Account2> getLocalAccounts() {
        List<Account2> selectedAccounts = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            // Collects every type-5 account whatever its selected flag is.
            if (account.getItemType() == 5) {
                selectedAccounts.add(account.getAccount());
            }
        }
        return selectedAccounts;
    }

    public void selectAllAccounts() {
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            // Marks all remote and local accounts selected. Because the display is inverted, their
            // boxes show unticked after the refresh.
            if (account.getItemType() == 2 || account.getItemType() == 5) {
                account.getAccount().setSelected(true);
            }
        }
        notifyDataSetChanged();
    }
}
