package com.melvilor.device.setting;

/**
 * Static data recording for receivers without a screen of their own; the record commands come from
 * the receiver's command set, as on the ComNav screen.
 */
public class RecordStaticDataActivity extends RecordStaticDataActivity_ComNav {
}
