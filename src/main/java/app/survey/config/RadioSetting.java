/*
 * Holds a radio channel and a protocol code, reads and writes them as a comma-separated pair, and
 * resolves the protocol code against the PPP source list that DeviceManager provides.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

public class RadioSetting {
    public int channel = 1;
    public int protocol = 0;

    /**
     * Returns the source whose code equals protocol, else the first source in the list. Only an
     * empty list produces a new placeholder item carrying the current code.
     */
    public PppSourceItem findProtocol() {
        ArrayList<PppSourceItem> sourceItems = DeviceManager.getInstance().getPppSources();
        if (sourceItems.size() > 0) {
            for (PppSourceItem sourceItem : sourceItems) {
                if (sourceItem.getCode() == protocol) {
                    return sourceItem;
                }
            }
            return sourceItems.get(0);
        }

        return new PppSourceItem("Unkown", protocol);
    }

    public void parseSettings(String strSettings)
    {
        parseFieldsAt( strSettings, 0 );
    }

    /**
     * Reads channel from field bytePosition and protocol from the field after it: with "1,5,7,2"
     * and bytePosition 2, channel becomes 7 and protocol 2. A null or empty string leaves both
     * unchanged.
     */
    public void parseFieldsAt(String strSettings, int bytePosition)
    {
        if (strSettings == null || strSettings.isEmpty()) {
            return;
        }

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(strSettings, ",");

        channel = stringSplitter.getInt( bytePosition +  0 );
        protocol = stringSplitter.getInt( bytePosition + 1 );
    }

    public void copyFrom(RadioSetting source) {
        channel = source.channel;
        protocol = source.protocol;
    }

    /**
     * The loop has no break, so if several sources share the name the last one wins; with no match
     * protocol keeps its value.
     */
    public void selectProtocolByName(String strName) {
        ArrayList<PppSourceItem> sourceItems = DeviceManager.getInstance().getPppSources();

        for (PppSourceItem item : sourceItems) {
            if (item.getName().equals(strName)) {
                protocol = item.getCode();
            }
        }
    }

    @Override
    public String toString() {
        // Writes channel then protocol, the order parseSettings reads.
        return TextUtil.format2("%d,%d", channel, protocol);
    }
}
