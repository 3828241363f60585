/*
 * Holds one backsight orientation record: the point that bearings are taken from, the target
 * height, and how orientation is set (a second known point, a typed azimuth, or a list of observed
 * known points). It also holds the resulting azimuth and correction and one observation.
 * getAzimuth and getCorrectedAzimuth pick the orientation by type. calculatePointListAzimuth
 * derives the azimuth from pointList, marks the points within tolerance, fills each point's
 * residuals and stamps the times. toString and parseFrom use the same comma-separated field order;
 * pointList is not part of that text and comes back empty.
 */
package com.melvilor.software.settings;

import com.melvilor.coordconvert.tagNEhCoord;

import app.cad.entity.PointEntity;
import survey.geometry.AngleMode;
import survey.geometry.PolarObservation;
import survey.geometry.SightGroup;
import survey.geometry.TargetType;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class Backsight {
    /**
     * Written as yyyyMMddHHmmss by calculatePointListAzimuth, and written as the first column by
     * toString.
     */
    public String fileTime;
    /**
     * Stays -1 after parsing unless the text has more than 16 columns.
     */
    public long recordId;

    /**
     * Origin of every bearing and distance here; x is north and y is east, as getCoord maps them.
     */
    public PointEntity point;
    public double targetHeight;

    public BacksightType type; // 后视定向方式. backsight type
    public PointEntity aimPoint; // 瞄准点或者控制点. the aim point or control point
    /**
     * getAzimuth ignores this for TYPE_POINT; calculatePointListAzimuth overwrites it with the
     * computed orientation.
     */
    public double azimuth;    // 方位定向角. the value of bearing
    public double correction;    // degree, 改正角
    public double distanceOffset; // 水平距离偏差

    /**
     * calculatePointListAzimuth sets this true only when every averaged observation in pointList
     * is backward.
     */
    public boolean faceFlag;
    /**
     * An empty value means no computed or loaded result, and getCoord then returns null.
     */
    public String displayTime;

    public PolarObservation observation;
    /**
     * Known points with their observations for TYPE_POINT_LIST; isSameAs compares them position by
     * position, in order.
     */
    public ArrayList<SightGroup> pointList;

    public Backsight() {
        super();

        fileTime = "";
        recordId = -1L;
        point = new PointEntity();
        targetHeight = 0.0;

        type = BacksightType.TYPE_POINT;
        aimPoint = new PointEntity();
        azimuth = 0.0;    // 初始方位角零
        correction = 0.0;
        distanceOffset = 0.0;

        faceFlag = false;
        displayTime = "";

        observation = new PolarObservation();
        pointList = new ArrayList<>();
    }

    /**
     * Clears the existing objects in place, so references already held to point, aimPoint,
     * observation and pointList stay valid.
     */
    public void reset() {
        fileTime = "";
        recordId = -1L;
        point.reset();
        targetHeight = 0.0;

        type = BacksightType.TYPE_POINT;
        aimPoint.reset();
        azimuth = 0.0;    // 初始方位角零
        correction = 0.0;
        distanceOffset = 0.0;

        faceFlag = false;
        displayTime = "";

        observation.reset();

        pointList.clear();
    }

    /**
     * For example, an azimuth of 90.0 with a correction of 0.5 gives 89.5.
     */
    public double getCorrectedAzimuth()    // 带改正角的方位角
    {
        return getAzimuth() - correction;
    }

    /**
     * TYPE_POINT derives the bearing from the two coordinates each time; TYPE_AZIMUTH and every
     * other type, including TYPE_POINT_LIST, return the stored field.
     */
    public double getAzimuth() {
        if (type == BacksightType.TYPE_AZIMUTH) {
            return azimuth;
        }

        if (type == BacksightType.TYPE_POINT) {
            return NumberParser.calcAzimuth(point.x, point.y, aimPoint.x, aimPoint.y);
        }

        return azimuth;
    }

    /**
     * Horizontal distance from point to aimPoint minus distanceOffset; every other type gives 0.0.
     */
    public double getDistance() {
        if (type == BacksightType.TYPE_POINT) {
            return point.distance2d(aimPoint) - distanceOffset;
        }

        return 0.0;
    }

    public double getHeightDifference() {
        if (type == BacksightType.TYPE_POINT) {
            // Known aim height plus the observation's correction distance, minus station height,
            // target height and observed height difference.
            return aimPoint.z + observation.correction.getDistance() - point.z - targetHeight - observation.getHeightDifference();
        }

        return 0.0;
    }

    /**
     * Non-null only after a successful calculatePointListAzimuth or after parsing a record whose
     * display time is not empty.
     */
    public tagNEhCoord getCoord() {
        if (displayTime.isEmpty()) {
            return null;
        }

        tagNEhCoord coord = new tagNEhCoord();
        coord.setNorth(point.x);
        coord.setEast(point.y);
        coord.setHeight(point.z);
        return coord;
    }

    /**
     * Clears only each group's result; azimuth, displayTime and the selected flags are left as
     * they are.
     */
    public void refreshPointList() {
        for (int i = 0; i < pointList.size(); ++i) {
            pointList.get(i).resetResult();
        }
    }

    /**
     * Returns false, leaving azimuth unchanged, when the type is not TYPE_POINT_LIST, the list is
     * empty, or any group has no averaged observation.
     */
    public boolean calculatePointListAzimuth() {
        if (type != BacksightType.TYPE_POINT_LIST || pointList.size() <= 0) {
            return false;
        }

        // Cleared before any early return, so a failed run leaves getCoord returning null.
        displayTime = "";

        // 确定盘位
        boolean faceFlag = true;
        for (int i = 0; i < pointList.size(); ++i) {
            PolarObservation observation = pointList.get(i).getAverageObservation();
            // Aborting here means the later loops never skip a group, so index i in
            // arrayBearingSum always matches index i in pointList.
            if (observation == null) {
                return false;
            }
            pointList.get(i).selected = false;

            if (faceFlag && !observation.isBackward()) {
                faceFlag = false;
            }
        }

        // orientation angle of every point, unwrapped against the previous one
        ArrayList<Double> arrayBearingSum = new ArrayList<Double>();
        double bearingLast = 0.0;
        for (int i = 0; i < pointList.size(); ++i) {
            PolarObservation observation = pointList.get(i).getAverageObservation();
            if (observation == null) {
                continue;
            }
            // Orientation = bearing from the station to the known point minus the observed
            // bearing, turned 180 degrees when this observation's face differs from the chosen
            // face.
            double bearingSet = point.angleTo(pointList.get(i).position) - observation.bearing;
            if (faceFlag != observation.isBackward()) {
                bearingSet += 180.0;
            }
            bearingSet = NumberParser.normalizeAngle(bearingSet);

            // Keeps each value within 180 of the previous one: after 359.9, a value of 0.1 becomes
            // 360.1, so the mean is not split across the wrap.
            if (arrayBearingSum.size() > 0) {
                while (bearingLast - bearingSet > 180.0) {
                    bearingSet += 360.0;
                }

                while (bearingLast - bearingSet < -180.0) {
                    bearingSet -= 360.0;
                }
            }

            bearingLast = bearingSet;
            arrayBearingSum.add(bearingLast);
        }

        double bearingAverage = 0.0;
        for (int i = 0; i < arrayBearingSum.size(); ++i) {
            bearingAverage += arrayBearingSum.get(i) / arrayBearingSum.size();
        }

        // Brings the mean into -180..180, so the deviations below compare against one wrapped
        // reference.
        while (bearingAverage > 180.0) {
            bearingAverage -= 360.0;
        }

        while (bearingAverage < -180.0) {
            bearingAverage += 360.0;
        }

        // deviation of every orientation from the average
        class Data {
            public int index;
            public double value;

            Data() {
                index = 0;
                value = 0.0;
            }
        }
        ArrayList<Data> arrayDistanceDescend = new ArrayList<Data>();
        for (int i = 0; i < arrayBearingSum.size(); ++i) {
            Data d1 = new Data();
            d1.index = i;
            d1.value = Math.abs(bearingAverage - arrayBearingSum.get(i));
            // Folds deviations across the wrap: an average of -179.9 against 179.9 gives 359.8,
            // which becomes 0.2.
            if (d1.value > 180.0) {
                d1.value = Math.abs(d1.value - 360.0); // 重新校正
            }

            arrayDistanceDescend.add(d1);
        }

        // Sorts in ascending order of deviation, so index 0 is the orientation closest to the
        // mean.
        Collections.sort(arrayDistanceDescend, new Comparator<Data>() {
            @Override
            public int compare(Data d1, Data d2) {
                if (d2.value < d1.value) {
                    return 1;
                }
                return -1;
            }
        });

        // average the orientations within tolerance, rounded to whole seconds
        double bearingCorrect = 0.0;
        int validCount = 0;
        for (int i = 0; i < arrayDistanceDescend.size(); ++i) {
            Data d1 = arrayDistanceDescend.get(i);
            // The closest orientation is always kept; the second needs at most 0.0012 degrees
            // (4.32 arc seconds), the third 0.0005 (1.8"), and the rest 0.0002 (0.72").
            if ((i > 0 && d1.value > 0.0012) || (i > 1 && d1.value > 0.0005) || (i > 2 && d1.value > 0.0002)) {
                continue;
            }

            pointList.get(d1.index).selected = true;

            // Because the closest entry is always kept, validCount is at least 1 and the division
            // below is never by zero.
            bearingCorrect += arrayBearingSum.get(d1.index);
            ++validCount;
        }
        // Rounds the mean to whole arc seconds: 45.00013 gives 162000.468, plus 0.5 floors to
        // 162000, which is 45.0.
        bearingCorrect = (int) Math.floor((bearingCorrect / validCount) * 3600.0 + 0.5) / 3600.0;


        // 计算观测数据的距离
        for (int i = 0; i < pointList.size(); ++i) {
            SightGroup data = pointList.get(i);

            PolarObservation observation = data.getAverageObservation();

            // Same face handling as the orientation loop, but in radians for the trigonometry.
            double bearing = (observation.bearing + bearingCorrect) * Math.PI / 180.0;
            if (faceFlag != observation.isBackward()) {
                bearing += Math.PI;
            }
            double horizontalDistance = observation.getHorizontalDistance();
            double deltaX = data.position.x - (point.x + Math.cos(bearing) * horizontalDistance);
            double deltaY = data.position.y - (point.y + Math.sin(bearing) * horizontalDistance);
            // Horizontal misclosure between the known point and the point reached from the station
            // along the oriented bearing by the observation's horizontal distance.
            data.distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Height residual with the same formula as getHeightDifference, using each known point
            // instead of aimPoint.
            data.height = data.position.z + observation.correction.getDistance()
                    - (point.z + targetHeight + observation.getHeightDifference());
        }


        fileTime = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
        displayTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
        this.faceFlag = faceFlag;
        // Zeroed so that getCorrectedAzimuth returns the new azimuth unchanged.
        correction = 0.0;
        azimuth = bearingCorrect;

        return true;
    }

    /*
     * compare the other for checking repeat backsight data,
     * return true if the two data are same
     */
    public boolean isSameAs(Backsight other) {
        // Positions and heights match within 0.0001 and angles within 1e-8; fileTime, recordId,
        // displayTime and observation are not compared.
        if (point.distance3d(other.point) > 0.0001 || Math.abs(targetHeight - other.targetHeight) > 0.0001) {
            return false;
        }

        if (type != other.type || faceFlag != other.faceFlag) {
            return false;
        }

        if (Math.abs(correction - other.correction) > 0.00000001) {
            return false;
        }

        if (type == BacksightType.TYPE_POINT) {
            if (aimPoint.distance3d(other.aimPoint) > 0.0001) {
                return false;
            }
        } else if (type == BacksightType.TYPE_AZIMUTH) {
            if (Math.abs(azimuth - other.azimuth) > 0.00000001) {
                return false;
            }
        } else if (type == BacksightType.TYPE_POINT_LIST) {
            if (pointList.size() != other.pointList.size()) {
                return false;
            }
            for (int i = 0; i < pointList.size(); ++i) {
                if (pointList.get(i).position.distance3d(other.pointList.get(i).position) > 0.0001) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Starts from reset, so input with too few columns leaves a default record.
     */
    public void parseFrom(String strData) {
        reset();

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(strData, ";");
        // The column count comes from the comma split.
        int iColumnNum = stringSplitter.split(strData, ",");

        if (iColumnNum < 16) {
            return;
        }

        int iColumn = 0;
        fileTime = stringSplitter.getString(iColumn++);
        // Sixteen columns means the record has no recordId and ends at displayTime; toString
        // always writes recordId, giving 26 fields.
        if (iColumnNum > 16) {
            recordId = stringSplitter.getLong(iColumn++);
        }
        point.name = stringSplitter.getString(iColumn++);
        point.x = stringSplitter.getDouble(iColumn++);
        point.y = stringSplitter.getDouble(iColumn++);
        point.z = stringSplitter.getDouble(iColumn++);
        targetHeight = stringSplitter.getDouble(iColumn++);
        type = BacksightType.fromValue(stringSplitter.getInt(iColumn++));
        aimPoint.name = stringSplitter.getString(iColumn++);
        aimPoint.x = stringSplitter.getDouble(iColumn++);
        aimPoint.y = stringSplitter.getDouble(iColumn++);
        aimPoint.z = stringSplitter.getDouble(iColumn++);
        azimuth = stringSplitter.getDouble(iColumn++);
        correction = stringSplitter.getDouble(iColumn++);
        distanceOffset = stringSplitter.getDouble(iColumn++);
        faceFlag = stringSplitter.getBoolean(iColumn++);
        displayTime = stringSplitter.getString(iColumn++);
        observation.mode = AngleMode.fromCode(stringSplitter.getInt(iColumn++));
        observation.distance = stringSplitter.getDouble(iColumn++);
        observation.horizontalDistance = stringSplitter.getDouble(iColumn++);
        observation.heightDifference = stringSplitter.getDouble(iColumn++);
        observation.bearing = stringSplitter.getDouble(iColumn++);
        observation.zenithAngle = stringSplitter.getDouble(iColumn++);
        observation.correction.type = TargetType.fromCode(stringSplitter.getInt(iColumn++));
        observation.correction.setDistance(stringSplitter.getDouble(iColumn++));
        observation.correction.prismConstant = stringSplitter.getDouble(iColumn++);

        pointList.clear();
    }

    /**
     * pointList ends up holding the same SightGroup objects as other, so changes to a group show
     * in both records.
     */
    public void copyFrom(Backsight other) {
        fileTime = other.fileTime;
        recordId = other.recordId;
        point.copyFrom(other.point);
        targetHeight = other.targetHeight;

        type = other.type;
        aimPoint.copyFrom(other.aimPoint);
        azimuth = other.azimuth;
        correction = other.correction;
        distanceOffset = other.distanceOffset;

        faceFlag = other.faceFlag;
        displayTime = other.displayTime;

        observation.copyFrom(other.observation);
        pointList.clear();
        pointList.addAll(other.pointList);
    }

    @Override
    public String toString() {
        // Angles use 10 or 8 decimals and lengths use 4; faceFlag is written as 1 or 0, and the
        // field order must match parseFrom.
        return TextUtil.format2("%s,%d,%s,%.4f,%.4f,%.4f,%.4f,%d,%s,%.4f,%.4f,%.4f,%.10f,%.10f,%.4f,%d,%s,%d,%.4f,%.4f,%.4f,%.8f,%.8f,%d,%.4f,%.4f,",
                fileTime, recordId, point.name, point.x, point.y, point.z, targetHeight,
                type.getValue(), aimPoint.name, aimPoint.x, aimPoint.y, aimPoint.z,
                azimuth, correction, distanceOffset, (faceFlag ? 1 : 0), displayTime,

                observation.mode.getCode(), observation.distance, observation.horizontalDistance, observation.heightDifference,
                observation.bearing, observation.zenithAngle, observation.correction.type.getCode(),
                observation.correction.getDistance(), observation.correction.prismConstant);
    }
}
