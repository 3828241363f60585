/*
 * Lists the kinds of layer data, each with an integer code. Constants without an explicit code
 * take the code after the one before, so the codes run -1, 0, 1 … 6. fromCode maps a code back to
 * its constant.
 */
package com.melvilor.layer;

public enum LayerDataType
{
    DATA_TYPE_NULL(-1),
    DATA_TYPE_LAYER_SURVEY_POINT(0),
    DATA_TYPE_LAYER_DXF,
    DATA_TYPE_FILE_DXF,
    DATA_TYPE_FILE_SHP,
    DATA_TYPE_FILE_TXT,
    DATA_TYPE_FILE_IMAGE,
    DATA_TYPE_FILE_WFS;

    /**
     * Keeps the running counter outside the enum, because enum constructors may not read the
     * enum's own non-constant static fields.
     */
    private static class OrdinalCounter
    {
        private static int nextOrdinal = 0;
    };

    private final int code;

    public int getCode()
    {
        return code;
    }
    
    public static LayerDataType fromCode(int value)
    {
        LayerDataType[] tmp = LayerDataType.class.getEnumConstants();
        // The array index is used only when the constant at that position carries that same code;
        // otherwise a linear scan runs, and an unknown code gives DATA_TYPE_NULL.
        if (value >= tmp.length || value < 0 || tmp[value].code != value)
        {
            for (LayerDataType e : LayerDataType.values())
            {
                if (e.code == value)
                {
                    return e;
                }
            }
            return DATA_TYPE_NULL;
        }
        return tmp[value];
    }

    private LayerDataType()
    {
        this.code = OrdinalCounter.nextOrdinal++;
    }

    private LayerDataType(int nCode)
    {
        this.code = nCode;

        // Seeds the counter so the implicit constants that follow continue from here; for example,
        // 0 makes DATA_TYPE_LAYER_DXF take code 1.
        OrdinalCounter.nextOrdinal = nCode + 1;
    }
}
