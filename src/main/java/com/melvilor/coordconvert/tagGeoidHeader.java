package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagGeoidHeader
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagGeoidHeader(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagGeoidHeader obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagGeoidHeader(nativePointer);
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
                tagGeoidHeader_minNorth_set(nativePointer, this, value);
    }

    public double getMinNorth() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_minNorth_get(nativePointer, this);
    }

    public void setMaxNorth(double value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_maxNorth_set(nativePointer, this, value);
    }

    public double getMaxNorth() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_maxNorth_get(nativePointer, this);
    }

    public void setMinEast(double value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_minEast_set(nativePointer, this, value);
    }

    public double getMinEast() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_minEast_get(nativePointer, this);
    }

    public void setMaxEast(double value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_maxEast_set(nativePointer, this, value);
    }

    public double getMaxEast() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_maxEast_get(nativePointer, this);
    }

    public void setSpacingNorth(double value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_spacingNorth_set(nativePointer, this, value);
    }

    public double getSpacingNorth() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_spacingNorth_get(nativePointer, this);
    }

    public void setSpacingEast(double value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_spacingEast_set(nativePointer, this, value);
    }

    public double getSpacingEast() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_spacingEast_get(nativePointer, this);
    }

    public void setCoordType(int value) {
        coordinateconvertlibJNI.
                tagGeoidHeader_coordType_set(nativePointer, this, value);
    }

    public int getCoordType() {
        return coordinateconvertlibJNI.
                tagGeoidHeader_coordType_get(nativePointer, this);
    }

    public tagGeoidHeader() {
        this(coordinateconvertlibJNI.new_tagGeoidHeader(), true);
    }
}
