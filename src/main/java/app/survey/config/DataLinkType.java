/*
 * Lists the kinds of differential data link, each with a numeric code used by fromCode and
 * getCode. The other methods classify a link for display, for text tokens and for link routing.
 * Several of them read live device state through DeviceManager or DeviceLinkManager, so their
 * answers can change while the value stays the same.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;

public enum DataLinkType {
    None(0), // 本机
    Network, // 网络
    UHF, // 流动站内电台
    ExtendSerialPort, // 流动站串口电台
    ExtendSource, // 流动站蓝牙数据源
    DUAL, // 基准网络+流动站电台
    UHF_Network, // 基准电台+流动站网络
    L_Band(48), // L-Band
    RTX,
    SLINK,
    LONGLINK,
    XLINK,
    TAP,
    PPP;

    /**
     * Holds the running code in a nested class because an enum constructor cannot read the enum's
     * own non-constant static fields; the holder is initialized on first use by the constructors.
     */
    private static class LinkIdCounter
    {
        private static int value = 0;
    }

    private final int value;

    /**
     * Takes the next running code. None(0) leaves the counter at 1, so Network through UHF_Network
     * get 1 to 6.
     */
    DataLinkType() {
        value =  LinkIdCounter.value++;
    }

    /**
     * An explicit code restarts the run after it: L_Band(48) makes RTX 49, SLINK 50, and so on up
     * to PPP 54.
     */
    DataLinkType(int id) {
        value = id;
        LinkIdCounter.value = id + 1;
    }

    /**
     * Tries the ordinal first, which matches only None through UHF_Network, then scans all values;
     * an unknown code gives None. For example, 48 lies past the 14 values, so the scan returns
     * L_Band.
     */
    public static DataLinkType fromCode(int code) {
        DataLinkType enums[] = DataLinkType.class.getEnumConstants();
        if (code < enums.length && code >= 0) {
            if (enums[code].value == code) {
                return enums[code];
            }
        }

        for (DataLinkType e : enums) {
            if (e.value == code) {
                return e;
            }
        }

        return None;
    }

    public int getCode() {
        return value;
    }

    /**
     * 获取链路类型名称
     *
     */
    public String getDisplayName() {
        switch (this) {
            case SLINK:
                return "SLINK";
            case LONGLINK:
                return AppHelper.getStringById(R.string.string_link_long_blue);
            case Network:
                return AppHelper.getStringById(R.string.string_link_network);
            case ExtendSerialPort:
                return AppHelper.getStringById(R.string.string_link_external_radio);
            case UHF:
                return AppHelper.getStringById(R.string.string_link_radio);
            case ExtendSource:
                // The label for ExtendSource depends on the local range flag of the connected
                // device type.
                if (DeviceLinkManager.getInstance().getDeviceTypeValue().isLocalRange()) {
                    return AppHelper.getStringById(R.string.string_network);
                } else {
                    return AppHelper.getStringById(R.string.title_bluetooth_datalink);
                }
            case DUAL:
                return AppHelper.getStringById(R.string.string_link_dual);
            case UHF_Network:
                return AppHelper.getStringById(R.string.string_link_radio) + "+" + AppHelper.getStringById(R.string.string_link_network);
            case TAP:
                return AppHelper.getStringById(R.string.string_link_tap);
            case PPP:
                return AppHelper.getStringById(R.string.string_link_ppp);
            case XLINK:
                return "XLINK";
            case L_Band:
                return AppHelper.getStringById(R.string.string_link_lband);
            case RTX:
                return AppHelper.getStringById(R.string.string_link_rtx);
            case None:
            default:
                return AppHelper.getStringById(R.string.string_none);
        }
    }

    /**
     * 获取链路类型名称
     *
     */
    @Override
    public String toString() {

        // Short text tokens. They differ from the constant names for Network, ExtendSerialPort,
        // ExtendSource and None; every other value uses its constant name.
        switch (this) {
            case SLINK:
                return "SLINK";
            case LONGLINK:
                return "LONGLINK";
            case Network:
                return "NETWORK";
            case ExtendSerialPort:
                return "EXT";
            case UHF:
                return "UHF";
            case ExtendSource:
                return "BLUE";
            case DUAL:
                return "DUAL";
            case None:
                return "NO_DATALINK";
            default:
                return super.toString();
        }
    }

    /**
     * 确定当前链路是流动站外接差分
     *
     */
    public boolean isExternalLink() {
        // Network counts as external only while no device is connected. DUAL counts as external
        // only while a device is connected and it is not a legacy receiver.
        switch (this) {
            case Network:
                return !DeviceManager.getInstance().isConnected();

            case ExtendSerialPort:
                return true;

            case DUAL:
                return DeviceManager.getInstance().isConnected() && !DeviceManager.getInstance().deviceInfo.isLegacyReceiver();

            case ExtendSource:
            case UHF:
            case UHF_Network:
            case None:
            case PPP:
            case SLINK:
            case TAP:
            case LONGLINK:
            case L_Band:
            case RTX:
            default:
                return false;
        }
    }

    /**
     * 确定当前链路网络差分
     *
     */
    public boolean isNetworkBased() {
        // Only Network, DUAL and UHF_Network are network based, whatever the device state.
        switch (this) {
            case Network:
            case DUAL:
            case UHF_Network:
                return true;

            case UHF:
            case ExtendSerialPort:
            case ExtendSource:
            case None:
            case PPP:
            case SLINK:
            case TAP:
            case LONGLINK:
            case L_Band:
            case RTX:
            default:
                return false;
        }
    }

    /**
     * 确定当前链路是否需要主机的内置电台
     *
     */
    public boolean usesUhfRadio() {
        switch (this) {
            case UHF:
            case UHF_Network:
                return true;

            case DUAL:
                // This is the exact complement of the DUAL case in isExternalLink, so a DUAL link
                // is always either external or on the built-in radio, never both.
                return !DeviceManager.getInstance().isConnected() || DeviceManager.getInstance().deviceInfo.isLegacyReceiver();

            case ExtendSource:
            case Network:
            case ExtendSerialPort:
            case None:
            case PPP:
            case SLINK:
            case TAP:
            case LONGLINK:
            case L_Band:
            case RTX:
            default:
                return false;
        }
    }

    /**
     * 确定当前链路是否为蓝牙数据源
     *
     */
    public boolean isBluetoothSource() {
        switch (this) {
            case ExtendSource:
                return true;

            case UHF:
            case DUAL:
            case UHF_Network:
            case Network:
            case ExtendSerialPort:
            case None:
            case PPP:
            case SLINK:
            case TAP:
            case LONGLINK:
            case L_Band:
            case RTX:
            default:
                return false;
        }
    }
}
