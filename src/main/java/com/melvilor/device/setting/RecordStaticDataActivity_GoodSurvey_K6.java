package com.melvilor.device.setting;

/**
 * Static data recording for the GoodSurvey K6 receivers; the record commands come from the
 * receiver's command set, as on the ComNav screen.
 */
public class RecordStaticDataActivity_GoodSurvey_K6 extends RecordStaticDataActivity_ComNav {
}
