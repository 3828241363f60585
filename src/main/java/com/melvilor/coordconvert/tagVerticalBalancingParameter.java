package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagVerticalBalancingParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagVerticalBalancingParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagVerticalBalancingParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagVerticalBalancingParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setDh(double value) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_dh_set(nativePointer, this, value);
    }

    public double getDh() {
        return coordinateconvertlibJNI.
                tagVerticalBalancingParameter_dh_get(nativePointer, this);
    }

    public void setNorthSlope(double value) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_northSlope_set(nativePointer, this, value);
    }

    public double getNorthSlope() {
        return coordinateconvertlibJNI.
                tagVerticalBalancingParameter_northSlope_get(nativePointer, this);
    }

    public void setEastSlope(double value) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_eastSlope_set(nativePointer, this, value);
    }

    public double getEastSlope() {
        return coordinateconvertlibJNI.
                tagVerticalBalancingParameter_eastSlope_get(nativePointer, this);
    }

    public void setOriginNorth(double value) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_originNorth_set(nativePointer, this, value);
    }

    public double getOriginNorth() {
        return coordinateconvertlibJNI.
                tagVerticalBalancingParameter_originNorth_get(nativePointer, this);
    }

    public void setOriginEast(double value) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_originEast_set(nativePointer, this, value);
    }

    public double getOriginEast() {
        return coordinateconvertlibJNI.
                tagVerticalBalancingParameter_originEast_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagVerticalBalancingParameter other) {
        coordinateconvertlibJNI.
                tagVerticalBalancingParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    public tagVerticalBalancingParameter() {
        this(coordinateconvertlibJNI.new_tagVerticalBalancingParameter(), true);
    }
}
