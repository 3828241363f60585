package com.melvilor.draw.attrs;

// styleable attribute id arrays
public final class AttrIds
{
    /**
     * Fixed attribute id lists, each independent of the others. The same id can appear in several
     * arrays, so editing one array leaves the others unchanged.
     */
    public static final int[] attrsFirst =  new int[] {
            16842901,
            16842903,
            16842904,
            16842964,
            16843014,
            16843087
    };

    public static final int[] attrsSecond = new int[] {
            16842766,
            16842901,
            16843014,
            16843087,
            16843088,
            16843091,
            16843101,
            16843104,
            16843296
        };

    public static final int[] attrsThird = new int[]{
            16842904,
            16842964,
            16843087
    };

    public static final int[] attrsFourth = new int[]{
            16842766,
            16843087,
            16843088
    };


    public static final int[] attrsFifth = new int[]{
            16842901,
            16842904,
            16843087,
            16843088,
            2130968913
    };
}
