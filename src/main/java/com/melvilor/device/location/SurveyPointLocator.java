/*
 * Tracks one total-station point as a singleton. Angle readings and distance measurements are
 * written into a single PointRecord, combined with the current orientation settings and turned
 * into grid coordinates. m_mode records what the point has so far: null until a distance is
 * measured, distance after measureDistance, then azimuth after a later angle change. Because
 * getCoord returns null while the mode is null, angles alone yield no coordinate until
 * measureDistance has run once since reset.
 */
package com.melvilor.device.location;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.record.PointRecord;

import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;

public class SurveyPointLocator
{
    public static SurveyPointLocator getInstance()
    {
        if (null == m_singleton)
        {
            m_singleton = new SurveyPointLocator();
            // reset runs once on creation so the stored angles start at zero with the null mode.
            m_singleton.reset();
        }

        return m_singleton;
    }

    public tagNEhCoord getCoord()
    {
        if (m_mode == SurveyMode.MODE_SURVEY_NULL)
        {
            return null;
        }
        return m_record.getNeCoord();
    }

    public PointRecord getRecord()
    {
        return m_record;
    }

    public SurveyMode getMode()
    {
        return m_mode;
    }

    public void reset()
    {
        m_mode = SurveyMode.MODE_SURVEY_NULL;
        // With the angles zeroed, a later setPosition(0, 0) under an unchanged vertical-angle mode
        // counts as no change and returns false.
        m_record.gridCoord.bearing = 0.0;
        m_record.gridCoord.zenithAngle = 0.0;
    }

    /**
     * 设置TPS点位
     *
     * @param dBearing      水平角
     * @param dZenithAngle  垂直角
     *
     */
    public boolean setPosition(double dBearing, double dZenithAngle)
    {
        // Readings within 1e-8 of the stored bearing and zenith angle, under the same
        // vertical-angle mode, count as unchanged: nothing is recomputed and false is returned.
        if (   Math.abs(m_record.gridCoord.bearing - dBearing) < 0.00000001
                && Math.abs(m_record.gridCoord.zenithAngle - dZenithAngle) < 0.00000001
                && m_record.gridCoord.mode == SystemConfig.getInstance().getVerticalAngleMode())
        {
            return false;
        }

        // An angle change leaves the null mode as it is; the point switches to azimuth mode only
        // once a distance exists.
        if (m_mode != SurveyMode.MODE_SURVEY_NULL)
        {
            m_mode = SurveyMode.MODE_SURVEY_AZIMUTH;
        }

        // Orientation settings are reapplied before the new angles are stored, so
        // calculateCoordinates uses the current station setup.
        m_record.setPointData(TpsOrientationSettings.getInstance());
        m_record.gridCoord.mode = SystemConfig.getInstance().getVerticalAngleMode();
        m_record.gridCoord.bearing = dBearing;
        m_record.gridCoord.zenithAngle = dZenithAngle;

        m_record.calculateCoordinates();

        return true;
    }

    /**
     * 设置TPS点位
     *
     * @param measuredData 测距结果
     *
     */
    public tagNEhCoord measureDistance(PolarObservation measuredData)
    {
        // A request less than 500 ms after the last accepted one returns null and leaves the
        // record unchanged; the timestamp is updated only when a request is accepted.
        if (System.currentTimeMillis() - m_lLastRequestTime< 500)
        {
            return null;
        }
        m_lLastRequestTime = System.currentTimeMillis();

        m_mode = SurveyMode.MODE_SURVEY_DISTANCE;

        m_record.setPointData(TpsOrientationSettings.getInstance());
        m_record.gridCoord.copyFrom(measuredData);

        m_record.calculateCoordinates();

        return m_record.getNeCoord();
    }

    private static SurveyPointLocator m_singleton = null;

    long m_lLastRequestTime = 0;

    private SurveyMode m_mode = SurveyMode.MODE_SURVEY_NULL;

    private PointRecord m_record = new PointRecord();
}
