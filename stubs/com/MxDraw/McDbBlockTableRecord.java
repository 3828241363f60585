// Stand-in for the MxDraw CAD engine's block definition handle.
package com.MxDraw;

public class McDbBlockTableRecord {
  public long m_lId;

  public McDbBlockTableRecord(long id) {
    m_lId = id;
  }

  public String getName() {
    return MxStore.block(m_lId).name;
  }

  public long[] getAllEntity() {
    synchronized (MxStore.class) {
      MxStore.Block b = MxStore.block(m_lId);
      long[] ids = new long[b.entities.size()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = b.entities.get(i);
      }
      return ids;
    }
  }

  /** Copies the entity into this block. */
  public void addCloneEntity(long id) {
    synchronized (MxStore.class) {
      MxStore.Block b = MxStore.blocks.get(m_lId);
      MxStore.Ent src = MxStore.entities.get(id);
      if (b == null || src == null) {
        return;
      }
      MxStore.Ent copy = new MxStore.Ent();
      copy.type = src.type;
      copy.layer = src.layer;
      copy.colorIndex = src.colorIndex;
      copy.rgb = src.rgb.clone();
      copy.linetype = src.linetype;
      copy.lineWidth = src.lineWidth;
      copy.constantWidth = src.constantWidth;
      for (int i = 0; i < src.pts.size(); i++) {
        copy.setPt(i, src.pts.get(i));
      }
      copy.bulges.addAll(src.bulges);
      copy.closed = src.closed;
      copy.radius = src.radius;
      copy.startAngle = src.startAngle;
      copy.endAngle = src.endAngle;
      copy.ratio = src.ratio;
      copy.axis = src.axis;
      copy.text = src.text;
      copy.height = src.height;
      copy.rotation = src.rotation;
      copy.widthFactor = src.widthFactor;
      copy.width = src.width;
      copy.horizontalMode = src.horizontalMode;
      copy.verticalMode = src.verticalMode;
      copy.attachment = src.attachment;
      copy.block = src.block;
      copy.scale = src.scale.clone();
      copy.degree = src.degree;
      copy.tolerance = src.tolerance;
      b.entities.add(MxStore.add(copy));
    }
  }

  public McGePoint3d origin() {
    McGePoint3d o = MxStore.block(m_lId).origin;
    return new McGePoint3d(o.x, o.y, o.z);
  }
}
