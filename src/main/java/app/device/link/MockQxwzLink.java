/*
 * Drives the QxDeviceManager send handler in mock mode from a stored "lat,lon,height" string. open
 * splits that string into a MockOption with mock type 0 and the device name of Commad.Device.QX,
 * and close turns mock mode off by passing null. setSource accepts any string without checking it,
 * and writeBytes always reports false.
 */
package app.device.link;

import com.qx.wz.device.QxDeviceManager;
import com.qx.wz.device.bean.MockOption;
import com.qx.wz.magic.receiver.Commad;
import com.qx.wz.magic.receiver.bean.Options;
import com.melvilor.base.StringSplitter;
import com.melvilor.device.command.DeviceLinkType;

public class MockQxwzLink extends DataLink {
    private String params = "";

    @Override
    public void open() {
        Options.Mock mockOption = new MockOption();
        mockOption.setDevice(Commad.Device.QX.getName());
        mockOption.setMockType(0);

        StringSplitter splitter = new StringSplitter();
        // For "23.1,113.2,10", latitude, longitude and height are set as the strings "23.1",
        // "113.2" and "10".
        splitter.split(params, ",");
        mockOption.setLat(splitter.getString(0));
        mockOption.setLon(splitter.getString(1));
        mockOption.setHeight(splitter.getString(2));
        QxDeviceManager.getInstance().getSendHandler().switchToMockConnent(mockOption);
    }

    @Override
    public void close() {
        QxDeviceManager.getInstance().getSendHandler().switchToMockConnent(null);
    }

    @Override
    public String getSource() {
        return params;
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.DEMO_QXWZ_SDK;
    }

    @Override
    public boolean writeBytes(int length, byte[] bytes) {
        return false;
    }

    @Override
    public boolean setSource(String source) {
        this.params = source;
        return true;
    }
}
