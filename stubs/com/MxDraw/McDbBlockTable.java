// Stand-in for the MxDraw CAD engine's block table.
package com.MxDraw;

import java.util.Map;

public class McDbBlockTable {

  public long add(String name) {
    synchronized (MxStore.class) {
      long id = getAt(name);
      if (id != 0) {
        return id;
      }
      MxStore.Block b = new MxStore.Block();
      b.name = name;
      id = MxStore.newId();
      MxStore.blocks.put(id, b);
      return id;
    }
  }

  /** The id of the named block, 0 when there is none. */
  public long getAt(String name) {
    synchronized (MxStore.class) {
      for (Map.Entry<Long, MxStore.Block> b : MxStore.blocks.entrySet()) {
        if (b.getValue().name.equalsIgnoreCase(name)) {
          return b.getKey();
        }
      }
      return 0;
    }
  }

  public long[] getAll() {
    synchronized (MxStore.class) {
      long[] ids = new long[MxStore.blocks.size()];
      int i = 0;
      for (long id : MxStore.blocks.keySet()) {
        ids[i++] = id;
      }
      return ids;
    }
  }
}
