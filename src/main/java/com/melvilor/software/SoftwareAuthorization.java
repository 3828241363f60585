/*
 * Wraps the licensing base class for this app: it exposes its stored values (machine code, serial,
 * expiries, feature flags), records activations, and checks at construction that encodeCheckCode
 * matches the base class's computeCheckCode, terminating the process on a mismatch.
 * getAllowedFunctions joins the device-link state, the app configuration, the stored license and
 * ActivationManager's static overrides into a bitmask of enabled features. When the region
 * matters, isInChina tests a location against a border polygon that is built on first use and then
 * cached.
 */
package com.melvilor.software;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.xrlib.LicenseBase;

import app.advert.ActivationManager;
import app.cad.entity.CadPolygon;
import app.cad.entity.Point3D;
import app.device.link.ConnectListener;

import java.util.Calendar;
import java.util.Date;

public class SoftwareAuthorization extends LicenseBase
{
	/**
	 * Built on the first isInChina call and reused afterwards.
	 */
	private CadPolygon	chinaBorder = null;
	
	private static SoftwareAuthorization instance = null;
	
	/**
	 * Created lazily on the first call, using the external storage root and the access level and
	 * product code from the app config.
	 */
	public static SoftwareAuthorization getInstance()
	{
		if(null == instance)
		{
			String pathCrackCookie = StorageUtils.getExternalStorageRoot();

			instance = new SoftwareAuthorization(pathCrackCookie, AppHelper.getConfig().getAccessLevel(), AppHelper.getConfig().getProductCode());
		}
		
		return instance;
	}
	
	/**
	 * Returns the literal text "null" when no activity is current, and that text is then passed to
	 * the base constructor as the id.
	 */
	public static String getAndroidId()
	{
		if (AppHelper.currentActivity == null) {
		    return "null";
		}
		
		return Settings.Secure.getString(AppHelper.currentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	public SoftwareAuthorization(String configPath, int featureCode, int productCode)
	{
		super(configPath, getAndroidId(), featureCode, productCode);
		
        //检验代码
        Date d    = new Date(System.currentTimeMillis());
        // The check string is the serial prefix plus a second-resolution timestamp; if the local
        // encoding differs from the base class's result, the process exits at once.
        String srcCheckCode = this.getSerialPrefix() + TextUtil.formatDate("yyyyMMdd_HHmmss", d);
        String encodeCheckCode = encodeCheckCode(srcCheckCode.getBytes());
        if (!encodeCheckCode.equals(computeCheckCode(srcCheckCode)))
        {
        	System.exit(0);
        }
	}
	
	/**
	 * Maps each byte to an index into checkMap, and after every fourth input byte (indexes 0, 4,
	 * 8, ...) adds one more entry chosen by a running byte sum; the result buffer is twice the
	 * input size and only the filled part is returned.
	 */
	private String encodeCheckCode(byte[] checkCode)
	{
		// check-code table, 42 entries (placeholder)
		byte[] checkMap = new byte[42];
		
		byte[] result = new byte[checkCode.length * 2];
		
		int resultIndex = 0;
		for (int i = 0; i < checkCode.length; i++)
		{
			// Digits map to 0-9 and letters to 10-35 regardless of case; any other byte uses its
			// own position i. For example "A1B2" gives indexes 10, 1, 11, 2, plus a sum entry
			// after 'A' of 65 % 42 = 23, so five entries in all.
			int c = checkCode[i];
			
			if ('0' <= c && c <= '9')
			{
				c -= '0';
			}
			else if ('A' <= c && c <= 'Z')
			{
				c -= 'A';
				c += 10;
			}
			else if ('a' <= c && c <= 'z')
			{
				c -= 'a';
				c += 10;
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
					sum = (sum + checkCode[j]) & 0xFF;
				result[resultIndex++] = checkMap[sum % 42];
			}
		}
		
		return new String(result, 0, resultIndex);
	}
	
	public int getCodeValue(String key, int maxDrift, int startDate)
	{
		return readCodeValue(key, maxDrift, startDate);
	}
	
	/**
	 * Joins the legacy device id with the slot 0 and slot 1 IMEIs (the latter only on API 26 and
	 * above) using "+", and skips a value already contained in the text. For example, ids X, X, Y
	 * give "X+Y". An exception returns whatever was gathered before it.
	 */
	public String getDeviceImeis()
	{
		String strImeis = "";
		try {
			TelephonyManager tm = (TelephonyManager) AppHelper.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null)
			{
				String id = tm.getDeviceId();
				if(id != null && !id.isEmpty())
				{
					strImeis = id;
				}
				
	            if(Build.VERSION.SDK_INT >= 26){
	                String imei = tm.getImei(0);
	                if(imei != null && !imei.isEmpty() && strImeis.indexOf(imei) < 0)
	                {
						if(!strImeis.isEmpty())
						{
							strImeis += "+";
						}
	                    strImeis += imei;
	                }
	                
	                String imei2 = tm.getImei(1);
	                if(imei2 != null && !imei2.isEmpty() && strImeis.indexOf(imei2) < 0)
	                {
						if(!strImeis.isEmpty())
						{
							strImeis += "+";
						}

						strImeis += imei2;
	                }
	            }
			}
		} catch (Exception e) {
		}
		
		return strImeis;
	}
	
	public String getMachineCode()
	{
		return readMachineCode();
	}
	
	public int getLicenseType()
	{
		return readLicenseType();
	}
	
	public boolean isInChina(double dLatitude, double dLongitude)
	{
		// A position at or next to 0,0 is treated as inside, so an unset location is never
		// rejected.
		if (Math.abs(dLatitude) + Math.abs(dLongitude) < 0.00000001)
			return true;
		
		if(chinaBorder == null)
		{
			double[] dCadWalletPolygon = {79.145508, 35.424868, 77.783203, 34.994004, 76.069336, 35.353216, 74.575195, 36.244273,
					73.432617, 37.788081, 72.553711, 39.436193, 75.146484, 41.277806, 75.893555, 41.14557, 79.189453,
					42.585444, 79.848633, 43.612217, 79.101562, 45.02695, 81.430664, 45.920587, 82.705078, 47.813155,
					84.726562, 47.546872, 85.03418, 48.603858, 86.44043, 49.439557, 88.330078, 49.439557, 91.450195,
					47.546872, 91.757812, 45.73686, 95.625, 44.871443, 96.767578, 43.2932, 100.810547, 43.197167,
					104.194336, 42.391009, 110.083008, 43.421009, 111.137695, 45.151053, 112.368164, 45.706179,
					113.291016, 45.274886, 117.773438, 47.189712, 114.65332, 47.546872, 116.235352, 50.289339,
					117.553711, 50.148746, 119.882812, 52.160455, 119.311523, 52.935397, 121.59668, 53.87844,
					123.969727, 54.110943, 126.694336, 53.225768, 128.276367, 50.120578, 130.78125, 49.239121,
					131.484375, 48.224673, 135.351562, 48.980217, 135.087891, 47.428087, 133.549805, 44.840291,
					131.835938, 44.809122, 131.660156, 43.133061, 130.825195, 42.065607, 130.166016, 42.423457,
					128.71582, 41.771312, 128.320312, 41.244772, 126.870117, 41.277806, 124.716797, 39.707187,
					123.530273, 37.439974, 124.0, 30.0, 124.0, 22.0, 113.774414, 13.795406, 107.446289, 18.312811,
					108.413086, 20.838278, 106.171875, 21.820708, 105.864258, 22.553147, 102.568359, 22.024546,
					102.172852, 20.797201, 99.272461, 21.330315, 96.767578, 23.885838, 98.173828, 26.980829, 95.625,
					28.844674, 93.55957, 28.07198, 91.669922, 27.137368, 89.736328, 27.683528, 88.857422, 26.94166,
					86.396484, 27.488781, 81.474609, 29.878755, 80.947266, 29.726222, 78.09082, 31.503629, 77.783203,
					32.805745, 77.739258, 32.842674};
			chinaBorder = new CadPolygon();
			// Even indexes become northing and odd indexes easting, and containsPoint is then
			// called with latitude before longitude.
			for (int i = 0; i < dCadWalletPolygon.length; i = i + 2)
			{
				Point3D point = new Point3D();
				point.easting = dCadWalletPolygon[i + 1];
				point.northing = dCadWalletPolygon[i];
				chinaBorder.addElement(point);
			}
			chinaBorder.onElementsChanged();
		}
		
		return chinaBorder.containsPoint(dLatitude, dLongitude);
	}
	
	public int getRegionExpiry()	{	return readRegionExpiry();	}

	public int getActivateDate()	{	return readActivateDate();	}

	public boolean isRegistered()
	{
		return readRegistered();
	}
	
	public boolean isExpiredOn(int nYear, int nMonth, int nDay)
	{
		return readExpired(nYear, nMonth, nDay);
	}
	
	/**
	 * Same comparison as the constructor, but with no serial prefix and a timestamp format without
	 * the underscore; it returns false instead of exiting.
	 */
	public boolean verifyCheckCode()
	{
        Date d    = new Date(System.currentTimeMillis());
        String srcCheckCode = TextUtil.formatDate("yyyyMMddHHmmss", d);
        String encodeCheckCode = encodeCheckCode(srcCheckCode.getBytes());
        if (!encodeCheckCode.equals(computeCheckCode(srcCheckCode)))
        {
        	return false;
        }
        
        return true;
	}
	
	public boolean activate(int nLicenseType, String strName, String strCode, int nMainExpiry, int nSystemExpiry, int nFlag)
	{
		return writeActivation(nLicenseType, strName, strCode, nMainExpiry, nSystemExpiry, nFlag);
	}
	
	public String getSerialPrefix()
	{
		return readSerialPrefix();
	}
	
	//序列号
	public String getSerialNumber()
	{
		// The stored serial is preferred; otherwise Build.SERIAL is returned with "AX" in front,
		// and an unknown or null serial returns the empty stored value.
		String strSN = readSerialNumber();
		
		if(strSN.length() > 0)
		{
			return strSN;
		}
		
		String strSerial = Build.SERIAL;
		if (null == strSerial || strSerial.equalsIgnoreCase("unknown"))
		{
			return strSN;
		}

		
		return "AX" + strSerial;
	}

	//ExpiredDate
	public int getMainExpiry()
	{
		// A positive limitDate from ActivationManager overrides the stored main expiry.
		if(ActivationManager.limitDate > 0)
		{
			return ActivationManager.limitDate;
		}
		
		return readExpiry(1);
	}
	public int getFlagFour() { return readExpiry(4);};
	public int getSubExpiry()	{	return readExpiry(2);	}
	public int getFlagEight(){	return readExpiry(8);	}
	
	public String getLicenseOwner()	{	return readLicenseOwner();	}
	
	public int getFeatureFlags()
	{
		// When ActivationManager supplies a positive limit code it replaces the stored flags, with
		// bits 0x02 and 0x08 added when the matching stored expiry is at or above the far-future
		// threshold; otherwise the stored flags are returned.
		int nFeatureFlags = ActivationManager.limitCode;
		if(nFeatureFlags > 0)
		{
			if( ((nFeatureFlags & 0x00000002) <= 0) && (getSubExpiry() >= 29990101) )
			{
				nFeatureFlags |= 0x00000002;
			}
			
			if( ((nFeatureFlags & 0x00000008) <= 0) && (getFlagEight() >= 29990101) )
			{
				nFeatureFlags |= 0x00000008;
			}
			return nFeatureFlags;
		}

		return readFeatureFlags();
	}

	public int getAllowedFunctions(MenuType menuType)
	{
		// Without a usable device link (TPS offline, or an unknown GNSS link type), or when the
		// link state is FAIL, no feature is allowed and 0 is returned.
		if(AppHelper.isTpsDevice())
		{
			//判断TPS设备通信 -- 必须连接TPS
			if(TpsConnectManager.getInstance().isOffline())
				return 0;
		}
		else
		{
			//判断GNSS设备通信
			if(DeviceLinkManager.getInstance().getConnectionType() == DeviceLinkType.UNKNOWN)
				return 0;
		}

		if(DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.FAIL)
			return 0;

		//禁止CAD放样功能
		if (menuType == MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION && SystemConfig.getInstance().isDisableCadStakeout())
		{
			// With CAD stakeout disabled in settings, a missing feature bit 0x01 limits this menu
			// to 0x01 before any license lookup.
			if ((getInstance().getFeatureFlags() & 0x01) <= 0)
				return 0x01;
		}		

		// The requested feature set depends on the app config: legacy apps ask for 0x05 on TPS or
		// 0x03 otherwise, the three listed app ids ask for 0x01, and others ask for 0x07 or 0x03,
		// plus 0x08 when the menu is available.
		int nFeatureType = 0x00;
		if (AppHelper.getConfig().isLegacyType())
		{
			if (AppHelper.isTpsDevice())
				nFeatureType = 0x05;
			else
				nFeatureType = 0x03;
		}
		else if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER ||
				AppHelper.getConfig() == AppId.APP_ID_SURVEY_CUSTOMIZE_B ||
				(AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH && AppHelper.getConfig().isLicensed()))
		{
			nFeatureType = 0x01;
		}
		else
		{
			if (AppHelper.getConfig().isStationLinkRequired())
				nFeatureType = 0x07;
			else
				nFeatureType = 0x03;
			
			if (AppHelper.getConfig().isMenuAvailable(menuType))
				nFeatureType |= 0x08;
		}
		
		Date d = new Date(Calendar.getInstance().getTime().getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
    	// Calendar months start at zero, hence the +1, so the license is checked against today's
    	// year, month and day.
    	int nLicense = readLicense(nFeatureType, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    	
    	// Region rules apply only when bit 0x01 or 0x02 is granted in a non-legacy app. Without a
    	// recent valid fix, the device counts as inside the border.
    	if((nLicense & 0x00000003) > 0 && !AppHelper.getConfig().isLegacyType())
    	{
    		boolean boolInChina = true;
    		if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
    		{
    			boolInChina = isInChina(LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude());
    		}

    		if(AppHelper.isChineseLanguage() && boolInChina)
    		{
            	if (ActivationManager.limitDate > 0 && (ActivationManager.limitDate >= 29990101 || ActivationManager.limitDate > getRegionExpiry()))
        		{
            		if ((nFeatureType & 0x08) > 0 && (nLicense & 0x01) > 0 && ActivationManager.limitCode == 1)
            			nLicense |= 0x00000008;

                	// Masking first with 0x0E and then with 0x0D below leaves at most bits 0x0C,
                	// so both 0x01 and 0x02 are removed whenever the override is active.
                	nLicense &= readRegionMask() & 0x0000000E;
        		}

            	// With Chinese language and a position inside the border, this mask always clears
            	// bit 0x02.
            	nLicense &= readRegionMask() & 0x0000000D;
    		}
            else
            {
            	// Outside that case, only an active limitDate override changes the result. For
            	// example, a license of 0x03 in a non-Chinese language with a region mask of 0x0F
            	// keeps 0x03 after the OR, and masking with 0x0E leaves 0x02.
            	if (ActivationManager.limitDate > 0 && (ActivationManager.limitDate >= 29990101 || ActivationManager.limitDate > getRegionExpiry()))
        		{
            		if(!AppHelper.isChineseLanguage())
            			nLicense |= 0x00000002;

            		if ((nFeatureType & 0x08) > 0 && (nLicense & 0x01) > 0 && ActivationManager.limitCode == 1)
            			nLicense |= 0x00000008;
            		
                	nLicense &= readRegionMask() & 0x0000000E;
        		}
            }
    	}
    	
    	return nLicense;
	}
}
