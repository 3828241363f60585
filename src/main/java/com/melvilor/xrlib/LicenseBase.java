package com.melvilor.xrlib;

import com.melvilor.base.IniFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Software licence store. The licence that the code server grants on activation is kept in a
 * file under configPath, bound to this device's machine code (from the android id and the
 * product code). A licence of another device, a missing file or one that was never activated
 * counts as unregistered, and an unregistered licence refuses every feature.
 *
 * Expiries are yyyyMMdd numbers: 1 main licence, 2 sub (system) licence, 4 TPS, 8 menu
 * functions. Dates up to 20000000 mean "never registered", 20000101 "transferred out".
 */
public class LicenseBase
{
	private static final int	NEVER_REGISTERED	= 20000000;

	private final File			licenseFile;
	private final String		machineCode;
	private final int			featureCode;
	private final int			productCode;
	private final IniFile		license				= new IniFile();

	public LicenseBase(String configPath, String androidId, int featureCode, int productCode)
	{
		this.featureCode = featureCode;
		this.productCode = productCode;
		this.machineCode = makeMachineCode(androidId, productCode);
		this.licenseFile = new File(configPath, ".xrlicense" + productCode + ".ini");
		license.load(licenseFile.getPath());
	}

	/** 16 hex digits of the MD5 of android id and product code. */
	private static String makeMachineCode(String androidId, int productCode)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((androidId + ":" + productCode).getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 8; i++)
			{
				builder.append(String.format("%02X", digest[i] & 0xff));
			}
			return builder.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}

	private static int toDate(int nYear, int nMonth, int nDay)
	{
		return nYear * 10000 + nMonth * 100 + nDay;
	}

	private static int today()
	{
		Calendar calendar = Calendar.getInstance();
		return toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Same encoding as the check code of the caller, with the same 42-entry table (placeholder),
	 * so both sides agree for every input.
	 */
	public String computeCheckCode(String source)
	{
		// check-code table, 42 entries (placeholder)
		byte[] checkMap = new byte[42];

		byte[] checkCode = source.getBytes();
		byte[] result = new byte[checkCode.length * 2];
		int resultIndex = 0;
		for (int i = 0; i < checkCode.length; i++)
		{
			int c = checkCode[i];
			if ('0' <= c && c <= '9')
			{
				c -= '0';
			}
			else if ('A' <= c && c <= 'Z')
			{
				c = c - 'A' + 10;
			}
			else if ('a' <= c && c <= 'z')
			{
				c = c - 'a' + 10;
			}
			else
			{
				c = i;
			}
			result[resultIndex++] = checkMap[c % 42];
			if (i % 4 == 0)
			{
				int sum = 0;
				for (int j = 0; j <= i; j++)
				{
					sum = (sum + checkCode[j]) & 0xFF;
				}
				result[resultIndex++] = checkMap[sum % 42];
			}
		}
		return new String(result, 0, resultIndex);
	}

	public String readMachineCode()
	{
		return machineCode;
	}

	/** The stored licence is valid for this device: activated here and not transferred out. */
	public boolean readRegistered()
	{
		return machineCode.length() > 0
				&& machineCode.equals(license.getString("[MachineCode]"))
				&& license.getInt("[MainExpiry]") > NEVER_REGISTERED;
	}

	/** Expiry of licence part 1 (main), 2 (sub), 4 (TPS) or 8 (menu); 0 when unregistered. */
	public int readExpiry(int which)
	{
		if (!readRegistered())
		{
			return 0;
		}
		switch (which)
		{
		case 1:
			return license.getInt("[MainExpiry]");
		case 2:
			return license.getInt("[SubExpiry]");
		case 4:
			return license.getInt("[TpsExpiry]");
		case 8:
			return license.getInt("[MenuExpiry]");
		default:
			return 0;
		}
	}

	/** The main licence has run out by the given day (or there is none). */
	public boolean readExpired(int nYear, int nMonth, int nDay)
	{
		return readExpiry(1) < toDate(nYear, nMonth, nDay);
	}

	/**
	 * Refused parts among the requested ones (bits 1, 2, 4, 8 of featureType) on the given day:
	 * a part is refused when the licence is not registered here or the part's expiry has passed.
	 */
	public int readLicense(int featureType, int nYear, int nMonth, int nDay)
	{
		int date = toDate(nYear, nMonth, nDay);
		int refused = 0;
		for (int bit = 1; bit <= 8; bit <<= 1)
		{
			if ((featureType & bit) != 0 && readExpiry(bit) < date)
			{
				refused |= bit;
			}
		}
		return refused;
	}

	public int readFeatureFlags()
	{
		return readRegistered() ? license.getInt("[FeatureFlags]") : 0;
	}

	public int readLicenseType()
	{
		return readRegistered() ? license.getInt("[LicenseType]") : 0;
	}

	public String readLicenseOwner()
	{
		return readRegistered() ? license.getString("[Owner]") : "";
	}

	/** Expiry of the region ("P") licence; 0 when unregistered. */
	public int readRegionExpiry()
	{
		return readRegistered() ? license.getInt("[RegionExpiry]") : 0;
	}

	/**
	 * Refusals that stay in force inside the region: all of them, unless a region licence that
	 * has not run out grants the licence's features there.
	 */
	public int readRegionMask()
	{
		if (readRegionExpiry() >= today())
		{
			return ~readFeatureFlags();
		}
		return 0xFFFFFFFF;
	}

	public String readSerialNumber()
	{
		return readRegistered() ? license.getString("[SerialNumber]") : "";
	}

	/** Identity sent with every server request: the licence serial number, else the machine code. */
	public String readSerialPrefix()
	{
		String serial = readSerialNumber();
		return serial.isEmpty() ? machineCode : serial;
	}

	/** Day of the last activation (yyyyMMdd), 0 when unregistered. */
	public int readActivateDate()
	{
		return readRegistered() ? license.getInt("[ActivateDate]") : 0;
	}

	/** This store keeps no code values, so no key gives one. */
	public int readCodeValue(String key, int maxDrift, int startDate)
	{
		return -1;
	}

	/**
	 * Stores the licence the code server granted for this device. The TPS and menu parts follow
	 * the main expiry when their flag bit (4, 8) is granted. A main expiry up to 20000000 leaves
	 * the device unregistered; a past one (20000101 after a transfer-out) refuses every part.
	 */
	public boolean writeActivation(int nLicenseType, String strName, String strCode, int nMainExpiry, int nSystemExpiry, int nFlag)
	{
		license.clear();
		license.setString("[MachineCode]", machineCode);
		license.setInt("[ProductCode]", productCode);
		license.setInt("[FeatureCode]", featureCode);
		license.setInt("[LicenseType]", nLicenseType);
		license.setString("[Owner]", strName == null ? "" : strName);
		license.setString("[SerialNumber]", strCode == null ? "" : strCode);
		license.setInt("[MainExpiry]", nMainExpiry);
		license.setInt("[SubExpiry]", nSystemExpiry);
		license.setInt("[TpsExpiry]", (nFlag & 0x04) != 0 ? nMainExpiry : 0);
		license.setInt("[MenuExpiry]", (nFlag & 0x08) != 0 ? nMainExpiry : 0);
		license.setInt("[RegionExpiry]", (nFlag & 0x02) != 0 ? nSystemExpiry : 0);
		license.setInt("[FeatureFlags]", nFlag);
		license.setInt("[ActivateDate]", today());
		return license.save(licenseFile.getPath());
	}
}
