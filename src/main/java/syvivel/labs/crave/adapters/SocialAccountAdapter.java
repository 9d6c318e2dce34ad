/*
 * ArrayAdapter that draws social and local share-target accounts as selectable rows. An odd-sized
 * account list is padded with a blank placeholder account, found later by its name, so the rows
 * balance. Each bind copies selection from the presenter, then forces it off for disconnected
 * accounts and while busy. A tap either starts connecting a disconnected account or flips
 * selection, saves it through the presenter and redraws. The two getSelected methods read the
 * selection flags stored on the account objects.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.customviews.SocialAccountImageView;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.presenter.DistributorPresenter2;
import syvivel.labs.crave.util.DialogUtils;

public class SocialAccountAdapter extends ArrayAdapter<Account2> {

	/**
	 * This is the caller's list, not a copy, and it may gain the placeholder account.
	 */
	private List<Account2> accounts; 
	private Context context;

	private DistributorPresenter2 listener;
	private Picasso picasso;

	private final Transformation imageTransformation;

	/**
	 * Any account whose name equals this value is treated as the placeholder, in getView and in
	 * both selection queries.
	 */
	private final String mockAccountId = "mock_account_";

	/**
	 * While true, every real row shows as unselected and taps are ignored.
	 */
	private boolean busy;

	/**
	 * Initializes the adapters class variables
	 * 
	 * @param cntx Context where the list is created
	 * @param listener One of the implementers to the listener
	 * @param accounts List of SocialAccounts to be displayed in the list
	 */
	public SocialAccountAdapter (Context cntx, DistributorPresenter2 listener,
								 List<Account2> accounts) { 

		// Resource 0 is passed because getView inflates its own row layout.
		super(cntx, 0);

		this.accounts = accounts;
		this.context = cntx;
		this.listener = listener;

		// pad an odd number of accounts with an invisible placeholder account
		if (this.accounts.size() > 0 && this.accounts.size() % 2 != 0) {
			// For example, 3 accounts become 4. An empty list stays empty.
			Account2 account = new Account2();

			account.setImageUrl(null);
			account.setName(mockAccountId);
			account.setSelected(false);

			this.accounts.add(account);
		}

		imageTransformation = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
				.borderColor(context.getResources().getColor(R.color.user_profile_image_stroke_color))
				.borderWidth(context.getResources().getDimension(R.dimen.user_profile_image_stroke_width))
				.cornerRadius(context.getResources().getDimension(R.dimen.cards_header_thumbnail_size))
				.oval(false)
				.build();

		picasso = SocialAccountImageView.getSharedImageLoader(cntx);
	}

	@Override

	public int getCount() { 

		// The count includes the placeholder when one was added.
		return accounts.size(); 
	}

	@Override  
	public View getView(final int position, View convertView,
						ViewGroup parent) { 

		final Account2 account = accounts.get(position);

		if (listener != null) {
			// Selection is read from the presenter on every bind and written into the account
			// object.
			account.setSelected(listener.isSelected(account));
		}

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.distributor_accounts_list_item_row, null);

		final SocialAccountImageView accountImage = (SocialAccountImageView) convertView.findViewById(R.id.accountImage);

		TextView accountName = (TextView) convertView.findViewById(R.id.accountName);
		TextView reconnectText = (TextView) convertView.findViewById(R.id.reconnectText);

		// Any account whose name equals mockAccountId is drawn as the blank placeholder, and a
		// recycled row's click handler is cleared.
		if (account.getName().equals(mockAccountId)) {

			// Here we create an invisible placeholder item to balance the screen in the case there
			// are an odd number of accounts

			accountImage.setVisibility(View.INVISIBLE);
			accountName.setVisibility(View.INVISIBLE);
			reconnectText.setVisibility(View.GONE);
			convertView.setOnClickListener(null);

		} else {

			accountImage.setVisibility(View.VISIBLE);
			accountName.setVisibility(View.VISIBLE);

			if (account.isConnected()) {
				reconnectText.setVisibility(View.GONE);
				account.setSelected(account.isSelected());
			} else {
				reconnectText.setVisibility(View.VISIBLE);
				// An account that is not connected can never stay selected. Its row shows the
				// reconnect text instead.
				account.setSelected(false);
			}

			accountName.setText(account.getName());

			if (account.isLocal()) {
				accountImage.setAccountImageResource(((AppTarget) account).getImageResource());
				accountImage.setType("local");
			} else {
				accountImage.setAccountImageUrl(account.getImageUrl());
				accountImage.setType(account.getType());
			}

			if (busy) {
				// Because this writes into the account object, a busy pass also clears the flags
				// that getSelectedRemoteAccounts and getSelectedLocalAccounts read.
				account.setSelected(false);
			}

			if (account.isSelected()) {
				accountName.setTextColor(context.getResources().getColor(R.color.accounts_text_color));
			} else {
				accountName.setTextColor(context.getResources().getColor(R.color.accounts_text_color_disabled));
			}

			accountImage.setSelected(account.isSelected());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View v) {

					if (!busy) {
						if (!account.isConnected()) {
							// A tap on a disconnected account asks the presenter to start sharing
							// to it, using its name and id, and does not change selection.
							listener.shareTo(account.getName(), account.getId());
						} else {
							if (account.isLocal()) {
								AppTarget target = (AppTarget) account;

								// A local target whose app is not installed shows a toast and
								// returns before any selection change. The dialog appears only
								// when a local account is being selected, not deselected.
								if (listener.isPackageInstalled(context, target.getPackageName())) {
									if (!account.isSelected()) {
										showLocalAccountAddedDialog(account.getName());
									}
								} else {
									String message = context.getResources().getString(R.string.account_management_app_not_installed);
									Toast.makeText(context, String.format(message, account.getName()), Toast.LENGTH_SHORT).show();

									return;
								}
							}

							// Toggles the stored flag and the image state together, so the row
							// shows the change before the redraw.
							if (account.isSelected()) {
								account.setSelected(false);
								accountImage.setSelected(false);
							} else {
								account.setSelected(true);
								accountImage.setSelected(true);
							}

							if (listener != null) {
								listener.saveSelection(account);
							}

							// The redraw re-reads selection from listener.isSelected, so the
							// toggle lasts only as far as saveSelection is reflected there.
							notifyDataSetChanged();
						}
					}
				}
			});
		}

		return convertView; 
	}

	/**
	 * Collects selected accounts that are not local and skips the placeholder by name.
	 */
	public List<Account2> getSelectedRemoteAccounts() {
		List<Account2> selectedAccounts = new ArrayList<>();

		for (int i = 0; i < accounts.size(); i++) {
			Account2 account = accounts.get(i);

			if (account.isSelected() && !account.isLocal() &&
					!mockAccountId.equals(account.getName())) {
				selectedAccounts.add(account);
			}
		}

		return selectedAccounts;
	}

	/**
	 * Local accounts are cast to AppTarget, the same cast getView uses for local rows.
	 */
	public List<AppTarget> getSelectedLocalAccounts() {
		List<AppTarget> selectedAccounts = new ArrayList<>();

		for (int i = 0; i < accounts.size(); i++) {
			Account2 account = accounts.get(i);

			if (account.isSelected() && account.isLocal() &&
					!mockAccountId.equals(account.getName())) {
				selectedAccounts.add((AppTarget) account);
			}
		}

		return selectedAccounts;
	}

	private void showLocalAccountAddedDialog(String accountName) {
		String title = context.getString(R.string.account_management_adding_local_title);
		String message = context.getString(R.string.account_management_adding_local_message);
		String buttonLabel = context.getString(R.string.error_ok);

		// The account name is put into both the title and the message format strings.
		DialogUtils.showDialog(context, String.format(title, accountName),
				String.format(message, accountName), buttonLabel, null);
	}

	public void setBusy(boolean busy) {
		// The redraw makes the new busy state apply to every visible row at once.
		this.busy = busy;
		notifyDataSetChanged();
	}
}
