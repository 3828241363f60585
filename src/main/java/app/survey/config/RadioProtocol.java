/*
 * Describes a radio protocol: its name, a port index, the baud rates it offers, and two flag bits
 * tested by isRoverSupported and isBaseSupported. Each constructor first sets defaults (flags 3,
 * empty name, port -1, empty list) and then overwrites them. The two-argument form offers only
 * 9600 baud; the other two fill the list from the given one.
 */
package app.survey.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;

import java.util.ArrayList;

public class RadioProtocol {
    // Bit flags: bit 0 and bit 1 mark the two optional features
    private int optionFlags;
    
    private String protocolName;
    
    private int portIndex;
    
    private ArrayList<Integer> baudRates;
    
    public RadioProtocol(final String name, int port) {
        // 3 sets both bits, so both options are on unless the four-argument constructor passes
        // other flags. For example, 2 gives isRoverSupported false and isBaseSupported true.
        this.optionFlags = 3;
        this.protocolName = "";
        this.portIndex = -1;
        this.baudRates = new ArrayList<>();
        this.protocolName = name;
        this.portIndex = port;
        this.baudRates.clear();
        this.baudRates.add(Integer.valueOf(9600));
    }
    
    public int getPortIndex() {
        return this.portIndex;
    }
    
    /**
     * Returns the internal list itself, so a caller that changes it changes this protocol's rates.
     */
    public ArrayList<Integer> getBaudRates() {
        return this.baudRates;
    }
    
    /**
     * Renames only the "Lora" protocol, and only in the two ALLYNAV app configurations, picking a
     * Chinese or English label by the app language. Every other case returns the stored name.
     */
    public String getDisplayName() {
        if (this.protocolName.equals("Lora") && (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO)) {
            return AppHelper.isChineseLanguage() ? "专用协议" : "SP Protocol";
        }
        return this.protocolName;
    }
    
    public boolean isRoverSupported() {
        return ((this.optionFlags & 0x1) > 0);
    }
    
    public boolean isBaseSupported() {
        return ((this.optionFlags & 0x2) > 0);
    }
    
    /**
     * Copies the entries of rates into this object's own list, so later changes to the caller's
     * list do not reach it. rates must not be null.
     */
    public RadioProtocol(final String name, final int port, final ArrayList<Integer> rates) {
        this.optionFlags = 3;
        this.protocolName = "";
        this.portIndex = -1;
        this.baudRates = new ArrayList<>();
        this.protocolName = name;
        this.portIndex = port;
        this.baudRates.clear();
        this.baudRates.addAll(rates);
    }
    
    public RadioProtocol(final String name, final int port, final int option, final ArrayList<Integer> rates) {
        this.optionFlags = 3;
        this.protocolName = "";
        this.portIndex = -1;
        this.baudRates = new ArrayList<>();
        this.protocolName = name;
        this.portIndex = port;
        // option replaces the default flags: 1 gives rover support only, and 0 gives neither.
        this.optionFlags = option;
        this.baudRates.clear();
        this.baudRates.addAll(rates);
    }
}
