package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagCorrectParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagCorrectParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagCorrectParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagCorrectParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setNorth(double value) {
        coordinateconvertlibJNI.
                tagCorrectParameter_north_set(nativePointer, this, value);
    }

    public double getNorth() {
        return coordinateconvertlibJNI.
                tagCorrectParameter_north_get(nativePointer, this);
    }

    public void setEast(double value) {
        coordinateconvertlibJNI.
                tagCorrectParameter_east_set(nativePointer, this, value);
    }

    public double getEast() {
        return coordinateconvertlibJNI.
                tagCorrectParameter_east_get(nativePointer, this);
    }

    public void setHeight(double value) {
        coordinateconvertlibJNI.
                tagCorrectParameter_height_set(nativePointer, this, value);
    }

    public double getHeight() {
        return coordinateconvertlibJNI.
                tagCorrectParameter_height_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagCorrectParameter other) {
        coordinateconvertlibJNI.
                tagCorrectParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagCorrectParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagCorrectParameter_parseString(nativePointer, this, value);
    }

    /**
     * True when any of the three shifts is not zero.
     */
    public boolean isValid() {
        return coordinateconvertlibJNI.tagCorrectParameter_isValid(nativePointer, this);
    }

    public tagCorrectParameter() {
        this(coordinateconvertlibJNI.new_tagCorrectParameter(), true);
    }
}
