/*
 * Wraps a natively allocated vertical transform parameter record using the same
 * handle-and-ownership pattern. The public constructor allocates and owns the record, accessors
 * forward the handle and wrapper to the JNI binding, and release frees owned memory once. The
 * getters for nested height-fit and vertical-balancing parameters return non-owning views.
 */
package com.melvilor.coordconvert;

public class tagVerticalTransformParameter
{
    protected boolean ownsNativeMemory;
    /**
     * Holds 0 after release or when a 0 handle was adopted, and every accessor still forwards it.
     */
    private long nativePointer = 0;

    protected tagVerticalTransformParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    protected static long getNativePointer(tagVerticalTransformParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    /**
     * Same release-once logic as the other wrappers: an owned record is deleted, the handle is
     * zeroed either way, and repeat calls return immediately.
     */
    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.delete_tagVerticalTransformParameter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * A null mode throws NullPointerException at getValue before native code is reached.
     */
    public void setMode(VerticalTransformType value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_mode_set(nativePointer, this, value.getValue());
    }

    public VerticalTransformType getMode() {
        return VerticalTransformType.
                fromValue(coordinateconvertlibJNI.
                        tagVerticalTransformParameter_mode_get(nativePointer, this));
    }

    public void setGeoidFile(String value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_geoidFile_set(nativePointer, this, value);
    }

    public String getGeoidFile() {
        return coordinateconvertlibJNI.
                tagVerticalTransformParameter_geoidFile_get(nativePointer, this);
    }

    /**
     * A raw int with no range check on the Java side; the binding decides which values are
     * meaningful.
     */
    public void setGeoidMode(int value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_geoidMode_set(nativePointer, this, value);
    }

    public int getGeoidMode() {
        return coordinateconvertlibJNI.
                tagVerticalTransformParameter_geoidMode_get(nativePointer, this);
    }

    public void setHeightFit(tagHeightFitParameter value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_heightFit_set(nativePointer,
                        this,
                        tagHeightFitParameter.getNativePointer(value),
                        value);
    }

    /**
     * Each call returns a new wrapper with owns set to false, so releasing it leaves the parent's
     * record intact. A handle of 0 maps to null.
     */
    public tagHeightFitParameter getHeightFit()
    {
        long cPointer =
                coordinateconvertlibJNI.
                        tagVerticalTransformParameter_heightFit_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagHeightFitParameter(cPointer, false);
    }

    public void setVerBalancing(tagVerticalBalancingParameter value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_verBalancing_set(nativePointer,
                        this,
                        tagVerticalBalancingParameter.getNativePointer(value),
                        value);
    }

    public tagVerticalBalancingParameter getVerBalancing()
    {
        long cPointer = coordinateconvertlibJNI.
                tagVerticalTransformParameter_verBalancing_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagVerticalBalancingParameter(cPointer, false);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagVerticalTransformParameter_toString(nativePointer, this);
    }

    /**
     * Unlike the RTCM parameter's parseString, this one returns nothing, so a caller cannot tell
     * from here whether parsing succeeded.
     */
    public void parseString(String value) {
        coordinateconvertlibJNI.
                tagVerticalTransformParameter_parseString(nativePointer, this, value);
    }

    /**
     * Owns the newly allocated record, which makes this wrapper responsible for deleting it
     * through release or finalize.
     */
    public tagVerticalTransformParameter() {
        this(coordinateconvertlibJNI.new_tagVerticalTransformParameter(), true);
    }
}
