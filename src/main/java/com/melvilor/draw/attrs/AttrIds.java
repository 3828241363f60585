/*
 * Holds five fixed arrays of attribute ids. When one is passed to obtainStyledAttributes, each
 * attribute's position in the array is its index in the returned TypedArray, so reordering or
 * inserting entries shifts every index read against that array. The same id can sit at different
 * positions in different arrays, e.g. text is index 5 in attrsFirst and index 2 in attrsFifth.
 */
package com.melvilor.draw.attrs;

// styleable attribute id arrays
public final class AttrIds
{
    public static final int[] attrsFirst =  new int[] {
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.background,
            android.R.attr.checked,
            android.R.attr.text
    };

    public static final int[] attrsSecond = new int[] {
            android.R.attr.enabled,
            android.R.attr.textSize,
            android.R.attr.checked,
            android.R.attr.text,
            android.R.attr.hint,
            android.R.attr.maxLines,
            android.R.attr.singleLine,
            android.R.attr.maxLength,
            android.R.attr.inputType
        };

    public static final int[] attrsThird = new int[]{
            android.R.attr.textColor,
            android.R.attr.background,
            android.R.attr.text
    };

    public static final int[] attrsFourth = new int[]{
            android.R.attr.enabled,
            android.R.attr.text,
            android.R.attr.hint
    };


    public static final int[] attrsFifth = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.text,
            android.R.attr.hint,
            2130968913
    };
}
