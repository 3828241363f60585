/*
 * Enumerates the kinds of stored records by integer code, which SurveyRecord.parse uses to pick a
 * record class. Codes run -1, 0, 1 and 2, then jump to 9 and 10 because each explicit code
 * restarts the counter.
 */
package com.melvilor.survey.record;

// 记录的数据类型
public enum RecordDataType {
    DATA_TYPE_NULL(-1),
    DATA_TYPE_ELECTRIC_DH(0),
    DATA_TYPE_ELECTRIC_SW,
    DATA_TYPE_ELECTRIC_CUSTOM,
    DATA_TYPE_ATTRIBUTE_CUSTOM(9),
    DATA_TYPE_PILING_INFO(10),
    ;

    private static class RecordDataTypeCounter {
        private static int counter = 0;
    }

    private final int code;
    private RecordDataType() {
        this.code = RecordDataTypeCounter.counter++;
    }

    private RecordDataType(int code) {
        this.code = code;
        RecordDataTypeCounter.counter = code + 1;
    }

    /**
     * fromCode(9) fails the index test because only six constants exist, so the scan finds
     * DATA_TYPE_ATTRIBUTE_CUSTOM; an unknown code gives DATA_TYPE_NULL.
     */
    public static RecordDataType fromCode(int code) {
        RecordDataType defaultType = DATA_TYPE_NULL;
        RecordDataType[] items = RecordDataType.class.getEnumConstants();
        if (code < items.length && code>= 0 && items[code].getCode() == code) {
            return items[code];
        }

        for (RecordDataType item:items) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return defaultType;
    }

    public int getCode() {
        return code;
    }
}
