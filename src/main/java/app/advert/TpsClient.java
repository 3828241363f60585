package app.advert;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.software.SoftwareAuthorization;

import app.event.SimpleEventPoster;

import java.nio.charset.StandardCharsets;

/**
 * Remote view of a total-station stakeout: after login (CODE_SERVER_LOGIN "serialPrefix|TPS",
 * answer "result|shareCode") the angles and stake results are relayed as text lines
 * ("@TPANGLE,ha,va,mode", "@TPSTAKE,name,forward,right,height,va,ha,azimuth,va,ha") to the
 * viewers that joined with the share code. The share code is posted as a ColorEvent.
 */
public class TpsClient extends PacketClient
{
	private static TpsClient		instance	= null;

	private final StringSplitter	parser		= new StringSplitter();
	private String					recentInfo	= "";
	private double					lastHorizontalAngle	= 0;
	private double					lastVerticalAngle	= 0;

	public static synchronized TpsClient getInstance()
	{
		if (instance == null)
		{
			instance = new TpsClient();
		}
		return instance;
	}

	public void login()
	{
		sendMessage(MessageCode.CODE_SERVER_LOGIN, TextUtil.format2("%s|TPS", SoftwareAuthorization.getInstance().getSerialPrefix()));
	}

	public void onConnect()
	{
		login();
	}

	public void logout()
	{
		recentInfo = "";
		close();
	}

	public boolean isLoggedIn()
	{
		return connected && !recentInfo.isEmpty();
	}

	public boolean isRemoteViewEnabled()
	{
		return isLoggedIn();
	}

	/** Share code of the current login ("" before one). */
	public String getRecentInfo()
	{
		return recentInfo;
	}

	public void setInfo(String info)
	{
		recentInfo = info == null ? "" : info;
	}

	/** Where viewers join: "host:port". */
	public String getAddress()
	{
		return TextUtil.format2("%s:%d", host, port);
	}

	public void sendAngle(double horizontalAngle, double verticalAngle)
	{
		lastHorizontalAngle = horizontalAngle;
		lastVerticalAngle = verticalAngle;
		sendLine(TextUtil.format2("@TPANGLE,%.6f,%.6f,0", horizontalAngle, verticalAngle));
	}

	public void sendStakeResult(tagStakeResult result)
	{
		if (result == null)
		{
			return;
		}
		sendLine(TextUtil.format2("@TPSTAKE,%s,%.4f,%.4f,%.4f,%.6f,%.6f,%.6f,%.6f,%.6f", result.getName(),
				result.getDeltaForward(), result.getDeltaRight(), result.getDeltaHeight(),
				lastVerticalAngle, lastHorizontalAngle, result.getAzimuth(), lastVerticalAngle, lastHorizontalAngle));
	}

	private void sendLine(String line)
	{
		if (isLoggedIn())
		{
			sendBytes(MessageCode.CODE_SERVER_PACKAGE, (line + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	@Override
	protected boolean handleText(MessageCode code, String text)
	{
		if (code != MessageCode.CODE_SERVER_LOGIN_BACK)
		{
			return false;
		}
		parser.split(text, "\\|");
		SimpleEventPoster.postColor(ResultCode.fromCode(parser.getInt(0)), parser.getInt(1), 0);
		return true;
	}
}
