package com.melvilor.coordconvert;

/**
 * Converts between WGS84 geodetic coordinates and the local grid of one coordinate system. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CCoordinateConvert
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CCoordinateConvert(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_CCoordinateConvert(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setCoordinateSystemParameter(tagCoordinateSystemParameter parameter) {
        coordinateconvertlibJNI.
                CCoordinateConvert_setCoordinateSystemParameter(nativePointer, this, tagCoordinateSystemParameter.getNativePointer(parameter), parameter);
    }

    public tagCoordinateSystemParameter getCoordinateSystemParameter() {
        long cPointer = coordinateconvertlibJNI.
                CCoordinateConvert_getCoordinateSystemParameter(nativePointer, this);
        return (cPointer == 0) ? null : new tagCoordinateSystemParameter(cPointer, false);
    }

    public void setEllipsoidParameter(tagEllipsoidParameter parameter) {
        coordinateconvertlibJNI.
                CCoordinateConvert_setEllipsoidParameter(nativePointer, this, tagEllipsoidParameter.getNativePointer(parameter), parameter);
    }

    public void setProjectParameter(tagProjectParameter parameter) {
        coordinateconvertlibJNI.
                CCoordinateConvert_setProjectParameter(nativePointer, this, tagProjectParameter.getNativePointer(parameter), parameter);
    }

    public tagProjectParameter getProjectParameter() {
        long cPointer = coordinateconvertlibJNI.
                CCoordinateConvert_getProjectParameter(nativePointer, this);
        return (cPointer == 0) ? null : new tagProjectParameter(cPointer, false);
    }

    public void setCorrectParameter(tagCorrectParameter parameter) {
        coordinateconvertlibJNI.
                CCoordinateConvert_setCorrectParameter(nativePointer, this, tagCorrectParameter.getNativePointer(parameter), parameter);
    }

    public void setObservationDate(int year, int month, int day) {
        coordinateconvertlibJNI.
                CCoordinateConvert_setObservationDate(nativePointer, this, year, month, day);
    }

    public boolean blhToNeh(tagBLHCoord blh, tagNEhCoord neh) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_blhToNeh(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagNEhCoord.getNativePointer(neh), neh);
    }

    public boolean nehToBlh(tagNEhCoord neh, tagBLHCoord blh) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_nehToBlh(nativePointer, this, tagNEhCoord.getNativePointer(neh), neh, tagBLHCoord.getNativePointer(blh), blh);
    }

    public boolean blhToXyz(tagBLHCoord blh, tagXYZCoord xyz) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_blhToXyz(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagXYZCoord.getNativePointer(xyz), xyz);
    }

    public boolean xyzToBlh(tagXYZCoord xyz, tagBLHCoord blh) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_xyzToBlh(nativePointer, this, tagXYZCoord.getNativePointer(xyz), xyz, tagBLHCoord.getNativePointer(blh), blh);
    }

    public double getScaleFactor(double latitude, double longitude, double height) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_getScaleFactor(nativePointer, this, latitude, longitude, height);
    }

    public double getConvergence(double latitude, double longitude) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_getConvergence(nativePointer, this, latitude, longitude);
    }

    public boolean toLocalBlh(tagBLHCoord blh, tagBLHCoord local) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_toLocalBlh(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagBLHCoord.getNativePointer(local), local);
    }

    public boolean convertItrf(tagBLHCoord blh, tagBLHCoord result, tagItrfParameter itrf, int year, int month, int day) {
        return coordinateconvertlibJNI.
                CCoordinateConvert_convertItrf(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagBLHCoord.getNativePointer(result), result, tagItrfParameter.getNativePointer(itrf), itrf, year, month, day);
    }

    public CCoordinateConvert() {
        this(coordinateconvertlibJNI.new_CCoordinateConvert(), true);
    }
}
