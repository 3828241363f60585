package com.melvilor.device.location;

import com.melvilor.base.NumberParser;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.GnssSurveyRecord;

import java.util.Calendar;

/**
 * Latest fix of the assist (second) GNSS device, kept as a grid and geodetic position for the
 * offset correction and the assist display items. ConnectionManager feeds it under lock.
 */
public class ReferenceLocation extends GnssSurveyRecord
{
    public static final Object lock = new Object();

    private static ReferenceLocation instance;

    private long lastFixTime = 0;

    public static ReferenceLocation getInstance() {
        if (instance == null)
            instance = new ReferenceLocation();
        return instance;
    }

    public void reset() {
        clear();
        lastFixTime = 0;
    }

    public void updateLocation(tagGnssLocationItem locationItem) {
        lastFixTime = System.currentTimeMillis();
        super.set(locationItem);

        tagDateTime time = this.getDateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute(), time.getSecond());
        this.timeOffset = NumberParser.getTimeZoneOffset(calendar);
        setItrfParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter());

        this.recalculateCoords();
        CoordSystemManager2.getInstance().blhToNeh(blhCoord, neCoord, time.getYear(), time.getMonth(), time.getDay());
    }

    /**
     * A fix counts for 2.5 s, like the live position, and only when it carries a solution.
     */
    public boolean isValid() {
        if ((System.currentTimeMillis() - lastFixTime) > 2500) {
            return false;
        }
        return (getSolutionType() != FixType.FIX_TYPE_NO_DATA) && (getSolutionType() != FixType.FIX_TYPE_INVALID);
    }
}
