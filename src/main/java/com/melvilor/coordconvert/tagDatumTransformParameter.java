package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagDatumTransformParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagDatumTransformParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagDatumTransformParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagDatumTransformParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setType(DatumType value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_type_set(nativePointer, this, value.getValue());
    }

    public DatumType getType() {
        return DatumType.
                fromValue(coordinateconvertlibJNI.
                        tagDatumTransformParameter_type_get(nativePointer, this));
    }

    public void setDx(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_dx_set(nativePointer, this, value);
    }

    public double getDx() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_dx_get(nativePointer, this);
    }

    public void setDy(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_dy_set(nativePointer, this, value);
    }

    public double getDy() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_dy_get(nativePointer, this);
    }

    public void setDz(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_dz_set(nativePointer, this, value);
    }

    public double getDz() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_dz_get(nativePointer, this);
    }

    public void setRx(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_rx_set(nativePointer, this, value);
    }

    public double getRx() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_rx_get(nativePointer, this);
    }

    public void setRy(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_ry_set(nativePointer, this, value);
    }

    public double getRy() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_ry_get(nativePointer, this);
    }

    public void setRz(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_rz_set(nativePointer, this, value);
    }

    public double getRz() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_rz_get(nativePointer, this);
    }

    public void setScale(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_scale_set(nativePointer, this, value);
    }

    public double getScale() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_scale_get(nativePointer, this);
    }

    public void setX0(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_x0_set(nativePointer, this, value);
    }

    public double getX0() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_x0_get(nativePointer, this);
    }

    public void setY0(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_y0_set(nativePointer, this, value);
    }

    public double getY0() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_y0_get(nativePointer, this);
    }

    public void setZ0(double value) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_z0_set(nativePointer, this, value);
    }

    public double getZ0() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_z0_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagDatumTransformParameter other) {
        coordinateconvertlibJNI.
                tagDatumTransformParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagDatumTransformParameter_parseString(nativePointer, this, value);
    }

    public tagDatumTransformParameter() {
        this(coordinateconvertlibJNI.new_tagDatumTransformParameter(), true);
    }
}
