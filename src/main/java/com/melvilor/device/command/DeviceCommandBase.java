/*
 * Abstract base for device parsers, with two static factories that turn a CommandParseType into a
 * new handler object. createProtocol handles receiver types and createTpsCommand handles the
 * PARSE_TYPE_TPS_* types. Each subclass reports its own type through getParseType and does its
 * setup in initialize, which the base constructor calls. The two factories cover disjoint sets of
 * types, so a type handled by one returns null from the other.
 */
package com.melvilor.device.command;

import com.melvilor.base.StringSplitter;
import com.melvilor.device.tps.command.GeomaxCommand;
import com.melvilor.device.tps.command.KtsCommand;
import com.melvilor.device.tps.command.LeicaCommand;
import com.melvilor.device.tps.command.PdaFoifCommand;
import com.melvilor.device.tps.command.TpsAlphaCommand;
import com.melvilor.device.tps.command.TpsAlphaPadParser;
import com.melvilor.device.tps.command.TpsAsciiParser;
import com.melvilor.device.tps.command.TpsCommand;
import com.melvilor.device.tps.command.TpsDataParser;
import com.melvilor.device.tps.command.TpsF310Parser;
import com.melvilor.device.tps.command.TpsSandingCommand;
import com.melvilor.device.tps.command.TpsSokkiaCommand;
import com.melvilor.device.tps.command.TpsSouthCommand;
import com.melvilor.device.tps.command.TpsSouthNs10Command;
import com.melvilor.device.tps.command.TpsTrimbleCommand;
import com.melvilor.device.tps.command.TpsTs1000Command;

abstract public class DeviceCommandBase {
	/**
	 * Static, not per instance, so every object of every subclass reads and writes this same
	 * StringSplitter.
	 */
	static protected StringSplitter sharedState = new StringSplitter();

	public DeviceCommandBase() {
		// Java dispatches this call to the subclass override before the subclass's field
		// initializers and constructor body run, so an override must not rely on fields those set;
		// they still hold default values here.
		initialize();
	}
	
	abstract public void initialize();

	/**
	 * Should match the case that builds the subclass; GimMini6Protocol returns
	 * PARSE_TYPE_GIM_MINI_6, which createProtocol maps back to GimMini6Protocol.
	 */
	abstract public CommandParseType getParseType();

	/**
	 * Each call builds a fresh object. Switching on a null type throws NullPointerException rather
	 * than returning null.
	 */
	public static DeviceManager createProtocol(CommandParseType type) {
		switch(type) {
		case PARSE_TYPE_UNKNOWN:
			return new NmeaOnlyReceiver();
		case PARSE_TYPE_TERSUS:
			return new TiltSurveyDevice();
		case PARSE_TYPE_GEO:
			return new GeoCommand();
		case PARSE_TYPE_GEO_M5:
			return new GeoM5Command();
		case PARSE_TYPE_TRIMBLE:
			return new TrimbleReceiver();
            case PARSE_TYPE_ALPHA:
                return new GnssCommandDevice();
		case PARSE_TYPE_DA_DAO:
			return new DaDaoCommand();
		case PARSE_TYPE_PENTAX:
			return new PentaxCommand();
		case PARSE_TYPE_FOIF:
			return new BasePentaxCommand();
		case PARSE_TYPE_KQGEO:
			return new KqgeoM8Receiver();
		case PARSE_TYPE_GOOD_SURVEY:
			return new SurveyDeviceCommand();
		case PARSE_TYPE_GOOD_SURVEY_K6:
			return new GoodSurveyK6Command();
		case PARSE_TYPE_ZX:
			return new DeviceSettingCommand();
		case PARSE_TYPE_HI_TARGET:
			return new HiTargetDeviceCommand();
		case PARSE_TYPE_ZHD:
			return new ZhdReceiver();
		case PARSE_TYPE_HUACE:
			return new HuaceProtocol();
		case PARSE_TYPE_SOKKIA:
			return new SokkiaGcxCommand();
		case PARSE_TYPE_SOUTH:
		// PARSE_TYPE_SOUTH has no return of its own and falls through, so both types build a
		// SouthCommand.
		case PARSE_TYPE_SOUTH_S82:
			return new SouthCommand();
		case PARSE_TYPE_GUOQING:
			return new GuoqingCommand();
		case PARSE_TYPE_ALLYNAV:
			return new AllyNavCommand();
		case PARSE_TYPE_COMNAV:
			return new GecnCommand();
		case PARSE_TYPE_SINGULAR:
			return new DeviceConfigCommand();
		case PARSE_TYPE_FMI:
			return new TiltSurveyCommand();
		case PARSE_TYPE_GIM_MINI_6:
			return new GimMini6Protocol();
		case PARSE_TYPE_GIM_MINI_8:
			return new GimMini8Command();
		case PARSE_TYPE_EMLID_REACH_RS3:
			return new EmlidReachRs3Receiver();
		case PARSE_TYPE_ICEGPS:
			return new IceGpsCommandSet();
		case PARSE_TYPE_NORTH:
			return new NorthSettingsCommand();
		case PARSE_TYPE_SUNNAV_T200:
			return new SunNavT200Command();
		case PARSE_TYPE_T8PRO:
			return new T8ProCommand();
		case PARSE_TYPE_QXWZ:
			return new ProtocolDeviceConfig();
		case PARSE_TYPE_LOVD:
			return new LovdProtocol();
		}

		// Reached for any type without a case, including every PARSE_TYPE_TPS_* value, so callers
		// must handle null.
		return null;
	}

	public static TpsCommand createTpsCommand(CommandParseType type) {
		switch (type) {
		case PARSE_TYPE_TPS_ASCII:
			return new TpsAsciiParser();
		case PARSE_TYPE_TPS_TRIMBLE:
			return new TpsTrimbleCommand();
		case PARSE_TYPE_TPS_ALPHA:
			return new TpsAlphaCommand();
		case PARSE_TYPE_TPS_ALPHA_PAD:
			return new TpsAlphaPadParser();
		case PARSE_TYPE_TPS_SOUTH_NS10:
			return new TpsSouthNs10Command();
		case PARSE_TYPE_TPS_SANDING:
			return new TpsSandingCommand();
		case PARSE_TYPE_TPS_SOKKIA:
			return new TpsSokkiaCommand();
		case PARSE_TYPE_TPS_SOUTH:
			return new TpsSouthCommand();
		case PARSE_TYPE_TPS_FOIF:
			return new TpsDataParser();
		case PARSE_TYPE_TPS_FOIF_PDA:
			return new PdaFoifCommand();
		case PARSE_TYPE_TPS_KTS440:
			return new KtsCommand();
		case PARSE_TYPE_TPS_LEICA:
			return new LeicaCommand();
		case PARSE_TYPE_TPS_GEOMAX:
			return new GeomaxCommand();
		case PARSE_TYPE_TPS_F310:
			return new TpsF310Parser();
		case PARSE_TYPE_TPS_TS1000:
			return new TpsTs1000Command();
		}

		// Null for any type not listed above, for example PARSE_TYPE_LOVD, which only
		// createProtocol builds.
		return null;
	}
}
