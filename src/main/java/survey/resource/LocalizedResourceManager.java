package survey.resource;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.melvilor.base.AppHelper;

/**
 * The application's language dependent resources: after a language change the application context
 * takes the locale the current activity was given, so text read through it follows the new language.
 */
public class LocalizedResourceManager
{
	private static LocalizedResourceManager instance = null;

	public static LocalizedResourceManager getInstance()
	{
		if (null == instance)
		{
			instance = new LocalizedResourceManager();
		}

		return instance;
	}

	public void reload()
	{
		Activity activity = AppHelper.currentActivity;
		if (null == activity)
		{
			return;
		}

		Resources resources = activity.getApplicationContext().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(activity.getResources().getConfiguration().getLocales().get(0));
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
