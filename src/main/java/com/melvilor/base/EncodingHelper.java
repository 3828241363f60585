package com.melvilor.base;

import java.util.Locale;

/**
 * 文本编码：语言对应的默认(ANSI)编码，编码对应的 DXF 代码页
 */
public class EncodingHelper
{
	/** 语言的默认 ANSI 编码 */
	public static String getDefaultEncoding(Locale locale)
	{
		String language = locale == null ? "" : locale.getLanguage();
		switch (language)
		{
			case "zh":
				return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "BIG5" : "GB18030";
			case "ja":
				return "Shift_JIS";
			case "ko":
				return "EUC_KR";
			case "ru":
			case "uk":
			case "bg":
			case "sr":
				return "windows-1251";
			case "pl":
			case "cs":
			case "sk":
			case "hu":
			case "ro":
			case "hr":
			case "sl":
				return "windows-1250";
			case "el":
				return "windows-1253";
			case "tr":
				return "windows-1254";
			case "he":
			case "iw":
				return "windows-1255";
			case "ar":
			case "fa":
				return "windows-1256";
			case "lt":
			case "lv":
			case "et":
				return "windows-1257";
			case "vi":
				return "windows-1258";
			case "th":
				return "windows-874";
			default:
				return "windows-1252";
		}
	}

	/** 编码名称对应的 DXF 代码页($DWGCODEPAGE) */
	public static String convertEncoding(String encoding)
	{
		String name = encoding == null ? "" : encoding.toUpperCase(Locale.ENGLISH).replace('_', '-');
		if (name.startsWith("GB"))
		{
			return "ANSI_936";
		}
		if (name.equals("BIG5"))
		{
			return "ANSI_950";
		}
		if (name.equals("SHIFT-JIS"))
		{
			return "ANSI_932";
		}
		if (name.equals("EUC-KR"))
		{
			return "ANSI_949";
		}
		if (name.startsWith("WINDOWS-"))
		{
			return "ANSI_" + name.substring("WINDOWS-".length());
		}
		if (name.equals("UTF-8") || name.equals("UNICODE"))
		{
			return "UTF-8";
		}
		return "ANSI_1252";
	}
}
