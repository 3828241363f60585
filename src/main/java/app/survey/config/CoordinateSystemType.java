/*
 * Lists coordinate reference systems and gives each a stored code, two numeric identifiers and a
 * display name. Codes come from explicit constructor values and a nested counter. TYPE_NULL is -1,
 * and TYPE_CGCS2000 is 0 and resets the counter to 1, so TYPE_WGS84, TYPE_ITRF2008 and
 * TYPE_CGCS2000_2 get 1, 2 and 3. fromCode maps stored codes back to constants and falls back to
 * TYPE_CGCS2000.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;

public enum CoordinateSystemType {
    TYPE_NULL(-1),
    TYPE_CGCS2000(0),
    TYPE_WGS84,
    TYPE_ITRF2008,
    TYPE_CGCS2000_2;

    private final int code;

    private CoordinateSystemType()
    {
        code = CoordinateTypeCounter.counter++;
    }

    private CoordinateSystemType(int value) {
        this.code = value;
        // Sets the counter just past this code so the implicit constants that follow continue
        // numbering from it.
        CoordinateTypeCounter.counter = value + 1;
    }

    public static CoordinateSystemType fromCode(int value) {
        CoordinateSystemType[] coordinateSystemTypes = CoordinateSystemType.class.getEnumConstants();

        // Because TYPE_NULL sits at index 0, index and code differ by one: code 1 finds
        // TYPE_CGCS2000 (code 0) at index 1, fails the check, and the scan returns TYPE_WGS84.
        if (value < coordinateSystemTypes.length && 0 <= value && coordinateSystemTypes[value].getCode() == value)
        {
            return coordinateSystemTypes[value];
        }
        else
        {
            for (CoordinateSystemType coordinateSystemType : coordinateSystemTypes) {
                if (coordinateSystemType.getCode() == value) {
                    return coordinateSystemType;
                }
            }
        }

        // Only codes outside -1 to 3 reach this default.
        return CoordinateSystemType.TYPE_CGCS2000;
    }

    public int getEpsgCode() {
        switch (this) {
            case TYPE_ITRF2008:
                return 8003;
            case TYPE_WGS84:
                return 8002;
            case TYPE_CGCS2000:
                return 8001;
            case TYPE_CGCS2000_2:
                return 8004;
            default:
                return 0;
        }
    }

    /**
     * Uses the same numbers as getEpsgCode but swaps those of TYPE_ITRF2008 and TYPE_CGCS2000;
     * TYPE_NULL gets 0 from both methods.
     */
    public int getLegacyCode() {
        switch (this) {
            case TYPE_ITRF2008:
                return 8001;
            case TYPE_WGS84:
                return 8002;
            case TYPE_CGCS2000:
                return 8003;
            case TYPE_CGCS2000_2:
                return 8004;
            default:
                return 0;
        }
    }

    public String getName()
    {
        String strName;

        switch(this)
        {
            case TYPE_ITRF2008:
                // The ITRF label depends on which app id AppHelper.getConfig returns.
                strName = (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO) ? "ITRF2014" : "ITRF2008";
                break;
            case TYPE_WGS84:
                strName = "WGS84";
                break;
            case TYPE_CGCS2000:
                strName = "CGCS2000";
                break;
            case TYPE_CGCS2000_2:
                strName = "CGCS2000省";
                break;
            default:
                strName = AppHelper.getStringById( R.string.unknown );
                break;
        }

        // For the cloud-map app id the getEpsgCode value is appended in parentheses, giving for
        // example WGS84(8002); other app ids get the bare name.
        strName += (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP ? TextUtil.format2("(%s)", getEpsgCode()) : "");

        return strName;
    }

    public int getCode() 
    {
        return code;
    }
    
    // 枚举静态内部类，用于给枚举元素依次编号
    private static class CoordinateTypeCounter {
        private static int counter = 0;
    }
}
