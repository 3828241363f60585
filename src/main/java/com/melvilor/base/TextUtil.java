/*
 * Text helpers used across the app: labels styled with spans for required fields and for 'new' or
 * dot badges, a check for characters unfit for names, number and date formatting with a fixed
 * locale, MD5 hex digests, and stepping of serial names such as point names. Number formatting
 * goes through format2, which pins Locale.CHINESE so the output does not follow the device locale.
 * formatDouble and formatDoubleAuto take their default precision from the distance setting in
 * SystemConfig.
 */
package com.melvilor.base;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.alpha.surpro.R;

import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.SystemConfig;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextUtil
{
	/**
	 * 构造带红色星号表示必填的标签，字号与原标签一致
	 */
	public static CharSequence buildRequiredLabel(String label)
	{
		try
		{
			// The text after the label, '(*' plus a localized string and ')', is coloured red from
			// label.length() to the end; the size span of 1.0 keeps it the same size as the label.
			// Any exception returns the plain label.
			SpannableString spanString = new SpannableString(
				format2("%s(*%s)", label, AppHelper.getStringById(R.string.string_gis_enter_type_1)));
			spanString.setSpan(
				new ForegroundColorSpan(Color.RED),
				label.length(),
				spanString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
			);
			spanString.setSpan(
				new RelativeSizeSpan(1.0f),
				label.length(),
				spanString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE
			);
			return spanString;
		}
		catch (Exception ex)
		{
			return label;
		}
	}

	/**
	 * 在文字后追加红色"new"角标
	 */
	public static CharSequence appendNewBadge(String label) {
		try {
			String newLabel = label+"new";
			SpannableString spanString = new SpannableString(newLabel);
			spanString.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#F44336")), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new SuperscriptSpan(), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new RelativeSizeSpan(1.0f), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			return spanString;
		} catch (Exception ex) {
			return label;
		}
	}	

	/**
	 * 在文字后追加位的小红点角标
	 */
	public static CharSequence appendDotBadge(String label) {
		try {
				String newLabel = label+"●";
				SpannableString spanString = new SpannableString(newLabel);
				spanString.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor("#F44336")), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new SuperscriptSpan(), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The dot is red, raised, and drawn at half the label's size.
				spanString.setSpan(new RelativeSizeSpan(0.5f), label.length(), newLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				return spanString;
		} catch (Exception ex) {
				return label;
		}
		}	

	/**
	 * 检查字符串是否包含非法字符。
	 * @param text 待检查的字符串。
	 * @return 若包含非法字符返回true，否则返回false。
	 */
	public static boolean containsIllegalChar(String text)
	{
		for (int i = 0; i < illegalChars.length; i++)
		{
			if (text.contains(illegalChars[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Covers path separators, quotes, wildcards, the colon, the comma and line breaks;
	 * containsIllegalChar returns true on the first one found.
	 */
	private static final String[] illegalChars = { "<", ">", "/", "\\", ":",
		"'", "\"", "*", "?", ",", "\r", "\n" };
	
	public static String format2(String text, Object... values)
	{
		return String.format(Locale.CHINESE, text, values);
	}

	public static String formatDate(String dateFormat, Date date)
	{
		// Builds a new formatter on each call, with English month and day names whatever the
		// device locale.
		return (new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(date));
	}

	/**
	 * Bytes come from the platform default charset, so for non-ASCII text the result can differ
	 * from md5Hex. BigInteger drops leading zeros, so they are added back up to 32 characters.
	 */
	public static String md5Digest(String text)
	{
		byte[] bytesOfMessage = text.getBytes();
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance("MD5");

			md.update(bytesOfMessage, 0, bytesOfMessage.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		String thedigest = md != null ? new BigInteger(1, md.digest()).toString(16) : "";
		while (thedigest.length() < 32)
		{
			thedigest = "0" + thedigest;
		}
		return thedigest;
	}

	public static String nextSerialName(String curName)
	{
		return incrementSerial(curName, 1, false);
	}

	public static String nextSerialName(String curName, int delta)
	{
		return incrementSerial(curName, delta, false);
	}

	/**
	 * 对作业名进行自增长处理。
	 * @param curName 作业名。
	 * @param increment 递增值。
	 * @param cycle 自增长到最大值时，是否循环增长。
	 * @return 按照递增步长进行递增后的新作业名。
	 */
	public static String incrementSerial(String curName, int increment, boolean cycle)
	{
		StringBuffer sBuf = new StringBuffer();
		if (curName == null || curName.isEmpty())
		{
			// A null or empty name starts over from the configured point name.
			return PointSurveyConfig.getInstance().getPointName();
		}

		if (0 == curName.length())
		{
			return PointSurveyConfig.getInstance().getPointName();
		}

		boolean bExtenedLastChar = false;
		char lastChar = curName.charAt(curName.length() - 1);

		// With cycle set, a trailing letter is stepped within its own case; if adding increment
		// stays inside a–z or A–Z it is simply added, so 'PA' with 1 gives 'PB'.
		if (cycle)
		{
			// 检测末尾字符递增后是否仍在字母区间内
			bExtenedLastChar = ((lastChar >= 97 - increment && lastChar <= 122 - increment)
				|| (lastChar >= 65 - increment && lastChar <= 90 - increment)
				? true
				: false);

			if (!bExtenedLastChar)
			{
				// Otherwise a letter that would pass 'z' or 'Z' wraps to the start of the alphabet
				// and carries into the characters before it. 'Az' with 1 gives 'Ba', 'zz' gives
				// 'aaa', and '1z' inserts a new letter after the digit to give '1aa'.
				bExtenedLastChar = ((lastChar > 122 - increment && lastChar <= 122)
					|| (lastChar > 90 - increment && lastChar <= 90) ? true : false);

				// 字母溢出处理
				if (bExtenedLastChar)
				{
					sBuf.append(curName);

					// 非最后一个字符需要进1
					int i = curName.length() - 2;
					for (; i >= 0; i--)
					{
						char ch = curName.charAt(i);
						if ((ch >= 97 && ch <= 121) || (ch >= 65 && ch <= 89))
						{
							sBuf.setCharAt(i, (char) (ch + 1));
							break;
						}
						else if (ch == 122 || ch == 90)
						{
							sBuf.setCharAt(i, (char) (ch - 122 + 97));
						}
						else
						{
							if (lastChar > 122 - increment && lastChar <= 122)
							{
								sBuf.insert(i + 1, 'a');
							}
							else
							{
								sBuf.insert(i + 1, 'A');
							}
							break;
						}
					}

					if (i < 0)
					{
						if (lastChar > 122 - increment && lastChar <= 122)
						{
							sBuf.insert(0, 'a');
						}
						else
						{
							sBuf.insert(0, 'A');
						}
					}

					lastChar = (char) (lastChar + increment - 122 + 97 - 1);
					sBuf.setCharAt(sBuf.length() - 1, lastChar);

					return sBuf.toString();
				}
			}
			else
			{
				lastChar += increment;
			}
		}

		if (bExtenedLastChar)
		{
			sBuf.append(curName);
			sBuf.setCharAt(sBuf.length() - 1, lastChar);
			return sBuf.toString();
		}

		// For a name that ends in a non-digit, '0' is appended when cycle is off or when no letter
		// or digit comes before the trailing symbols, so 'A1-' gives 'A1-0'. With cycle on, the
		// trailing symbols are kept and the part before them is stepped without cycle, so 'A1-'
		// gives 'A2-'.
		if (lastChar < 48 || lastChar > 57)
		{
			if (cycle && (lastChar >= 97 && lastChar <= 122 || lastChar >= 65 && lastChar <= 90))
			{
				return curName + "0";
			}

			int i = curName.length() - 1;
			for (; i >= 0; i--)
			{
				char ch = curName.charAt(i);
				if (cycle && ((ch >= 48 && ch <= 57) || (ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90)))
				{
					break;
				}
			}

			if (i < 0)
			{
				return curName + "0";
			}

			String sPreSign = curName.substring(i + 1);
			return incrementSerial(curName.substring(0, i + 1), increment, false) + sPreSign;
		}
		else
		{
			StringBuffer sValue = new StringBuffer();

			String sNumber = "";

			// The trailing run of digits is stepped and left-padded back to its old width: 'P009'
			// with 1 gives 'P010', while 'P999' grows to 'P1000'.
			for (int i = curName.length() - 1; i >= 0; i--)
			{
				char ch = curName.charAt(i);
				if (ch < 48 || ch > 57)
				{
					break;
				}

				sValue.insert(0, ch);
				sNumber = sValue.toString();
			}

			if (sNumber.isEmpty())
			{
				return curName + "0";
			}

			// 解决大数字变小的问题
			if (sNumber.length() > 7)
			{
				// Only the last seven digits are stepped, which keeps the value inside int range;
				// earlier digits stay in the prefix, so 'P12345678' gives 'P12345679'.
				sNumber = sNumber.substring(sNumber.length() - 7);
			}

			int iLenth = NumberParser.parseInt(sNumber);
			iLenth += increment;
			if (iLenth < 0)
			{
				// A negative increment stops at zero: 'P005' with -10 gives 'P000'.
				iLenth = 0;
			}

			String sNewNumber = format2("%d", iLenth);

			String sNumberFront = "";
			for (int i = 0; i < sNumber.length() - sNewNumber.length(); i++)
			{
				sNumberFront += "0";
			}
			sNewNumber = sNumberFront + sNewNumber;

			return curName.substring(0, curName.length() - sNumber.length()) + sNewNumber;
		}
	}

	public static String md5Hex(String text)
	{
		try
		{
			java.security.MessageDigest d = java.security.MessageDigest.getInstance("MD5");
			byte[] md5Bytes = d.digest(text.getBytes("UTF-8"));
			StringBuilder ret = new StringBuilder(md5Bytes.length * 2);
			for(byte b : md5Bytes)
			{
				// Masking gives 0–255, and values under 0x10 get a leading zero so that each byte
				// is two hex digits. The text is hashed as UTF-8 bytes, and any failure returns an
				// empty string.
				int intVal = b & 0xFF;
				if(intVal < 0x10)
				{
					ret.append("0");
				}
				ret.append(Integer.toHexString(intVal));
			}
			return ret.toString();
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	/**
	 * 根据当前系统配置(distanceDecimalization)，返回合适精度的double字符串。
	 * @param value double值。
	 * @return 返回double字符串。
	 */
	public static String formatDouble(double value)
	{
		return formatFixed(value, SystemConfig.getInstance().getDistanceDecimal(), false);
	}

	public static String formatDouble(double value, int pack)
	{
		return formatFixed(value, pack, false);
	}

	/** 返回保留小数位数为指定值的double字符串，precision 小数位数，stripZeros 是否去掉末尾多余的0*/
	public static String formatFixed(double value, int precision, boolean stripZeros)
	{
		// The precision is pasted into the pattern, so 2 gives '%.2f'.
		String form = "%." + precision + "f";
		return stripZeros ? formatTrimmed(form, value) : format2(form, value);
	}

	public static String formatDoubleAuto(double value, boolean bTrim)
	{
		int decimal = SystemConfig.getInstance().getDistanceDecimal();
		// With bTrim, the precision is at least 2 and trailing zeros are removed; without it, the
		// configured decimals are used as they are.
		return formatFixed(value, bTrim && decimal < 2 ? 2 : decimal, bTrim);
	}

	public static String formatInt(int value)
	{
		return format2("%d", value);
	}

	public static String formatLong(long value)
	{
		return format2("%d", value);
	}


	public static String formatTrimmed(String fmt, Object... args)
	{
		String s = format2(fmt, args);
		// Trimming only runs when a dot appears after the first character. Trailing zeros are
		// dropped first and then a dangling dot, so '1.500' gives '1.5' and '2.000' gives '2'.
		if (s.indexOf('.') > 0)
		{
			int i = s.length();
			while (i > 0 && s.charAt(i - 1) == '0')
			{
				i--;
			}
			s = s.substring(0, s.charAt(i - 1) == '.' ? i - 1 : i);
		}
		return s;
	}
}
