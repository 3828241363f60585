/*
 * Lists the receiver and total-station protocols the app can drive, each carrying an integer code
 * that places it in a range. Codes are assigned as the enum initialises. A constant with an
 * explicit code fixes its own value and restarts the counter just above it, and each constant
 * without one takes the next counter value, so the list runs -2, -1, 0, 1 and onward up to the
 * next explicit code. isTpsCommand relies on those ranges, and getParser maps each protocol to the
 * parse format its data stream uses.
 */
package com.melvilor.device.command;

import com.melvilor.nmeaparse.ParseType;

public enum CommandType {

	TYPE_COMMAND_LOCAL(-2),				//纯本地协议
	TYPE_COMMAND_UNKNOWN(-1),			//无协议
	TYPE_COMMAND_GEO(0),
	TYPE_COMMAND_GEO_M5,
	TYPE_COMMAND_SOUTH_SIC,				//南方SIC格式
	TYPE_COMMAND_SOUTH_SIC_II,
	TYPE_COMMAND_SOUTH_SIC_INS,			//南方SIC格式
	TYPE_COMMAND_SOUTH_HEX,				//南方HEX格式
	TYPE_COMMAND_FOIF,
	TYPE_COMMAND_KQGEO_M8,
	TYPE_COMMAND_KQGEO_M8Pro,
	TYPE_COMMAND_KQGEO_M8mini,
	TYPE_COMMAND_SOKKIA,
	TYPE_COMMAND_TRIMBLE,
	TYPE_COMMAND_PENTAX,
	TYPE_COMMAND_HUACE,
	TYPE_COMMAND_ZHD_V30,				//中海达 V30 格式
	TYPE_COMMAND_ZHD_V60,
	TYPE_COMMAND_ZHD_A16_IRTK5,
	TYPE_COMMAND_ZHD_A8,				//中海达 A8 格式
	TYPE_COMMAND_ZHD_V90,				//中海达 V90 格式
	TYPE_COMMAND_ZHD_V100,
	TYPE_COMMAND_ZHD_TS3,
	TYPE_COMMAND_ZX,
	TYPE_COMMAND_ALLYNAV,
	TYPE_COMMAND_ALLYNAV_R10,
	TYPE_COMMAND_COMNAV,
	TYPE_COMMAND_GOOD_SURVEY,
	TYPE_COMMAND_GOOD_SURVEY_K6,
	TYPE_COMMAND_TERSUS,
	TYPE_COMMAND_TX,	
	TYPE_COMMAND_NORTH,
	TYPE_COMMAND_ICEGPS,
	TYPE_COMMAND_QXWZ,
	TYPE_COMMAND_SINGULAR,
	TYPE_COMMAND_SUNNAV_T200,
	TYPE_COMMAND_HI_TARGET,
	TYPE_COMMAND_DO_DAO,
	TYPE_COMMAND_ALPHA,
	TYPE_COMMAND_SINGULAR_T8PRO,
	TYPE_COMMAND_SINGULAR_P2,
	TYPE_COMMAND_GUOQING,
	/**
	 * Jumps the codes to 416, so NMEA_GSV_5HZ gets 417 and LOVD 425; the GNSS block above this
	 * ends at GUOQING with 39.
	 */
	TYPE_COMMAND_NMEA(416),
	TYPE_COMMAND_NMEA_GSV_5HZ,			//5HZ接收机
	TYPE_COMMAND_NMEA_UBLOX,			//ublox协议
	TYPE_COMMAND_NMEA_GIM_MINI,
	TYPE_COMMAND_NMEA_FMI,
	TYPE_COMMAND_NMEA_FGS,
	TYPE_COMMAND_NMEA_GZG,
	TYPE_COMMAND_EMLID_REACH_RS3,
	TYPE_COMMAND_NMEA_ZHD,
	TYPE_COMMAND_LOVD,
	/*
	 * 从此开始之后的Command，均表示是TPS协议, 小于 512 的表示Command位置一，一般是GNSS流动站协议；
	 */
	TYPE_COMMAND_TPS_ASCII(512),			//TPS协议 : ASCII格式
	/**
	 * Follows the explicit 512, so TPS_SOUTH is 513 and the block runs up to TPS_ALPHA_PAD at 528.
	 */
	TYPE_COMMAND_TPS_SOUTH,
	TYPE_COMMAND_TPS_TS1000,
	TYPE_COMMAND_TPS_F310,
	TYPE_COMMAND_TPS_FOIF,
	TYPE_COMMAND_TPS_FOIF_PAD,
	TYPE_COMMAND_TPS_ALPHA,
	TYPE_COMMAND_TPS_TRIMBLE,
	TYPE_COMMAND_TPS_SOKKIA,
	TYPE_COMMAND_TPS_KTS440,
	TYPE_COMMAND_TPS_LEICA,
	TYPE_COMMAND_TPS_FOIF_630,
	TYPE_COMMAND_TPS_FOIF_650,
	TYPE_COMMAND_TPS_SOUTH_NS10,
	TYPE_COMMAND_TPS_SANDING,
	TYPE_COMMAND_TPS_GEOMAX,
	TYPE_COMMAND_TPS_ALPHA_PAD;

	public ParseType getParser()
	{
		// Any protocol not named in a case below, including LOCAL, UNKNOWN and every TPS entry,
		// keeps this ASCII NMEA default.
		ParseType result = ParseType.GNSS_PARSE_ASCII_NMEA;
		switch (this)
		{
			case TYPE_COMMAND_SOKKIA:
				result = ParseType.GNSS_PARSE_ASCII_SOKKIA;
				break;

			case TYPE_COMMAND_KQGEO_M8:
			case TYPE_COMMAND_KQGEO_M8Pro:
			case TYPE_COMMAND_KQGEO_M8mini:
				result = ParseType.GNSS_PARSE_ASCII_KQGEO;
				break;

			case TYPE_COMMAND_FOIF:
			case TYPE_COMMAND_TRIMBLE:
			case TYPE_COMMAND_PENTAX:
			case TYPE_COMMAND_ZHD_V100:
			case TYPE_COMMAND_ZHD_A16_IRTK5:
				result = ParseType.GNSS_PARSE_BINARY_TRIMBLE;
				break;

			case TYPE_COMMAND_ZHD_V30:
			case TYPE_COMMAND_ZHD_V60:
			case TYPE_COMMAND_ZHD_TS3:
				result = ParseType.GNSS_PARSE_BINARY_NOVATEL;
				break;

			case TYPE_COMMAND_ZHD_A8:
			case TYPE_COMMAND_ZHD_V90:
				result = ParseType.GNSS_PARSE_ASCII_ZHD;
				break;

			case TYPE_COMMAND_HI_TARGET:
				result = ParseType.GNSS_PARSE_ASCII_HI_TARGET;
				break;

			case TYPE_COMMAND_ZX:
				result = ParseType.GNSS_PARSE_ASCII_ZX;
				break;

			case TYPE_COMMAND_TX:
				result = ParseType.GNSS_PARSE_ASCII_TX;
				break;

			case TYPE_COMMAND_COMNAV:
				result = ParseType.GNSS_PARSE_ASCII_COMNAV;
				break;

			case TYPE_COMMAND_ALLYNAV:
			case TYPE_COMMAND_ALLYNAV_R10:
				result = ParseType.GNSS_PARSE_ASCII_ALLYNAV;
				break;

			case TYPE_COMMAND_GOOD_SURVEY:
			case TYPE_COMMAND_GOOD_SURVEY_K6:
			case TYPE_COMMAND_DO_DAO:
				result = ParseType.GNSS_PARSE_ASCII_GOOD_SURVEY;
				break;

			case TYPE_COMMAND_ALPHA:
				result = ParseType.GNSS_PARSE_ASCII_UNICORE;
				break;

			case TYPE_COMMAND_TERSUS:
				result = ParseType.GNSS_PARSE_ASCII_TERSUS;
				break;

			case TYPE_COMMAND_NORTH:
				result = ParseType.GNSS_PARSE_ASCII_NORTH;
				break;

			case TYPE_COMMAND_NMEA_GIM_MINI:
				// Decided at call time from the connected device model, so the result can change
				// between calls: the GIM_MINI_4 model gets the ublox parser and any other model
				// gets FMI.
				result = DeviceLinkManager.getInstance().getDeviceTypeValue() == DeviceModel.TYPE_MODEL_HUASI_GIM_MINI_4 ? ParseType.GNSS_PARSE_ASCII_UBLOX : ParseType.GNSS_PARSE_ASCII_FMI;
				break;

			case TYPE_COMMAND_NMEA_FMI:
				result = ParseType.GNSS_PARSE_ASCII_FMI;
				break;

			case TYPE_COMMAND_ICEGPS:
				result = ParseType.GNSS_PARSE_ASCII_ICEGPS;
				break;

			case TYPE_COMMAND_SINGULAR:
			case TYPE_COMMAND_SINGULAR_P2:
				result = ParseType.GNSS_PARSE_ASCII_SINGULAR;
				break;

			case TYPE_COMMAND_SINGULAR_T8PRO:
			case TYPE_COMMAND_GUOQING:
				result = ParseType.GNSS_PARSE_ASCII_PPP;
				break;

			case TYPE_COMMAND_LOVD:
				result = ParseType.GNSS_PARSE_ASCII_PPP;
				break;

			case TYPE_COMMAND_NMEA_GSV_5HZ:
				result = ParseType.GNSS_PARSE_ASCII_5HZ;
				break;

			case TYPE_COMMAND_EMLID_REACH_RS3:
				result = ParseType.GNSS_PARSE_ASCII_EMILID;
				break;

			default:
				break;
		}

		return result;
	}

	public boolean isTpsCommand()
	{
		// True for TPS_ASCII and every constant after it, since they all have codes of 512 or
		// more; a constant added after LOVD without an explicit code would get 426 and stay on the
		// GNSS side.
		return (getCode() >= TYPE_COMMAND_TPS_ASCII.getCode());
	}


	public int getCode() {
		return code;
	}

	private final int code;

	CommandType(int code) {
		this.code = code;
		// Restarts the shared counter so that the constants without codes that follow continue
		// from here.
		CodeCounter.nextCode = code + 1;
	}

	CommandType() {
		code = CodeCounter.nextCode++;
	}

	/**
	 * Holds the counter outside the enum because Java rejects access to an enum's own non-constant
	 * static fields from its constructors; the nested class is initialised when the first
	 * constructor touches it.
	 */
	private static class CodeCounter {
		private static int nextCode;
	}
}
