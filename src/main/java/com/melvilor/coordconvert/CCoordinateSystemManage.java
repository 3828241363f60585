package com.melvilor.coordconvert;

/**
 * Reads and writes coordinate-system files: .sys plain, .EP encrypted under a password with
 * an update password and a limit date. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CCoordinateSystemManage
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CCoordinateSystemManage(long cPointer, boolean cMemoryOwn)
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
                coordinateconvertlibJNI.delete_CCoordinateSystemManage(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public void setParameter(tagCoordinateSystemParameter parameter) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setParameter(nativePointer, this, tagCoordinateSystemParameter.getNativePointer(parameter), parameter);
    }

    public tagCoordinateSystemParameter getCoordinateSystemParameter() {
        long cPointer = coordinateconvertlibJNI.
                CCoordinateSystemManage_getCoordinateSystemParameter(nativePointer, this);
        return (cPointer == 0) ? null : new tagCoordinateSystemParameter(cPointer, false);
    }

    public boolean loadFile(String path) {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_loadFile(nativePointer, this, path);
    }

    public boolean save(String path) {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_save(nativePointer, this, path);
    }

    public void setEncrypt(boolean encrypt) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setEncrypt(nativePointer, this, encrypt);
    }

    public boolean isEncrypt() {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_isEncrypt(nativePointer, this);
    }

    public void setLimitDate(int year, int month, int day) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setLimitDate(nativePointer, this, year, month, day);
    }

    public String getLimitDate() {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_getLimitDate(nativePointer, this);
    }

    public boolean checkDate(int year, int month, int day) {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_checkDate(nativePointer, this, year, month, day);
    }

    public void setPassword(String password) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setPassword(nativePointer, this, password);
    }

    public void setUpdatePassword(String password) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setUpdatePassword(nativePointer, this, password);
    }

    public boolean checkUpdatePassword(String password) {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_checkUpdatePassword(nativePointer, this, password);
    }

    public void setDeviceList(String serials) {
        coordinateconvertlibJNI.
                CCoordinateSystemManage_setDeviceList(nativePointer, this, serials);
    }

    public boolean isDeviceAllowed(String serial) {
        return coordinateconvertlibJNI.
                CCoordinateSystemManage_isDeviceAllowed(nativePointer, this, serial);
    }

    public CCoordinateSystemManage() {
        this(coordinateconvertlibJNI.new_CCoordinateSystemManage(), true);
    }
}
