// Stand-in for the MxDraw CAD engine's selection set (all entities of the drawing; no interactive selection).
package com.MxDraw;

import java.util.ArrayList;

public class MrxDbgSelSet {
  private final ArrayList<Long> ids = new ArrayList<>();

  public void allSelect() {
    ids.clear();
    synchronized (MxStore.class) {
      for (long id : MxStore.entities.keySet()) {
        if (!MxStore.inBlock(id)) {
          ids.add(id);
        }
      }
    }
  }

  /** The stand-in view offers no selection, so the set stays empty. */
  public void userSelect() {
    ids.clear();
  }

  public int size() {
    return ids.size();
  }

  public long at(int i) {
    return ids.get(i);
  }
}
