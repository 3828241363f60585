package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagCoordinateSystemParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagCoordinateSystemParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagCoordinateSystemParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagCoordinateSystemParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setId(int value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_id_set(nativePointer, this, value);
    }

    public int getId() {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_id_get(nativePointer, this);
    }

    public void setName(String value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_name_set(nativePointer, this, value);
    }

    public String getName() {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_name_get(nativePointer, this);
    }

    public void setCountry(String value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_country_set(nativePointer, this, value);
    }

    public String getCountry() {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_country_get(nativePointer, this);
    }

    public void setProjectionName(String value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_projectionName_set(nativePointer, this, value);
    }

    public String getProjectionName() {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_projectionName_get(nativePointer, this);
    }

    public void setEllipsoidParameter(tagEllipsoidParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_ellipsoidParameter_set(nativePointer,
                        this,
                        tagEllipsoidParameter.getNativePointer(value),
                        value);
    }

    public tagEllipsoidParameter getEllipsoidParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_ellipsoidParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagEllipsoidParameter(cPointer, false);
    }

    public void setProjectParameter(tagProjectParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_projectParameter_set(nativePointer,
                        this,
                        tagProjectParameter.getNativePointer(value),
                        value);
    }

    public tagProjectParameter getProjectParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_projectParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagProjectParameter(cPointer, false);
    }

    public void setDatumParameter(tagDatumTransformParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_datumParameter_set(nativePointer,
                        this,
                        tagDatumTransformParameter.getNativePointer(value),
                        value);
    }

    public tagDatumTransformParameter getDatumParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_datumParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagDatumTransformParameter(cPointer, false);
    }

    public void setHorizontalParameter(tagHorizontalTransformParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_horizontalParameter_set(nativePointer,
                        this,
                        tagHorizontalTransformParameter.getNativePointer(value),
                        value);
    }

    public tagHorizontalTransformParameter getHorizontalParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_horizontalParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagHorizontalTransformParameter(cPointer, false);
    }

    public void setVerticalParameter(tagVerticalTransformParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_verticalParameter_set(nativePointer,
                        this,
                        tagVerticalTransformParameter.getNativePointer(value),
                        value);
    }

    public tagVerticalTransformParameter getVerticalParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_verticalParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagVerticalTransformParameter(cPointer, false);
    }

    public void setCorrectParameter(tagCorrectParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_correctParameter_set(nativePointer,
                        this,
                        tagCorrectParameter.getNativePointer(value),
                        value);
    }

    public tagCorrectParameter getCorrectParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_correctParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagCorrectParameter(cPointer, false);
    }

    public void setItrfParameter(tagItrfParameter value) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_itrfParameter_set(nativePointer,
                        this,
                        tagItrfParameter.getNativePointer(value),
                        value);
    }

    public tagItrfParameter getItrfParameter()
    {
        long cPointer = coordinateconvertlibJNI.
                tagCoordinateSystemParameter_itrfParameter_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagItrfParameter(cPointer, false);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagCoordinateSystemParameter other) {
        coordinateconvertlibJNI.
                tagCoordinateSystemParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean fromString(String value) {
        return coordinateconvertlibJNI.
                tagCoordinateSystemParameter_fromString(nativePointer, this, value);
    }

    /**
     * A system is valid with an ellipsoid of positive semi-major axis.
     */
    public boolean isValid() {
        return coordinateconvertlibJNI.tagCoordinateSystemParameter_isValid(nativePointer, this);
    }

    public tagCoordinateSystemParameter() {
        this(coordinateconvertlibJNI.new_tagCoordinateSystemParameter(), true);
    }
}
