package app.dict.io;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Where an attribute's value comes from when a feature is collected: nothing, a value entered in
 * the dictionary, the last value (plus a step), or a real-time value (a display item).
 */
public enum DefaultType {
    DEFAULT_TYPE_NULL(0, R.string.string_gis_default_type_0),
    DEFAULT_TYPE_ENTER(1, R.string.string_gis_default_type_1),
    DEFAULT_TYPE_LAST(2, R.string.string_gis_default_type_2),
    DEFAULT_TYPE_REAL(3, R.string.string_gis_default_type_3);

    private final int value;
    private final int labelId;

    DefaultType(int value, int labelId) {
        this.value = value;
        this.labelId = labelId;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return AppHelper.getStringById(labelId);
    }

    /** An unknown value gives DEFAULT_TYPE_NULL. */
    public static DefaultType fromValue(int value) {
        for (DefaultType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEFAULT_TYPE_NULL;
    }
}
