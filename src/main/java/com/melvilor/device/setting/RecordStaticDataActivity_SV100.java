package com.melvilor.device.setting;

/**
 * Static data recording for the SV100 receivers; the record commands come from the receiver's
 * command set, as on the ComNav screen.
 */
public class RecordStaticDataActivity_SV100 extends RecordStaticDataActivity_ComNav {
}
