/*
 * Wraps a natively allocated RTCM coordinate-system parameter record in a Java object that holds
 * only a raw handle and an ownership flag. The public constructor allocates the record through the
 * JNI binding and owns it. Each accessor forwards the handle and the wrapper itself to a matching
 * binding function. Getters for nested parameters return non-owning wrappers around a handle from
 * the native side, and setters pass the argument's handle, or 0 for null. Memory is freed only by
 * release, called directly or from finalize, and only when the wrapper owns it.
 */
package com.melvilor.coordconvert;

public class tagRtcmCoordinateSystemParameter
{
    /**
     * True only for wrappers that must delete the native record on release. It is cleared before
     * the delete, so the record is freed at most once.
     */
    protected boolean ownsNativeMemory;
    /**
     * Raw handle to the native record. A value of 0 means there is none, either never assigned or
     * already released. Every accessor forwards it as is.
     */
    private long nativePointer = 0;

    /**
     * Adopts an existing handle. With cMemoryOwn false, the wrapper is only a view and release
     * will never delete the record.
     */
    protected tagRtcmCoordinateSystemParameter(long cPointer, boolean cMemoryOwn)
    {
        ownsNativeMemory = cMemoryOwn;
        nativePointer = cPointer;
    }

    /**
     * Handle lookup that accepts null, used by setters here and in sibling wrappers. A null
     * argument yields 0; otherwise it returns the object's current handle, which is also 0 after
     * release.
     */
    protected static long getNativePointer(tagRtcmCoordinateSystemParameter obj)
    {
        return (obj == null) ? 0 : obj.nativePointer;
    }

    /**
     * Synchronized and idempotent. The first call deletes an owned record and zeroes the handle,
     * and later calls see 0 and do nothing. A non-owning wrapper just drops its handle and leaves
     * the native record untouched.
     */
    public synchronized void release()
    {
        if (nativePointer != 0)
        {
            if (ownsNativeMemory) {
                ownsNativeMemory = false;
                coordinateconvertlibJNI.
                        delete_tagRtcmCoordinateSystemParameter(nativePointer);
            }
            // Zeroed in both branches, so any later release or getNativePointer call sees no
            // handle.
            nativePointer = 0;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Passes the enum's numeric value. A null argument throws NullPointerException from getValue
     * before the native call is made.
     */
    public void setMode(VerticalTransformType value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_mode_set(nativePointer, this, value.getValue());
    }

    /**
     * Maps the stored integer back through VerticalTransformType.fromValue. What happens for an
     * integer with no matching constant is up to that method.
     */
    public VerticalTransformType getMode() {
        return VerticalTransformType.
                fromValue(coordinateconvertlibJNI.
                        tagRtcmCoordinateSystemParameter_mode_get(nativePointer, this));
    }

    /**
     * Passes value's handle from getNativePointer together with the object, so null sends 0 with a
     * null reference. The ownership flags of both wrappers stay unchanged.
     */
    public void setDatumParam(tagDatumTransformParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_datumParam_set(nativePointer,
                        this,
                        tagDatumTransformParameter.getNativePointer(value),
                        value);
    }

    /**
     * Builds a new non-owning view on each call, so two calls give distinct Java objects, and
     * releasing either never deletes native memory. A 0 handle from the binding becomes null.
     */
    public tagDatumTransformParameter getDatumParam()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_datumParam_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagDatumTransformParameter(cPointer, false);
    }

    public void setSrcEllipsoidParam(tagEllipsoidParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_srcEllipsoidParam_set(nativePointer,
                        this,
                        tagEllipsoidParameter.getNativePointer(value),
                        value);
    }

    /**
     * Same view pattern as getDatumParam: the wrapper has owns set to false, and 0 becomes null.
     */
    public tagEllipsoidParameter getSrcEllipsoidParam()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_srcEllipsoidParam_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagEllipsoidParameter(cPointer, false);
    }

    public void setTargetEllipsoidParam(tagEllipsoidParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_targetEllipsoidParam_set(nativePointer,
                        this,
                        tagEllipsoidParameter.getNativePointer(value),
                        value);
    }

    public tagEllipsoidParameter getTargetEllipsoidParam()
    {
        long cPointer =
                coordinateconvertlibJNI.
                        tagRtcmCoordinateSystemParameter_targetEllipsoidParam_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagEllipsoidParameter(cPointer, false);
    }

    public void setProjectParam(tagProjectParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_projectParam_set(nativePointer,
                        this,
                        tagProjectParameter.getNativePointer(value),
                        value);
    }

    public tagProjectParameter getProjectParam()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_projectParam_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagProjectParameter(cPointer, false);
    }

    public void setGridParam(tagRTCM1023GridParam value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_gridParam_set(nativePointer,
                        this,
                        tagRTCM1023GridParam.getNativePointer(value),
                        value);
    }

    public tagRTCM1023GridParam getGridParam()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_gridParam_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagRTCM1023GridParam(cPointer, false);
    }

    public void setHeightFit(tagHeightFitParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_heightFit_set(nativePointer,
                        this,
                        tagHeightFitParameter.getNativePointer(value),
                        value);
    }

    public tagHeightFitParameter getHeightFit()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_heightFit_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagHeightFitParameter(cPointer, false);
    }

    public void setVerBalancing(tagVerticalBalancingParameter value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_verBalancing_set(nativePointer,
                        this,
                        tagVerticalBalancingParameter.getNativePointer(value),
                        value);
    }

    public tagVerticalBalancingParameter getVerBalancing()
    {
        long cPointer = coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_verBalancing_get(nativePointer, this);
        return (cPointer == 0) ? null : new tagVerticalBalancingParameter(cPointer, false);
    }

    /**
     * Flags are plain booleans forwarded as is. All the flag setters and getters below use the
     * same call shape of handle, wrapper and value.
     */
    public void setUseProjectRtcm(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useProjectRtcm_set(nativePointer, this, value);
    }

    public boolean isUseProjectRtcm() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useProjectRtcm_get(nativePointer, this);
    }

    public void setUseGridRtcm(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useGridRtcm_set(nativePointer, this, value);
    }

    public boolean isUseGridRtcm() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useGridRtcm_get(nativePointer, this);
    }

    public void setUseTargetEllipsoidRtcm(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useTargetEllipsoidRtcm_set(nativePointer,
                        this, value);
    }

    public boolean isUseTargetEllipsoidRtcm() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useTargetEllipsoidRtcm_get(nativePointer, this);
    }

    public boolean isUseSrcEllipsoidRtcm() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useSrcEllipsoidRtcm_get(nativePointer, this);
    }

    public void setUseServenRtcm(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useServenRtcm_set(nativePointer, this, value);
    }

    public boolean isUseServenRtcm() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_useServenRtcm_get(nativePointer, this);
    }

    public void setProjectValid(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_projectVaild_set(nativePointer, this, value);
    }

    public boolean isProjectValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_projectVaild_get(nativePointer, this);
    }

    public void setGridValid(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_gridVaild_set(nativePointer, this, value);
    }

    public boolean isGridValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_gridVaild_get(nativePointer, this);
    }

    public void setTargetEllipsoidValid(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_targetEllipsoidVaild_set(nativePointer,
                        this,
                        value);
    }

    public boolean isTargetEllipsoidValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_targetEllipsoidVaild_get(nativePointer, this);
    }

    public void setSrcEllipsoidValid(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_srcEllipsoidVaild_set(nativePointer, this, value);
    }

    public boolean isSrcEllipsoidValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_srcEllipsoidVaild_get(nativePointer, this);
    }

    public void setServenValid(boolean value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_servenVaild_set(nativePointer, this, value);
    }

    public boolean isServenValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_servenVaild_get(nativePointer, this);
    }

    /**
     * Forwards the String reference without any Java-side check, so null reaches the binding
     * unchanged.
     */
    public void setStrGridFile(String value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_strGridFile_set(nativePointer, this, value);
    }

    public String getStrGridFile() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_strGridFile_get(nativePointer, this);
    }

    public void setStrGeoidFile(String value) {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_strGeoidFile_set(nativePointer, this, value);
    }

    public String getStrGeoidFile() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_strGeoidFile_get(nativePointer, this);
    }

    @Override
    public String toString() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_toString(nativePointer, this);
    }

    /**
     * Validity is decided entirely by the binding function, and no Java-side state is consulted.
     */
    public boolean isValid() {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_isVaild(nativePointer, this);
    }

    /**
     * Returns the binding's boolean result and throws nothing of its own, so a failed parse is
     * visible only through the return value.
     */
    public boolean parseString(String strValue) {
        return coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_parseString(nativePointer, this, strValue);
    }

    /**
     * Copies other's contents into this record through the binding. This wrapper keeps its own
     * handle and ownership, and other is passed both as a handle (0 for null) and as the object.
     */
    public void assign(tagRtcmCoordinateSystemParameter other)
    {
        coordinateconvertlibJNI.
                tagRtcmCoordinateSystemParameter_set(nativePointer,
                        this,
                        getNativePointer(other),
                        other);
    }

    /**
     * Allocates a fresh native record and takes ownership of it, so release or finalize must
     * eventually delete it.
     */
    public tagRtcmCoordinateSystemParameter() {
        this(coordinateconvertlibJNI.new_tagRtcmCoordinateSystemParameter(), true);
    }
}
