package app.advert;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.SoftwareAuthorization;

/**
 * Code-server session of the app: the update check it extends, the splash advert (held
 * AdvertManager) and the device-bound activation. The activation asks the server for the licence
 * of the connected receiver; what the server grants (expiry limitDate, flags limitCode) replaces
 * the local licence while that receiver is connected (-1: nothing granted).
 */
public class ActivationManager extends VersionChecker
{
	public static int				limitDate	= -1;
	public static int				limitCode	= -1;

	private static ActivationManager	instance	= null;

	private final AdvertManager		advert		= new AdvertManager();
	private boolean					activating	= false;

	public static synchronized ActivationManager getInstance()
	{
		if (instance == null)
		{
			instance = new ActivationManager();
		}
		return instance;
	}

	/** The advert to show on the splash, or null. */
	public AdvertManager.AdvertInfo loadAdvert()
	{
		return advert.loadAdvert();
	}

	public void cancelDownload()
	{
		advert.cancelDownload();
	}

	@Override
	public void onTimer()
	{
		advert.onTimer();
		super.onTimer();
	}

	/** Asks the server for the licence bound to the connected receiver's serial number. */
	public void beginActivation()
	{
		String serial = DeviceManager.getInstance().deviceInfo.serialNumber;
		if (serial == null || serial.isEmpty())
		{
			return;
		}
		activating = true;
		sendMessage(MessageCode.CODE_DEVICE_GET_ACTIVATE, TextUtil.format2("%s|%s|%d|",
				serial, SoftwareAuthorization.getInstance().getSerialPrefix(), AppHelper.getConfig().getProductCode()));
	}

	public boolean isActivating()
	{
		return activating;
	}

	/** Answer: result|expiry(yyyyMMdd)|flags. Anything but SUCCESS grants nothing. */
	@Override
	protected boolean handleText(MessageCode headCode, String dataString)
	{
		if (headCode == MessageCode.CODE_DEVICE_GET_ACTIVATE_BACK)
		{
			activating = false;
			parser.split(dataString, "\\|");
			if (ResultCode.fromCode(parser.getInt(0)) == ResultCode.SUCCESS)
			{
				limitDate = parser.getInt(1);
				limitCode = parser.getInt(2);
			}
			else
			{
				limitDate = -1;
				limitCode = -1;
			}
			return true;
		}
		return super.handleText(headCode, dataString);
	}
}
