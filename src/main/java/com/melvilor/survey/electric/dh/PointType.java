package com.melvilor.survey.electric.dh;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Point types of the DH electric survey. Types 5 and 6 are measured as a group of two and three
 * points; every other type is a single point.
 */
public enum PointType {
    POINT_TYPE_F(0),
    POINT_TYPE_J(1),
    POINT_TYPE_Z(2),
    POINT_TYPE_3(3),
    POINT_TYPE_4(4),
    POINT_TYPE_5(5),
    POINT_TYPE_6(6);

    private final int code;
    PointType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Number of points measured for one item of this type.
     */
    public int getPointCount() {
        switch (this) {
            case POINT_TYPE_5:
                return 2;
            case POINT_TYPE_6:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Name step from a stored point of this type, with its gutter road and its order in the group,
     * to the next point: every point, also within a group, takes the next serial name.
     */
    public int formatSuffix(GutterRoad gutterRoad, int subIndex) {
        return 1;
    }

    public String getDisplayName() {
        switch (this) {
            case POINT_TYPE_F:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_f);
            case POINT_TYPE_J:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_j);
            case POINT_TYPE_Z:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_z);
            case POINT_TYPE_3:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_3);
            case POINT_TYPE_4:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_4);
            case POINT_TYPE_5:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_5);
            case POINT_TYPE_6:
                return AppHelper.getStringById(R.string.string_electric_dh_point_type_6);
            default:
                return "";
        }
    }

    /**
     * Unknown codes give POINT_TYPE_F.
     */
    public static PointType fromCode(int nCode) {
        for (PointType value : PointType.class.getEnumConstants()) {
            if (value.getCode() == nCode) {
                return value;
            }
        }
        return POINT_TYPE_F;
    }
}
