package app.survey.config;

/**
 * A correction source the receiver offers, by its name and the code the receiver uses.
 */
public class PppSourceItem {
    private final String name;
    private final int code;

    public PppSourceItem(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
