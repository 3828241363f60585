package com.melvilor.coordconvert;

/**
 * Calculates transform parameters from control points: seven-parameter datum, plane
 * four-parameter or TGO fit, height fitting, and the residuals of each point. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CConvertParameterCalculate
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CConvertParameterCalculate(long cPointer, boolean cMemoryOwn)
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
                coordinateconvertlibJNI.delete_CConvertParameterCalculate(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setConvertConfig(tagConvertCalculateParameter config) {
        coordinateconvertlibJNI.
                CConvertParameterCalculate_setConvertConfig(nativePointer, this, tagConvertCalculateParameter.getNativePointer(config), config);
    }

    public void setParameter(tagCoordinateSystemParameter parameter) {
        coordinateconvertlibJNI.
                CConvertParameterCalculate_setParameter(nativePointer, this, tagCoordinateSystemParameter.getNativePointer(parameter), parameter);
    }

    public tagCoordinateSystemParameter getParameter() {
        long cPointer = coordinateconvertlibJNI.
                CConvertParameterCalculate_getParameter(nativePointer, this);
        return (cPointer == 0) ? null : new tagCoordinateSystemParameter(cPointer, false);
    }

    public void addPoint(tagControlPointItem item) {
        coordinateconvertlibJNI.
                CConvertParameterCalculate_addPoint(nativePointer, this, tagControlPointItem.getNativePointer(item), item);
    }

    public void clearPoints() {
        coordinateconvertlibJNI.
                CConvertParameterCalculate_clearPoints(nativePointer, this);
    }

    public int getPointCount() {
        return coordinateconvertlibJNI.
                CConvertParameterCalculate_getPointCount(nativePointer, this);
    }

    public boolean getPoint(int index, tagControlPointItem item) {
        return coordinateconvertlibJNI.
                CConvertParameterCalculate_getPoint(nativePointer, this, index, tagControlPointItem.getNativePointer(item), item);
    }

    public boolean calculateDatumParameter(boolean withHorizontal) {
        return coordinateconvertlibJNI.
                CConvertParameterCalculate_calculateDatumParameter(nativePointer, this, withHorizontal);
    }

    public boolean calculate(boolean retainSeven, boolean retainHorizontal, boolean retainVertical) {
        return coordinateconvertlibJNI.
                CConvertParameterCalculate_calculate(nativePointer, this, retainSeven, retainHorizontal, retainVertical);
    }

    public void calculateResiduals() {
        coordinateconvertlibJNI.
                CConvertParameterCalculate_calculateResiduals(nativePointer, this);
    }

    public CConvertParameterCalculate() {
        this(coordinateconvertlibJNI.new_CConvertParameterCalculate(), true);
    }
}
