/*
 * Defines the network correction connection modes, each tagged with a fixed integer code that is
 * separate from its ordinal. fromCode and fromName map stored values back to constants and fall
 * back to a default when nothing matches. getDisplayName turns a mode into a user-facing label,
 * mostly from string resources, and isCmccFamily groups the platform-access modes into one
 * category.
 */
package com.melvilor.device.ntrip;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

// 网络差分数据连接方式
public enum ConnectMode {
	/**
	 * Codes 0 to 15 equal the ordinals of the first sixteen constants, which lets fromCode skip
	 * its linear scan for them.
	 */
	CSD(0),
	PPP(1),
	NTRIP(2),
	CUSTOM(3),
	CUSTOM2(4),
	CUSTOM3(5),
	TCP_CLIENT(6),
	TCP_SERVER(7),
	LNTRIP(8),
	QIANXUN(9),
	TCP_KQGEO(10),
	NTRIP_ALLYNAV(11),
	TERSUS_NET(12),
	AUTO_CASTER(13),

	CMCC_HI_TARGET(14),
	CMCC_TERSUS(15),
	/**
	 * From here on the code no longer matches the ordinal: CMCC_TAIXUAN is ordinal 16 but code 22,
	 * so fromCode finds it only through the scan.
	 */
	CMCC_TAIXUAN(22),

	KPL_KWAPPS(28),

	CORS_CONNECT_MODE_SERVER(100),
	CORS_CONNECT_MODE_TCP(101),
	CORS_CONNECT_MODE_NTRIP(102),
	CORS_CONNECT_MODE_CUSTOM(103),
	CORS_CONNECT_MODE_ZHD(104),
	CORS_CONNECT_MODE_HUACE(105),

	CORS_CONNECT_MODE_QIANXUN(109),

	CORS_CONNECT_MODE_NTRIP_ALLYNAV(111),
	CORS_CONNECT_MODE_TERSUS_NET(112),

	CORS_CONNECT_MODE_CMCC_TERSUS(115),

	CORS_CONNECT_MODE_CMCC_ALLY_NAV(120),
	CORS_CONNECT_MODE_NTRIP_JIEBO(121),
	CORS_CONNECT_MODE_CMCC_TAIXUAN(122),
	CORS_CONNECT_MODE_CMCC_STONEX(123),
	CORS_CONNECT_MODE_CMCC_ALPHA(124),
	CORS_CONNECT_MODE_KPL(125),
	CORS_CONNECT_MODE_CMCC_PING_GIS(126),
	CORS_CONNECT_MODE_CMCC_COLUD_MAP(127),
	;
	/**
	 * This is the numeric identifier callers exchange with fromCode; the values have gaps (16 to
	 * 21, 23 to 27, and so on), so it can't be used as an array index.
	 */
	private final int code;

	private ConnectMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Compares the name case-insensitively with toString, which is the constant name because
	 * toString isn't overridden, so "ntrip" gives NTRIP. Any unknown name also gives NTRIP, and a
	 * null name throws NullPointerException.
	 */
	public static ConnectMode fromName(String modeName){
		for(ConnectMode mode : ConnectMode.class.getEnumConstants()){
			if(modeName.equalsIgnoreCase(mode.toString())){
				return mode;
			}
		}

		return  NTRIP;
	}

	/**
	 * Example: code 3 hits the fast path and gives CUSTOM. Code 22 finds modes[22] (code 126) in
	 * the fast path, so the scan returns CMCC_TAIXUAN. Code 16 matches nothing and falls back to
	 * CORS_CONNECT_MODE_NTRIP, unlike fromName, which falls back to NTRIP.
	 */
	public static ConnectMode fromCode(int code){
		ConnectMode[] modes = ConnectMode.class.getEnumConstants();

		if(code < modes.length && code >= 0)
		{
			// This check is needed because past index 15 the array slot holds a constant whose
			// code differs from the index.
			if(modes[code].code == code)
			{
				return  modes[code];
			}
		}

		for(ConnectMode mode : ConnectMode.class.getEnumConstants()){
			if(mode.code == code){
				return mode;
			}
		}

		return CORS_CONNECT_MODE_NTRIP;
	}

	/**
	 * Several modes share one label, so the label cannot be mapped back to a mode. For example,
	 * TCP_CLIENT, PPP and CORS_CONNECT_MODE_TCP all show the TCP linker string.
	 */
	public String getDisplayName() {
		switch (this) {
			case NTRIP:
			case LNTRIP:
				return AppHelper.getStringById(R.string.string_network_connect_type_ntrip);
			case TCP_SERVER:
				return AppHelper.getStringById(R.string.string_tcp_server);
			case TCP_CLIENT:
			case PPP:
				return AppHelper.getStringById(R.string.string_device_linker_type_tcp);
			case CUSTOM:
				return AppHelper.getStringById(R.string.string_network_connect_type_custom);
			case CUSTOM2:
				return AppHelper.getStringById(R.string.string_network_connect_type_zhd);
			case CUSTOM3:
				return AppHelper.getStringById(R.string.string_network_connect_type_huace);
			case QIANXUN:
				return AppHelper.getStringById(R.string.string_network_connect_type_qianxun);
			case CORS_CONNECT_MODE_QIANXUN:
				return AppHelper.getStringById(R.string.string_network_connect_type_qianxun);
			case NTRIP_ALLYNAV:
				return AppHelper.getStringById(R.string.string_network_connect_type_allynav);
			case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
				return AppHelper.getStringById(R.string.string_network_connect_type_allynav);
			case CORS_CONNECT_MODE_CMCC_TAIXUAN:
				return AppHelper.getStringById(R.string.string_network_connect_type_taixuan);
			case CMCC_TAIXUAN:
			case CMCC_TERSUS:
			case CMCC_HI_TARGET:
			case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
			case CORS_CONNECT_MODE_CMCC_ALPHA:
			case CORS_CONNECT_MODE_CMCC_STONEX:
			case CORS_CONNECT_MODE_CMCC_TERSUS:
			case CORS_CONNECT_MODE_CMCC_PING_GIS:
			case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
				return AppHelper.getStringById(R.string.string_network_connect_type_cmcc);
			case CORS_CONNECT_MODE_NTRIP_JIEBO:
				return AppHelper.getStringById(R.string.string_network_connect_type_jiebo);
			case CORS_CONNECT_MODE_KPL:
				return AppHelper.getStringById(R.string.string_network_connect_type_kpl);
			// These labels are fixed literals, not resources, so they don't change with the app
			// language.
			case KPL_KWAPPS:
				return "KWAPPS";
			case AUTO_CASTER:
				return "AutoCaster";
			case TERSUS_NET:
				return "TCS";
			case CORS_CONNECT_MODE_TERSUS_NET:
				return "TCS";
            case TCP_KQGEO:
                return AppHelper.getStringById(R.string.string_network_connect_type_kqgeo);

			case CORS_CONNECT_MODE_SERVER:
				return AppHelper.getStringById(R.string.string_tcp_server);
			case CORS_CONNECT_MODE_TCP:
				return AppHelper.getStringById(R.string.string_device_linker_type_tcp);
			case CORS_CONNECT_MODE_NTRIP:
				return AppHelper.getStringById(R.string.string_network_connect_type_ntrip);
			case CORS_CONNECT_MODE_ZHD:
				return AppHelper.getStringById(R.string.string_network_connect_type_zhd);
			case CORS_CONNECT_MODE_HUACE:
				return "APIS";
		}

		// Modes with no case above, such as CSD and CORS_CONNECT_MODE_CUSTOM, fall back to their
		// constant name.
		return this.toString();
	}

	/**
	 * 是否为 CMCC 类平台接入模式（含千寻、KPL、捷伯）
	 */
	public boolean isCmccFamily() {
		// Only the 100-range QIANXUN and NTRIP_JIEBO constants count here. QIANXUN (code 9) and
		// NTRIP_ALLYNAV are not in the family.
		switch (this) {
			case CMCC_HI_TARGET:
			case CMCC_TERSUS:
			case CMCC_TAIXUAN:
			case CORS_CONNECT_MODE_CMCC_TAIXUAN:
			case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
			case CORS_CONNECT_MODE_CMCC_ALPHA:
			case CORS_CONNECT_MODE_CMCC_STONEX:
			case CORS_CONNECT_MODE_CMCC_TERSUS:
			case CORS_CONNECT_MODE_CMCC_PING_GIS:
			case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
			case CORS_CONNECT_MODE_KPL:
			case KPL_KWAPPS:
			case CORS_CONNECT_MODE_QIANXUN:
			case CORS_CONNECT_MODE_NTRIP_JIEBO:
				return true;
			default:
				return false;
		}
	}

}
