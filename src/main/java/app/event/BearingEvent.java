/*
 * Carries a raw vertical angle and a horizontal offset. Both derived getters convert the angle
 * through the vertical angle mode read from SystemConfig at call time, so one event can give
 * different results if that setting changes between reads.
 */
package app.event;

import com.melvilor.software.settings.SystemConfig;
import survey.geometry.AngleMode;

public class BearingEvent  {

	double angle = 0.0;
	double offset = 0.0;

	public BearingEvent(double angle, double offset) {
		this.angle = angle;
		this.offset = offset;
	}

    /**
     * The test is written as two negated comparisons, so a NaN display angle fails both and
     * returns the offset unchanged. Display angles strictly between 0 and 180 keep the offset,
     * while 0, 180 and beyond add 180: 270 with offset 30 gives 210, and offset 200 gives 380
     * because the sum is not wrapped.
     */
    public double getAzimuth()
    {
        AngleMode mode = SystemConfig.getInstance().getVerticalAngleMode();

        final double angleDegree = mode.toDisplayAngle(this.angle);

        // 垂直角判断
        if (!(angleDegree <= 0.0) && !(angleDegree >= 180.0))
        {
            return this.offset;
        }

        return this.offset + 180.0;
    }

	/**
	 * Folds display angles of 180 or more back with 360 minus the angle (270 becomes 90). In
	 * TYPE_HORIZONTAL mode it then subtracts 90, so 90 becomes 0 and 300 becomes -30.
	 */
	public double getDirection() {
        AngleMode mode = SystemConfig.getInstance().getVerticalAngleMode();

        double degreeAngle = mode.toDisplayAngle(this.angle);
        if (degreeAngle >= 180.0)
		{
			degreeAngle = 360.0 - degreeAngle;
		}

        if (mode == AngleMode.TYPE_HORIZONTAL)
        {
            return degreeAngle - 90;
        }

		return degreeAngle;
	}

    public double getOffset()
    {
        return this.offset;
    }

    public double getAngle()
    {
        return this.angle;
    }
}
