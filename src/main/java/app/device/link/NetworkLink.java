/*
 * Base for links that need an Android Network before connecting. networkWaitTask polls
 * NetworkBinder every 200 ms for up to 3 s and requests a network each time none is bound. The
 * first available network goes to onNetworkAvailable. On timeout, failure is reported only if
 * waitingForNetwork is still set.
 */
package app.device.link;

import android.net.Network;

import com.melvilor.device.ntrip.NetworkBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class NetworkLink extends DataLink
{
	/**
	 * Static, so every link instance shares this one map.
	 */
	public static Map<String, String> sharedParams = new HashMap<>();

	protected boolean waitingForNetwork = false;

	protected Runnable networkWaitTask = new Runnable()
	{
		@Override
		public void run()
		{
			long startTime = System.currentTimeMillis();
			while (System.currentTimeMillis() - startTime < 3000)
			{

				if (NetworkBinder.getInstance().getNetwork() != null)
				{
					onNetworkAvailable(NetworkBinder.getInstance().getNetwork());
					return;
				}

				NetworkBinder.getInstance().requestNetwork();

				try
				{
					Thread.sleep(200);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (NetworkLink.this.waitingForNetwork)
			{
				if (null != NetworkLink.this.statusListener)
					NetworkLink.this.statusListener.onResult(false);

				NetworkLink.this.waitingForNetwork = false;
			}
		}
	};

	public abstract void onNetworkAvailable(Network network);

}
