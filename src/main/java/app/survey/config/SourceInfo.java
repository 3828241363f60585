package app.survey.config;

/**
 * The correction source a receiver reports.
 */
public class SourceInfo {
    public String sourceName = "";
    public String sourceHost = "";
    public String sourceFormat = "";
}
