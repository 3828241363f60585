/*
 * Stores one laser-offset survey point and computes the target position from an antenna fix,
 * tilt-sensor angles and a measured laser distance. The observation record carries the antenna
 * position, sensor roll, pitch and azimuth, and the date, while deviceType picks one of four
 * calculations in updatePoint. calculateLocal and configure both end in updatePoint, which writes
 * the result into the inherited blhCoord and nehCoord. toBytes and fromBytes keep one binary
 * layout whose device block depends on deviceType. getAzimuth, getHorizontalDistance and
 * getHeightDifference compare the observation's grid coordinate with the computed target, so they
 * are only meaningful after updatePoint has run.
 */
package com.melvilor.survey.record;

import com.example.anglecorrection.Method;
import com.goodsurvey.tiltlaserlibrary.LaserFunction;
import com.goodsurvey.tiltlaserlibrary.TiltLaserMethod;
import com.goodsurvey.tiltlaserlibrary.coordinate.CoordinatePoint;
import com.prirara.visual.surveying.VisualSurvey;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.StringSplitter;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceSettingCommand;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectData;

import java.util.Arrays;

/**
 * A laser survey record layered on OffsetRecordBase; the target position it computes lives in the
 * base-class fields blhCoord and nehCoord, while this class adds the raw inputs needed to
 * recompute them.
 */
public class TiltLaserRecord extends OffsetRecordBase {
    /**
     * Selects the serialized device block and the branch taken in updatePoint; TYPE_NULL and other
     * unhandled types leave the target coordinates untouched by updatePoint.
     */
    public CommandDeviceType deviceType = CommandDeviceType.TYPE_NULL;

    /**
     * Antenna-side observation: phase-centre position, sensor roll, pitch and azimuth, heading,
     * antenna correction and the date passed to every grid conversion.
     */
    public CoordSystemRecord observation = new CoordSystemRecord();

    /**
     * Raw laser reading in metres; it is reduced by laserOffset in the TYPE_GOOD_SURVEY and
     * TYPE_FMI_DEBUG branches but increased by it in the TYPE_GOOD_SURVEY_SDK branch.
     */
    public double measuredDistance = 0.0;

    /**
     * Mounting roll in degrees; it is converted to radians and passed to the angle correction only
     * in the TYPE_GOOD_SURVEY and TYPE_FMI_DEBUG branches, and serialized only for
     * TYPE_GOOD_SURVEY.
     */
    public double mountRoll = 0.0;

    /**
     * Mounting pitch in degrees, used and stored under the same conditions as mountRoll.
     */
    public double mountPitch = 0.0;

    /**
     * Defaults to 0.051, which fromBytes also restores when a TYPE_GOOD_SURVEY record ends before
     * this value; the TYPE_FMI_DEBUG branch of updatePoint overwrites it with 0.
     */
    public double laserOffset = 0.051;

    /**
     * Coefficients A to F are filled from a "|"-separated string in configure and passed to the
     * laser library for TYPE_TX and TYPE_GOOD_SURVEY_SDK.
     */
    public double laserCoefA = 0.0;
    public double laserCoefB = 0.0;
    public double laserCoefC = 0.0;
    public double laserCoefD = 0.0;
    public double laserCoefE = 0.0;
    public double laserCoefF = 0.0;

    public double laserCoefG = 0.0;

    public double laserCoefH = 0.0;
    public double laserCoefI = 0.0;

    /**
     * Extra horizontal shift in metres applied after the laser point is found; values at or below
     * 0.0001 skip the shift step entirely, verticalOffset included.
     */
    public double horizontalOffset = 0.0;

    /**
     * Height shift in metres, added only inside the horizontalOffset step, so it has no effect
     * while horizontalOffset is 0.0001 or less.
     */
    public double verticalOffset = 0.0;

    @Override
    public byte[] toBytes() {
        // Layout: parent length and bytes, device type index, observation length and bytes,
        // distance, device block, then the two offsets; fromBytes reads back in this exact order.
        byte[] bytFather = super.toBytes();

        byte[] bytObservation = observation.toBytes();

        // The size is summed before allocation so that every write below lands in a buffer of the
        // right length.
        int nLen = bytFather.length;
        // father struct
        nLen += 4;

        // CommandDeviceType
        nLen += 4;

        // observation
        nLen += (4 + bytObservation.length);

        // measuredDistance
        nLen += 8;

        // device specific parameters
        if (CommandDeviceType.TYPE_TX == deviceType) {
            // Nine doubles (A to I) of 8 bytes each give 72.
            nLen += 72;
        } else if (CommandDeviceType.TYPE_GOOD_SURVEY_SDK == deviceType) {
            // Seven doubles (A to F plus laserOffset) give 56.
            nLen += 56;
        } else {
            // Three doubles (mountRoll, mountPitch, laserOffset) give 24; this size is reserved
            // for TYPE_GOOD_SURVEY and also for every other type, which write nothing here, so
            // their 24 zero bytes end up after verticalOffset.
            nLen += 24;
        }

        // horizontalOffset verticalOffset
        nLen += 16;

        byte[] bytData = new byte[nLen];

        int nIndex = 0;
        // The parent block is length-prefixed so fromBytes can cut it out without knowing the
        // parent's layout.
        ByteUtils.writeInt(bytFather.length, bytData, nIndex);
        nIndex += 4;

        System.arraycopy(bytFather, 0, bytData, nIndex, bytFather.length);
        nIndex += bytFather.length;

        // The index is written before the device block because fromBytes needs the type to know
        // which fields follow.
        ByteUtils.writeInt(deviceType.getIndex(), bytData, nIndex);
        nIndex += 4;

        // bytObservation
        ByteUtils.writeInt(bytObservation.length, bytData, nIndex);
        nIndex += 4;
        System.arraycopy(bytObservation, 0, bytData, nIndex, bytObservation.length);
        nIndex += bytObservation.length;


        // The device block below must match the sizes counted above; adding a field to one branch
        // requires changing both the count and fromBytes.
        ByteUtils.writeDouble(measuredDistance, bytData, nIndex);
        nIndex += 8;

        //TYPE_GOOD_SURVEY
        if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY) {
            ByteUtils.writeDouble(mountRoll, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(mountPitch, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserOffset, bytData, nIndex);
            nIndex += 8;
        } else if (deviceType == CommandDeviceType.TYPE_TX) {
            ByteUtils.writeDouble(laserCoefA, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefB, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefC, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefD, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefE, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefF, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefG, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefH, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefI, bytData, nIndex);
            nIndex += 8;
        } else if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            ByteUtils.writeDouble(laserCoefA, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefB, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefC, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefD, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefE, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserCoefF, bytData, nIndex);
            nIndex += 8;
            ByteUtils.writeDouble(laserOffset, bytData, nIndex);
            nIndex += 8;
        }

        // The offsets come last so that older data without them can still be read; fromBytes
        // checks the remaining length before reading them.
        ByteUtils.writeDouble(horizontalOffset, bytData, nIndex);
        nIndex += 8;

        ByteUtils.writeDouble(verticalOffset, bytData, nIndex);
        nIndex += 8;

        return bytData;
    }

    @Override
    public PointType getPointType() {
        // Fixed type identifying every record of this class as a laser survey point.
        return PointType.POINT_TYPE_LASER_SURVEY;
    }

    @Override
    public void calculateLocal() {
        // Only observations stored in the local coordinate system are recomputed; any other system
        // leaves both the observation and the target untouched.
        if (this.observation.getCoordSystemType() != SystemType.SYSTEM_TYPE_LOCAL) {
            return;
        }

        // The same activation gates as in updatePoint are checked here so that the observation's
        // grid coordinate is not rewritten when the target cannot be computed.
        if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            if (!TiltLaserMethod.isActivated()) {
                return;
            }
        } else if (deviceType == CommandDeviceType.TYPE_TX) {
            if (!DeviceSettingCommand.linkCodeReceived) {
                return;
            }
        }

        // Refreshes the observation's own north, east and height from its geodetic position,
        // writing into the object returned by getNeCoord, before the target is derived.
        tagBLHCoord blhCoord = this.observation.getBlhCoord();
        tagNEhCoord defaultNehCoord = this.observation.getNeCoord();

        tagDateTime date = this.observation.getDateTime();
        // The year, month and day of the observation are passed to each geodetic-to-grid
        // conversion in this class.
        CoordSystemManager2.getInstance().blhToNeh(blhCoord, defaultNehCoord, date.getYear(), date.getMonth(), date.getDay());

        updatePoint();
    }

    @Override
    public void copyFrom(OffsetRecordBase b) {
        // The parent fields are copied first; when b is a different OffsetRecordBase subclass,
        // only those are taken and the laser fields stay unchanged.
        super.copyFrom(b);

        if (!(b instanceof TiltLaserRecord)) {
            return;
        }

        // The observation is copied through its own copyFrom, into the object this record already
        // holds.
        observation.copyFrom(((TiltLaserRecord) b).observation);

        deviceType = ((TiltLaserRecord) b).deviceType;
        // Every device field is copied regardless of deviceType, so coefficients unused by the
        // current type carry over too.
        measuredDistance = ((TiltLaserRecord) b).measuredDistance;

        mountRoll = ((TiltLaserRecord) b).mountRoll;
        mountPitch = ((TiltLaserRecord) b).mountPitch;
        laserOffset = ((TiltLaserRecord) b).laserOffset;

        laserCoefA = ((TiltLaserRecord) b).laserCoefA;
        laserCoefB = ((TiltLaserRecord) b).laserCoefB;
        laserCoefC = ((TiltLaserRecord) b).laserCoefC;
        laserCoefD = ((TiltLaserRecord) b).laserCoefD;
        laserCoefE = ((TiltLaserRecord) b).laserCoefE;
        laserCoefF = ((TiltLaserRecord) b).laserCoefF;
        laserCoefG = ((TiltLaserRecord) b).laserCoefG;
        laserCoefH = ((TiltLaserRecord) b).laserCoefH;
        laserCoefI = ((TiltLaserRecord) b).laserCoefI;

        horizontalOffset = ((TiltLaserRecord) b).horizontalOffset;
        verticalOffset = ((TiltLaserRecord) b).verticalOffset;
    }

    @Override
    public void fromBytes(byte[] data) {
        try {
            int nIndex = 0;
            // Each step reads at nIndex and then advances it by the size just read; the order must
            // mirror toBytes.
            int nValue = ByteUtils.readInt(data, nIndex);
            nIndex += 4;
            // The parent bytes are sliced by their stored length, so the parent never sees the
            // rest of the record.
            byte[] bytData = Arrays.copyOfRange(data, nIndex, nIndex + nValue);
            super.fromBytes(bytData);
            nIndex += bytData.length;

            // deviceType
            deviceType = CommandDeviceType.fromIndex(ByteUtils.readInt(data, nIndex));
            nIndex += 4;

            // observation
            nValue = ByteUtils.readInt(data, nIndex);
            nIndex += 4;
            bytData = Arrays.copyOfRange(data, nIndex, nIndex + nValue);

            // The observation is loaded from its own length-prefixed slice, the same way as the
            // parent.
            observation.loadFromBytes(bytData);
            nIndex += bytData.length;


            measuredDistance = ByteUtils.readDouble(data, nIndex);
            nIndex += 8;

            if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY) {
                mountRoll = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                mountPitch = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;

                // Older TYPE_GOOD_SURVEY records may end after mountPitch; for example, with
                // exactly nIndex bytes left the offset stays 0.051 and nIndex does not move.
                laserOffset = 0.051;
                if (data.length >= nIndex + 8) {
                    laserOffset = ByteUtils.readDouble(data, nIndex);
                    nIndex += 8;
                }
            } else if (deviceType == CommandDeviceType.TYPE_TX) {
                laserCoefA = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefB = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefC = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefD = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefE = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefF = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefG = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefH = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefI = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
            } else if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
                laserCoefA = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefB = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefC = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefD = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefE = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserCoefF = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
                laserOffset = ByteUtils.readDouble(data, nIndex);
                nIndex += 8;
            }

            // When fewer than 16 bytes remain, horizontalOffset and verticalOffset keep whatever
            // values the object already held rather than being reset.
            if (!(data.length >= nIndex + 16)) {
                return;
            }
            horizontalOffset = ByteUtils.readDouble(data, nIndex);
            nIndex += 8;

            verticalOffset = ByteUtils.readDouble(data, nIndex);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Computes the target position from the observation for the current deviceType and writes it
     * into blhCoord and nehCoord; each branch first finds the antenna or sensor point, then
     * projects the laser distance along the corrected direction, then applies the optional
     * horizontal and vertical shift.
     */
    public void updatePoint() {
        // TYPE_FMI_DEBUG follows the same steps as TYPE_GOOD_SURVEY below, but it zeroes
        // laserOffset and uses 0.02155 in place of 0.055 as the length along the pole axis.
        if (deviceType == CommandDeviceType.TYPE_FMI_DEBUG) {
            laserOffset = 0.0;
            // Sensor angles arrive in degrees and are converted to radians for the trigonometry
            // below.
            double dRoll = observation.getSensorRoll() * Math.PI / 180.0;
            double dPitch = observation.getSensorPitch() * Math.PI / 180.0;
            double dAzimuth = observation.getSensorAzimuth() * Math.PI / 180.0;
            // dTan, dTran and dTon are the components of the pole axis direction built from
            // azimuth, roll and pitch; dTon is the vertical part.
            double dTan = -Math.cos(dAzimuth) * Math.sin(dRoll) + Math.sin(dAzimuth) * Math.sin(dPitch) * Math.cos(dRoll);
            double dTran = Math.sin(dAzimuth) * Math.sin(dRoll) + Math.cos(dAzimuth) * Math.sin(dPitch) * Math.cos(dRoll);
            double dTon = Math.cos(dPitch) * Math.cos(dRoll);
            // tilt direction of the pole axis
            double dAlpha = Math.PI / 2;
            // With dTran within 1e-15 of zero, the tilt direction keeps its default of pi/2
            // instead of being taken from atan2.
            if (Math.abs(dTran) > 0.000000000000001) {
                dAlpha = Math.atan2(dTan, dTran);
            }
            // elevation of the pole axis
            double dTheta = Math.PI / 2;
            // A level pole gives dTan = dTran = 0, so the elevation stays at pi/2; for example,
            // roll = pitch = 0 leads to dShipX ≈ 0, dShipY ≈ 0 and dShipZ = -0.02155, a purely
            // vertical shift.
            if (Math.abs(dTan * dTan + dTran * dTran) > 0.000000000000001) {
                dTheta = Math.atan(dTon / Math.sqrt(dTan * dTan + dTran * dTran));
            }
            // The axis length is split into north, east and up parts from the tilt direction and
            // elevation; the up part is negated so that the shift points down along the axis.
            double dShipX = Math.cos(dTheta) * 0.02155 * Math.cos(dAlpha);
            double dShipY = Math.cos(dTheta) * 0.02155 * Math.sin(dAlpha);
            double dShipZ = Math.sin(dTheta) * (-0.02155);

            tagBLHCoord blhPosition = new tagBLHCoord();
            blhPosition.setLatitude(observation.getPhaseLatitude());
            blhPosition.setLongitude(observation.getPhaseLongitude());
            blhPosition.setHeight(observation.getPhaseAltitude());
            double dLatPrint = blhPosition.getLatitude() * Math.PI / 180.0;
            double dLonPrint = blhPosition.getLongitude() * Math.PI / 180.0;

            // The usual local north-east-up to Earth-centred rotation at the antenna latitude and
            // longitude, turning the shift into X, Y and Z components.
            double dOffsetX = -Math.sin(dLatPrint) * Math.cos(dLonPrint) * dShipX - Math.sin(dLonPrint) * dShipY
                    + Math.cos(dLatPrint) * Math.cos(dLonPrint) * dShipZ;
            double dOffsetY = -Math.sin(dLatPrint) * Math.sin(dLonPrint) * dShipX + Math.cos(dLonPrint) * dShipY
                    + Math.cos(dLatPrint) * Math.sin(dLonPrint) * dShipZ;
            double dOffsetZ = Math.cos(dLatPrint) * dShipX + Math.sin(dLatPrint) * dShipZ;

            // convert to cartesian coordinates, apply the offset and convert back
            double[] pGPSx = new double[1];
            double[] pGPSy = new double[1];
            double[] pGPSh = new double[1];
            // The one-element arrays act as output parameters: they receive X, Y and Z here and
            // are reused for latitude, longitude and height after xyzToBlh.
            NumberParser.blhToXyz(blhPosition.getLatitude(), blhPosition.getLongitude(), blhPosition.getHeight(), pGPSx, pGPSy, pGPSh);

            double dX = pGPSx[0] + dOffsetX;
            double dY = pGPSy[0] + dOffsetY;
            double dZ = pGPSh[0] + dOffsetZ;

            NumberParser.xyzToBlh(dX, dY, dZ, pGPSx, pGPSy, pGPSh);
            blhPosition.setLatitude(pGPSx[0]);
            blhPosition.setLongitude(pGPSy[0]);
            blhPosition.setHeight(pGPSh[0]);

            // apply correction offset
            BaseCorrectData correct = observation.getAntenna();
            // The antenna correction is added directly to latitude, longitude and height, so it
            // must be in the same units as those values.
            if (correct != null && correct.hasCorrection()) {
                blhPosition.setLatitude(blhPosition.getLatitude() + correct.correctOffset.getLatitude());
                blhPosition.setLongitude(blhPosition.getLongitude() + correct.correctOffset.getLongitude());
                blhPosition.setHeight(blhPosition.getHeight() + correct.correctOffset.getHeight());
            }

            // 天线东北天坐标
            tagNEhCoord neCoord = new tagNEhCoord();

            tagDateTime time = observation.getDateTime();
            // neCoord becomes the grid position from which the laser ray starts.
            CoordSystemManager2.getInstance().blhToNeh(blhPosition, neCoord, time.getYear(), time.getMonth(), time.getDay());

            double dLoggerAz = observation.getSensorAzimuth();
            // A negative azimuth is wrapped into 0 to 360; for example, -30 becomes 330 before the
            // radian conversion.
            if (dLoggerAz < 0) {
                dLoggerAz = dLoggerAz + 360;
            }

            dLoggerAz = dLoggerAz * Math.PI / 180.0;

            // The horizontal and vertical ray angles come from the angle-correction library, which
            // takes the sensor angles and the mounting angles, all in radians; mount pitch is
            // passed before mount roll.
            double dAzimuthFun = Method
                    .calcHorizontalAngle(dLoggerAz, observation.getSensorRoll() * Math.PI / 180.0, observation.getSensorPitch() * Math.PI / 180.0,
                            mountPitch * Math.PI / 180.0, mountRoll * Math.PI / 180.0);

            double dThetaFun = Method
                    .calcVerticalAngle(dLoggerAz, observation.getSensorRoll() * Math.PI / 180.0, observation.getSensorPitch() * Math.PI / 180.0,
                            mountPitch * Math.PI / 180.0, mountRoll * Math.PI / 180.0);

            // Polar projection of the corrected distance onto north, east and height; for example,
            // azimuth 0, elevation 0, distance 10.051 and offset 0 move north by 10.051.
            nehCoord.setNorth(neCoord.getNorth() + Math.cos(dAzimuthFun) * Math.cos(dThetaFun) * (measuredDistance - laserOffset));
            nehCoord.setEast(neCoord.getEast() + Math.sin(dAzimuthFun) * Math.cos(dThetaFun) * (measuredDistance - laserOffset));
            nehCoord.setHeight(neCoord.getHeight() + Math.sin(dThetaFun) * (measuredDistance - laserOffset));

            if (horizontalOffset > 0.0001) {
                // The ray endpoint becomes the base for the extra shift so that both offsets are
                // added from the laser point.
                neCoord.copyFrom(nehCoord);

                // The reference point is set just before the convergence angle is read, and that
                // angle is added to the ray azimuth to give the shift direction in the grid.
                CoordSystemManager2.getInstance().setReferencePoint(blhPosition.getLatitude(), blhPosition.getLongitude());
                double dAz = CoordSystemManager2.getInstance().getConvergenceAngle() + (dAzimuthFun);

                nehCoord.setNorth(neCoord.getNorth() + horizontalOffset * Math.cos(dAz));
                nehCoord.setEast(neCoord.getEast() + horizontalOffset * Math.sin(dAz));
                nehCoord.setHeight(neCoord.getHeight() + verticalOffset);
            }

            // The shifted or unshifted grid position is converted back to geodetic coordinates
            // into blhCoord, so both target fields stay in step.
            CoordSystemManager2.getInstance().nehToBlh(nehCoord, this.blhCoord, time.getYear(), time.getMonth(), time.getDay());

        } else if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY) {
            // The sensor tilt is turned into a shift along the pole axis of length 0.055; at zero
            // roll and pitch, the shift is 0.055 straight down.
            double dRoll = observation.getSensorRoll() * Math.PI / 180.0;
            double dPitch = observation.getSensorPitch() * Math.PI / 180.0;
            double dAzimuth = observation.getSensorAzimuth() * Math.PI / 180.0;
            double dTan = -Math.cos(dAzimuth) * Math.sin(dRoll) + Math.sin(dAzimuth) * Math.sin(dPitch) * Math.cos(dRoll);
            double dTran = Math.sin(dAzimuth) * Math.sin(dRoll) + Math.cos(dAzimuth) * Math.sin(dPitch) * Math.cos(dRoll);
            double dTon = Math.cos(dPitch) * Math.cos(dRoll);
            // tilt direction of the pole axis
            double dAlpha = Math.PI / 2;
            if (Math.abs(dTran) > 0.000000000000001) {
                dAlpha = Math.atan2(dTan, dTran);
            }
            // elevation of the pole axis
            double dTheta = Math.PI / 2;
            // As in the branch above, a zero horizontal component keeps the elevation at pi/2 and
            // avoids dividing by zero.
            if (Math.abs(dTan * dTan + dTran * dTran) > 0.000000000000001) {
                dTheta = Math.atan(dTon / Math.sqrt(dTan * dTan + dTran * dTran));
            }
            double dShipX = Math.cos(dTheta) * 0.055 * Math.cos(dAlpha);
            double dShipY = Math.cos(dTheta) * 0.055 * Math.sin(dAlpha);
            double dShipZ = Math.sin(dTheta) * (-0.055);

            tagBLHCoord blhPosition = new tagBLHCoord();
            blhPosition.setLatitude(observation.getPhaseLatitude());
            blhPosition.setLongitude(observation.getPhaseLongitude());
            blhPosition.setHeight(observation.getPhaseAltitude());
            double dLatPrint = blhPosition.getLatitude() * Math.PI / 180.0;
            double dLonPrint = blhPosition.getLongitude() * Math.PI / 180.0;

            // The same north-east-up to Earth-centred rotation is applied at the antenna latitude
            // and longitude.
            double dOffsetX = -Math.sin(dLatPrint) * Math.cos(dLonPrint) * dShipX - Math.sin(dLonPrint) * dShipY
                    + Math.cos(dLatPrint) * Math.cos(dLonPrint) * dShipZ;
            double dOffsetY = -Math.sin(dLatPrint) * Math.sin(dLonPrint) * dShipX + Math.cos(dLonPrint) * dShipY
                    + Math.cos(dLatPrint) * Math.sin(dLonPrint) * dShipZ;
            double dOffsetZ = Math.cos(dLatPrint) * dShipX + Math.sin(dLatPrint) * dShipZ;

            // convert to cartesian coordinates, apply the offset and convert back
            double[] pGPSx = new double[1];
            double[] pGPSy = new double[1];
            double[] pGPSh = new double[1];
            // The antenna position is moved in Cartesian space and then converted back to
            // latitude, longitude and height.
            NumberParser.blhToXyz(blhPosition.getLatitude(), blhPosition.getLongitude(), blhPosition.getHeight(), pGPSx, pGPSy, pGPSh);

            double dX = pGPSx[0] + dOffsetX;
            double dY = pGPSy[0] + dOffsetY;
            double dZ = pGPSh[0] + dOffsetZ;

            NumberParser.xyzToBlh(dX, dY, dZ, pGPSx, pGPSy, pGPSh);
            blhPosition.setLatitude(pGPSx[0]);
            blhPosition.setLongitude(pGPSy[0]);
            blhPosition.setHeight(pGPSh[0]);

            // apply correction offset
            BaseCorrectData correct = observation.getAntenna();
            // A null antenna or one without a correction leaves the shifted position unchanged.
            if (correct != null && correct.hasCorrection()) {
                blhPosition.setLatitude(blhPosition.getLatitude() + correct.correctOffset.getLatitude());
                blhPosition.setLongitude(blhPosition.getLongitude() + correct.correctOffset.getLongitude());
                blhPosition.setHeight(blhPosition.getHeight() + correct.correctOffset.getHeight());
            }

            // 天线东北天坐标
            tagNEhCoord neCoord = new tagNEhCoord();

            tagDateTime time = observation.getDateTime();
            CoordSystemManager2.getInstance().blhToNeh(blhPosition, neCoord, time.getYear(), time.getMonth(), time.getDay());

            // The azimuth is wrapped into 0 to 360 degrees before it reaches the angle-correction
            // functions.
            double dLoggerAz = observation.getSensorAzimuth();
            if (dLoggerAz < 0) {
                dLoggerAz = dLoggerAz + 360;
            }

            dLoggerAz = dLoggerAz * Math.PI / 180.0;

            // The mounting angles in this branch come from mountRoll and mountPitch, which are
            // serialized only for TYPE_GOOD_SURVEY.
            double dAzimuthFun = Method
                    .calcHorizontalAngle(dLoggerAz, observation.getSensorRoll() * Math.PI / 180.0, observation.getSensorPitch() * Math.PI / 180.0,
                            mountPitch * Math.PI / 180.0, mountRoll * Math.PI / 180.0);

            double dThetaFun = Method
                    .calcVerticalAngle(dLoggerAz, observation.getSensorRoll() * Math.PI / 180.0, observation.getSensorPitch() * Math.PI / 180.0,
                            mountPitch * Math.PI / 180.0, mountRoll * Math.PI / 180.0);

            // laserOffset is subtracted from the reading here, so the default 0.051 shortens every
            // ray by that amount.
            nehCoord.setNorth(neCoord.getNorth() + Math.cos(dAzimuthFun) * Math.cos(dThetaFun) * (measuredDistance - laserOffset));
            nehCoord.setEast(neCoord.getEast() + Math.sin(dAzimuthFun) * Math.cos(dThetaFun) * (measuredDistance - laserOffset));
            nehCoord.setHeight(neCoord.getHeight() + Math.sin(dThetaFun) * (measuredDistance - laserOffset));

            // The extra shift is added only above 0.0001 m, which means verticalOffset alone is
            // never applied.
            if (horizontalOffset > 0.0001) {
                neCoord.copyFrom(nehCoord);

                CoordSystemManager2.getInstance().setReferencePoint(blhPosition.getLatitude(), blhPosition.getLongitude());
                double dAz = CoordSystemManager2.getInstance().getConvergenceAngle() + (dAzimuthFun);

                nehCoord.setNorth(neCoord.getNorth() + horizontalOffset * Math.cos(dAz));
                nehCoord.setEast(neCoord.getEast() + horizontalOffset * Math.sin(dAz));
                nehCoord.setHeight(neCoord.getHeight() + verticalOffset);
            }

            // blhCoord is always derived from nehCoord at the end of this branch.
            CoordSystemManager2.getInstance().nehToBlh(nehCoord, this.blhCoord, time.getYear(), time.getMonth(), time.getDay());
        } else if (deviceType == CommandDeviceType.TYPE_TX) {
            // Without the device link code this branch returns at once, leaving blhCoord and
            // nehCoord as they were.
            if (!DeviceSettingCommand.linkCodeReceived) {
                return;
            }
            if ((Math.abs(laserCoefG) + Math.abs(laserCoefH) + Math.abs(laserCoefI)) < 0.000001) {
                StringSplitter stringSplitter = new StringSplitter();
                stringSplitter.split(((DeviceSettingCommand) DeviceManager.getInstance()).laserExtrinsicParam, "\\|");
                laserCoefA = stringSplitter.getDouble(0);
                laserCoefB = stringSplitter.getDouble(1);
                laserCoefC = stringSplitter.getDouble(2);
                laserCoefD = stringSplitter.getDouble(3);
                laserCoefE = stringSplitter.getDouble(4);
                laserCoefF = stringSplitter.getDouble(5);
                laserCoefG = stringSplitter.getDouble(6);
                laserCoefH = stringSplitter.getDouble(7);
                laserCoefI = stringSplitter.getDouble(8);
            }

            // The coefficients are pushed to the shared visual-survey instance before
            // calculateLaserLocation, which runs on that same instance.
            VisualSurvey.getInstance().setLaserConfig(laserCoefA, laserCoefB, laserCoefC, laserCoefD, laserCoefE, laserCoefF, laserCoefG,
                    laserCoefH, laserCoefI);


            // Unlike the two tilt branches above, no pole-axis shift is applied; the phase
            // position with antenna correction goes straight to the library.
            double dLatPrint = observation.getPhaseLatitude();
            double dLonPrint = observation.getPhaseLongitude();
            double dAltPrint = observation.getPhaseAltitude();

            tagBLHCoord blhPrism = new tagBLHCoord();
            blhPrism.setLatitude((dLatPrint));
            blhPrism.setLongitude((dLonPrint));
            blhPrism.setHeight((dAltPrint));

            // apply correction offset
            BaseCorrectData correct = observation.getAntenna();
            if (correct != null && correct.hasCorrection()) {
                blhPrism.setLatitude(blhPrism.getLatitude() + correct.correctOffset.getLatitude());
                blhPrism.setLongitude(blhPrism.getLongitude() + correct.correctOffset.getLongitude());
                blhPrism.setHeight(blhPrism.getHeight() + correct.correctOffset.getHeight());
            }

            double dPitch = observation.getSensorPitch() * Math.PI / 180.0;
            double dRoll = observation.getSensorRoll() * Math.PI / 180.0;
            double dYaw = observation.getSensorAzimuth() * Math.PI / 180.0;
            // The library takes the corrected antenna position, pitch, roll and yaw in radians,
            // and the raw distance with no laserOffset, and returns latitude, longitude and height
            // in that index order.
            double[] blh = VisualSurvey.getInstance().calculateLaserLocation(blhPrism.getLatitude(), blhPrism.getLongitude(), blhPrism.getHeight(), dPitch, dRoll, dYaw, measuredDistance);

            this.blhCoord.setLatitude(blh[0]);
            this.blhCoord.setLongitude(blh[1]);
            this.blhCoord.setHeight(blh[2]);


            tagDateTime time = observation.getDateTime();
            // The grid target is derived from the library's geodetic result, the reverse of the
            // order used in the tilt branches.
            CoordSystemManager2.getInstance().blhToNeh(this.blhCoord, nehCoord, time.getYear(), time.getMonth(), time.getDay());



            if (horizontalOffset > 0.0001) {
                tagNEhCoord neCoord = new tagNEhCoord();
                // The antenna grid position is computed here only to give the sight-line
                // direction.
                CoordSystemManager2.getInstance().blhToNeh(blhPrism, neCoord, time.getYear(), time.getMonth(), time.getDay());


                // The shift direction is the grid azimuth from antenna to laser point, so the
                // offset extends the sight line beyond the target.
                double dAzimuth = NumberParser.calcAzimuth(neCoord.getNorth(), neCoord.getEast(), nehCoord.getNorth(), nehCoord.getEast());
                neCoord.copyFrom(nehCoord);
                CoordSystemManager2.getInstance().setReferencePoint(this.blhCoord.getLatitude(), this.blhCoord.getLongitude());

                nehCoord.setNorth((neCoord.getNorth() + horizontalOffset * Math.cos(dAzimuth)));
                nehCoord.setEast((neCoord.getEast() + horizontalOffset * Math.sin(dAzimuth)));
                nehCoord.setHeight((neCoord.getHeight() + verticalOffset));
                // The geodetic target is recomputed from the shifted grid position so that both
                // target fields agree.
                CoordSystemManager2.getInstance().nehToBlh(nehCoord, this.blhCoord, time.getYear(), time.getMonth(), time.getDay());
            }
        } else if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            // Without library activation this branch returns with the target unchanged.
            if (!TiltLaserMethod.isActivated()) {
                return;
            }

            tagBLHCoord blhTilt = new tagBLHCoord();
            blhTilt.setLatitude(observation.getPhaseLatitude());
            blhTilt.setLongitude(observation.getPhaseLongitude());
            blhTilt.setHeight(observation.getPhaseAltitude());


            // apply correction offset
            BaseCorrectData correct = observation.getAntenna();
            if (correct != null && correct.hasCorrection()) {
                blhTilt.setLatitude(blhTilt.getLatitude() + correct.correctOffset.getLatitude());
                blhTilt.setLongitude(blhTilt.getLongitude() + correct.correctOffset.getLongitude());
                blhTilt.setHeight(blhTilt.getHeight() + correct.correctOffset.getHeight());
            }

            // The corrected antenna position is stored back into the observation, and its grid
            // coordinate is refreshed, so getAzimuth and the other getters measure from this
            // point.
            observation.setBlhCoord(blhTilt);

            // 天线东北天坐标
            tagDateTime time = observation.getDateTime();
            CoordSystemManager2.getInstance().blhToNeh(observation.blhCoord, observation.neCoord, time.getYear(), time.getMonth(), time.getDay());

            double dRoll = observation.getSensorRoll() * Math.PI / 180.0;
            double dPitch = observation.getSensorPitch() * Math.PI / 180.0;
            // The azimuth is normalized with NumberParser.normalizeAngle before conversion; roll
            // and pitch are converted without wrapping.
            double dAzimuth = NumberParser.normalizeAngle(observation.getSensorAzimuth()) * Math.PI / 180.0;

            // The sensor point is computed from the observation latitude and longitude in radians,
            // negated roll and pitch, azimuth and phase height; the library returns B and L in
            // radians.
            CoordinatePoint baseSensor = LaserFunction.calcPhasePoint(observation.getLatitude() * Math.PI / 180.0,
                    observation.getLongitude() * Math.PI / 180.0, observation.getAltitude(), -dRoll, -dPitch, dAzimuth, observation.getPhaseHeight());

            // Here laserOffset is added to the reading, and coefficients A to F describe the laser
            // mounting for the library.
            CoordinatePoint baseTarget = LaserFunction.calculateLaserPoint(baseSensor.B, baseSensor.L, baseSensor.H, measuredDistance + laserOffset,
                    dRoll, dPitch, dAzimuth, laserCoefA, laserCoefB, laserCoefC, laserCoefD, laserCoefE, laserCoefF);

            // The library's radian latitude and longitude are converted back to degrees for
            // blhCoord.
            this.blhCoord.setLatitude(baseTarget.B * 180.0 / Math.PI);
            this.blhCoord.setLongitude(baseTarget.L * 180.0 / Math.PI);
            this.blhCoord.setHeight(baseTarget.H);

            // apply correction offset
            if (correct != null && correct.hasCorrection()) {
                // The antenna correction is added to the laser point itself as well as to the
                // antenna position above.
                blhCoord.setLatitude(blhCoord.getLatitude() + correct.correctOffset.getLatitude());
                blhCoord.setLongitude(blhCoord.getLongitude() + correct.correctOffset.getLongitude());
                blhCoord.setHeight(blhCoord.getHeight() + correct.correctOffset.getHeight());
            }

            // The grid target is derived from the corrected geodetic point and is the base for any
            // extra shift.
            CoordSystemManager2.getInstance().blhToNeh(blhCoord, this.nehCoord,
                    time.getYear(), time.getMonth(), time.getDay());

            if (horizontalOffset > 0.0001) {
                // The offset points opposite the observation heading (heading + 180 degrees), with
                // the convergence angle at the laser point added.
                CoordSystemManager2.getInstance().setReferencePoint(this.blhCoord.getLatitude(), this.blhCoord.getLongitude());
                // For example, a heading of 90 gives 270 degrees, that is 3π/2 radians, plus the
                // convergence angle.
                dAzimuth = (observation.getHeading() + 180.0) * Math.PI / 180.0 + CoordSystemManager2.getInstance().getConvergenceAngle();

                tagNEhCoord neCoord = new tagNEhCoord();
                // A copy is taken so the shift is added to the unshifted values while nehCoord is
                // overwritten.
                neCoord.copyFrom(nehCoord);

                nehCoord.setNorth((neCoord.getNorth() + horizontalOffset * Math.cos(dAzimuth)));
                nehCoord.setEast((neCoord.getEast() + horizontalOffset * Math.sin(dAzimuth)));
                nehCoord.setHeight((neCoord.getHeight() + verticalOffset));
                CoordSystemManager2.getInstance().nehToBlh(nehCoord, this.blhCoord, time.getYear(), time.getMonth(), time.getDay());
            }

        }
    }

    /**
     * Grid azimuth from the observation's grid position to the computed target; it is only valid
     * once updatePoint has filled nehCoord.
     */
    public double getAzimuth() {
        tagNEhCoord neCoord = observation.getNeCoord();
        return NumberParser.calcAzimuth(neCoord.getNorth(), neCoord.getEast(), nehCoord.getNorth(), nehCoord.getEast());
    }

    /**
     * Plane distance in the grid between antenna and target; height is not included.
     */
    public double getHorizontalDistance() {
        tagNEhCoord neCoord = observation.getNeCoord();
        return NumberParser.calcDistance(neCoord.getNorth(), neCoord.getEast(), nehCoord.getNorth(), nehCoord.getEast());
    }

    /**
     * Positive when the target is higher than the antenna's grid height.
     */
    public double getHeightDifference() {
        tagNEhCoord neCoord = observation.getNeCoord();
        return nehCoord.getHeight() - neCoord.getHeight();
    }

    /**
     * Sets the reading and device type, loads the device coefficients, and then recomputes the
     * target; unlike calculateLocal, there is no coordinate-system check before updatePoint.
     */
    public void configure(CommandDeviceType type, double distance, String strExclusive) {
        measuredDistance = distance;
        deviceType = type;

        // For the SDK type, strExclusive must hold at least seven "|"-separated numbers: A to F
        // and then laserOffset as the seventh.
        if (deviceType == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            StringSplitter stringSplitter = new StringSplitter();
            stringSplitter.split(strExclusive, "\\|");

            laserCoefA = stringSplitter.getDouble(0);
            laserCoefB = stringSplitter.getDouble(1);
            laserCoefC = stringSplitter.getDouble(2);
            laserCoefD = stringSplitter.getDouble(3);
            laserCoefE = stringSplitter.getDouble(4);
            laserCoefF = stringSplitter.getDouble(5);
            laserOffset = stringSplitter.getDouble(6);
        } else if (deviceType == CommandDeviceType.TYPE_TX) {
            StringSplitter stringSplitter = new StringSplitter();
            stringSplitter.split(((DeviceSettingCommand) DeviceManager.getInstance()).laserExtrinsicParam, "\\|");
            laserCoefA = stringSplitter.getDouble(0);
            laserCoefB = stringSplitter.getDouble(1);
            laserCoefC = stringSplitter.getDouble(2);
            laserCoefD = stringSplitter.getDouble(3);
            laserCoefE = stringSplitter.getDouble(4);
            laserCoefF = stringSplitter.getDouble(5);
            laserCoefG = stringSplitter.getDouble(6);
            laserCoefH = stringSplitter.getDouble(7);
            laserCoefI = stringSplitter.getDouble(8);
        }

        // The target is recomputed right away, so the record reflects the new distance and
        // coefficients as soon as configure returns.
        updatePoint();
    }
}
