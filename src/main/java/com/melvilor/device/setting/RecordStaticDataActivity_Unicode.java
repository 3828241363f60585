package com.melvilor.device.setting;

/**
 * Static data recording for the Unicore-board receivers; the record commands come from the
 * receiver's command set, as on the ComNav screen.
 */
public class RecordStaticDataActivity_Unicode extends RecordStaticDataActivity_ComNav {
}
