/*
 * Holds one account assignment, filled by AccountParser.parseAccountInfo from the reply keys Type,
 * IP, Port, AccessPoint, UseName, Password and ExpiredTime, and read back through getters. getIp
 * and getUserName read the fields IP and UseName.
 */
package app.cors.model;

/**
 * 账号信息
 */

public class AccountAssignment {
    private int    Type        ;
    private String IP          ;
    private int    Port        ;
    private String AccessPoint ;
    private String UseName     ;
    /**
     * Kept as the raw reply text, exactly as it was read.
     */
    private String Password    ;
    /**
     * Stored as the reply's string and never parsed into a date here.
     */
    private String ExpiredTime ;

    public String getAccessPoint() {
        return AccessPoint;
    }

    public String getExpiredTime() {
        return ExpiredTime;
    }

    public String getIp() {
        return IP;
    }

    public String getPassword() {
        return Password;
    }

    public int getPort() {
        return Port;
    }

    public int getType() {
        return Type;
    }

    /**
     * Returns the UseName field, which setUserName fills from the reply key "UseName".
     */
    public String getUserName() {
        return UseName;
    }

    public void setAccessPoint(String accessPoint) {
        AccessPoint = accessPoint;
    }

    public void setExpiredTime(String expiredTime) {
        ExpiredTime = expiredTime;
    }

    public void setIp(String IP) {
        this.IP = IP;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPort(int port) {
        Port = port;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUserName(String useName) {
        UseName = useName;
    }

    @Override
    public String toString() {
        // Prints all seven fields, putting the int fields Type and Port in quotes like the
        // strings, and shows null for any field that was never set.
        return "AccountAssignment{" +
                "Type='" + Type + '\'' +
                ", IP='" + IP + '\'' +
                ", Port='" + Port + '\'' +
                ", AccessPoint='" + AccessPoint + '\'' +
                ", UseName='" + UseName + '\'' +
                ", Password='" + Password + '\'' +
                ", ExpiredTime='" + ExpiredTime + '\'' +
                '}';
    }
}
