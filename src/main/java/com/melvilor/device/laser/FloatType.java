/*
 * Lists the three floating-window kinds, none, camera and road section; each constructor moves a
 * shared private counter on from the given value.
 */
package com.melvilor.device.laser;

/**
 * 浮窗的类型
 *
 */
public enum FloatType {
    /** 浮窗的初始化，在null即不显示任何浮窗 */
    TYPE_FLOAT_NULL(0),
    /** 浮窗为相机浮窗 */
    TYPE_FLOAT_CAMERA,
    /** 浮窗为放样里程浮窗 */
    TYPE_FLOAT_ROAD_SECTION;

    FloatType() {
        Counter.next++;
    }

    FloatType(int value) {
        Counter.next = value + 1;
    }

    /** 枚举值计数 */
    private static class Counter {
        private static int next;
    }
}
