package app.survey.config;

/**
 * How the base gets its position: a single fix, the average of repeated fixes, or a surveyed
 * point.
 */
public enum ElectricCustomItem {
    SINGLE(0),
    REPEAT(1),
    SURVEY_POINT(2);

    private final int code;

    ElectricCustomItem(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * SINGLE for a code no mode has.
     */
    public static ElectricCustomItem fromCode(int code) {
        for (ElectricCustomItem item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return SINGLE;
    }
}
