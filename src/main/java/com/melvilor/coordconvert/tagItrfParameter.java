package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagItrfParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagItrfParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagItrfParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagItrfParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setType(ItrfType value) {
        coordinateconvertlibJNI.
                tagItrfParameter_type_set(nativePointer, this, value.getValue());
    }

    public ItrfType getType() {
        return ItrfType.
                fromValue(coordinateconvertlibJNI.
                        tagItrfParameter_type_get(nativePointer, this));
    }

    public void setEpoch(double value) {
        coordinateconvertlibJNI.
                tagItrfParameter_epoch_set(nativePointer, this, value);
    }

    public double getEpoch() {
        return coordinateconvertlibJNI.
                tagItrfParameter_epoch_get(nativePointer, this);
    }

    public void setVelocityX(double value) {
        coordinateconvertlibJNI.
                tagItrfParameter_velocityX_set(nativePointer, this, value);
    }

    public double getVelocityX() {
        return coordinateconvertlibJNI.
                tagItrfParameter_velocityX_get(nativePointer, this);
    }

    public void setVelocityY(double value) {
        coordinateconvertlibJNI.
                tagItrfParameter_velocityY_set(nativePointer, this, value);
    }

    public double getVelocityY() {
        return coordinateconvertlibJNI.
                tagItrfParameter_velocityY_get(nativePointer, this);
    }

    public void setVelocityZ(double value) {
        coordinateconvertlibJNI.
                tagItrfParameter_velocityZ_set(nativePointer, this, value);
    }

    public double getVelocityZ() {
        return coordinateconvertlibJNI.
                tagItrfParameter_velocityZ_get(nativePointer, this);
    }

    public void setInputVelocity(boolean value) {
        coordinateconvertlibJNI.
                tagItrfParameter_inputVelocity_set(nativePointer, this, value);
    }

    public boolean isInputVelocity() {
        return coordinateconvertlibJNI.
                tagItrfParameter_inputVelocity_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagItrfParameter other) {
        coordinateconvertlibJNI.
                tagItrfParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagItrfParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagItrfParameter_parseString(nativePointer, this, value);
    }

    public tagItrfParameter() {
        this(coordinateconvertlibJNI.new_tagItrfParameter(), true);
    }
}
