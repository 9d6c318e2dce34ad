/*
 * Builds Material dialogs with one shared look and shows them for errors, permission prompts, and
 * blocking or unblocking users. Each show method starts from createDialogBuilder, sets text and
 * buttons, attaches the caller's ButtonCallback and shows the dialog at once. Most of them do
 * nothing when the context is null.
 */
package syvivel.labs.crave.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.jaygame.jaygame.R;

public class DialogUtils
{

	/**
	 * All three button kinds get the same feed tab colour, and the dialog uses the light theme.
	 * Callers can change the returned builder further before showing it.
	 */
	public static Builder createDialogBuilder(Context context)
	{
		Builder builder = new Builder(context);

		builder.positiveColor(ContextCompat.getColor(context, R.color.feed_pager_tab_background));
		builder.negativeColor(ContextCompat.getColor(context, R.color.feed_pager_tab_background));
		builder.neutralColor(ContextCompat.getColor(context, R.color.feed_pager_tab_background));

		builder.theme(Theme.LIGHT);

		return builder;
	}

	/**
	 * Resolves the three string resource ids through the context and shows a dialog with one
	 * button. cancelable(false) means neither back press nor an outside touch closes it, so only
	 * the button dismisses it.
	 */
	public static void showDialogFromResources(Context context, int dialogTitleRes, int dialogMessageRes, int dialogOkTextRes, ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);

			builder.title(context.getResources().getString(dialogTitleRes))
					.content(context.getResources().getString(dialogMessageRes))
					.positiveText(context.getResources().getString(dialogOkTextRes));

			builder.callback(callback);
			builder.cancelable(false).show();
		}
	}

	/**
	 * Same single-button, non-cancelable dialog as showDialogFromResources, but built from ready
	 * strings.
	 */
	public static void showDialog(Context context, String title, String msg, String positiveText, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.title(title)
					.content(msg)
					.positiveText(positiveText);

			builder.callback(callback);
			builder.cancelable(false).show();
		}
	}

	/**
	 * Shows only a title and a positive button, with no content text.
	 */
	public static void showDialogWithMessage(Context context, String title, String positiveText, final ButtonCallback callback)
	{
		if (context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.title(title)
					.positiveText(positiveText);

			builder.callback(callback);
			builder.cancelable(false).show();
		}
	}

	/**
	 * Shows a positive and a negative button. The one callback receives both presses through its
	 * onPositive and onNegative methods.
	 */
	public static void showDialogWithFourButtons(Context context, String title, String msg, String positiveText, String negativeText, final ButtonCallback okCallback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.title(title)
					.content(msg)
					.positiveText(positiveText)
					.negativeText(negativeText);

			builder.callback(okCallback);

			builder.cancelable(false).show();
		}
	}

	/**
	 * Dialog before blocking and blocking and delete feed entries of a user
	 */
	public static void showBlockConfirmDialog(Context context, String targetDisplayName, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			// Positive, negative and neutral buttons carry the block, confirm-and-delete and
			// cancel strings, so the callback tells the three apart. Because cancelable is not
			// set, this dialog can also be dismissed without a button.
			builder.title(R.string.menu_block_title)
					.positiveText(R.string.menu_block)
					.neutralText(R.string.menu_cancel)
					.negativeText(R.string.confirm_and_delete)

					.callback(callback)

					.content(context.getString(R.string.menu_block_message_artist).replace("%s", targetDisplayName))
					.show();
		}
	}
	/**
	 * Each "%s" in the message is replaced literally through String.replace, not String.format, so
	 * any other format codes stay as they are.
	 */
	public static void showBlockDialog(Context context, String targetDisplayName, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.title(R.string.menu_block_title)
					.positiveText(R.string.menu_confirm)
					.negativeText(R.string.menu_cancel)

					.callback(callback)

					.content(context.getString(R.string.menu_block_message).replace("%s", targetDisplayName))
					.show();
		}

	}

	public static void showUnblockDialog(Context context, String displayName, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			// No title; yes and no buttons, with the display name put in place of "%s".
			builder.content(context.getString(R.string.unblock_message).replace("%s", displayName))
					.positiveText(R.string.menu_yes)
					.negativeText(R.string.menu_no)

					.callback(callback)

					.show();
		}
	}

	public static void showBlockResultDialog(Context context, String displayName, boolean isArtist, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);

			int message;

			// isArtist chooses between the block-and-delete and the plain block success message.
			if (isArtist)
			{
				message = R.string.block_and_delete_message_success;
			}
			else
			{
				message = R.string.block_message_success;
			}

			builder.content(context.getString(message).replace("%s", displayName));

			builder.title(R.string.block_title_success);
			builder.positiveText(R.string.menu_ok);
			builder.callback(callback);
			builder.show();
		}
	}

	public static void showUnblockResultDialog(Context context, String displayName)
	{
		Builder builder = createDialogBuilder(context);

		int message = R.string.unblock_success_message;
		builder.content(context.getString(message).replace("%s", displayName));

		builder.title(R.string.unblock_success_title);
		builder.positiveText(R.string.menu_ok);
		// The callback only runs the default positive handling, so pressing OK just closes the
		// dialog.
		builder.callback(new ButtonCallback()
		{
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				super.onPositive(dialog);

			}
		});
		builder.show();
	}
}
