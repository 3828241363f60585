package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagEllipsoidParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagEllipsoidParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagEllipsoidParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagEllipsoidParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setName(String value) {
        coordinateconvertlibJNI.
                tagEllipsoidParameter_name_set(nativePointer, this, value);
    }

    public String getName() {
        return coordinateconvertlibJNI.
                tagEllipsoidParameter_name_get(nativePointer, this);
    }

    public void setSemiMajorAxis(double value) {
        coordinateconvertlibJNI.
                tagEllipsoidParameter_semiMajorAxis_set(nativePointer, this, value);
    }

    public double getSemiMajorAxis() {
        return coordinateconvertlibJNI.
                tagEllipsoidParameter_semiMajorAxis_get(nativePointer, this);
    }

    public void setInverseFlattening(double value) {
        coordinateconvertlibJNI.
                tagEllipsoidParameter_inverseFlattening_set(nativePointer, this, value);
    }

    public double getInverseFlattening() {
        return coordinateconvertlibJNI.
                tagEllipsoidParameter_inverseFlattening_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagEllipsoidParameter other) {
        coordinateconvertlibJNI.
                tagEllipsoidParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagEllipsoidParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagEllipsoidParameter_parseString(nativePointer, this, value);
    }

    /**
     * Sets the inverse flattening from the semi-minor axis and the semi-major axis already set;
     * equal axes give 0, a sphere.
     */
    public void setSemiMinorAxis(double value) {
        coordinateconvertlibJNI.tagEllipsoidParameter_setSemiMinorAxis(nativePointer, this, value);
    }

    public tagEllipsoidParameter() {
        this(coordinateconvertlibJNI.new_tagEllipsoidParameter(), true);
    }
}
