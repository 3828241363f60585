package com.melvilor.coordconvert;

/**
 * The same conversion driven by a coordinate system received in RTCM 1021-1027 messages,
 * and the decoder of those messages from a correction stream. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CRtcm31Convert
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CRtcm31Convert(long cPointer, boolean cMemoryOwn)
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
                coordinateconvertlibJNI.delete_CRtcm31Convert(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setParameter(tagRtcmCoordinateSystemParameter parameter) {
        coordinateconvertlibJNI.
                CRtcm31Convert_setParameter(nativePointer, this, tagRtcmCoordinateSystemParameter.getNativePointer(parameter), parameter);
    }

    public boolean blhToNeh(tagBLHCoord blh, tagNEhCoord neh) {
        return coordinateconvertlibJNI.
                CRtcm31Convert_blhToNeh(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagNEhCoord.getNativePointer(neh), neh);
    }

    public boolean nehToBlh(tagNEhCoord neh, tagBLHCoord blh) {
        return coordinateconvertlibJNI.
                CRtcm31Convert_nehToBlh(nativePointer, this, tagNEhCoord.getNativePointer(neh), neh, tagBLHCoord.getNativePointer(blh), blh);
    }

    public double getScaleFactor(double latitude, double longitude, double height) {
        return coordinateconvertlibJNI.
                CRtcm31Convert_getScaleFactor(nativePointer, this, latitude, longitude, height);
    }

    public boolean toLocalBlh(tagBLHCoord blh, tagBLHCoord local) {
        return coordinateconvertlibJNI.
                CRtcm31Convert_toLocalBlh(nativePointer, this, tagBLHCoord.getNativePointer(blh), blh, tagBLHCoord.getNativePointer(local), local);
    }

    public int inputData(byte[] data, int length) {
        return coordinateconvertlibJNI.
                CRtcm31Convert_inputData(nativePointer, this, data, length);
    }

    public tagRtcmCoordinateSystemParameter getParameter() {
        long cPointer = coordinateconvertlibJNI.
                CRtcm31Convert_getParameter(nativePointer, this);
        return (cPointer == 0) ? null : new tagRtcmCoordinateSystemParameter(cPointer, false);
    }

    public void clear() {
        coordinateconvertlibJNI.
                CRtcm31Convert_clear(nativePointer, this);
    }

    public CRtcm31Convert() {
        this(coordinateconvertlibJNI.new_CRtcm31Convert(), true);
    }
}
