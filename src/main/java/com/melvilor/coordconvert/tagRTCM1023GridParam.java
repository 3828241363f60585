package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagRTCM1023GridParam
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagRTCM1023GridParam(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagRTCM1023GridParam obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagRTCM1023GridParam(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setLatitudeOffset(double value) {
        coordinateconvertlibJNI.
                tagRTCM1023GridParam_latitudeOffset_set(nativePointer, this, value);
    }

    public double getLatitudeOffset() {
        return coordinateconvertlibJNI.
                tagRTCM1023GridParam_latitudeOffset_get(nativePointer, this);
    }

    public void setLongitudeOffset(double value) {
        coordinateconvertlibJNI.
                tagRTCM1023GridParam_longitudeOffset_set(nativePointer, this, value);
    }

    public double getLongitudeOffset() {
        return coordinateconvertlibJNI.
                tagRTCM1023GridParam_longitudeOffset_get(nativePointer, this);
    }

    public void setHeightOffset(double value) {
        coordinateconvertlibJNI.
                tagRTCM1023GridParam_heightOffset_set(nativePointer, this, value);
    }

    public double getHeightOffset() {
        return coordinateconvertlibJNI.
                tagRTCM1023GridParam_heightOffset_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagRTCM1023GridParam other) {
        coordinateconvertlibJNI.
                tagRTCM1023GridParam_set(nativePointer, this, getNativePointer(other), other);
    }

    public tagRTCM1023GridParam() {
        this(coordinateconvertlibJNI.new_tagRTCM1023GridParam(), true);
    }
}
