/*
 * Lists survey types with integer codes: NULL is -1, two built-in types start at 0, and custom
 * slots start at 0x100. Constants without an explicit code take the previous code plus one from a
 * shared counter, since enum constants are built in declaration order. That makes SW 1, CUSTOM_A1
 * 257 and CUSTOM_BF 287. fromCode maps a code back to a constant, and getDisplayName looks up a
 * custom entry's name by its offset from CUSTOM.
 */
package com.melvilor.survey.electric;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum SurveyType {
    SURVEY_TYPE_NULL(-1),
    SURVEY_TYPE_DH(0),
    SURVEY_TYPE_SW,
    SURVEY_TYPE_CUSTOM(0x100),
    SURVEY_TYPE_CUSTOM_A1,
    SURVEY_TYPE_CUSTOM_A2,
    SURVEY_TYPE_CUSTOM_A3,
    SURVEY_TYPE_CUSTOM_A4,
    SURVEY_TYPE_CUSTOM_A5,
    SURVEY_TYPE_CUSTOM_A6,
    SURVEY_TYPE_CUSTOM_A7,
    SURVEY_TYPE_CUSTOM_A8,
    SURVEY_TYPE_CUSTOM_A9,
    SURVEY_TYPE_CUSTOM_AA,
    SURVEY_TYPE_CUSTOM_AB,
    SURVEY_TYPE_CUSTOM_AC,
    SURVEY_TYPE_CUSTOM_AD,
    SURVEY_TYPE_CUSTOM_AE,
    SURVEY_TYPE_CUSTOM_AF,
    SURVEY_TYPE_CUSTOM_B0,
    SURVEY_TYPE_CUSTOM_B1,
    SURVEY_TYPE_CUSTOM_B2,
    SURVEY_TYPE_CUSTOM_B3,
    SURVEY_TYPE_CUSTOM_B4,
    SURVEY_TYPE_CUSTOM_B5,
    SURVEY_TYPE_CUSTOM_B6,
    SURVEY_TYPE_CUSTOM_B7,
    SURVEY_TYPE_CUSTOM_B8,
    SURVEY_TYPE_CUSTOM_B9,
    SURVEY_TYPE_CUSTOM_BA,
    SURVEY_TYPE_CUSTOM_BB,
    SURVEY_TYPE_CUSTOM_BC,
    SURVEY_TYPE_CUSTOM_BD,
    SURVEY_TYPE_CUSTOM_BE,
    SURVEY_TYPE_CUSTOM_BF;

    // 类型的编号
    private final int code;

    /**
     * E.g. SW follows DH(0) and gets 1; CUSTOM_A1 follows CUSTOM(0x100) and gets 257.
     */
    SurveyType() {
        this.code = CodeCounter.nextCode++;  // 接续前一个编号依次赋值
    }

    /**
     * Position is tried first, then a full scan. E.g. code 1 finds values[1] = DH with code 0, so
     * the scan returns SW. Unknown codes give SURVEY_TYPE_NULL.
     */
    public static SurveyType fromCode(int code) {
        SurveyType[] values = SurveyType.class.getEnumConstants();

        if (code < values.length && code >= 0) {
            if (values[code].code == code) {
                return values[code];
            }
        }

        for (SurveyType type : values) {
            if (type.getCode() == code) {
                return type;
            }
        }

        return SURVEY_TYPE_NULL;
    }

    public String getDisplayName() {
        switch (this) {
            case SURVEY_TYPE_DH:
                return AppHelper.getStringById(R.string.string_electric_survey_type_dh);
            case SURVEY_TYPE_SW:
                return AppHelper.getStringById(R.string.string_electric_survey_type_sw);
            case SURVEY_TYPE_NULL:
                return AppHelper.getStringById(R.string.string_default);
            default:
                // The custom index is the code minus 256, e.g. A1 gives 1 and CUSTOM gives 0. With
                // no entry, the name is an empty string.
                ElectricPointEntity customFunction =
                        ElectricFunctionLibrary.getInstance().getCustomFunction(this.getCode() - SURVEY_TYPE_CUSTOM.getCode());
                return customFunction != null ? customFunction.getName() : "";
        }
    }

    // 获取类型的编号
    public int getCode() {
        return code;
    }

    // 指定编号的构造函数
    SurveyType(int value) {
        this.code = value;
        // E.g. CUSTOM(0x100) sets the counter to 257 for CUSTOM_A1.
        CodeCounter.nextCode = value + 1;  // 后续常量从此编号继续
    }

    // 编号计数器
    private static class CodeCounter {
        private static int nextCode = 0;
    }
}
