package com.melvilor.device.command;

/**
 * The camera a receiver carries.
 */
public enum CameraType {
    TYPE_NULL,
    TYPE_GOOD_SURVEY,
    TYPE_GOOD_SURVEY_SDK,
    TYPE_TX,
    TYPE_GIM_MINI,
    TYPE_FMI_DEBUG;

    public boolean isTxType() {
        return this == TYPE_TX;
    }

    public boolean isTxOrSdkType() {
        return this == TYPE_TX || this == TYPE_GOOD_SURVEY_SDK;
    }

    public boolean isTxOrGoodSurveyType() {
        return this == TYPE_TX || this == TYPE_GOOD_SURVEY;
    }
}
