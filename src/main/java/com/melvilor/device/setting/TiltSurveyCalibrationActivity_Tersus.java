package com.melvilor.device.setting;

/**
 * Tilt-survey calibration for receivers with the Tersus tilt sensor, driven as on the other
 * boards' calibration screen.
 */
public class TiltSurveyCalibrationActivity_Tersus extends TiltSurveyCalibrationActivity_ZX {
}
