// Stand-in for the MxDraw CAD engine's drawing database: keeps the entities, layers and blocks the app adds, by id.
package com.MxDraw;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class MxStore {

  static final class Ent {
    String type;
    String layer = "0";
    int colorIndex = 256;
    int[] rgb = {255, 255, 255};
    String linetype = "ByLayer";
    double lineWidth;
    double constantWidth;
    final ArrayList<McGePoint3d> pts = new ArrayList<>();
    final ArrayList<Double> bulges = new ArrayList<>();
    boolean closed;
    double radius;
    double startAngle;
    double endAngle = 2 * Math.PI;
    double ratio = 1;
    McGeVector3d axis = new McGeVector3d();
    String text = "";
    double height;
    double rotation;
    double widthFactor = 1;
    double width;
    int horizontalMode;
    int verticalMode;
    int attachment = 1;
    long block;
    double[] scale = {1, 1, 1};
    int degree = 3;
    double tolerance;

    McGePoint3d pt(int i) {
      if (pts.isEmpty()) {
        pts.add(new McGePoint3d());
      }
      McGePoint3d p = pts.get(Math.max(0, Math.min(i, pts.size() - 1)));
      return new McGePoint3d(p.x, p.y, p.z);
    }

    void setPt(int i, McGePoint3d p) {
      while (pts.size() <= i) {
        pts.add(new McGePoint3d());
      }
      pts.set(i, new McGePoint3d(p.x, p.y, p.z));
    }
  }

  static final class Layer {
    String name;
    int[] color = {255, 255, 255};
    boolean off;
    boolean locked;
  }

  static final class Block {
    String name;
    final ArrayList<Long> entities = new ArrayList<>();
    McGePoint3d origin = new McGePoint3d();
  }

  static final LinkedHashMap<Long, Ent> entities = new LinkedHashMap<>();
  static final LinkedHashMap<Long, Layer> layers = new LinkedHashMap<>();
  static final LinkedHashMap<Long, Block> blocks = new LinkedHashMap<>();
  static long nextId = 1;

  static {
    clear();
  }

  private MxStore() {
  }

  static synchronized void clear() {
    entities.clear();
    layers.clear();
    blocks.clear();
    layerId("0");
  }

  static synchronized long newId() {
    return nextId++;
  }

  static synchronized Ent ent(long id) {
    Ent e = entities.get(id);
    if (e == null) {
      e = new Ent();
      e.type = "McDbEntity";
    }
    return e;
  }

  static synchronized long add(Ent e) {
    long id = newId();
    entities.put(id, e);
    layerId(e.layer);
    return id;
  }

  static synchronized long layerId(String name) {
    for (java.util.Map.Entry<Long, Layer> l : layers.entrySet()) {
      if (l.getValue().name.equalsIgnoreCase(name)) {
        return l.getKey();
      }
    }
    Layer layer = new Layer();
    layer.name = name;
    long id = newId();
    layers.put(id, layer);
    return id;
  }

  static synchronized Layer layer(long id) {
    Layer l = layers.get(id);
    return l != null ? l : layers.get(layerId("0"));
  }

  static synchronized Block block(long id) {
    Block b = blocks.get(id);
    if (b == null) {
      b = new Block();
      b.name = "";
    }
    return b;
  }

  static synchronized boolean inBlock(long id) {
    for (Block b : blocks.values()) {
      if (b.entities.contains(id)) {
        return true;
      }
    }
    return false;
  }
}
