/*
 * Holds the latest GNSS fix as a shared singleton that extends the parsed location item. update
 * copies a new item in, scales the accuracy values for one receiver factory and records a time
 * offset from the fix's date. It then runs applyCorrections and converts the corrected latitude,
 * longitude and height into grid north/east/height through the coordinate system manager. Readers
 * get the corrected geodetic coordinate, the grid coordinate, a localized solution-type label and
 * a date-time shifted by the stored offset. getBLHCoord and getNEhCoord return the held objects
 * themselves, and applyCorrections writes m_blhCoord in place.
 */
package com.melvilor.device.location;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.FactoryType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocation2Item;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.DeviceConnectConfig;

import java.sql.Date;
import java.util.Calendar;

public class LocationSolution extends tagGnssLocation2Item
{
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LocationSolution getInstance()
    {
        if (null == m_singleton)
        {
            m_singleton = new LocationSolution();
        }

        return m_singleton;
    }

    /**
     * 矫正
     */
    public void applyCorrections()
    {
        // Starts from the raw fix values on every call, so repeated calls do not stack the
        // correction or the antenna reduction.
        m_blhCoord.setLatitude(this.getLatitude());
        m_blhCoord.setLongitude(this.getLongitude());
        m_blhCoord.setHeight(this.getAltitude());

        BaseCorrectData baseCorrectData = BaseCorrectConfig.getInstance();
        // The base correction offset is added only when a config exists and reports a correction;
        // otherwise the raw position passes through unchanged.
        if (null != baseCorrectData && baseCorrectData.hasCorrection())
        {
            m_blhCoord.setLatitude(m_blhCoord.getLatitude() + baseCorrectData.correctOffset.getLatitude());
            m_blhCoord.setLongitude(m_blhCoord.getLongitude() + baseCorrectData.correctOffset.getLongitude());
            m_blhCoord.setHeight(m_blhCoord.getHeight() + baseCorrectData.correctOffset.getHeight());
        }

        // The antenna height is always subtracted, after any correction. Example: altitude 52.300,
        // correction height 0.120 and calculated antenna height 1.800 give 52.300 + 0.120 - 1.800
        // = 50.620.
        m_blhCoord.setHeight(m_blhCoord.getHeight() - AntennaConfig.getInstance().getCalculatedHeight());
    }


    public tagDateTime getLocalDateTime()
    {
        tagDateTime item = getDateTime();
        Calendar calendar1 = Calendar.getInstance();
        // Rebuilds the fix time in a Calendar with the month made zero-based, then adds
        // m_lTimeOffset as milliseconds to the epoch time, so any overflow carries into the day,
        // month and year. Example: hour 20 plus 28,800,000 ms (8 hours) lands on hour 4 of the
        // next day.
        calendar1.set(item.getYear(), item.getMonth()- 1, item.getDay(), item.getHour(), item.getMinute(), item.getSecond());
        Date renewDate = new Date(calendar1.getTime().getTime() + m_lTimeOffset);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(renewDate);

        // Fields are read back into a fresh item, so the stored fix time is left untouched; the
        // month returns to one-based and the original milliseconds are kept.
        tagDateTime item2 = new tagDateTime();
        item2.setYear(calendar2.get(Calendar.YEAR));
        item2.setMonth(calendar2.get(Calendar.MONTH) + 1);
        item2.setDay(calendar2.get(Calendar.DAY_OF_MONTH));
        item2.setHour(calendar2.get(Calendar.HOUR_OF_DAY));
        item2.setMinute(calendar2.get(Calendar.MINUTE));
        item2.setSecond(calendar2.get(Calendar.SECOND));
        item2.setMillisecond(item.getMillisecond());
        return item2;
    }

    public tagNEhCoord getNEhCoord()
    {
        return m_nehCoord;
    }

    public String getSolutionText()
    {
        String szSolutionType;

        // Each listed fix type maps to a localized string; any other value falls back to its
        // numeric code as text.
        switch (this.getSolutionType())
        {
            case FIX_TYPE_NO_DATA:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_no_data);
                break;
            case FIX_TYPE_INVALID:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_no_signal);
                break;
            case FIX_TYPE_GPS:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_single);
                break;
            case FIX_TYPE_DGPS:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_dgnss);
                break;
            case FIX_TYPE_FRTK:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_float);
                break;
            case FIX_TYPE_FIXED:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_fixed);
                break;
            case FIX_TYPE_FIXEDPOS:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_base);
                break;
            case FIX_TYPE_PPP:
                szSolutionType = AppHelper.getStringById(R.string.string_solution_ppp);
                break;
            case FIX_TYPE_RESERVED_T:
                szSolutionType = AppHelper.getStringById(R.string.string_total_station_point);
                break;
            case FIX_TYPE_OUTDATE:
                szSolutionType = AppHelper.getStringById(R.string.string_device_expired);
                break;
            default:
                szSolutionType = String.valueOf(this.getSolutionType().getValue());
                break;
        }

        return szSolutionType;
    }

    /**
     * 获得当前BLH坐标
     *
     * @return
     */
    public tagBLHCoord getBLHCoord() {
        return m_blhCoord;
    }

    public void reset()
    {
        // Acts on the shared instance rather than on this object: it creates the instance if
        // absent, otherwise clears it.
        if (null == m_singleton)
        {
            m_singleton = new LocationSolution();
        }
        else
        {
            m_singleton.clear();
        }
    }

    public void update(tagGnssLocation2Item locationItem)
    {
        long lastTime = System.currentTimeMillis();

        // Copies the incoming item's values into this instance; the derived values below are
        // computed from this copy.
        this.setFrom(locationItem);
        // For this factory type the reported horizontal and vertical RMS are halved, e.g. an Hrms
        // of 0.030 becomes 0.015.
        if (DeviceConnectConfig.getInstance().getFactoryType() == FactoryType.TYPE_FACTORY_ALLYNAV)
        {
            this.setHrms((float) (locationItem.getHrms() * 0.5));
            this.setVrms((float) (locationItem.getVrms() * 0.5));
        }
        tagDateTime dateTimeItem = this.getDateTime();
        //计算time offset

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(dateTimeItem.getYear(), dateTimeItem.getMonth() - 1, dateTimeItem.getDay(), dateTimeItem.getHour(), dateTimeItem.getMinute(), dateTimeItem.getSecond());

        // The offset comes from a Calendar built from the fix's own date and time;
        // getLocalDateTime later adds it to the fix time.
        m_lTimeOffset = NumberParser.getTimeZoneOffset(calendar1);

        // Corrections must run before the conversion below, because the conversion reads
        // m_blhCoord; the fix date is passed along with it.
        applyCorrections();

        //将BLH转换为大地NE坐标
        CoordSystemManager2.getInstance().blhToNeh(m_blhCoord, m_nehCoord, dateTimeItem.getYear(), dateTimeItem.getMonth(), dateTimeItem.getDay());
    }

    private static LocationSolution m_singleton = null;

    protected tagBLHCoord m_blhCoord = new tagBLHCoord();
    protected tagNEhCoord m_nehCoord = new tagNEhCoord();

    /**
     * Offset in milliseconds that getLocalDateTime adds to the fix time; update recomputes it for
     * each fix.
     */
    protected int m_lTimeOffset = 0;
}
