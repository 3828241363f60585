package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagNEhCoord
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagNEhCoord(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagNEhCoord obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagNEhCoord(nativePointer);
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
                tagNEhCoord_north_set(nativePointer, this, value);
    }

    public double getNorth() {
        return coordinateconvertlibJNI.
                tagNEhCoord_north_get(nativePointer, this);
    }

    public void setEast(double value) {
        coordinateconvertlibJNI.
                tagNEhCoord_east_set(nativePointer, this, value);
    }

    public double getEast() {
        return coordinateconvertlibJNI.
                tagNEhCoord_east_get(nativePointer, this);
    }

    public void setHeight(double value) {
        coordinateconvertlibJNI.
                tagNEhCoord_height_set(nativePointer, this, value);
    }

    public double getHeight() {
        return coordinateconvertlibJNI.
                tagNEhCoord_height_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagNEhCoord other) {
        coordinateconvertlibJNI.
                tagNEhCoord_set(nativePointer, this, getNativePointer(other), other);
    }

    public tagNEhCoord() {
        this(coordinateconvertlibJNI.new_tagNEhCoord(), true);
    }
}
