package com.melvilor.device.connect;

import com.melvilor.device.command.DeviceLinkManager;

import app.device.link.DataListener;

/**
 * The raw I/O console of the GNSS connect page: the same screen as DebugIoSettingActivity, on the
 * link DeviceLinkManager opened to the receiver. Typed commands go to the receiver and what it
 * sends is listed.
 */
public class DebugIoDataActivity extends DebugIoSettingActivity {

    @Override
    protected void setDeviceDataListener(DataListener listener) {
        DeviceLinkManager.getInstance().setDataListener(listener);
    }

    @Override
    protected void clearDeviceDataListener() {
        DeviceLinkManager.getInstance().clearDataListener();
    }

    @Override
    protected boolean sendDeviceText(String text) {
        return DeviceLinkManager.getInstance().sendCommand(text);
    }

    @Override
    protected boolean sendDeviceBytes(int length, byte[] data) {
        return DeviceLinkManager.getInstance().forwardData(length, data);
    }
}
