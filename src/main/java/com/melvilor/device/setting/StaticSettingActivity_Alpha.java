package com.melvilor.device.setting;

/**
 * Static settings of the Alpha receivers; the commands come from the receiver's command set, as on
 * the common static screen.
 */
public class StaticSettingActivity_Alpha extends StaticSettingActivity {
}
