package com.melvilor.coordconvert;

/**
 * Same pattern as tagVerticalTransformParameter: a native pointer plus an ownership flag, with
 * all field state on the native side.
 */
public class tagProjectParameter
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected tagProjectParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagProjectParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagProjectParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setProjectType(ProjectType value) {
        coordinateconvertlibJNI.
                tagProjectParameter_projectType_set(nativePointer, this, value.getValue());
    }

    public ProjectType getProjectType() {
        return ProjectType.
                fromValue(coordinateconvertlibJNI.
                        tagProjectParameter_projectType_get(nativePointer, this));
    }

    public void setCentralMeridian(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_centralMeridian_set(nativePointer, this, value);
    }

    public double getCentralMeridian() {
        return coordinateconvertlibJNI.
                tagProjectParameter_centralMeridian_get(nativePointer, this);
    }

    public void setFalseNorthing(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_falseNorthing_set(nativePointer, this, value);
    }

    public double getFalseNorthing() {
        return coordinateconvertlibJNI.
                tagProjectParameter_falseNorthing_get(nativePointer, this);
    }

    public void setFalseEasting(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_falseEasting_set(nativePointer, this, value);
    }

    public double getFalseEasting() {
        return coordinateconvertlibJNI.
                tagProjectParameter_falseEasting_get(nativePointer, this);
    }

    public void setScale(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_scale_set(nativePointer, this, value);
    }

    public double getScale() {
        return coordinateconvertlibJNI.
                tagProjectParameter_scale_get(nativePointer, this);
    }

    public void setProjectionHeight(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_projectionHeight_set(nativePointer, this, value);
    }

    public double getProjectionHeight() {
        return coordinateconvertlibJNI.
                tagProjectParameter_projectionHeight_get(nativePointer, this);
    }

    public void setOriginLatitude(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_originLatitude_set(nativePointer, this, value);
    }

    public double getOriginLatitude() {
        return coordinateconvertlibJNI.
                tagProjectParameter_originLatitude_get(nativePointer, this);
    }

    public void setStandardParallel1(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_standardParallel1_set(nativePointer, this, value);
    }

    public double getStandardParallel1() {
        return coordinateconvertlibJNI.
                tagProjectParameter_standardParallel1_get(nativePointer, this);
    }

    public void setStandardParallel2(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_standardParallel2_set(nativePointer, this, value);
    }

    public double getStandardParallel2() {
        return coordinateconvertlibJNI.
                tagProjectParameter_standardParallel2_get(nativePointer, this);
    }

    public void setAzimuth(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_azimuth_set(nativePointer, this, value);
    }

    public double getAzimuth() {
        return coordinateconvertlibJNI.
                tagProjectParameter_azimuth_get(nativePointer, this);
    }

    public void setGridAngle(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_gridAngle_set(nativePointer, this, value);
    }

    public double getGridAngle() {
        return coordinateconvertlibJNI.
                tagProjectParameter_gridAngle_get(nativePointer, this);
    }

    public void setGridFileMode(int value) {
        coordinateconvertlibJNI.
                tagProjectParameter_gridFileMode_set(nativePointer, this, value);
    }

    public int getGridFileMode() {
        return coordinateconvertlibJNI.
                tagProjectParameter_gridFileMode_get(nativePointer, this);
    }

    public void setTransDatRoVersion(int value) {
        coordinateconvertlibJNI.
                tagProjectParameter_transDatRoVersion_set(nativePointer, this, value);
    }

    public int getTransDatRoVersion() {
        return coordinateconvertlibJNI.
                tagProjectParameter_transDatRoVersion_get(nativePointer, this);
    }

    public void setOriginLongitude(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_originLongitude_set(nativePointer, this, value);
    }

    public double getOriginLongitude() {
        return coordinateconvertlibJNI.
                tagProjectParameter_originLongitude_get(nativePointer, this);
    }

    public void setPseudoStandardParallel(double value) {
        coordinateconvertlibJNI.
                tagProjectParameter_pseudoStandardParallel_set(nativePointer, this, value);
    }

    public double getPseudoStandardParallel() {
        return coordinateconvertlibJNI.
                tagProjectParameter_pseudoStandardParallel_get(nativePointer, this);
    }

    /**
     * Copies every field of other into this block. A null other is passed as pointer 0.
     */
    public void copyFrom(tagProjectParameter other) {
        coordinateconvertlibJNI.
                tagProjectParameter_set(nativePointer, this, getNativePointer(other), other);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagProjectParameter_toString(nativePointer, this);
    }

    /**
     * Returns false and leaves the block unchanged when the text does not parse.
     */
    public boolean parseString(String value) {
        return coordinateconvertlibJNI.
                tagProjectParameter_parseString(nativePointer, this, value);
    }

    public tagProjectParameter() {
        this(coordinateconvertlibJNI.new_tagProjectParameter(), true);
    }
}
