package com.melvilor.device.setting;

import com.melvilor.base.CommonBaseActivity;

/**
 * Wi-Fi setup of the ICEGPS receiver. The ICEGPS command set has no Wi-Fi command, so the screen
 * has nothing to send.
 */
public class DeviceWifiSettingActivity extends CommonBaseActivity
{
}
