package app.dict.io;

/**
 * How an attribute is entered when a feature is collected. The values are the ids of the
 * string_gis_enter_type_0..3 choices of the attribute editors.
 */
public enum EnterType {
    ENTER_TYPE_NORMAL(0),
    ENTER_TYPE_REQUIRED(1),
    ENTER_TYPE_DISABLED(2),
    ENTER_TYPE_HIDE(3);

    private final int value;

    EnterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives ENTER_TYPE_NORMAL. */
    public static EnterType fromValue(int value) {
        for (EnterType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return ENTER_TYPE_NORMAL;
    }
}
