package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagBLHCoord
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagBLHCoord(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagBLHCoord obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagBLHCoord(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setLatitude(double value) {
        coordinateconvertlibJNI.
                tagBLHCoord_latitude_set(nativePointer, this, value);
    }

    public double getLatitude() {
        return coordinateconvertlibJNI.
                tagBLHCoord_latitude_get(nativePointer, this);
    }

    public void setLongitude(double value) {
        coordinateconvertlibJNI.
                tagBLHCoord_longitude_set(nativePointer, this, value);
    }

    public double getLongitude() {
        return coordinateconvertlibJNI.
                tagBLHCoord_longitude_get(nativePointer, this);
    }

    public void setHeight(double value) {
        coordinateconvertlibJNI.
                tagBLHCoord_height_set(nativePointer, this, value);
    }

    public double getHeight() {
        return coordinateconvertlibJNI.
                tagBLHCoord_height_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagBLHCoord other) {
        coordinateconvertlibJNI.
                tagBLHCoord_set(nativePointer, this, getNativePointer(other), other);
    }

    /**
     * Latitude, longitude and height separated by commas, as the settings files keep a position.
     */
    @Override
    public String toString() {
        return coordinateconvertlibJNI.tagBLHCoord_toString(nativePointer, this);
    }

    /**
     * A position is valid inside the latitude and longitude ranges and away from 0,0, the value of
     * a block that was never filled.
     */
    public boolean isValid() {
        return coordinateconvertlibJNI.tagBLHCoord_isValid(nativePointer, this);
    }

    public tagBLHCoord() {
        this(coordinateconvertlibJNI.new_tagBLHCoord(), true);
    }
}
