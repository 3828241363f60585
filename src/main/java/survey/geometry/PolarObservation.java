/*
 * Holds one polar observation, made of a raw zenith angle, a bearing and a slope distance under an
 * angle mode, together with a TargetReading correction, and derives geometry from them.
 * setObservation loads a reading, taking the mode from SystemConfig and the correction from
 * TpsAntennaSettings before it caches the horizontal distance and height difference in public
 * fields. The getters recompute from current state on each call, so they stop matching those
 * cached fields once an input field is changed directly. reset and copyFrom call into the existing
 * correction object rather than replacing it.
 */
package survey.geometry;

import com.melvilor.base.NumberParser;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;

public class PolarObservation
{
    public AngleMode mode = AngleMode.TYPE_VERTICAL;

    public double distance  = 0.0;
    public double horizontalDistance = 0.0;
    public double heightDifference = 0.0;
    public double bearing  = 0.0;
    public double zenithAngle = 0.0;
    public double accumulatedAngle = 0.0;
    public double spin  = 0.0;
    public double drift  = 0.0;

    public TargetReading correction = new TargetReading();

    public PolarObservation()
    {

    }

    /**
     * Restores the initializer values and resets the correction object in place.
     */
    public void reset()
    {
        this.mode = AngleMode.TYPE_VERTICAL;
        this.distance = 0.0;
        this.horizontalDistance = 0.0;
        this.heightDifference = 0.0;
        this.bearing = 0.0;
        this.zenithAngle = 0.0;
        this.accumulatedAngle = 0.0;
        this.spin = 0.0;
        this.drift = 0.0;
        this.correction.reset();
    }

    /**
     * Reads the angle mode from SystemConfig at call time, not this.mode: in TYPE_HORIZONTAL a
     * zenith of 95 gives 5, otherwise 95 stays 95.
     */
    public double getAdjustedAngle()
    {
        double lfAngle = this.getZenithAngle();

        // 角度制式
        if (SystemConfig.getInstance().getVerticalAngleMode() == AngleMode.TYPE_HORIZONTAL)
        {
            lfAngle -= 90.0;
        }

        return lfAngle;
    }

    /**
     * Cosine of the zenith angle times the corrected slope distance: zenith 60 with slope 100
     * gives 50, and a zenith above 90 gives a negative value.
     */
    public double getHeightDifference()
    {
        return Math.cos(this.getZenithAngle() * Math.PI / 180.0) * this.getSlopeDistance();
    }

    /**
     * Backward readings add 180 before normalizing, so bearing 30 on a backward reading is
     * normalizeAngle(210).
     */
    public double getBearing()
    {
        return NumberParser.normalizeAngle(this.bearing + (this.isBackward() ? 180 : 0));
    }

    /**
     * The absolute value keeps the result non-negative for any zenith; zenith 60 with slope 100
     * gives about 86.6.
     */
    public double getHorizontalDistance()
    {
        return Math.abs(Math.sin(this.getZenithAngle() * Math.PI / 180.0) * this.getSlopeDistance());
    }

    // distance plus the scaled correction of the target reading
    public double getSlopeDistance()
    {
        // The correction term is scaled by 0.001, so a corrected constant of 5 adds 0.005 to the
        // distance.
        return this.distance + this.correction.getCorrectedConstant(this.drift) * 0.001;
    }

    /**
     * Display angles outside the open range 0 to 180 are mirrored: 270 becomes 90 and 0 becomes
     * 360, while 45 stays 45.
     */
    public double getZenithAngle()
    {
        double lfAngle = this.mode.toDisplayAngle(this.zenithAngle);

        // the angle is backward
        if (lfAngle <= 0.0 || lfAngle >= 180.0)
        {
            return 360.0 - lfAngle;
        }

        return lfAngle;
    }

    /**
     * Applies the same test as getZenithAngle, so it is true exactly when that method mirrors the
     * angle, e.g. for 270 or 0.
     */
    public boolean isBackward()
    {
        double lfAngle = this.mode.toDisplayAngle(this.zenithAngle);

        // the angle is backward
        return (lfAngle <= 0.0 || lfAngle >= 180.0);
    }

    /**
     * True when the raw distance magnitude exceeds 0.0001: 0.00005 gives false and -0.5 gives
     * true.
     */
    public boolean hasDrift()
    {
        return Math.abs(this.distance) > 0.0001;
    }

    /**
     * Mode and correction are set before the cached fields are computed, because
     * getHorizontalDistance and getHeightDifference read both through getZenithAngle and
     * getSlopeDistance.
     */
    public void setObservation(double zenithAngle, double bearing, double slopeDistance)
    {
        this.mode = SystemConfig.getInstance().getVerticalAngleMode();
        this.correction.copyFrom(TpsAntennaSettings.getInstance());

        this.distance = slopeDistance;
        this.bearing = bearing;
        this.zenithAngle = zenithAngle;

        this.horizontalDistance = this.getHorizontalDistance();
        this.heightDifference = this.getHeightDifference();

        this.accumulatedAngle = 0.0;
        this.spin = 0.0;
        this.drift = 0.0;
    }

    /**
     * Copies every field value; correction is filled through its own copyFrom rather than taking
     * src's TargetReading reference.
     */
    public void copyFrom(final PolarObservation src)
    {
        this.mode = src.mode;

        this.distance = src.distance;
        this.horizontalDistance = src.horizontalDistance;
        this.heightDifference = src.heightDifference;
        this.bearing = src.bearing;
        this.zenithAngle = src.zenithAngle;
        this.accumulatedAngle = src.accumulatedAngle;
        this.spin = src.spin;
        this.drift = src.drift;

        this.correction.copyFrom(src.correction);
    }
}
