/*
 * Shows a dialog without a title bar with delete, report and block rows for one chat message. The
 * rows shown depend on whether the message is the current user's own, whether the user is a
 * moderator, or neither. show2 stores the message and listener in static fields before showing a
 * new instance, and onCreateView and onClick read those fields, so show2 is the required entry
 * point. A tapped row is passed to ChatMenuListener and the dialog is dismissed.
 */
package syvivel.labs.crave.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.util.BlockManager;

public class ChatMenuDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String TAG = ChatMenuDialogFragment.class.getSimpleName();

	/**
	 * Static and shared by every instance, so the most recent show2 call decides which message all
	 * of them act on.
	 */
	private static JoinMessage message;
	private static ChatMenuListener listener;
	private View reportLayout;
	private View blockLayout;
	private View deleteLayout;
	private View deleteSeparator;
	private View reportSeparator;
	private View blockSeparator;
	private TextView blockText;

	public static void show2(JoinMessage joinMessage, FragmentManager fm, ChatMenuListener chatMenuListener) {

		// Non-moderators get no menu for a message whose isMember is true; moderators always get
		// one.
		if (!canModerate() && joinMessage.isMember()) {
			return;
		}

		listener = chatMenuListener;
		message = joinMessage;

		ChatMenuDialogFragment instance = new ChatMenuDialogFragment();
		instance.show(fm, TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_chat_menu, container, false);

		deleteLayout = contentView.findViewById(R.id.dialog_chat_menu_layout_delete);
		deleteSeparator = contentView.findViewById(R.id.dialog_chat_menu_view_separator_delete);
		reportLayout = contentView.findViewById(R.id.dialog_chat_menu_layout_report);
		reportSeparator = contentView.findViewById(R.id.dialog_chat_menu_view_separator_report);
		blockLayout = contentView.findViewById(R.id.dialog_chat_menu_layout_block);
		blockSeparator = contentView.findViewById(R.id.dialog_chat_menu_view_separator_block);
		blockText = (TextView) contentView.findViewById(R.id.dialog_chat_menu_text_block);

		// Uses the unblock label when the sender is already blocked. The literal "%s" in the
		// string resource is replaced with the sender's full name.
		if(BlockManager.getInstance().isBlocked(message.getUserId())) {
			blockText.setText(getResources().getString(R.string.unblock_x).replace("%s",message.getFullName()));
		}
		else {
			blockText.setText(getResources().getString(R.string.block_x).replace("%s",message.getFullName()));
		}
		deleteLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		blockLayout.setOnClickListener(this);

		// The own-message check comes first, so a moderator sees only delete on their own
		// messages.
		if (isOwnMessage()) {
			showOwnMenu();
		} else if (canModerate()) {
			showModeratorMenu();
		} else {
			showDefaultMenu();
		}

		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps do nothing and the dialog stays open.
		if (listener != null) {
			switch (v.getId()) {
				case R.id.dialog_chat_menu_layout_delete: {
					listener.onDelete(message);
					break;
				}
				case R.id.dialog_chat_menu_layout_report: {
					listener.onReport(message);
					break;
				}
				case R.id.dialog_chat_menu_layout_block: {
					listener.onBlock(message);
					break;
				}
			}
			dismiss();
		}
	}

	private static boolean isOwnMessage() {
		String userId = CraveApplication.getUserSession().getUserId();
		return message.getUserId().matches(userId);
	}

	private static boolean canModerate() {
		return CraveApplication.getUserSession().isModerator();
	}

	private void showOwnMenu() {
		deleteLayout.setVisibility(View.VISIBLE);
		reportLayout.setVisibility(View.GONE);
		blockLayout.setVisibility(View.GONE);

		deleteSeparator.setVisibility(View.GONE);
		reportSeparator.setVisibility(View.GONE);
		blockSeparator.setVisibility(View.GONE);
	}

	/**
	 * Moderators see all three rows; only the separator after block is hidden.
	 */
	private void showModeratorMenu() {
		deleteLayout.setVisibility(View.VISIBLE);
		reportLayout.setVisibility(View.VISIBLE);
		blockLayout.setVisibility(View.VISIBLE);
		deleteSeparator.setVisibility(View.VISIBLE);
		reportSeparator.setVisibility(View.VISIBLE);
		blockSeparator.setVisibility(View.GONE);
	}

	/**
	 * Other users' messages offer report and block but not delete.
	 */
	private void showDefaultMenu() {
		deleteLayout.setVisibility(View.GONE);
		reportLayout.setVisibility(View.VISIBLE);
		blockLayout.setVisibility(View.VISIBLE);

		deleteSeparator.setVisibility(View.GONE);
		reportSeparator.setVisibility(View.VISIBLE);
		blockSeparator.setVisibility(View.GONE);
	}

	public interface ChatMenuListener {
		void onDelete(JoinMessage joinMessage);
		void onBlock(JoinMessage joinMessage);
		void onReport(JoinMessage joinMessage);
	}

}
