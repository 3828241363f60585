/*
 * Holds an NTRIP/CORS connection profile and round-trips ten of its fields through a
 * comma-separated string. selectConnectMode checks the stored mode against the modes
 * NtripCorsConfig offers for a work mode, and falls back when that mode is not offered. copyFrom
 * runs that check on the source with WorkMode.Rover, then shifts the result by 100 so it stays in
 * the same code range as this object's current mode. baseMountPoint, dateTime and flag are not
 * read, written or copied by these methods.
 */
package app.survey.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.software.settings.NtripCorsConfig;

import java.util.ArrayList;

public class NtripConfig {
    public ConnectMode connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP;
    
    public String host = "";
    
    public int port = 6060;
    
    public String mountpoint = "";

    public String baseMountPoint = "";
    
    public String username = "";
    
    public String password = "";
    
    public RtcmNodeType nodeType = RtcmNodeType.TYPE_NODE_11;
    
    public CoordinateSystemType coordType = CoordinateSystemType.TYPE_CGCS2000;
    
    public int sendPort = 9800;
    
    public int receivePort = 9801;

    // Expiry date of the receiver's built-in CORS account, as the receiver reports it; not saved.
    public String dateTime = "";

    public String flag = "";

    /**
     * Returns the stored mode when it is offered. When AppHelper.getConfig() is
     * APP_ID_SURVEY_CLOUD_MAP, the two CMCC modes stand in for each other if only the other one is
     * offered. Otherwise it returns the first offered mode, or CORS_CONNECT_MODE_NTRIP when none
     * is offered. Example: stored TAIXUAN with offered [NTRIP, COLUD_MAP] gives COLUD_MAP in that
     * app and NTRIP in any other.
     */
    public ConnectMode selectConnectMode(WorkMode coordinateType) {
        ArrayList<ConnectMode> connectModeList = NtripCorsConfig.getInstance().getAvailableConnectModes(coordinateType);
        if (connectModeList.contains(this.connectMode)) {
            return this.connectMode;
        }
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            if (this.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN) {
                ConnectMode cloudMode = ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP;
                if (connectModeList.contains(cloudMode)) {
                    return cloudMode;
                }
            }
            if (this.connectMode == ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP) {
                ConnectMode taixuanMode = ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN;
                if (connectModeList.contains(taixuanMode)) {
                    return taixuanMode;
                }
            }
        }
        return (connectModeList.size() > 0) ? connectModeList.get(0) : ConnectMode.CORS_CONNECT_MODE_NTRIP;
    }
    
    public void parse(final String dataString) {
        // Null or empty input leaves all fields unchanged. The indices follow toString's order,
        // and enums are rebuilt from their codes.
        if (dataString != null && !dataString.isEmpty()) {
            StringSplitter params = new StringSplitter();
            params.split(dataString, ",");
            this.connectMode = ConnectMode.fromCode(params.getInt(0));
            this.host = params.getString(1);
            this.port = params.getInt(2);
            this.mountpoint = params.getString(3);
            this.username = params.getString(4);
            this.password = params.getString(5);
            this.nodeType = RtcmNodeType.fromCode(params.getInt(6));
            this.coordType = CoordinateSystemType.fromCode(params.getInt(7));
            this.sendPort = params.getInt(8);
            this.receivePort = params.getInt(9);
        }
    }
    
    /**
     * selectConnectMode is evaluated on the source with WorkMode.Rover, so the copied mode is one
     * offered for rovers before any range shift.
     */
    public void copyFrom(final NtripConfig source) {
        // Take the source's mode but keep this side's code range (below 100 or from 100 up)
        if (this.connectMode.getCode() < 100 && source.selectConnectMode(WorkMode.Rover).getCode() >= 100) {
            // Example: this object's code is 5 and the source selects code 107, so this object
            // takes the mode with code 7.
            this.connectMode = ConnectMode.fromCode(source.selectConnectMode(WorkMode.Rover).getCode() - 100);
        } else if (this.connectMode.getCode() >= 100 && source.selectConnectMode(WorkMode.Rover).getCode() < 100) {
            this.connectMode = ConnectMode.fromCode(source.selectConnectMode(WorkMode.Rover).getCode() + 100);
        } else {
            this.connectMode = source.selectConnectMode(WorkMode.Rover);
        } 
        this.host = source.host;
        this.port = source.port;
        this.mountpoint = source.mountpoint;
        this.username = source.username;
        // A null source password becomes an empty string, so this object's password is never null
        // after copying.
        this.password = (source.password != null) ? source.password : "";
        this.nodeType = source.nodeType;
        this.coordType = source.coordType;
        this.sendPort = source.sendPort;
        this.receivePort = source.receivePort;
    }
    
    @Override
    public String toString() {
        // Writes ten fields in the order parse reads them, with enums written as their codes.
        return TextUtil.format2("%d,%s,%d,%s,%s,%s,%d,%d,%d,%d", new Object[] { 
                    Integer.valueOf(this.connectMode.getCode()), 
                    this.host, 
                    Integer.valueOf(this.port), 
                    this.mountpoint, 
                    this.username, 
                    this.password, 
                    Integer.valueOf(this.nodeType.getCode()), 
                    Integer.valueOf(this.coordType.getCode()), 
                    Integer.valueOf(this.sendPort), 
                    Integer.valueOf(this.receivePort) });
    }
}
