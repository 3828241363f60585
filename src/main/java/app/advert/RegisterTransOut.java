package app.advert;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

/**
 * Transfers the licence of this device out, so it can be activated on another one. Request
 * CODE_APP_REG_TRANS_OUT "machineCode|serialNumber|keyId", answer "result|activateCode". On
 * SUCCESS the local licence is marked transferred out (expiry 20000101, which refuses everything)
 * and the code for the other device is kept as key id. The result comes back as a SourceEvent.
 */
public class RegisterTransOut extends PacketClient
{
	private static final int		TRANSFERRED_OUT	= 20000101;

	private final StringSplitter	parser			= new StringSplitter();

	public RegisterTransOut()
	{
		setStatusListener(new ConnectListener()
		{
			@Override
			public void onResult(boolean result)
			{
				if (!result)
				{
					SimpleEventPoster.postSource(ResultCode.ERROR_CONNECTION_FAILED);
				}
			}

			@Override
			public void onConnectionLost()
			{
			}
		});
	}

	public void requestTransOut()
	{
		SoftwareAuthorization authorization = SoftwareAuthorization.getInstance();
		sendMessage(MessageCode.CODE_APP_REG_TRANS_OUT, TextUtil.format2("%s|%s|%s",
				authorization.getMachineCode(), authorization.getSerialNumber(), SystemConfig.getInstance().getSoftwareRegisterKeyId()));
	}

	public void release()
	{
		close();
	}

	@Override
	protected boolean handleText(MessageCode code, String text)
	{
		if (code != MessageCode.CODE_APP_REG_TRANS_OUT_BACK)
		{
			return false;
		}
		parser.split(text, "\\|");
		ResultCode result = ResultCode.fromCode(parser.getInt(0));
		if (result == ResultCode.SUCCESS)
		{
			SoftwareAuthorization authorization = SoftwareAuthorization.getInstance();
			authorization.activate(authorization.getLicenseType(), authorization.getLicenseOwner(), authorization.getSerialNumber(),
					TRANSFERRED_OUT, TRANSFERRED_OUT, 0);
			SystemConfig.getInstance().setSoftwareRegisterKeyId(parser.getString(1));
		}
		SimpleEventPoster.postSource(result);
		return true;
	}
}
