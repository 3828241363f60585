/*
 * Wraps a native cross-section node holding a name, an offset, a height and a SectionNodeType,
 * forwarding each access with the address in swigCPtr to lineroadLibJNI. The public constructor
 * allocates and owns a native node, which delete or finalize frees once.
 */
package com.melvilor.lineroadlib;

public class tagSectionNode {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagSectionNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagSectionNode obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void setNodeName(String value) {
    lineroadLibJNI.tagSectionNode_nodeName_set(swigCPtr, this, value);
  }

  public void setOffset(double value) {
    lineroadLibJNI.tagSectionNode_offset_set(swigCPtr, this, value);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagSectionNode_height_set(swigCPtr, this, value);
  }

  public void setNodeType(SectionNodeType value) {
    // value.getValue() is called before the native call, so null throws NullPointerException and
    // the node keeps its old type.
    lineroadLibJNI.tagSectionNode_nodeType_set(swigCPtr, this, value.getValue());
  }

  /**
   * Clears ownership before freeing, so a repeat call, or the finalizer after an explicit delete,
   * does nothing. A non-owning wrapper only zeroes its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagSectionNode(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getNodeName() {
    return lineroadLibJNI.tagSectionNode_nodeName_get(swigCPtr, this);
  }

  public double getOffset() {
    return lineroadLibJNI.tagSectionNode_offset_get(swigCPtr, this);
  }

  public double getHeight() {
    return lineroadLibJNI.tagSectionNode_height_get(swigCPtr, this);
  }

  public SectionNodeType getNodeType() {
    return SectionNodeType.fromValue(lineroadLibJNI.tagSectionNode_nodeType_get(swigCPtr, this));
  }

  public tagSectionNode() {
    // Allocates a new native node and owns it.
    this(lineroadLibJNI.new_tagSectionNode__SWIG_0(), true);
  }

  public String toString() {
    return lineroadLibJNI.tagSectionNode_toString(swigCPtr, this);
  }

}
