package com.melvilor.device.command;

/**
 * The kind of instrument the app works with: a GNSS receiver or a total station.
 */
public enum DeviceCategory {
    TYPE_GNSS(0),
    TYPE_TPS(1);

    private final int value;

    DeviceCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a value no category has.
     */
    public static DeviceCategory fromValue(int value) {
        for (DeviceCategory category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        return null;
    }
}
