/*
 * Pairs one function with a key code; key -1 shows as not set.
 */
package com.melvilor.software.setting;

import com.melvilor.survey.display.FunctionType;

public class ShortcutItem {
    public FunctionType function;

    public int key;

    public ShortcutItem()
    {
        function = FunctionType.FUNCTION_TYPE_NULL;

        key = -1;
    }
}
