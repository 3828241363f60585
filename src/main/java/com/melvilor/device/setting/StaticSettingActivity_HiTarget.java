package com.melvilor.device.setting;

/**
 * Static settings of the HiTarget receivers, whose options the ZX static screen already covers.
 */
public class StaticSettingActivity_HiTarget extends StaticSettingActivity_ZX {
}
