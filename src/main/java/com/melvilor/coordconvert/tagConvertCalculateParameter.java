package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagConvertCalculateParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagConvertCalculateParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagConvertCalculateParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagConvertCalculateParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setDatumType(DatumType value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_datumType_set(nativePointer, this, value.getValue());
    }

    public DatumType getDatumType() {
        return DatumType.
                fromValue(coordinateconvertlibJNI.
                        tagConvertCalculateParameter_datumType_get(nativePointer, this));
    }

    public void setHorizontalType(HorizontalTransformType value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_horizontalType_set(nativePointer, this, value.getValue());
    }

    public HorizontalTransformType getHorizontalType() {
        return HorizontalTransformType.
                fromValue(coordinateconvertlibJNI.
                        tagConvertCalculateParameter_horizontalType_get(nativePointer, this));
    }

    public void setVerticalType(VerticalTransformType value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_verticalType_set(nativePointer, this, value.getValue());
    }

    public VerticalTransformType getVerticalType() {
        return VerticalTransformType.
                fromValue(coordinateconvertlibJNI.
                        tagConvertCalculateParameter_verticalType_get(nativePointer, this));
    }

    public void setGeoidFile(String value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_geoidFile_set(nativePointer, this, value);
    }

    public String getGeoidFile() {
        return coordinateconvertlibJNI.
                tagConvertCalculateParameter_geoidFile_get(nativePointer, this);
    }

    public void setGeoidMode(int value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_geoidMode_set(nativePointer, this, value);
    }

    public int getGeoidMode() {
        return coordinateconvertlibJNI.
                tagConvertCalculateParameter_geoidMode_get(nativePointer, this);
    }

    public void setGridFile(String value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_gridFile_set(nativePointer, this, value);
    }

    public String getGridFile() {
        return coordinateconvertlibJNI.
                tagConvertCalculateParameter_gridFile_get(nativePointer, this);
    }

    public void setLimitH(double value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_limitH_set(nativePointer, this, value);
    }

    public double getLimitH() {
        return coordinateconvertlibJNI.
                tagConvertCalculateParameter_limitH_get(nativePointer, this);
    }

    public void setLimitV(double value) {
        coordinateconvertlibJNI.
                tagConvertCalculateParameter_limitV_set(nativePointer, this, value);
    }

    public double getLimitV() {
        return coordinateconvertlibJNI.
                tagConvertCalculateParameter_limitV_get(nativePointer, this);
    }

    public tagConvertCalculateParameter() {
        this(coordinateconvertlibJNI.new_tagConvertCalculateParameter(), true);
    }
}
