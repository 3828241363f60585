package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagHorizontalTransformParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagHorizontalTransformParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagHorizontalTransformParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagHorizontalTransformParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setType(HorizontalTransformType value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_type_set(nativePointer, this, value.getValue());
    }

    public HorizontalTransformType getType() {
        return HorizontalTransformType.
                fromValue(coordinateconvertlibJNI.
                        tagHorizontalTransformParameter_type_get(nativePointer, this));
    }

    public void setNorthOffset(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_northOffset_set(nativePointer, this, value);
    }

    public double getNorthOffset() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_northOffset_get(nativePointer, this);
    }

    public void setEastOffset(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_eastOffset_set(nativePointer, this, value);
    }

    public double getEastOffset() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_eastOffset_get(nativePointer, this);
    }

    public void setRotation(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_rotation_set(nativePointer, this, value);
    }

    public double getRotation() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_rotation_get(nativePointer, this);
    }

    public void setScale(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_scale_set(nativePointer, this, value);
    }

    public double getScale() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_scale_get(nativePointer, this);
    }

    public void setOriginNorth(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_originNorth_set(nativePointer, this, value);
    }

    public double getOriginNorth() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_originNorth_get(nativePointer, this);
    }

    public void setOriginEast(double value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_originEast_set(nativePointer, this, value);
    }

    public double getOriginEast() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_originEast_get(nativePointer, this);
    }

    public void setGridFile(String value) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_gridFile_set(nativePointer, this, value);
    }

    public String getGridFile() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_gridFile_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagHorizontalTransformParameter other) {
        coordinateconvertlibJNI.
                tagHorizontalTransformParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagHorizontalTransformParameter_parseString(nativePointer, this, value);
    }

    public tagHorizontalTransformParameter() {
        this(coordinateconvertlibJNI.new_tagHorizontalTransformParameter(), true);
    }
}
