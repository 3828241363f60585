/*
 * Base type for the per-instrument command sets. Subclasses supply the command strings, and the
 * defaults here return null, 0, false, an empty list or a single mode for what an instrument
 * lacks. One static instance is the active command set, read by callers such as SurveyModeManager.
 * getInstance falls back to TpsAsciiCommand, and switchDevice replaces the instance through create
 * when the device model's command type changes. The class also holds a DMS formatting helper for
 * subclasses.
 */
package com.melvilor.device.tps.command;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.software.settings.DirectionType;

import app.device.link.ConnectListener.ConnectState;

import survey.geometry.SurveyMode;
import survey.geometry.TargetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the TPS instrument command sets; holds the active instance.
 */
public abstract class TpsDeviceCommand extends DirectionTypeRegistry
{
	public abstract String getStartCommand();
	public String getFirstReply()
	{
		return null;
	};
	public String getSecondReply()
	{
		return null;
	};
	public abstract String formatAngleCommand(double dbAngle);
	public abstract String getDistanceCommand();
	public abstract String getTypeCommand(TargetType targetType);
	public String getBatteryCommand(int nBattery)
	{
		return null;
	};

	/**
	 * Also sets the battery-query period in SurveyModeManager.poll (twice this value in polls); 0
	 * or less turns the query off.
	 */
	public int getRetryLimit()
	{
		return 15;
	};

	/** The commands sent once the instrument is connected; none by default. */
	public ArrayList<CommandItem> getCommandList()
	{
		return new ArrayList<>();
	}

	public abstract String getMeasureCommand();

	public abstract String getOnCommand();

	public abstract String getOffCommand();

	@Override
	public String readBattery()
	{
		// Reads the host device's battery capacity, not the instrument's, and writes it to
		// TpsCommand's label. Below API level 21, or on any exception, the label shows 0%.
		if (ConnectState.SUCCESS == TpsConnectManager.getInstance().getConnectState())
		{
			int battery = 0;
			try
			{
				BatteryManager batteryManager = (BatteryManager) AppHelper.currentActivity.getSystemService(Context.BATTERY_SERVICE);
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
				}
			}
			catch (Exception e)
			{
			}

			TpsCommand.getInstance().label.note = TextUtil.formatInt(battery) + "%";
		}

		// Always returns an empty string, and poll passes that to sendText as the battery query.
		return "";
	}

	public abstract String getModeCommand(SurveyMode surveyMode);

	public boolean needsPolling()
	{
		return false;
	}

	public int getDelay()
	{
		return 0;
	}

	// ---- Factory / singleton ---------------------------------------------------

	private static TpsDeviceCommand instance = null;

	public static TpsDeviceCommand getInstance()
	{
		if (null == instance)
		{
			instance = new TpsAsciiCommand();
		}
		return instance;
	}

	/** The command set of a total-station command type; TPS_ASCII for any other type. */
	public static TpsDeviceCommand create(CommandType type)
	{
		switch (type)
		{
			case TYPE_COMMAND_TPS_ALPHA: return new AlphaCommand();
			case TYPE_COMMAND_TPS_KTS440: return new Kts440Command();
			case TYPE_COMMAND_TPS_LEICA: return new LeicaCommandSet();
			case TYPE_COMMAND_TPS_SANDING: return new SandingCommand();
			case TYPE_COMMAND_TPS_SOKKIA: return new SokkiaCommand();
			case TYPE_COMMAND_TPS_SOUTH: return new SouthCommand();
			case TYPE_COMMAND_TPS_SOUTH_NS10: return new SouthNs10Command();
			case TYPE_COMMAND_TPS_ALPHA_PAD: return new TpsAlphaPadCommand();
			case TYPE_COMMAND_TPS_F310: return new TpsF310Command();
			case TYPE_COMMAND_TPS_FOIF_630: return new TpsFoif630Command();
			case TYPE_COMMAND_TPS_FOIF_650: return new TpsFoif650Command();
			case TYPE_COMMAND_TPS_FOIF: return new TpsFoifCommand();
			case TYPE_COMMAND_TPS_FOIF_PAD: return new TpsFoifPadCommand();
			case TYPE_COMMAND_TPS_GEOMAX: return new TpsGeomaxCommand();
			case TYPE_COMMAND_TPS_TRIMBLE: return new TrimbleCommand();
			case TYPE_COMMAND_TPS_TS1000: return new Ts1000Command();
			default: return new TpsAsciiCommand();
		}
	}

	/** Replace the active instrument handler. */
	public void switchDevice(DeviceModel deviceModel)
	{
		// switchDevice is an instance method but replaces the static instance. When the command
		// type is the same, the existing object and its state are kept.
		if (null == instance || deviceModel.getCommandType() != instance.getCommandType())
		{
			instance = create(deviceModel.getCommandType());
		}
	}

	/** TPS instruments only support station-point directions. */
	@Override
	public ArrayList<DirectionType> getDirectionTypes()
	{
		ArrayList<DirectionType> types = new ArrayList<>();
		types.add(DirectionType.TYPE_STATION_POINT);
		return types;
	}

	public List<SurveyMode> getModes()
	{
		ArrayList<SurveyMode> modes = new ArrayList<>();
		// The default offers one mode, so isMeasureModeSupported is false unless a subclass
		// returns more.
		modes.add(SurveyMode.MODE_SURVEY_DISTANCE_PRECISION);
		return modes;
	}

	/** Whether the measure mode can be chosen: the instrument offers more than one mode. */
	public boolean isMeasureModeSupported()
	{
		return getModes().size() > 1;
	}

	/** Whether this instrument sends angles as DMS or decimal degrees. */
	public boolean usesDmsAngle()
	{
		return false;
	}

	// -----------------------------------------------------------------------
	// Shared format helpers
	// -----------------------------------------------------------------------

	/**
	 * Format an angle in decimal degrees as DDDMMSS.
	 * Set bForceSign=true to always include a +/- sign.
	 */
	protected String formatAngleDms(double angle, boolean bForceSign)
	{
		// Only values above 360 wrap down: 370 becomes 10, while exactly 360 stays and formats as
		// "3600000".
		while (angle > 360.0)
		{
			angle -= 360.0;
		}

		if (!bForceSign)
		{
			// Without bForceSign, negatives wrap upward: -30 becomes 330 and formats as "3300000".
			while (angle < 0.0)
			{
				angle += 360.0;
			}
		}

		// True only for angles below -1e-10, so a tiny negative near zero gets a '+' sign.
		boolean bNegative = (angle < 1e-10 && Math.abs(angle) > 1e-10);
		angle = Math.abs(angle);

		double degree = Math.floor(angle);
		double minutes = 60.0 * (angle - (int)degree);
		double minute = Math.floor(minutes);
		// The 1e-4 absorbs floating error just below a whole second; 10.5 gives degree 10, minute
		// 30 and second 0, formatted as "0103000". A second that still reaches 60 carries into
		// minutes, and 60 minutes carry into degrees.
		double second = Math.floor(60.0 * (minutes - (int)minute) + 1e-4);

		if (Math.abs(second - 60.0) < 1e-4)
		{
			minute += 1;
			if (Math.abs(minute - 60.0) < 1e-4)
			{
				degree += 1;
				minute = 0;
			}
			second = 0;
		}

		if (Math.abs(second - 60.0) < 1e-5)
		{
			minute += 1;
			second = 0;
		}
		if (Math.abs(minute - 60.0) < 1e-5)
		{
			degree += 1;
			minute = 0;
		}

		String result = TextUtil.format2("%03d%02d%02d", (int)degree, (int)minute, (int)second);
		// With bForceSign, -10.5 gives "-0103000" and 10.5 gives "+0103000".
		if (bForceSign && bNegative)
		{
			return "-" + result;
		}
		if (bForceSign)
		{
			return "+" + result;
		}
		return result;
	}
}
