package syvivel.labs.crave.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.jaygame.jaygame.R;

/**
 * Dialog helpers built on MaterialDialog. Most return without showing anything when the context is
 * null, so callers can pass getActivity() from a detached fragment.
 */
public class DialogUtils
{

	/**
	 * Every dialog here starts from this builder, so they all share its colors and the light
	 * theme.
	 */
	public static Builder createDialogBuilder(Context context)
	{
		Builder builder = new Builder(context);

		builder.d(ContextCompat.getColor(context, R.color.feed_pager_tab_background));
		builder.f(ContextCompat.getColor(context, R.color.feed_pager_tab_background));
		builder.h(ContextCompat.getColor(context, R.color.feed_pager_tab_background));

		builder.theme(Theme.LIGHT);

		return builder;
	}

	/**
	 * Nothing is shown for a null context. The callback may be null.
	 */
	public static void showDialogFromResources(Context context, int dialogTitleRes, int dialogMessageRes, int dialogOkTextRes, ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);

			builder.a(context.getResources().getString(dialogTitleRes))
					.b(context.getResources().getString(dialogMessageRes))
					.c(context.getResources().getString(dialogOkTextRes));

			builder.callback(callback);
			builder.a(false).c();
		}
	}

	public static void showDialog(Context context, String title, String msg, String positiveText, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.a(title)
					.b(msg)
					.c(positiveText);

			builder.callback(callback);
			builder.a(false).c();
		}
	}

	public static void showDialogWithMessage(Context context, String title, String positiveText, final ButtonCallback callback)
	{
		if (context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.a(title)
					.c(positiveText);

			builder.callback(callback);
			builder.a(false).c();
		}
	}

	public static void showDialogWithFourButtons(Context context, String title, String msg, String positiveText, String negativeText, final ButtonCallback okCallback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.a(title)
					.b(msg)
					.c(positiveText)
					.e(negativeText);

			builder.callback(okCallback);

			builder.a(false).c();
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
			builder.a(R.string.menu_block_title)
					.c(R.string.menu_block)
					.e(R.string.menu_cancel)
					.g(R.string.confirm_and_delete)

					.callback(callback)

					.b(context.getString(R.string.menu_block_message_artist).replace("%s", targetDisplayName))
					.c();
		}
	}
	/**
	 * "%s" is replaced with plain String.replace, so every occurrence takes the name and no other
	 * format codes are read.
	 */
	public static void showBlockDialog(Context context, String targetDisplayName, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.a(R.string.menu_block_title)
					.c(R.string.menu_confirm)
					.g(R.string.menu_cancel)

					.callback(callback)

					.b(context.getString(R.string.menu_block_message).replace("%s", targetDisplayName))
					.c();
		}

	}

	public static void showUnblockDialog(Context context, String displayName, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);
			builder.b(context.getString(R.string.unblock_message).replace("%s", displayName))
					.c(R.string.menu_yes)
					.g(R.string.menu_no)

					.callback(callback)

					.c();
		}
	}

	/**
	 * Artists get the block-and-delete success text; everyone else gets the plain block text.
	 */
	public static void showBlockResultDialog(Context context, String displayName, boolean isArtist, final ButtonCallback callback)
	{
		if(context != null)
		{
			Builder builder = createDialogBuilder(context);

			int message;

			if (isArtist)
			{
				message = R.string.block_and_delete_message_success;
			}
			else
			{
				message = R.string.block_message_success;
			}

			builder.b(context.getString(message).replace("%s", displayName));

			builder.a(R.string.block_title_success);
			builder.c(R.string.menu_ok);
			builder.callback(callback);
			builder.c();
		}
	}

	public static void showUnblockResultDialog(Context context, String displayName)
	{
		Builder builder = createDialogBuilder(context);

		int message = R.string.unblock_success_message;
		builder.b(context.getString(message).replace("%s", displayName));

		builder.a(R.string.unblock_success_title);
		builder.c(R.string.menu_ok);
		builder.callback(new ButtonCallback()
		{
			@Override
			public void b(MaterialDialog dialog)
			{
				super.b(dialog);

			}
		});
		builder.c();
	}
}
