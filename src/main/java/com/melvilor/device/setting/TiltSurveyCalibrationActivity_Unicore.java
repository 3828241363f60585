package com.melvilor.device.setting;

/**
 * Tilt-survey calibration for receivers with the Unicore tilt sensor, driven as on the other
 * boards' calibration screen.
 */
public class TiltSurveyCalibrationActivity_Unicore extends TiltSurveyCalibrationActivity_ZX {
}
