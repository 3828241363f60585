package com.melvilor.survey.road;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import app.map.MapTransform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The points measured on one road transect (a row of RoadTransectTable), drawn over the section
 * view. Points are kept sorted by offset.
 */
public class RoadOverlay {
  public long recordId = -1;
  public double mileage = 0.0;
  public boolean afterMileage = false;
  private final ArrayList<RoadStakeRecord> points = new ArrayList<>();

  public boolean matches(double dMileage, boolean blAfterMileage) {
    return (long) (mileage * 1000) == (long) (dMileage * 1000) && afterMileage == blAfterMileage;
  }

  public int getPointCount() {
    return points.size();
  }

  public RoadStakeRecord getPoint(int index) {
    return points.get(index);
  }

  /**
   * A record already in the list (same record id) is replaced.
   */
  public void addStakeRecord(RoadStakeRecord record) {
    for (int i = 0; i < points.size(); i++) {
      if (points.get(i).recordId == record.recordId) {
        points.remove(i);
        break;
      }
    }
    points.add(record);
    Collections.sort(points, (a, b) -> Double.compare(a.offset, b.offset));
  }

  public byte[] toBytes() {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(buffer)) {
      out.writeInt(points.size());
      for (RoadStakeRecord p : points) {
        out.writeLong(p.recordId);
        out.writeDouble(p.offset);
        out.writeDouble(p.height);
        out.writeUTF(p.name == null ? "" : p.name);
      }
    } catch (IOException e) {
      return new byte[0];
    }
    return buffer.toByteArray();
  }

  public boolean fromBytes(byte[] data) {
    points.clear();
    if (data == null || data.length < 4) {
      return false;
    }
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
      int count = in.readInt();
      for (int i = 0; i < count; i++) {
        RoadStakeRecord p = new RoadStakeRecord();
        p.recordId = in.readLong();
        p.offset = in.readDouble();
        p.height = in.readDouble();
        p.name = in.readUTF();
        points.add(p);
      }
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Draws the measured ground line in a section view, where north is the height and east the
   * offset.
   */
  public void draw(Canvas canvas, MapTransform mapTransform) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(2.0f);
    Point last = null;
    for (RoadStakeRecord p : points) {
      Point pt = mapTransform.coordToScreen(p.height, p.offset);
      paint.setColor(Color.BLACK);
      if (last != null) {
        canvas.drawLine(last.x, last.y, pt.x, pt.y, paint);
      }
      paint.setColor(Color.BLUE);
      canvas.drawCircle(pt.x, pt.y, 4.0f, paint);
      canvas.drawText(p.name, pt.x, pt.y, paint);
      last = pt;
    }
  }
}
