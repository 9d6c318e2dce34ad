/*
 * Turns a push message's extras bundle into a PushNotification. It returns null when the bundle is
 * null, the app configuration is not loaded yet, or the "type" or "alert" key is missing. Every
 * key is logged first.
 */
package syvivel.labs.crave.util;

import android.os.Bundle;

import syvivel.labs.crave.AppConfig;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.entities.PushNotification;

public class PushNotificationParser
{
	public static PushNotification parse(Bundle extras)
	{
		AppConfig config = CraveApplication.getConfig();

		PushNotification pn = null;

		if(extras != null
		&& config != null)
		{
			for(String key : extras.keySet())
			{
				Logger2.log(key + "=" + extras.getString(key));
			}

			if (extras.containsKey("type")
			&& extras.containsKey("alert"))
			{
				String typeStr = extras.getString("type");
				String userStr = extras.getString("extras");
				String coupleStr = extras.getString("alert");
				String soundFile = extras.getString("sound");

				// Arguments go in the order type, alert text, the "extras" value and the sound;
				// "extras" and "sound" are null when absent.
				pn = new PushNotification(typeStr, coupleStr, userStr, soundFile);
			}
		}

		return pn;
	}
}
