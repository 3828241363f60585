package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagHeightFitParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagHeightFitParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagHeightFitParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagHeightFitParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setA0(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a0_set(nativePointer, this, value);
    }

    public double getA0() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a0_get(nativePointer, this);
    }

    public void setA1(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a1_set(nativePointer, this, value);
    }

    public double getA1() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a1_get(nativePointer, this);
    }

    public void setA2(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a2_set(nativePointer, this, value);
    }

    public double getA2() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a2_get(nativePointer, this);
    }

    public void setA3(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a3_set(nativePointer, this, value);
    }

    public double getA3() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a3_get(nativePointer, this);
    }

    public void setA4(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a4_set(nativePointer, this, value);
    }

    public double getA4() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a4_get(nativePointer, this);
    }

    public void setA5(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_a5_set(nativePointer, this, value);
    }

    public double getA5() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_a5_get(nativePointer, this);
    }

    public void setOriginNorth(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_originNorth_set(nativePointer, this, value);
    }

    public double getOriginNorth() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_originNorth_get(nativePointer, this);
    }

    public void setOriginEast(double value) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_originEast_set(nativePointer, this, value);
    }

    public double getOriginEast() {
        return coordinateconvertlibJNI.
                tagHeightFitParameter_originEast_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagHeightFitParameter other) {
        coordinateconvertlibJNI.
                tagHeightFitParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    public tagHeightFitParameter() {
        this(coordinateconvertlibJNI.new_tagHeightFitParameter(), true);
    }
}
