/*
 * Lists offset kinds with integer codes: TYPE_OFFSET_NULL is -1, and angle, distance, plane and
 * cylinder take 0 to 3 through the same explicit-code-then-counter scheme.
 */
package com.melvilor.survey.record;

// 偏移类型
public enum OffsetType
{
	TYPE_OFFSET_NULL(-1),
	TYPE_OFFSET_ANGLE(0),     //角度
	TYPE_OFFSET_DISTANCE,     //距离
	TYPE_OFFSET_PLANE,        //平面
	TYPE_OFFSET_CYLINDER;    //圆柱体

    private static class OffsetTypeCounter {
        private static int counter = 0;
    }

    private final int code;
    private OffsetType() {
        this.code = OffsetTypeCounter.counter++;
    }

    private OffsetType(int code) {
        this.code = code;
        OffsetTypeCounter.counter = code + 1;
    }

    public int getCode() {
        return code;
    }
}
