package com.melvilor.coordconvert;

/**
 * Loads a geoid model file, gives undulations and stores the model as .ggf. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CGeoidFileConvert
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CGeoidFileConvert(long cPointer, boolean cMemoryOwn)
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
                coordinateconvertlibJNI.delete_CGeoidFileConvert(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public boolean loadFile(String path) {
        return coordinateconvertlibJNI.
                CGeoidFileConvert_loadFile(nativePointer, this, path);
    }

    public tagGeoidHeader getHeader() {
        long cPointer = coordinateconvertlibJNI.
                CGeoidFileConvert_getHeader(nativePointer, this);
        return (cPointer == 0) ? null : new tagGeoidHeader(cPointer, false);
    }

    public int getGeoidHeight(int mode, double latitude, double longitude, double[] height) {
        return coordinateconvertlibJNI.
                CGeoidFileConvert_getGeoidHeight(nativePointer, this, mode, latitude, longitude, height);
    }

    public boolean saveFile(String path) {
        return coordinateconvertlibJNI.
                CGeoidFileConvert_saveFile(nativePointer, this, path);
    }

    public CGeoidFileConvert() {
        this(coordinateconvertlibJNI.new_CGeoidFileConvert(), true);
    }
}
