package app.survey.config;

/**
 * The extra base values a receiver reports: its mode and two extra fields.
 */
public class BaseExtraSettings {
    public int mode = 0;
    public String extraX = "";
    public String extraY = "";
}
