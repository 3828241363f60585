package com.melvilor.lineroadlib;

import java.util.ArrayList;

/**
 * The records behind the lineroadLibJNI handles, one class per native struct.
 */
class RoadData {
  static class CoordinateItem implements Text {
    boolean directionR;
    double east;
    double length;
    double mileage;
    double north;
    double radius;
    int type;

    void set(CoordinateItem o) {
      directionR = o.directionR;
      east = o.east;
      length = o.length;
      mileage = o.mileage;
      north = o.north;
      radius = o.radius;
      type = o.type;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(directionR);
      b.append(sep); b.append(east);
      b.append(sep); b.append(length);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(north);
      b.append(sep); b.append(radius);
      b.append(sep); b.append(type);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 7);
      directionR = RoadData.toBoolean(v[0]);
      east = RoadData.toDouble(v[1]);
      length = RoadData.toDouble(v[2]);
      mileage = RoadData.toDouble(v[3]);
      north = RoadData.toDouble(v[4]);
      radius = RoadData.toDouble(v[5]);
      type = RoadData.toInt(v[6]);
    }

    CoordinateItem copy() {
      CoordinateItem c = new CoordinateItem();
      c.set(this);
      return c;
    }
  }

  static class CrossSectionItem implements Text {
    boolean afterMileage;
    double crossAngle;
    double height;
    double mileage;
    double offset;
    ArrayList<SectionNode> nodes = new ArrayList<>();
    ArrayList<SectionNode> leftSlopes = new ArrayList<>();
    ArrayList<SectionNode> rightSlopes = new ArrayList<>();
    boolean forward;

    void set(CrossSectionItem o) {
      afterMileage = o.afterMileage;
      crossAngle = o.crossAngle;
      height = o.height;
      mileage = o.mileage;
      offset = o.offset;
      nodes.clear();
      for (SectionNode x : o.nodes) nodes.add(x.copy());
      leftSlopes.clear();
      for (SectionNode x : o.leftSlopes) leftSlopes.add(x.copy());
      rightSlopes.clear();
      for (SectionNode x : o.rightSlopes) rightSlopes.add(x.copy());
      forward = o.forward;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(afterMileage);
      b.append(sep); b.append(crossAngle);
      b.append(sep); b.append(height);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(offset);
      b.append(sep); b.append(RoadData.join(nodes));
      b.append(sep); b.append(RoadData.join(leftSlopes));
      b.append(sep); b.append(RoadData.join(rightSlopes));
      b.append(sep); b.append(forward);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 9);
      afterMileage = RoadData.toBoolean(v[0]);
      crossAngle = RoadData.toDouble(v[1]);
      height = RoadData.toDouble(v[2]);
      mileage = RoadData.toDouble(v[3]);
      offset = RoadData.toDouble(v[4]);
      nodes.clear();
      for (String x : RoadData.fields(v[5], ";", 0)) {
        if (x.isEmpty()) continue;
        SectionNode item = new SectionNode();
        item.parse(x, ":");
        nodes.add(item);
      }
      leftSlopes.clear();
      for (String x : RoadData.fields(v[6], ";", 0)) {
        if (x.isEmpty()) continue;
        SectionNode item = new SectionNode();
        item.parse(x, ":");
        leftSlopes.add(item);
      }
      rightSlopes.clear();
      for (String x : RoadData.fields(v[7], ";", 0)) {
        if (x.isEmpty()) continue;
        SectionNode item = new SectionNode();
        item.parse(x, ":");
        rightSlopes.add(item);
      }
      forward = RoadData.toBoolean(v[8]);
    }

    CrossSectionItem copy() {
      CrossSectionItem c = new CrossSectionItem();
      c.set(this);
      return c;
    }
  }

  static class ElementItem implements Text {
    double azimuth;
    boolean directionR;
    double east;
    double endRadius;
    boolean error;
    double length;
    double mileage;
    String name = "";
    double north;
    double startRadius;
    int type;

    void set(ElementItem o) {
      azimuth = o.azimuth;
      directionR = o.directionR;
      east = o.east;
      endRadius = o.endRadius;
      error = o.error;
      length = o.length;
      mileage = o.mileage;
      name = o.name;
      north = o.north;
      startRadius = o.startRadius;
      type = o.type;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(azimuth);
      b.append(sep); b.append(directionR);
      b.append(sep); b.append(east);
      b.append(sep); b.append(endRadius);
      b.append(sep); b.append(error);
      b.append(sep); b.append(length);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(RoadData.clean(name));
      b.append(sep); b.append(north);
      b.append(sep); b.append(startRadius);
      b.append(sep); b.append(type);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 11);
      azimuth = RoadData.toDouble(v[0]);
      directionR = RoadData.toBoolean(v[1]);
      east = RoadData.toDouble(v[2]);
      endRadius = RoadData.toDouble(v[3]);
      error = RoadData.toBoolean(v[4]);
      length = RoadData.toDouble(v[5]);
      mileage = RoadData.toDouble(v[6]);
      name = v[7];
      north = RoadData.toDouble(v[8]);
      startRadius = RoadData.toDouble(v[9]);
      type = RoadData.toInt(v[10]);
    }

    ElementItem copy() {
      ElementItem c = new ElementItem();
      c.set(this);
      return c;
    }
  }

  static class PolylineItem implements Text {
    double azimuth;
    boolean connectPoint;
    double endEast;
    double endHeight;
    String endName = "";
    double endNorth;
    double heightDiff;
    int inputType;
    double length;
    double mileage;
    String name = "";
    double startEast;
    double startHeight;
    String startName = "";
    double startNorth;
    String code = "";
    String remark = "";
    int type;
    double height;
    double startDistance;
    double backDistance;
    double offsetDistance;

    void set(PolylineItem o) {
      azimuth = o.azimuth;
      connectPoint = o.connectPoint;
      endEast = o.endEast;
      endHeight = o.endHeight;
      endName = o.endName;
      endNorth = o.endNorth;
      heightDiff = o.heightDiff;
      inputType = o.inputType;
      length = o.length;
      mileage = o.mileage;
      name = o.name;
      startEast = o.startEast;
      startHeight = o.startHeight;
      startName = o.startName;
      startNorth = o.startNorth;
      code = o.code;
      remark = o.remark;
      type = o.type;
      height = o.height;
      startDistance = o.startDistance;
      backDistance = o.backDistance;
      offsetDistance = o.offsetDistance;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(azimuth);
      b.append(sep); b.append(connectPoint);
      b.append(sep); b.append(endEast);
      b.append(sep); b.append(endHeight);
      b.append(sep); b.append(RoadData.clean(endName));
      b.append(sep); b.append(endNorth);
      b.append(sep); b.append(heightDiff);
      b.append(sep); b.append(inputType);
      b.append(sep); b.append(length);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(RoadData.clean(name));
      b.append(sep); b.append(startEast);
      b.append(sep); b.append(startHeight);
      b.append(sep); b.append(RoadData.clean(startName));
      b.append(sep); b.append(startNorth);
      b.append(sep); b.append(RoadData.clean(code));
      b.append(sep); b.append(RoadData.clean(remark));
      b.append(sep); b.append(type);
      b.append(sep); b.append(height);
      b.append(sep); b.append(startDistance);
      b.append(sep); b.append(backDistance);
      b.append(sep); b.append(offsetDistance);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 22);
      azimuth = RoadData.toDouble(v[0]);
      connectPoint = RoadData.toBoolean(v[1]);
      endEast = RoadData.toDouble(v[2]);
      endHeight = RoadData.toDouble(v[3]);
      endName = v[4];
      endNorth = RoadData.toDouble(v[5]);
      heightDiff = RoadData.toDouble(v[6]);
      inputType = RoadData.toInt(v[7]);
      length = RoadData.toDouble(v[8]);
      mileage = RoadData.toDouble(v[9]);
      name = v[10];
      startEast = RoadData.toDouble(v[11]);
      startHeight = RoadData.toDouble(v[12]);
      startName = v[13];
      startNorth = RoadData.toDouble(v[14]);
      code = v[15];
      remark = v[16];
      type = RoadData.toInt(v[17]);
      height = RoadData.toDouble(v[18]);
      startDistance = RoadData.toDouble(v[19]);
      backDistance = RoadData.toDouble(v[20]);
      offsetDistance = RoadData.toDouble(v[21]);
    }

    PolylineItem copy() {
      PolylineItem c = new PolylineItem();
      c.set(this);
      return c;
    }
  }

  static class RoadBridgeItem implements Text {
    boolean afterMileage;
    double backWidth;
    int bridgeType;
    double crossAngle;
    double crossSlope;
    double frontWidth;
    boolean inputAzimuth;
    double leftLength;
    double mileage;
    String name = "";
    String note = "";
    double rightLength;
    double roadAzimuth;
    double roadEast;
    double roadElevation;
    double roadNorth;

    void set(RoadBridgeItem o) {
      afterMileage = o.afterMileage;
      backWidth = o.backWidth;
      bridgeType = o.bridgeType;
      crossAngle = o.crossAngle;
      crossSlope = o.crossSlope;
      frontWidth = o.frontWidth;
      inputAzimuth = o.inputAzimuth;
      leftLength = o.leftLength;
      mileage = o.mileage;
      name = o.name;
      note = o.note;
      rightLength = o.rightLength;
      roadAzimuth = o.roadAzimuth;
      roadEast = o.roadEast;
      roadElevation = o.roadElevation;
      roadNorth = o.roadNorth;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(afterMileage);
      b.append(sep); b.append(backWidth);
      b.append(sep); b.append(bridgeType);
      b.append(sep); b.append(crossAngle);
      b.append(sep); b.append(crossSlope);
      b.append(sep); b.append(frontWidth);
      b.append(sep); b.append(inputAzimuth);
      b.append(sep); b.append(leftLength);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(RoadData.clean(name));
      b.append(sep); b.append(RoadData.clean(note));
      b.append(sep); b.append(rightLength);
      b.append(sep); b.append(roadAzimuth);
      b.append(sep); b.append(roadEast);
      b.append(sep); b.append(roadElevation);
      b.append(sep); b.append(roadNorth);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 16);
      afterMileage = RoadData.toBoolean(v[0]);
      backWidth = RoadData.toDouble(v[1]);
      bridgeType = RoadData.toInt(v[2]);
      crossAngle = RoadData.toDouble(v[3]);
      crossSlope = RoadData.toDouble(v[4]);
      frontWidth = RoadData.toDouble(v[5]);
      inputAzimuth = RoadData.toBoolean(v[6]);
      leftLength = RoadData.toDouble(v[7]);
      mileage = RoadData.toDouble(v[8]);
      name = v[9];
      note = v[10];
      rightLength = RoadData.toDouble(v[11]);
      roadAzimuth = RoadData.toDouble(v[12]);
      roadEast = RoadData.toDouble(v[13]);
      roadElevation = RoadData.toDouble(v[14]);
      roadNorth = RoadData.toDouble(v[15]);
    }

    RoadBridgeItem copy() {
      RoadBridgeItem c = new RoadBridgeItem();
      c.set(this);
      return c;
    }
  }

  static class SectionNode implements Text {
    double height;
    String nodeName = "";
    int nodeType;
    double offset;

    void set(SectionNode o) {
      height = o.height;
      nodeName = o.nodeName;
      nodeType = o.nodeType;
      offset = o.offset;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(height);
      b.append(sep); b.append(RoadData.clean(nodeName));
      b.append(sep); b.append(nodeType);
      b.append(sep); b.append(offset);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 4);
      height = RoadData.toDouble(v[0]);
      nodeName = v[1];
      nodeType = RoadData.toInt(v[2]);
      offset = RoadData.toDouble(v[3]);
    }

    SectionNode copy() {
      SectionNode c = new SectionNode();
      c.set(this);
      return c;
    }
  }

  static class SectionStakeResult implements Text {
    double designHeight;
    double detalFill;
    double detalH;
    double detalR;
    double detalRight;
    double detalUp;
    int fillIndex;
    int rightIndex;
    int upIndex;
    double slopeDistance;

    void set(SectionStakeResult o) {
      designHeight = o.designHeight;
      detalFill = o.detalFill;
      detalH = o.detalH;
      detalR = o.detalR;
      detalRight = o.detalRight;
      detalUp = o.detalUp;
      fillIndex = o.fillIndex;
      rightIndex = o.rightIndex;
      upIndex = o.upIndex;
      slopeDistance = o.slopeDistance;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(designHeight);
      b.append(sep); b.append(detalFill);
      b.append(sep); b.append(detalH);
      b.append(sep); b.append(detalR);
      b.append(sep); b.append(detalRight);
      b.append(sep); b.append(detalUp);
      b.append(sep); b.append(fillIndex);
      b.append(sep); b.append(rightIndex);
      b.append(sep); b.append(upIndex);
      b.append(sep); b.append(slopeDistance);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 10);
      designHeight = RoadData.toDouble(v[0]);
      detalFill = RoadData.toDouble(v[1]);
      detalH = RoadData.toDouble(v[2]);
      detalR = RoadData.toDouble(v[3]);
      detalRight = RoadData.toDouble(v[4]);
      detalUp = RoadData.toDouble(v[5]);
      fillIndex = RoadData.toInt(v[6]);
      rightIndex = RoadData.toInt(v[7]);
      upIndex = RoadData.toInt(v[8]);
      slopeDistance = RoadData.toDouble(v[9]);
    }

    SectionStakeResult copy() {
      SectionStakeResult c = new SectionStakeResult();
      c.set(this);
      return c;
    }
  }

  static class SlopeItem implements Text {
    int mode;
    double slopeHeight;
    double slopeRatio;
    double width;

    void set(SlopeItem o) {
      mode = o.mode;
      slopeHeight = o.slopeHeight;
      slopeRatio = o.slopeRatio;
      width = o.width;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(mode);
      b.append(sep); b.append(slopeHeight);
      b.append(sep); b.append(slopeRatio);
      b.append(sep); b.append(width);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 4);
      mode = RoadData.toInt(v[0]);
      slopeHeight = RoadData.toDouble(v[1]);
      slopeRatio = RoadData.toDouble(v[2]);
      width = RoadData.toDouble(v[3]);
    }

    SlopeItem copy() {
      SlopeItem c = new SlopeItem();
      c.set(this);
      return c;
    }
  }

  static class NodeNE implements Text {
    double north;
    double east;
    double height;

    void set(NodeNE o) {
      north = o.north;
      east = o.east;
      height = o.height;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(north);
      b.append(sep); b.append(east);
      b.append(sep); b.append(height);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 3);
      north = RoadData.toDouble(v[0]);
      east = RoadData.toDouble(v[1]);
      height = RoadData.toDouble(v[2]);
    }

    NodeNE copy() {
      NodeNE c = new NodeNE();
      c.set(this);
      return c;
    }
  }

  static class NodeText implements Text {
    double north;
    double east;
    double offset;
    double height;
    String text = "";

    void set(NodeText o) {
      north = o.north;
      east = o.east;
      offset = o.offset;
      height = o.height;
      text = o.text;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(north);
      b.append(sep); b.append(east);
      b.append(sep); b.append(offset);
      b.append(sep); b.append(height);
      b.append(sep); b.append(RoadData.clean(text));
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 5);
      north = RoadData.toDouble(v[0]);
      east = RoadData.toDouble(v[1]);
      offset = RoadData.toDouble(v[2]);
      height = RoadData.toDouble(v[3]);
      this.text = v[4];
    }

    NodeText copy() {
      NodeText c = new NodeText();
      c.set(this);
      return c;
    }
  }

  static class Rect implements Text {
    double minNorth;
    double minEast;
    double maxNorth;
    double maxEast;

    void set(Rect o) {
      minNorth = o.minNorth;
      minEast = o.minEast;
      maxNorth = o.maxNorth;
      maxEast = o.maxEast;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(minNorth);
      b.append(sep); b.append(minEast);
      b.append(sep); b.append(maxNorth);
      b.append(sep); b.append(maxEast);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 4);
      minNorth = RoadData.toDouble(v[0]);
      minEast = RoadData.toDouble(v[1]);
      maxNorth = RoadData.toDouble(v[2]);
      maxEast = RoadData.toDouble(v[3]);
    }

    Rect copy() {
      Rect c = new Rect();
      c.set(this);
      return c;
    }
  }

  static class StakeNode implements Text {
    String name = "";
    String code = "";
    String mileageText = "";
    double mileage;
    double north;
    double east;
    double height;
    double offset;
    double azimuth;
    boolean afterMileage;
    boolean staked;

    void set(StakeNode o) {
      name = o.name;
      code = o.code;
      mileageText = o.mileageText;
      mileage = o.mileage;
      north = o.north;
      east = o.east;
      height = o.height;
      offset = o.offset;
      azimuth = o.azimuth;
      afterMileage = o.afterMileage;
      staked = o.staked;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(RoadData.clean(name));
      b.append(sep); b.append(RoadData.clean(code));
      b.append(sep); b.append(RoadData.clean(mileageText));
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(north);
      b.append(sep); b.append(east);
      b.append(sep); b.append(height);
      b.append(sep); b.append(offset);
      b.append(sep); b.append(azimuth);
      b.append(sep); b.append(afterMileage);
      b.append(sep); b.append(staked);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 11);
      name = v[0];
      code = v[1];
      mileageText = v[2];
      mileage = RoadData.toDouble(v[3]);
      north = RoadData.toDouble(v[4]);
      east = RoadData.toDouble(v[5]);
      height = RoadData.toDouble(v[6]);
      offset = RoadData.toDouble(v[7]);
      azimuth = RoadData.toDouble(v[8]);
      afterMileage = RoadData.toBoolean(v[9]);
      staked = RoadData.toBoolean(v[10]);
    }

    StakeNode copy() {
      StakeNode c = new StakeNode();
      c.set(this);
      return c;
    }
  }

  static class BrokenChainItem implements Text {
    double beforeMileage;
    double afterMileage;

    void set(BrokenChainItem o) {
      beforeMileage = o.beforeMileage;
      afterMileage = o.afterMileage;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(beforeMileage);
      b.append(sep); b.append(afterMileage);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 2);
      beforeMileage = RoadData.toDouble(v[0]);
      afterMileage = RoadData.toDouble(v[1]);
    }

    BrokenChainItem copy() {
      BrokenChainItem c = new BrokenChainItem();
      c.set(this);
      return c;
    }
  }

  static class ConicalSlopeItem implements Text {
    String name = "";
    double mileage;
    boolean mileageBack;
    int locationType;
    double intersectAngle;
    double topOffset;
    double topHeight;
    double height;
    int slopeMode;
    double slopeHorizontal;
    double slopeVertical;
    double distanceHorizontal;
    double distanceVertical;
    double north;
    double east;
    boolean roadPositioned;
    double roadNorth;
    double roadEast;
    double roadAzimuth;

    void set(ConicalSlopeItem o) {
      name = o.name;
      mileage = o.mileage;
      mileageBack = o.mileageBack;
      locationType = o.locationType;
      intersectAngle = o.intersectAngle;
      topOffset = o.topOffset;
      topHeight = o.topHeight;
      height = o.height;
      slopeMode = o.slopeMode;
      slopeHorizontal = o.slopeHorizontal;
      slopeVertical = o.slopeVertical;
      distanceHorizontal = o.distanceHorizontal;
      distanceVertical = o.distanceVertical;
      north = o.north;
      east = o.east;
      roadPositioned = o.roadPositioned;
      roadNorth = o.roadNorth;
      roadEast = o.roadEast;
      roadAzimuth = o.roadAzimuth;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(RoadData.clean(name));
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(mileageBack);
      b.append(sep); b.append(locationType);
      b.append(sep); b.append(intersectAngle);
      b.append(sep); b.append(topOffset);
      b.append(sep); b.append(topHeight);
      b.append(sep); b.append(height);
      b.append(sep); b.append(slopeMode);
      b.append(sep); b.append(slopeHorizontal);
      b.append(sep); b.append(slopeVertical);
      b.append(sep); b.append(distanceHorizontal);
      b.append(sep); b.append(distanceVertical);
      b.append(sep); b.append(north);
      b.append(sep); b.append(east);
      b.append(sep); b.append(roadPositioned);
      b.append(sep); b.append(roadNorth);
      b.append(sep); b.append(roadEast);
      b.append(sep); b.append(roadAzimuth);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 19);
      name = v[0];
      mileage = RoadData.toDouble(v[1]);
      mileageBack = RoadData.toBoolean(v[2]);
      locationType = RoadData.toInt(v[3]);
      intersectAngle = RoadData.toDouble(v[4]);
      topOffset = RoadData.toDouble(v[5]);
      topHeight = RoadData.toDouble(v[6]);
      height = RoadData.toDouble(v[7]);
      slopeMode = RoadData.toInt(v[8]);
      slopeHorizontal = RoadData.toDouble(v[9]);
      slopeVertical = RoadData.toDouble(v[10]);
      distanceHorizontal = RoadData.toDouble(v[11]);
      distanceVertical = RoadData.toDouble(v[12]);
      north = RoadData.toDouble(v[13]);
      east = RoadData.toDouble(v[14]);
      roadPositioned = RoadData.toBoolean(v[15]);
      roadNorth = RoadData.toDouble(v[16]);
      roadEast = RoadData.toDouble(v[17]);
      roadAzimuth = RoadData.toDouble(v[18]);
    }

    ConicalSlopeItem copy() {
      ConicalSlopeItem c = new ConicalSlopeItem();
      c.set(this);
      return c;
    }
  }

  static class IntersectItem implements Text {
    String name = "";
    double north;
    double east;
    double radius;
    double spiralIn;
    double spiralOut;
    double parameterIn;
    double parameterOut;
    double mileage;
    boolean inputLength;
    double lineLength;
    boolean clockwise;
    double startRadius;

    void set(IntersectItem o) {
      name = o.name;
      north = o.north;
      east = o.east;
      radius = o.radius;
      spiralIn = o.spiralIn;
      spiralOut = o.spiralOut;
      parameterIn = o.parameterIn;
      parameterOut = o.parameterOut;
      mileage = o.mileage;
      inputLength = o.inputLength;
      lineLength = o.lineLength;
      clockwise = o.clockwise;
      startRadius = o.startRadius;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(RoadData.clean(name));
      b.append(sep); b.append(north);
      b.append(sep); b.append(east);
      b.append(sep); b.append(radius);
      b.append(sep); b.append(spiralIn);
      b.append(sep); b.append(spiralOut);
      b.append(sep); b.append(parameterIn);
      b.append(sep); b.append(parameterOut);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(inputLength);
      b.append(sep); b.append(lineLength);
      b.append(sep); b.append(clockwise);
      b.append(sep); b.append(startRadius);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 13);
      name = v[0];
      north = RoadData.toDouble(v[1]);
      east = RoadData.toDouble(v[2]);
      radius = RoadData.toDouble(v[3]);
      spiralIn = RoadData.toDouble(v[4]);
      spiralOut = RoadData.toDouble(v[5]);
      parameterIn = RoadData.toDouble(v[6]);
      parameterOut = RoadData.toDouble(v[7]);
      mileage = RoadData.toDouble(v[8]);
      inputLength = RoadData.toBoolean(v[9]);
      lineLength = RoadData.toDouble(v[10]);
      clockwise = RoadData.toBoolean(v[11]);
      startRadius = RoadData.toDouble(v[12]);
    }

    IntersectItem copy() {
      IntersectItem c = new IntersectItem();
      c.set(this);
      return c;
    }
  }

  static class RoadSectionItem implements Text {
    String name = "";
    int type;
    int style;
    double width;
    double slope;
    double heightDiff;
    ArrayList<SuperHighItem> superHighs = new ArrayList<>();
    ArrayList<SuperWidenItem> superWidens = new ArrayList<>();
    double roadTooth;

    void set(RoadSectionItem o) {
      name = o.name;
      type = o.type;
      style = o.style;
      width = o.width;
      slope = o.slope;
      heightDiff = o.heightDiff;
      superHighs.clear();
      for (SuperHighItem x : o.superHighs) superHighs.add(x.copy());
      superWidens.clear();
      for (SuperWidenItem x : o.superWidens) superWidens.add(x.copy());
      roadTooth = o.roadTooth;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(RoadData.clean(name));
      b.append(sep); b.append(type);
      b.append(sep); b.append(style);
      b.append(sep); b.append(width);
      b.append(sep); b.append(slope);
      b.append(sep); b.append(heightDiff);
      b.append(sep); b.append(RoadData.join(superHighs));
      b.append(sep); b.append(RoadData.join(superWidens));
      b.append(sep); b.append(roadTooth);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 9);
      name = v[0];
      type = RoadData.toInt(v[1]);
      style = RoadData.toInt(v[2]);
      width = RoadData.toDouble(v[3]);
      slope = RoadData.toDouble(v[4]);
      heightDiff = RoadData.toDouble(v[5]);
      superHighs.clear();
      for (String x : RoadData.fields(v[6], ";", 0)) {
        if (x.isEmpty()) continue;
        SuperHighItem item = new SuperHighItem();
        item.parse(x, ":");
        superHighs.add(item);
      }
      superWidens.clear();
      for (String x : RoadData.fields(v[7], ";", 0)) {
        if (x.isEmpty()) continue;
        SuperWidenItem item = new SuperWidenItem();
        item.parse(x, ":");
        superWidens.add(item);
      }
      roadTooth = RoadData.toDouble(v[8]);
    }

    RoadSectionItem copy() {
      RoadSectionItem c = new RoadSectionItem();
      c.set(this);
      return c;
    }
  }

  static class SlopeCrossSectionItem implements Text {
    double mileage;
    ArrayList<SlopeItem> slopes = new ArrayList<>();

    void set(SlopeCrossSectionItem o) {
      mileage = o.mileage;
      slopes.clear();
      for (SlopeItem x : o.slopes) slopes.add(x.copy());
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(mileage);
      b.append(sep); b.append(RoadData.join(slopes));
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 2);
      mileage = RoadData.toDouble(v[0]);
      slopes.clear();
      for (String x : RoadData.fields(v[1], ";", 0)) {
        if (x.isEmpty()) continue;
        SlopeItem item = new SlopeItem();
        item.parse(x, ":");
        slopes.add(item);
      }
    }

    SlopeCrossSectionItem copy() {
      SlopeCrossSectionItem c = new SlopeCrossSectionItem();
      c.set(this);
      return c;
    }
  }

  static class SuperHighItem implements Text {
    double mileage;
    double slope;
    int mode;

    void set(SuperHighItem o) {
      mileage = o.mileage;
      slope = o.slope;
      mode = o.mode;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(mileage);
      b.append(sep); b.append(slope);
      b.append(sep); b.append(mode);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 3);
      mileage = RoadData.toDouble(v[0]);
      slope = RoadData.toDouble(v[1]);
      mode = RoadData.toInt(v[2]);
    }

    SuperHighItem copy() {
      SuperHighItem c = new SuperHighItem();
      c.set(this);
      return c;
    }
  }

  static class SuperWidenItem implements Text {
    double mileage;
    double width;
    int mode;

    void set(SuperWidenItem o) {
      mileage = o.mileage;
      width = o.width;
      mode = o.mode;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(mileage);
      b.append(sep); b.append(width);
      b.append(sep); b.append(mode);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 3);
      mileage = RoadData.toDouble(v[0]);
      width = RoadData.toDouble(v[1]);
      mode = RoadData.toInt(v[2]);
    }

    SuperWidenItem copy() {
      SuperWidenItem c = new SuperWidenItem();
      c.set(this);
      return c;
    }
  }

  static class VtcSectionItem implements Text {
    double mileage;
    boolean afterMileage;
    double height;
    double radius;
    double curveLength;
    boolean curveLengthMode;
    double slopeIn;
    double slopeOut;
    double tangentLength;

    void set(VtcSectionItem o) {
      mileage = o.mileage;
      afterMileage = o.afterMileage;
      height = o.height;
      radius = o.radius;
      curveLength = o.curveLength;
      curveLengthMode = o.curveLengthMode;
      slopeIn = o.slopeIn;
      slopeOut = o.slopeOut;
      tangentLength = o.tangentLength;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(mileage);
      b.append(sep); b.append(afterMileage);
      b.append(sep); b.append(height);
      b.append(sep); b.append(radius);
      b.append(sep); b.append(curveLength);
      b.append(sep); b.append(curveLengthMode);
      b.append(sep); b.append(slopeIn);
      b.append(sep); b.append(slopeOut);
      b.append(sep); b.append(tangentLength);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 9);
      mileage = RoadData.toDouble(v[0]);
      afterMileage = RoadData.toBoolean(v[1]);
      height = RoadData.toDouble(v[2]);
      radius = RoadData.toDouble(v[3]);
      curveLength = RoadData.toDouble(v[4]);
      curveLengthMode = RoadData.toBoolean(v[5]);
      slopeIn = RoadData.toDouble(v[6]);
      slopeOut = RoadData.toDouble(v[7]);
      tangentLength = RoadData.toDouble(v[8]);
    }

    VtcSectionItem copy() {
      VtcSectionItem c = new VtcSectionItem();
      c.set(this);
      return c;
    }
  }

  static class StakeResult implements Text {
    String name = "";
    int index;
    double mileage;
    boolean afterMileage;
    double deltaMileage;
    double offset;
    double designOffset;
    double distance;
    double azimuth;
    double deltaNorth;
    double deltaEast;
    double deltaHeight;
    double designHeight;
    double deltaForward;
    double deltaRight;
    double footNorth;
    double footEast;
    boolean hasFootPoint;
    boolean outOfRange;
    double offsetDiff;
    double rawOffset;
    double lineAzimuth;
    double height;
    double correctedDeltaNorth;
    double correctedDeltaEast;
    double correctedAzimuth;
    double azimuthOffset;
    double azimuthDiff;
    double correction;
    double endNorth;
    double endEast;
    boolean endpoint;
    double extendX;
    double extendY;
    boolean extended;
    double startDistance;
    double endDistance;
    double remainDistance;
    double mileageRemain;
    double alongDistance;
    double sideDistance;
    double frontBackOffset;
    double leftRightOffset;
    double pegDistance;
    double pegHeight;
    double crossDistance;
    double crossHeight;
    double relativeX;
    double relativeY;
    double relativeAngle;
    double screenX;
    double screenY;
    double shiftX;
    double shiftY;
    double offsetX;
    double offsetY;
    boolean skewFlag;
    boolean left;
    double rawDeltaN;
    double centerDeltaNorth;
    double centerDeltaEast;
    boolean designReversed;
    double designMileage;
    double rawDeltaE;

    void set(StakeResult o) {
      name = o.name;
      index = o.index;
      mileage = o.mileage;
      afterMileage = o.afterMileage;
      deltaMileage = o.deltaMileage;
      offset = o.offset;
      designOffset = o.designOffset;
      distance = o.distance;
      azimuth = o.azimuth;
      deltaNorth = o.deltaNorth;
      deltaEast = o.deltaEast;
      deltaHeight = o.deltaHeight;
      designHeight = o.designHeight;
      deltaForward = o.deltaForward;
      deltaRight = o.deltaRight;
      footNorth = o.footNorth;
      footEast = o.footEast;
      hasFootPoint = o.hasFootPoint;
      outOfRange = o.outOfRange;
      offsetDiff = o.offsetDiff;
      rawOffset = o.rawOffset;
      lineAzimuth = o.lineAzimuth;
      height = o.height;
      correctedDeltaNorth = o.correctedDeltaNorth;
      correctedDeltaEast = o.correctedDeltaEast;
      correctedAzimuth = o.correctedAzimuth;
      azimuthOffset = o.azimuthOffset;
      azimuthDiff = o.azimuthDiff;
      correction = o.correction;
      endNorth = o.endNorth;
      endEast = o.endEast;
      endpoint = o.endpoint;
      extendX = o.extendX;
      extendY = o.extendY;
      extended = o.extended;
      startDistance = o.startDistance;
      endDistance = o.endDistance;
      remainDistance = o.remainDistance;
      mileageRemain = o.mileageRemain;
      alongDistance = o.alongDistance;
      sideDistance = o.sideDistance;
      frontBackOffset = o.frontBackOffset;
      leftRightOffset = o.leftRightOffset;
      pegDistance = o.pegDistance;
      pegHeight = o.pegHeight;
      crossDistance = o.crossDistance;
      crossHeight = o.crossHeight;
      relativeX = o.relativeX;
      relativeY = o.relativeY;
      relativeAngle = o.relativeAngle;
      screenX = o.screenX;
      screenY = o.screenY;
      shiftX = o.shiftX;
      shiftY = o.shiftY;
      offsetX = o.offsetX;
      offsetY = o.offsetY;
      skewFlag = o.skewFlag;
      left = o.left;
      rawDeltaN = o.rawDeltaN;
      centerDeltaNorth = o.centerDeltaNorth;
      centerDeltaEast = o.centerDeltaEast;
      designReversed = o.designReversed;
      designMileage = o.designMileage;
      rawDeltaE = o.rawDeltaE;
    }

    public String toText(String sep) {
      StringBuilder b = new StringBuilder();
      b.append(RoadData.clean(name));
      b.append(sep); b.append(index);
      b.append(sep); b.append(mileage);
      b.append(sep); b.append(afterMileage);
      b.append(sep); b.append(deltaMileage);
      b.append(sep); b.append(offset);
      b.append(sep); b.append(designOffset);
      b.append(sep); b.append(distance);
      b.append(sep); b.append(azimuth);
      b.append(sep); b.append(deltaNorth);
      b.append(sep); b.append(deltaEast);
      b.append(sep); b.append(deltaHeight);
      b.append(sep); b.append(designHeight);
      b.append(sep); b.append(deltaForward);
      b.append(sep); b.append(deltaRight);
      b.append(sep); b.append(footNorth);
      b.append(sep); b.append(footEast);
      b.append(sep); b.append(hasFootPoint);
      b.append(sep); b.append(outOfRange);
      b.append(sep); b.append(offsetDiff);
      b.append(sep); b.append(rawOffset);
      b.append(sep); b.append(lineAzimuth);
      b.append(sep); b.append(height);
      b.append(sep); b.append(correctedDeltaNorth);
      b.append(sep); b.append(correctedDeltaEast);
      b.append(sep); b.append(correctedAzimuth);
      b.append(sep); b.append(azimuthOffset);
      b.append(sep); b.append(azimuthDiff);
      b.append(sep); b.append(correction);
      b.append(sep); b.append(endNorth);
      b.append(sep); b.append(endEast);
      b.append(sep); b.append(endpoint);
      b.append(sep); b.append(extendX);
      b.append(sep); b.append(extendY);
      b.append(sep); b.append(extended);
      b.append(sep); b.append(startDistance);
      b.append(sep); b.append(endDistance);
      b.append(sep); b.append(remainDistance);
      b.append(sep); b.append(mileageRemain);
      b.append(sep); b.append(alongDistance);
      b.append(sep); b.append(sideDistance);
      b.append(sep); b.append(frontBackOffset);
      b.append(sep); b.append(leftRightOffset);
      b.append(sep); b.append(pegDistance);
      b.append(sep); b.append(pegHeight);
      b.append(sep); b.append(crossDistance);
      b.append(sep); b.append(crossHeight);
      b.append(sep); b.append(relativeX);
      b.append(sep); b.append(relativeY);
      b.append(sep); b.append(relativeAngle);
      b.append(sep); b.append(screenX);
      b.append(sep); b.append(screenY);
      b.append(sep); b.append(shiftX);
      b.append(sep); b.append(shiftY);
      b.append(sep); b.append(offsetX);
      b.append(sep); b.append(offsetY);
      b.append(sep); b.append(skewFlag);
      b.append(sep); b.append(left);
      b.append(sep); b.append(rawDeltaN);
      b.append(sep); b.append(centerDeltaNorth);
      b.append(sep); b.append(centerDeltaEast);
      b.append(sep); b.append(designReversed);
      b.append(sep); b.append(designMileage);
      b.append(sep); b.append(rawDeltaE);
      return b.toString();
    }

    void parse(String text, String sep) {
      String[] v = RoadData.fields(text, sep, 64);
      name = v[0];
      index = RoadData.toInt(v[1]);
      mileage = RoadData.toDouble(v[2]);
      afterMileage = RoadData.toBoolean(v[3]);
      deltaMileage = RoadData.toDouble(v[4]);
      offset = RoadData.toDouble(v[5]);
      designOffset = RoadData.toDouble(v[6]);
      distance = RoadData.toDouble(v[7]);
      azimuth = RoadData.toDouble(v[8]);
      deltaNorth = RoadData.toDouble(v[9]);
      deltaEast = RoadData.toDouble(v[10]);
      deltaHeight = RoadData.toDouble(v[11]);
      designHeight = RoadData.toDouble(v[12]);
      deltaForward = RoadData.toDouble(v[13]);
      deltaRight = RoadData.toDouble(v[14]);
      footNorth = RoadData.toDouble(v[15]);
      footEast = RoadData.toDouble(v[16]);
      hasFootPoint = RoadData.toBoolean(v[17]);
      outOfRange = RoadData.toBoolean(v[18]);
      offsetDiff = RoadData.toDouble(v[19]);
      rawOffset = RoadData.toDouble(v[20]);
      lineAzimuth = RoadData.toDouble(v[21]);
      height = RoadData.toDouble(v[22]);
      correctedDeltaNorth = RoadData.toDouble(v[23]);
      correctedDeltaEast = RoadData.toDouble(v[24]);
      correctedAzimuth = RoadData.toDouble(v[25]);
      azimuthOffset = RoadData.toDouble(v[26]);
      azimuthDiff = RoadData.toDouble(v[27]);
      correction = RoadData.toDouble(v[28]);
      endNorth = RoadData.toDouble(v[29]);
      endEast = RoadData.toDouble(v[30]);
      endpoint = RoadData.toBoolean(v[31]);
      extendX = RoadData.toDouble(v[32]);
      extendY = RoadData.toDouble(v[33]);
      extended = RoadData.toBoolean(v[34]);
      startDistance = RoadData.toDouble(v[35]);
      endDistance = RoadData.toDouble(v[36]);
      remainDistance = RoadData.toDouble(v[37]);
      mileageRemain = RoadData.toDouble(v[38]);
      alongDistance = RoadData.toDouble(v[39]);
      sideDistance = RoadData.toDouble(v[40]);
      frontBackOffset = RoadData.toDouble(v[41]);
      leftRightOffset = RoadData.toDouble(v[42]);
      pegDistance = RoadData.toDouble(v[43]);
      pegHeight = RoadData.toDouble(v[44]);
      crossDistance = RoadData.toDouble(v[45]);
      crossHeight = RoadData.toDouble(v[46]);
      relativeX = RoadData.toDouble(v[47]);
      relativeY = RoadData.toDouble(v[48]);
      relativeAngle = RoadData.toDouble(v[49]);
      screenX = RoadData.toDouble(v[50]);
      screenY = RoadData.toDouble(v[51]);
      shiftX = RoadData.toDouble(v[52]);
      shiftY = RoadData.toDouble(v[53]);
      offsetX = RoadData.toDouble(v[54]);
      offsetY = RoadData.toDouble(v[55]);
      skewFlag = RoadData.toBoolean(v[56]);
      left = RoadData.toBoolean(v[57]);
      rawDeltaN = RoadData.toDouble(v[58]);
      centerDeltaNorth = RoadData.toDouble(v[59]);
      centerDeltaEast = RoadData.toDouble(v[60]);
      designReversed = RoadData.toBoolean(v[61]);
      designMileage = RoadData.toDouble(v[62]);
      rawDeltaE = RoadData.toDouble(v[63]);
    }

    StakeResult copy() {
      StakeResult c = new StakeResult();
      c.set(this);
      return c;
    }
  }

  interface Text {
    String toText(String sep);
  }

  static String clean(String s) {
    return s == null ? "" : s.replaceAll("[,;:]", " ");
  }

  static String join(ArrayList<? extends Text> list) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      if (i > 0) b.append(';');
      b.append(((Text) o).toText(":"));
    }
    return b.toString();
  }

  static String[] fields(String text, String sep, int count) {
    String[] v = (text == null ? "" : text).split(java.util.regex.Pattern.quote(sep), -1);
    if (v.length >= count) return v;
    String[] r = java.util.Arrays.copyOf(v, count);
    for (int i = v.length; i < count; i++) r[i] = "";
    return r;
  }

  static double toDouble(String s) {
    try {
      return Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return 0.0;
    }
  }

  static int toInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static boolean toBoolean(String s) {
    return "1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim());
  }
}
