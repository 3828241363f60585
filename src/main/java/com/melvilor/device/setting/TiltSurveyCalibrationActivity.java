package com.melvilor.device.setting;

/**
 * Tilt-survey calibration for receivers with the GEO tilt sensor; also opened from the tools menu
 * for a factory calibration. The receiver is driven as on the other boards' calibration screen.
 */
public class TiltSurveyCalibrationActivity extends TiltSurveyCalibrationActivity_ZX {
}
