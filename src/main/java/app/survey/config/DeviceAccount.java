/*
 * Holds login credentials and connection flags for a device account. copyFrom copies all fields
 * except operatorCode, and toString writes only account, password and host, separated by commas.
 */
package app.survey.config;

import com.melvilor.base.TextUtil;

public class DeviceAccount {

    public String account	= "";
    public String password	= "";
    public String host		= "";
    
    public boolean enabled = false;
    public boolean autoConnect = false;

    // Operator code of the APN the receiver reports; not saved.
    public String operatorCode = "";

    public void copyFrom(DeviceAccount source) {
        this.account = source.account;
        this.password = source.password;
        this.host = source.host;
        this.enabled = source.enabled;
        this.autoConnect = source.autoConnect;
    }

    @Override
    public String toString() {
        return TextUtil.format2("%s,%s,%s", account, password, host);
    }
}
