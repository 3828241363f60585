package app.advert;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

/**
 * Software activation and register-code application on the code server. The result comes back
 * as a TargetEvent; a server that can't be reached gives ConnectedEvent(false).
 *
 * Activation: CODE_APP_REG_ACTIVATE "machineCode|code|productCode|serialPrefix", answer
 * "result|licenseType|owner|serialNumber|mainExpiry|subExpiry|flags|keyId|remark"; only a
 * SUCCESS answer writes the licence the server granted.
 * Application: CODE_APP_REG_APPLY "machineCode|name|phone|email|mode|note", answer "result".
 */
public class RegisterRequester extends PacketClient
{
	private final StringSplitter parser = new StringSplitter();

	public RegisterRequester()
	{
		setStatusListener(new ConnectListener()
		{
			@Override
			public void onResult(boolean result)
			{
				if (!result)
				{
					SimpleEventPoster.postConnected(false);
				}
			}

			@Override
			public void onConnectionLost()
			{
			}
		});
	}

	public void sendActivate(String code)
	{
		SoftwareAuthorization authorization = SoftwareAuthorization.getInstance();
		sendMessage(MessageCode.CODE_APP_REG_ACTIVATE, TextUtil.format2("%s|%s|%d|%s",
				authorization.getMachineCode(), code, AppHelper.getConfig().getProductCode(), authorization.getSerialPrefix()));
	}

	public void applyForRegisterCode(String name, String phone, String email, int mode, String note)
	{
		sendMessage(MessageCode.CODE_APP_REG_APPLY, TextUtil.format2("%s|%s|%s|%s|%d|%s",
				SoftwareAuthorization.getInstance().getMachineCode(), name, phone, email, mode, note));
	}

	public void release()
	{
		close();
	}

	@Override
	protected boolean handleText(MessageCode code, String text)
	{
		parser.split(text, "\\|");
		ResultCode result = ResultCode.fromCode(parser.getInt(0));
		switch (code)
		{
		case CODE_APP_REG_ACTIVATE_BACK:
			if (result == ResultCode.SUCCESS)
			{
				if (!SoftwareAuthorization.getInstance().activate(parser.getInt(1), parser.getString(2), parser.getString(3),
						parser.getInt(4), parser.getInt(5), parser.getInt(6)))
				{
					result = ResultCode.ERROR_ACTIVATE_FAILED;
				}
				else
				{
					SystemConfig.getInstance().setSoftwareRegisterKeyId(parser.getString(7));
					SystemConfig.getInstance().setSoftwareRegisterRemark(parser.getString(8));
				}
			}
			SimpleEventPoster.postTarget(result);
			return true;
		case CODE_APP_REG_APPLY_BACK:
			SimpleEventPoster.postTarget(result);
			return true;
		default:
			return false;
		}
	}
}
