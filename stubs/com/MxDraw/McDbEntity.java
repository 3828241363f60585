// Stand-in for the MxDraw CAD engine's entity handle: reads and writes the entity kept under its id.
package com.MxDraw;

public class McDbEntity {
  public long m_lId;

  public McDbEntity(long id) {
    m_lId = id;
  }

  MxStore.Ent ent() {
    return MxStore.ent(m_lId);
  }

  public int[] getColor() {
    MxStore.Ent e = ent();
    if (e.colorIndex == 256) {
      return MxStore.layer(MxStore.layerId(e.layer)).color.clone();
    }
    return e.rgb.clone();
  }

  public int getColorIndex() {
    return ent().colorIndex;
  }

  public void setColorIndex(int index) {
    ent().colorIndex = index;
  }

  public String layerName() {
    return ent().layer;
  }

  public String linetypeName() {
    return ent().linetype;
  }

  public double fixdLineWidth() {
    return ent().lineWidth;
  }

  public void setFixdLineWidth(double width) {
    ent().lineWidth = width;
  }

  /** Breaks a polyline into its segments as new lines; other entities give no parts. */
  public long[] explode() {
    MxStore.Ent e = ent();
    if (!e.type.endsWith("Polyline") || e.pts.size() < 2) {
      return new long[0];
    }
    int n = e.closed ? e.pts.size() : e.pts.size() - 1;
    long[] ids = new long[n];
    for (int i = 0; i < n; i++) {
      MxStore.Ent line = new MxStore.Ent();
      line.type = "McDbLine";
      line.layer = e.layer;
      line.colorIndex = e.colorIndex;
      line.rgb = e.rgb.clone();
      line.linetype = e.linetype;
      line.setPt(0, e.pt(i));
      line.setPt(1, e.pt((i + 1) % e.pts.size()));
      ids[i] = MxStore.add(line);
    }
    return ids;
  }
}
