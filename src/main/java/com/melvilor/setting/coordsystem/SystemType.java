/*
 * Enum with explicit or counted integer codes: SYSTEM_TYPE_LOCAL is 0 and SYSTEM_TYPE_RTCM takes
 * the next counter value, 1. fromCode tries the code as an array index, then searches, and returns
 * SYSTEM_TYPE_LOCAL for unknown codes.
 */
package com.melvilor.setting.coordsystem;

public enum SystemType {
    SYSTEM_TYPE_LOCAL(0),
    SYSTEM_TYPE_RTCM;

    private final int code;
    /**
     * The counter sits in a nested class because enum constructors cannot read the enum's own
     * non-constant static fields.
     */
    private static class CodeCounter {
        private static int nextCode = 0;
    }

    SystemType() {
        this.code = CodeCounter.nextCode++;
    }

    public static SystemType fromCode(int code) {
        SystemType[] values = SystemType.class.getEnumConstants();

        if (code < values.length && code >= 0) {
            if (values[code].code == code) {
                return values[code];
            }
        }

        for (SystemType command : values) {
            if (command.code == code) {
                return command;
            }
        }

        return SYSTEM_TYPE_LOCAL;
    }

    public int getCode() {
        return this.code;
    }

    SystemType(int code) {
        this.code = code;
        CodeCounter.nextCode = code + 1;
    }
}
