/*
 * Lists the device types; the constructors drive a hidden counter, set to value plus one for
 * explicit values and incremented otherwise, ending at 5.
 */
package com.melvilor.device.command;

/**
 * DeviceTypeEnum 设备类型
 */
public enum DeviceTypeEnum {
    TYPE_NULL(-1), TYPE_FMI(0), TYPE_POLE, TYPE_UNICORE, TYPE_TERSUS, TYPE_GEO;

    DeviceTypeEnum() {
        DeviceTypeEnum.TypeCounter.count++;
    }

    DeviceTypeEnum(int value) {
        DeviceTypeEnum.TypeCounter.count = value + 1;
    }

    private static class TypeCounter {
        private static int count;

        private TypeCounter() {
        }
    }
}
