/*
 * Represents an infinite line through two points in one of three forms, chosen by setFromPoints,
 * and intersects two such lines. A general line means easting = intercept + slope * northing. A
 * constant-northing line keeps that northing in slope, and a constant-easting line keeps that
 * easting in intercept, so what the two fields mean depends on lineType. intersect dispatches on
 * the pair of types and calls getXForY and getYForX to evaluate the other line.
 */
package app.cad.tools;

import app.cad.entity.Point3D;

/**
 * 无限直线的参数化表示。
 */
public class LineModel {
    // 线类型：0 无效 · 1 一般式 · 2 northing 恒定 · 3 easting 恒定
    private int lineType = 0;
    // 斜率（easting 关于 northing 的斜率）；northing 恒定时保存该 northing
    private double slope = 1.0;
    // 截距（northing 为 0 时的 easting）；easting 恒定时保存该 easting
    private double intercept = 0.0;

    /** 求与另一条直线的交点；无效或平行时返回 null。 */
    public Point3D intersect(LineModel otherLine) {
        if (lineType == 0 || otherLine.getLineType() == 0) {
            return null;
        }

        // A constant-easting line meets a constant-northing line at those two fixed values;
        // against a general line, the northing is solved from the fixed easting.
        if (lineType == 3) {
            if (otherLine.getLineType() == 3) {
                return null;
            }

            Point3D pnt = new Point3D();
            if (otherLine.getLineType() == 2) {
                pnt.easting = intercept;
                pnt.northing = otherLine.getSlope();
                return pnt;
            } else if (otherLine.getLineType() == 1) {
                pnt.easting = intercept;
                pnt.northing = otherLine.getXForY(pnt.easting);
                return pnt;
            }
        }

        if (lineType == 2) {
            if (otherLine.getLineType() == 2) {
                return null;
            }

            Point3D pnt = new Point3D();
            if (otherLine.getLineType() == 3) {
                pnt.easting = otherLine.getIntercept();
                pnt.northing = slope;
                return pnt;
            } else if (otherLine.getLineType() == 1) {
                pnt.easting = otherLine.getYForX(slope);
                pnt.northing = slope;
                return pnt;
            }
        }

        if (lineType == 1) {
            Point3D pnt = new Point3D();
            if (otherLine.getLineType() == 2) {
                pnt.easting = intercept + slope * otherLine.getSlope();
                pnt.northing = otherLine.getSlope();
                return pnt;
            } else if (otherLine.getLineType() == 3) {
                pnt.easting = otherLine.getIntercept();
                // The division is safe because a general line never has slope 0: points with equal
                // eastings are stored as type 3 instead.
                pnt.northing = (otherLine.getIntercept() - intercept) / slope;
                return pnt;
            } else if (otherLine.getLineType() == 1) {
                // Equal slopes mean the lines are parallel or identical, and both cases return
                // null.
                if (slope == otherLine.getSlope()) {
                    return null;
                }

                // From E = b1 + m1 N and E = b2 + m2 N it follows that N = (b1 - b2) / (m2 - m1).
                // Example: E = 1 + 2N and E = 4 - N give N = -3 / -3 = 1, so E = 3.
                pnt.northing = (intercept - otherLine.getIntercept()) / (otherLine.getSlope() - slope);
                pnt.easting = intercept + pnt.northing * slope;
                return pnt;
            }
        }

        return null;
    }

    public double getSlope() {
        return slope;
    }

    public double getIntercept() {
        return intercept;
    }

    /**
     * A general line returns (value - intercept) / slope, the northing where it reaches the given
     * easting. A constant-northing line returns its northing, and the other types return -1.
     */
    public double getXForY(double northing) {
        switch (lineType) {
            case 0:
                return -1;
            case 1:
                return (northing - intercept) / slope;
            case 2:
                return slope;
            case 3:
                return -1;
        }
        return -1;
    }

    public int getLineType() {
        return lineType;
    }

    /**
     * A general line returns intercept + slope * value, the easting at the given northing. A
     * constant-easting line returns its easting, and the other types return -1.
     */
    public double getYForX(double easting) {
        switch (lineType) {
            case 0:
                return -1;
            case 1:
                return intercept + slope * easting;
            case 2:
                return -1;
            case 3:
                return intercept;
        }
        return -1;
    }

    /** 给定两点构造直线并选择表示形式；两点重合时返回 false。 */
    public boolean setFromPoints(Point3D pnt1, Point3D pnt2) {
        if (pnt1.northing == pnt2.northing && pnt1.easting == pnt2.easting) {
            lineType = 0;
            return false;
        } else if (pnt1.northing == pnt2.northing) {
            lineType = 2;
            slope = pnt1.northing;
            return true;
        } else if (pnt1.easting == pnt2.easting) {
            lineType = 3;
            intercept = pnt1.easting;
            return true;
        }

        // Example: (E 1, N 0) and (E 3, N 1) give slope 2 / 1 = 2 and intercept 1 - 2 * 0 = 1. The
        // northing difference cannot be zero here, because equal northings took the branch above.
        slope = (pnt2.easting - pnt1.easting) / (pnt2.northing - pnt1.northing);
        intercept = pnt1.easting - slope * pnt1.northing;
        lineType = 1;
        return true;
    }
}
