package app.dict.io;

/**
 * The forms a date/time attribute is written in.
 */
public enum DateFormatType {
    DATE_TIME(0, "yyyy-MM-dd HH:mm:ss"),
    DATE(1, "yyyy-MM-dd"),
    TIME(2, "HH:mm:ss");

    private final int id;
    private final String pattern;

    DateFormatType(int id, String pattern) {
        this.id = id;
        this.pattern = pattern;
    }

    public int getId() {
        return id;
    }

    public String getPattern() {
        return pattern;
    }

    public String getLabel() {
        return pattern;
    }

    public boolean hasDate() {
        return pattern.contains("yyyy");
    }

    public boolean hasTime() {
        return pattern.contains("HH");
    }

    /** An unknown id gives DATE_TIME. */
    public static DateFormatType fromId(int id) {
        for (DateFormatType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return DATE_TIME;
    }
}
