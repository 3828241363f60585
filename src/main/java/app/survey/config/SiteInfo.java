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
}
