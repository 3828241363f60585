/*
 * Groups a receiver's data-link work mode and auto-connect flag with a settings object for each
 * link type. Only workMode and autoConnect go through the two-field comma-separated string.
 * copyFrom copies those two, autoRecord and each nested settings object in place.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

public class ReceiverConfig {
    public DataLinkType workMode = DataLinkType.None;
    
    public boolean autoConnect = false;
    
    public SerialPortConfig radioSettings = new SerialPortConfig();
    
    public NtripSetting baseSettings = new NtripSetting();
    
    public RadioSetting dataLinkSettings = new RadioSetting();
    
    public RadioConfig networkSettings = new RadioConfig();
    
    public NtripConfig ntripSettings = new NtripConfig();
    
    public AntennaId storageSettings = new AntennaId();
    
    public boolean autoRecord = false;
    
    public int pendingSlot;
    
    public int pendingCount;
    
    public ArrayList<DataLinkType> supportedModes = new ArrayList<>();

    // The receiver's RTK quality level as it reports it (e.g. "EXTRA_SAFE"); empty when not reported
    public String qualityLevel = "";

    public String linkAddress = "";
    
    public void parse(String message) {
        // An empty message leaves the fields unchanged.
        if (message.isEmpty()) {
            return;
        }
        StringSplitter splitter = new StringSplitter();
        splitter.split(message, ",");
        this.workMode = DataLinkType.fromCode(splitter.getInt(0));
        // Only the value 1 turns autoConnect on. For example, "2,1" gives workMode code 2 with
        // autoConnect true, while "2,0" or "2,5" turns it off.
        if (splitter.getInt(1) == 1) {
            this.autoConnect = true;
        } else {
            this.autoConnect = false;
        }
    }
    
    /**
     * Nested objects are updated through their own copyFrom rather than replaced, so NtripConfig's
     * rule that keeps the mode-code range applies here. pendingSlot, pendingCount, supportedModes,
     * qualityLevel and linkAddress are not copied.
     */
    public void copyFrom(ReceiverConfig config) {
        this.workMode = config.workMode;
        this.autoConnect = config.autoConnect;
        this.baseSettings.copyFrom(config.baseSettings);
        this.dataLinkSettings.copyFrom(config.dataLinkSettings);
        this.radioSettings.copyFrom(config.radioSettings);
        this.networkSettings.copyFrom(config.networkSettings);
        this.ntripSettings.copyFrom(config.ntripSettings);
        this.autoRecord = config.autoRecord;
        this.storageSettings.copyFrom(config.storageSettings);
    }
    
    @Override
    public String toString() {
        return TextUtil.format2("%d,%d", new Object[] { Integer.valueOf(this.workMode.getCode()), Integer.valueOf(this.autoConnect ? 1 : 0) });
    }
}
