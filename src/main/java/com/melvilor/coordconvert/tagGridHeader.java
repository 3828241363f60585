package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagGridHeader
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagGridHeader(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagGridHeader obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagGridHeader(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setMinNorth(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_minNorth_set(nativePointer, this, value);
    }

    public double getMinNorth() {
        return coordinateconvertlibJNI.
                tagGridHeader_minNorth_get(nativePointer, this);
    }

    public void setMaxNorth(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_maxNorth_set(nativePointer, this, value);
    }

    public double getMaxNorth() {
        return coordinateconvertlibJNI.
                tagGridHeader_maxNorth_get(nativePointer, this);
    }

    public void setMinEast(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_minEast_set(nativePointer, this, value);
    }

    public double getMinEast() {
        return coordinateconvertlibJNI.
                tagGridHeader_minEast_get(nativePointer, this);
    }

    public void setMaxEast(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_maxEast_set(nativePointer, this, value);
    }

    public double getMaxEast() {
        return coordinateconvertlibJNI.
                tagGridHeader_maxEast_get(nativePointer, this);
    }

    public void setSpacingNorth(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_spacingNorth_set(nativePointer, this, value);
    }

    public double getSpacingNorth() {
        return coordinateconvertlibJNI.
                tagGridHeader_spacingNorth_get(nativePointer, this);
    }

    public void setSpacingEast(double value) {
        coordinateconvertlibJNI.
                tagGridHeader_spacingEast_set(nativePointer, this, value);
    }

    public double getSpacingEast() {
        return coordinateconvertlibJNI.
                tagGridHeader_spacingEast_get(nativePointer, this);
    }

    public void setGridType(int value) {
        coordinateconvertlibJNI.
                tagGridHeader_gridType_set(nativePointer, this, value);
    }

    public int getGridType() {
        return coordinateconvertlibJNI.
                tagGridHeader_gridType_get(nativePointer, this);
    }

    public tagGridHeader() {
        this(coordinateconvertlibJNI.new_tagGridHeader(), true);
    }
}
