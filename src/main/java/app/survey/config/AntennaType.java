/*
 * Lists four antenna choices and gives each a stored integer code, an icon resource and a
 * localized label. Each constant's constructor takes the next value from the nested counter, so
 * codes follow declaration order from 0: Pole 0, Upright 1, Slanting 2, AltimetryTablet 3.
 * fromCode turns a stored code back into a constant. getIconResId and getLabel query AppHelper for
 * configuration and strings on every call.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum AntennaType {
    Pole,
    Upright,
    Slanting,
    AltimetryTablet;
    
    private final int code;
    
    private AntennaType() 
    {
        // Enum constructors may not read the enum's own static fields, so the running number lives
        // in a nested class; reordering the constants changes every stored code.
        code = AntennaTypeCounter.counter++;
    }
    
    public static AntennaType fromCode(int code) 
    {
        AntennaType[] types = AntennaType.class.getEnumConstants();
        
        // Fast path: when the code is a valid index and the constant there carries that code,
        // return it directly; otherwise scan all constants. An unmatched code, such as 7 or -1,
        // yields Pole.
        if (code < types.length && 0 <= code && types[code].getCode() == code)
        {
            return types[code];
        }
        else 
        {
            for (AntennaType type : types) {
                if (type.code == code) {
                    return type;
                }
            }
        }
        
        return AntennaType.Pole;
    }
    
    public int getIconResId()
    {
        int nResId = R.drawable.icon_antenna_ploe;
        
        switch(this)
        {
        case Pole:
            nResId = R.drawable.icon_antenna_ploe;
            break;
        case Upright:
            nResId = R.drawable.icon_antenna_upright;
            break;
        case Slanting:
            // Slanting shows the altimetry icon only when the app configuration asks for it;
            // AltimetryTablet uses that icon in every case.
            if (AppHelper.getConfig().usesAltimetryIconForSlanting())
            {
                nResId = R.drawable.icon_antenna_altimetry;
            }
            else 
            {
                nResId = R.drawable.icon_antenna_slanting;
            }
            break;
        case AltimetryTablet:
            nResId = R.drawable.icon_antenna_altimetry;
            break;
        }
        
        return nResId;        
    }
    
    public String getLabel()
    {
        String strLabel = "";
        
        switch(this)
        {
        case Pole:
            strLabel = AppHelper.getStringById(R.string.string_antenna_measure_type_pole);
            break;
        case Upright:
            strLabel = AppHelper.getStringById(R.string.string_antenna_measure_type_upright);
            break;
        case Slanting:
            strLabel = AppHelper.getStringById(R.string.string_antenna_measure_type_slanting);
            break;
        case AltimetryTablet:
            strLabel = AppHelper.getStringById(R.string.string_antenna_measure_type_altimetrytablet);
            break;
        }
        
        return strLabel;
    }
    
    public int getCode() {
        return code;
    }
    
    // 枚举静态内部类，用于给枚举元素依次编号
    private static class AntennaTypeCounter {
        private static int counter = 0;
    }    
}
