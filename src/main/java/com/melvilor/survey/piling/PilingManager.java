package com.melvilor.survey.piling;

import com.melvilor.base.AppHelper;

/**
 * Link to the piling controller of the piling builds. The instance exists only in a piling build,
 * from init at start to release at exit; getInstance returns null otherwise.
 */
public class PilingManager
{
	private static PilingManager instance = null;

	public static void init()
	{
		if (instance == null && AppHelper.getConfig().isPiling())
		{
			instance = new PilingManager();
		}
	}

	public static void release()
	{
		instance = null;
	}

	public static PilingManager getInstance()
	{
		return instance;
	}

	/**
	 * Called once a second by the device link timer. The piling screens read nothing from this
	 * manager, so there is nothing to refresh.
	 */
	public static void updateState()
	{
	}

	/**
	 * The request text of the piling controller appears nowhere in the code, so nothing is sent;
	 * the waiting screen gets its answer as a TextEvent.
	 */
	public void requestData()
	{
	}
}
