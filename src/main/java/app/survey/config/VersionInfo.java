package app.survey.config;

/**
 * Version details a receiver reports.
 */
public class VersionInfo {
    public int state = 0;
    public String oemVersion = "";
}
