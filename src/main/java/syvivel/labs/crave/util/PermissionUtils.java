/*
 * Requests Android runtime permissions in fixed groups and reports the outcome through
 * PermissionCallback. A request walks through the group's permissions. If one was refused before
 * in a way that stops the system from asking again, it shows a dialog that points to app settings
 * and reports denial. Otherwise it asks only for the missing permissions, or reports success at
 * once when none are missing. Whether a permission was ever asked is kept in shared preferences,
 * and the system's answer must be routed back through handleRequestResult or
 * handlePermissionResult.
 */
package syvivel.labs.crave.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.util.ArrayList;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.fragments.BaseFragment;

public class PermissionUtils
{
	/**
	 * Prefix of the per-permission preference key; camera is stored under
	 * "permission_asked_android.permission.CAMERA".
	 */
	private static final String PREF_KEY = "permission_asked_";

	/**
	 * Group ids understood by permissionsForGroup. Any other value maps to no permissions, which
	 * is reported as granted straight away.
	 */
	public static final int PERMISSION_GROUP_USER_PICTURE = 1;
	public static final int PERMISSION_GROUP_VIRAL_MEDIA = 3;
	public static final int PERMISSION_GROUP_STORAGE = 2;

	/**
	 * Sent with every request, and the only code handleRequestResult acts on.
	 */
	public static final int PERMISSION_REQUEST_CODE = 10;

	/**
	 * Fragment version of requestPermissions. The rationale check and the request go through the
	 * fragment, so the system answer is delivered to that fragment.
	 */
	public static void requestPermissionsForFragment(BaseFragment fragment, int groupId, PermissionCallback callback)
	{
		ArrayList<String> requests = new ArrayList<>();
		String[] permissions = permissionsForGroup(groupId);

		for (String permission : permissions)
		{
			String permissionLabel = getPermissionLabel(permission);

			// False only when the permission is missing, was asked before, and the system would
			// show no rationale. That is the state Android reports after a permanent refusal.
			final boolean isFirstTimeRequest = !shouldShowFragmentRationale(fragment, permission);

			// One such permission is enough to stop: the settings dialog lists the whole group,
			// and onDenied fires without asking for anything.
			if (!isFirstTimeRequest)
			{
				showSettingsDialog(fragment.getActivity(), permissions);

				if (callback != null)
				{
					callback.onDenied();
				}

				return;
			}
			else
			{
				// isPermissionGranted is true when the permission is not held, so this collects
				// the missing ones. For example, in the user-picture group with storage held and
				// camera never asked, only CAMERA is requested.
				if (isPermissionGranted(permission))
				{
					requests.add(permission);
				}
			}
		}

		// Nothing missing, including an unknown group with no permissions, counts as success
		// without a system prompt.
		if (requests.isEmpty())
		{
			if (callback != null)
			{
				callback.onGranted();
			}
		}
		else
		{
			String[] requestedPermissionsArray = new String[requests.size()];
			requests.toArray(requestedPermissionsArray);

			// Marked before the prompt, so a later call can tell a repeated refusal from a first
			// request.
			for (String permission : requests)
			{
				markPermissionAsked(permission);
			}

			fragment.requestPermissions(requestedPermissionsArray, PERMISSION_REQUEST_CODE);
		}
	}

	public static void requestPermissions(Activity activity, int groupId, PermissionCallback callback)
	{
		ArrayList<String> requests = new ArrayList<>();
		String[] permissions = permissionsForGroup(groupId);

		for (String permission : permissions)
		{
			String permissionLabel = getPermissionLabel(permission);

			// Same flow as the fragment version, with the rationale check and the request made
			// through the activity.
			final boolean isFirstTimeRequest = !shouldShowSettingsRedirect(activity, permission);

			if (!isFirstTimeRequest)
			{
				showSettingsDialog(activity, permissions);

				if (callback != null)
				{
					callback.onDenied();
				}

				return;
			}
			else
			{
				if (isPermissionGranted(permission))
				{
					requests.add(permission);
				}
			}
		}

		if (requests.isEmpty())
		{
			if (callback != null)
			{
				callback.onGranted();
			}
		}
		else
		{
			String[] requestedPermissionsArray = new String[requests.size()];
			requests.toArray(requestedPermissionsArray);

			for (String permission : requests)
			{
				markPermissionAsked(permission);
			}

			ActivityCompat.requestPermissions(activity, requestedPermissionsArray, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Ignores any request code other than PERMISSION_REQUEST_CODE. For that code it reports
	 * onGranted only when every result is granted; otherwise it shows the explanation dialog and
	 * reports onDenied.
	 */
	public static void handleRequestResult(Activity activity, int requestCode, int[] grantResults, PermissionCallback callback)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_CODE:

				if (allGranted(grantResults))
				{
					if (callback != null)
					{
						callback.onGranted();
					}
				}
				else
				{
					showPermissionNeededDialog(activity);

					if (callback != null)
					{
						callback.onDenied();
					}
				}

				return;
		}
	}

	/**
	 * Same reporting as handleRequestResult, without checking the request code.
	 */
	public static void handlePermissionResult(Activity activity, int[] grantedResults, PermissionCallback callback)
	{
		if (allGranted(grantedResults))
		{
			if (callback != null)
			{
				callback.onGranted();
			}
		}
		else
		{
			showPermissionNeededDialog(activity);

			if (callback != null)
			{
				callback.onDenied();
			}
		}
	}

	//region Helper functions
	private static String[] permissionsForGroup(int groupId)
	{
		String[] permissions;

		switch (groupId)
		{
			case PERMISSION_GROUP_USER_PICTURE:
				permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
				break;

			case PERMISSION_GROUP_STORAGE:
				permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				break;

			case PERMISSION_GROUP_VIRAL_MEDIA:
				permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
				break;

			default:
				permissions = new String[0];
		}

		return permissions;
	}

	/**
	 * Returns true when the permission is not yet held, checked against the application context.
	 */
	private static boolean isPermissionGranted(String permisison)
	{
		return ContextCompat.checkSelfPermission(CraveApplication.getContext(), permisison) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A permission never asked gives false, so the first request always reaches the system prompt.
	 */
	private static boolean shouldShowSettingsRedirect(Activity activity, String permission)
	{
		return isPermissionGranted(permission) && wasPermissionAsked(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	private static boolean shouldShowFragmentRationale(BaseFragment fragment, String permission)
	{
		return isPermissionGranted(permission) && wasPermissionAsked(permission) && !fragment.shouldShowRequestPermissionRationale(permission);
	}

	/**
	 * An empty result array counts as not granted; otherwise one PERMISSION_DENIED entry makes the
	 * result false. For example, {GRANTED, DENIED} gives false.
	 */
	private static boolean allGranted(int[] results)
	{
		boolean res = results.length != 0;

		for (int result : results)
		{
			if (result == PackageManager.PERMISSION_DENIED)
			{
				res = false;
			}
		}

		return res;
	}

	//region Dialogs
	private static void showPermissionNeededDialog(Context context)
	{
		DialogUtils.showDialog(context,
				CraveApplication.getContext().getString(R.string.permission_is_needed_header),
				CraveApplication.getContext().getString(R.string.permission_is_needed_text_first_allow_permissions),
				CraveApplication.getContext().getString(R.string.error_ok),
				null);
	}

	private static void showSettingsDialog(Context context, String[] permissions)
	{
		// Lists every permission of the group, not only the missing ones. The positive button
		// opens this app's settings page.
		DialogUtils.showDialogWithFourButtons(context,
				CraveApplication.getContext().getString(R.string.permission_is_needed_header),
				CraveApplication.getContext().getString(R.string.permission_is_needed_text_go_to_app_settings) + "\n\n" + describePermissions(permissions),
				CraveApplication.getContext().getString(R.string.error_settings),
				CraveApplication.getContext().getString(R.string.error_cancel),
				new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						openAppSettings();
					}
				});
	}

	/**
	 * For example, storage and camera give one " - label" line per permission. A permission with
	 * no known label still gets a line, with an empty name.
	 */
	private static String describePermissions(String[] permissions)
	{
		String text = "";

		for (String permission : permissions)
		{
			text += " - " + getPermissionLabel(permission) + "\n";
		}

		return text;
	}

	/**
	 * Maps the permission's platform group to one of three app strings. An unknown group, or any
	 * failure in the lookup, gives an empty string.
	 */
	private static String getPermissionLabel(String permission)
	{
		String label = "";

		try
		{
			PackageManager pm = CraveApplication.getContext().getPackageManager();
			PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);

			PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0);

			switch (permissionGroupInfo.name)
			{
				case "android.permission-group.CAMERA":
					label = CraveApplication.getContext().getString(R.string.permission_camera);
					break;

				case "android.permission-group.STORAGE":
					label = CraveApplication.getContext().getString(R.string.permission_storage);
					break;

				case "android.permission-group.MICROPHONE":
					label = CraveApplication.getContext().getString(R.string.permission_microphone);
					break;
			}
		}
		catch (Exception e)
		{
			label = "";
		}

		return label;
	}

	private static void openAppSettings()
	{
		Intent i = new Intent();
		i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", CraveApplication.getContext().getPackageName(), null));
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CraveApplication.getContext().startActivity(i);
	}
	//endregion

	private static void markPermissionAsked(String permission)
	{
		Log.d("test", "saveAsked: " + permission);
		SharedPreferences prefs = CraveApplication.getPreferences();
		// commit writes synchronously, so the flag is stored before the system prompt appears.
		prefs.edit().putBoolean(PREF_KEY + permission, true).commit();
	}

	private static boolean wasPermissionAsked(String permission)
	{
		boolean alreadyAsked = CraveApplication.getPreferences().getBoolean(PREF_KEY + permission, false);
		Log.d("test", "alreadyAsked: " + alreadyAsked);
		return alreadyAsked;
	}
	//endregion

	//region Permission callback
	public interface PermissionCallback
	{
		/**
		 * onGranted follows when the whole group is held or every requested permission was
		 * granted. onDenied follows the settings redirect or any refused result.
		 */
		void onGranted();

		void onDenied();
	}
	//endregion
}
