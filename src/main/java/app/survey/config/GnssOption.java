package app.survey.config;

/**
 * A choice the receiver offers for a GNSS setting (SBAS mode, system on/off), by its name and the
 * value the receiver uses.
 */
public class GnssOption {
    private final String name;
    private final int value;

    public GnssOption(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
