package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagControlPointItem
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagControlPointItem(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagControlPointItem obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagControlPointItem(nativePointer);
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
                tagControlPointItem_name_set(nativePointer, this, value);
    }

    public String getName() {
        return coordinateconvertlibJNI.
                tagControlPointItem_name_get(nativePointer, this);
    }

    public void setGlobalLatitude(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_globalLatitude_set(nativePointer, this, value);
    }

    public double getGlobalLatitude() {
        return coordinateconvertlibJNI.
                tagControlPointItem_globalLatitude_get(nativePointer, this);
    }

    public void setGlobalLongitude(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_globalLongitude_set(nativePointer, this, value);
    }

    public double getGlobalLongitude() {
        return coordinateconvertlibJNI.
                tagControlPointItem_globalLongitude_get(nativePointer, this);
    }

    public void setGlobalHeight(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_globalHeight_set(nativePointer, this, value);
    }

    public double getGlobalHeight() {
        return coordinateconvertlibJNI.
                tagControlPointItem_globalHeight_get(nativePointer, this);
    }

    public void setLocalNorth(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_localNorth_set(nativePointer, this, value);
    }

    public double getLocalNorth() {
        return coordinateconvertlibJNI.
                tagControlPointItem_localNorth_get(nativePointer, this);
    }

    public void setLocalEast(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_localEast_set(nativePointer, this, value);
    }

    public double getLocalEast() {
        return coordinateconvertlibJNI.
                tagControlPointItem_localEast_get(nativePointer, this);
    }

    public void setLocalHeight(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_localHeight_set(nativePointer, this, value);
    }

    public double getLocalHeight() {
        return coordinateconvertlibJNI.
                tagControlPointItem_localHeight_get(nativePointer, this);
    }

    public void setHorizontalUsed(boolean value) {
        coordinateconvertlibJNI.
                tagControlPointItem_horizontalUsed_set(nativePointer, this, value);
    }

    public boolean isHorizontalUsed() {
        return coordinateconvertlibJNI.
                tagControlPointItem_horizontalUsed_get(nativePointer, this);
    }

    public void setVerticalUsed(boolean value) {
        coordinateconvertlibJNI.
                tagControlPointItem_verticalUsed_set(nativePointer, this, value);
    }

    public boolean isVerticalUsed() {
        return coordinateconvertlibJNI.
                tagControlPointItem_verticalUsed_get(nativePointer, this);
    }

    public void setPlaneGnss(boolean value) {
        coordinateconvertlibJNI.
                tagControlPointItem_planeGnss_set(nativePointer, this, value);
    }

    public boolean isPlaneGnss() {
        return coordinateconvertlibJNI.
                tagControlPointItem_planeGnss_get(nativePointer, this);
    }

    public void setHorizontalResidual(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_horizontalResidual_set(nativePointer, this, value);
    }

    public double getHorizontalResidual() {
        return coordinateconvertlibJNI.
                tagControlPointItem_horizontalResidual_get(nativePointer, this);
    }

    public void setVerticalResidual(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_verticalResidual_set(nativePointer, this, value);
    }

    public double getVerticalResidual() {
        return coordinateconvertlibJNI.
                tagControlPointItem_verticalResidual_get(nativePointer, this);
    }

    public void setHrms(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_hrms_set(nativePointer, this, value);
    }

    public double getHrms() {
        return coordinateconvertlibJNI.
                tagControlPointItem_hrms_get(nativePointer, this);
    }

    public void setVrms(double value) {
        coordinateconvertlibJNI.
                tagControlPointItem_vrms_set(nativePointer, this, value);
    }

    public double getVrms() {
        return coordinateconvertlibJNI.
                tagControlPointItem_vrms_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagControlPointItem other) {
        coordinateconvertlibJNI.
                tagControlPointItem_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagControlPointItem_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagControlPointItem_parseString(nativePointer, this, value);
    }

    public tagControlPointItem() {
        this(coordinateconvertlibJNI.new_tagControlPointItem(), true);
    }
}
