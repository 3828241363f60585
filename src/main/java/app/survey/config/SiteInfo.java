package app.survey.config;

/**
 * Site details. priority starts at -1 and the three station strings start null.
 */
public class SiteInfo {
    public String siteId = "";
    
    public String siteLabel = "";
    
    public String siteOwner = "";
    
    public String siteRemark = "";
    
    public int priority = -1;
    
    public String stationCode;
    
    public String stationName;
    
    public String stationType;
    // Highest output rate of the board in Hz; 0 when unknown
    public int maxFrequency = 0;
    // The rover mode code the receiver is set to; not saved.
    public int mode = 0;
}
