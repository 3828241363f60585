package app.survey.config;

/**
 * The channel a base reports: its code, label and note.
 */
public class ChannelId {
    public String channelCode = "";
    public String channelLabel = "";
    public String channelNote = "";
}
