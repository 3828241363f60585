// Stand-in for the MxDraw CAD engine's layer handle.
package com.MxDraw;

public class McDbLayerTableRecord {
  public long m_lId;

  public McDbLayerTableRecord(long id) {
    m_lId = id;
  }

  public String getName() {
    return MxStore.layer(m_lId).name;
  }

  public int[] getColor() {
    return MxStore.layer(m_lId).color.clone();
  }

  public boolean isOff() {
    return MxStore.layer(m_lId).off;
  }

  public void setIsOff(boolean off) {
    MxStore.layer(m_lId).off = off;
  }

  public boolean isLocked() {
    return MxStore.layer(m_lId).locked;
  }

  public void setIsLocked(boolean locked) {
    MxStore.layer(m_lId).locked = locked;
  }
}
