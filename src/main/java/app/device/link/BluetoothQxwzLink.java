/*
 * Connects to a Bluetooth device through the QxDeviceManager send handler. setSource stores a
 * "name|mac" pair, open passes it to switchToBtConnent as a BluetoothOption, and close passes
 * null. writeBytes always reports false.
 */
package app.device.link;

import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.bean.BluetoothOption;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceLinkType;

public class BluetoothQxwzLink extends DataLink {
    String name = "";
    String mac = "";

    @Override
    public void open() {
        // open does nothing until setSource has stored a non-empty MAC.
        if (mac.isEmpty()) {
            return;
        }

        BluetoothOption option = new BluetoothOption();
        option.setName(name);
        option.setMac(mac);
        QxDeviceManager.getInstance().getSendHandler().switchToBtConnent(option);
    }

    @Override
    public void close() {
        QxDeviceManager.getInstance().getSendHandler().switchToBtConnent(null);
    }

    @Override
    public String getSource() {
        return TextUtil.format2("%s|%s", name, mac);
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.BLUETOOTH_QXWZ_SDK;
    }

    @Override
    public boolean writeBytes(int length, byte[] bytes) {
        return false;
    }

    @Override
    public boolean setSource(String params) {
        // "Dev|AA:BB" gives name "Dev" and mac "AA:BB". Input with no bar or more than one bar is
        // rejected and keeps the old values, as is "Dev|", because split drops the trailing empty
        // field.
        String text[] = params.split("\\|");
        if (text.length == 2) {
            name = text[0];
            mac = text[1];

            return true;
        }

        return false;
    }
}
