package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagXYZCoord
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagXYZCoord(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagXYZCoord obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagXYZCoord(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setX(double value) {
        coordinateconvertlibJNI.
                tagXYZCoord_x_set(nativePointer, this, value);
    }

    public double getX() {
        return coordinateconvertlibJNI.
                tagXYZCoord_x_get(nativePointer, this);
    }

    public void setY(double value) {
        coordinateconvertlibJNI.
                tagXYZCoord_y_set(nativePointer, this, value);
    }

    public double getY() {
        return coordinateconvertlibJNI.
                tagXYZCoord_y_get(nativePointer, this);
    }

    public void setZ(double value) {
        coordinateconvertlibJNI.
                tagXYZCoord_z_set(nativePointer, this, value);
    }

    public double getZ() {
        return coordinateconvertlibJNI.
                tagXYZCoord_z_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagXYZCoord other) {
        coordinateconvertlibJNI.
                tagXYZCoord_set(nativePointer, this, getNativePointer(other), other);
    }

    public tagXYZCoord() {
        this(coordinateconvertlibJNI.new_tagXYZCoord(), true);
    }
}
