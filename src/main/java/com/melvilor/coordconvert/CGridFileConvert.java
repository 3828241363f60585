package com.melvilor.coordconvert;

/**
 * Loads a horizontal grid-shift file. Same pattern as the
 * parameter blocks: a native pointer plus an ownership flag.
 */
public class CGridFileConvert
{
    protected boolean ownsNativeMemory;
    private long nativePointer = 0;

    protected CGridFileConvert(long cPointer, boolean cMemoryOwn)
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
                coordinateconvertlibJNI.delete_CGridFileConvert(nativePointer);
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
                CGridFileConvert_loadFile(nativePointer, this, path);
    }

    public tagGridHeader getHeader() {
        long cPointer = coordinateconvertlibJNI.
                CGridFileConvert_getHeader(nativePointer, this);
        return (cPointer == 0) ? null : new tagGridHeader(cPointer, false);
    }

    public CGridFileConvert() {
        this(coordinateconvertlibJNI.new_CGridFileConvert(), true);
    }
}
