/*
 * Keeps two NEh points, A and B, with a type byte in flags and an azimuth offset, and derives from
 * them a result triple stored in distance, angle and heightDifference. recalculate refreshes that
 * triple and stamps timestamp and displayTime only when the values move beyond tolerance. isValid,
 * the getters and getOffsetCoord read the triple back; for type 4 they use zeros and a base length
 * from LiveLocationCache instead. toString and parse carry all sixteen fields as one
 * comma-separated line with code first.
 */
package com.melvilor.software.settings;

import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;

import java.util.Calendar;

public class PointPairRecord
{

  public String      code             = "";

  public String      timestamp        = "";

  /**
   * The type sits in bits 8 to 15; see getType.
   */
  public int         flags            = 0;

  public String      name             = "";

  public tagNEhCoord pointA           = new tagNEhCoord();

  public double      azimuthOffset    = 0;

  public String      remark           = "";

  public tagNEhCoord pointB           = new tagNEhCoord();

  public String      displayTime      = "";

  public double      distance         = 0.0;
  public double      angle            = 0.0;
  public double      heightDifference = 0.0;
 
  /**
   * Type 4 records take a zero result. Other types need A and B both away from the origin and
   * apart from each other, measured as a north-plus-east sum of at least 1e-4. Otherwise angle is
   * set to 0 and false is returned with both times untouched.
   */
  public boolean recalculate()
  {
    double newDistance = 0;
    double newAngle = 0;
    double newHeightDifference = 0;

    if (getType() == 4)
    {
      newDistance = 0.0;
      newAngle = 0.0;
      newHeightDifference = 0.0;
    }
    else
    {
      if (Math.abs(pointA.getNorth()) + Math.abs(pointA.getEast()) < 1.0E-4)
      {
        angle = 0.0f;
        return false;
      }
      if (Math.abs(pointB.getNorth()) + Math.abs(pointB.getEast()) < 1.0E-4)
      {
        angle = 0.0f;
        return false;
      }
      if (Math.abs(pointA.getNorth() - pointB.getNorth()) + Math.abs(pointA.getEast() - pointB.getEast()) < 1.0E-4)
      {
        angle = 0.0f;
        return false;
      }

      // distance receives the NumberParser.calcAzimuth value from A to B less azimuthOffset, and
      // angle receives the NumberParser.calcDistance value; getOffsetCoord and isValid read them
      // in this layout.
      newDistance = NumberParser.calcAzimuth(pointA.getNorth(), pointA.getEast(), pointB.getNorth(), pointB.getEast()) - azimuthOffset;
      newAngle = NumberParser.calcDistance(pointA.getNorth(), pointA.getEast(), pointB.getNorth(), pointB.getEast());
      newHeightDifference = pointB.getHeight() - pointA.getHeight();
    }

    // With a non-empty timestamp and every new value within tolerance (1e-8 for distance, 1e-4 for
    // the others), the stored result and both times are kept. Because each test is negated, a NaN
    // difference also counts as unchanged.
    if (timestamp.length() > 0
        && !(Math.abs(newDistance - distance) > 1.0E-8)
        && !(Math.abs(newAngle - angle) > 1.0E-4)
        && !(Math.abs(newHeightDifference - heightDifference) > 1.0E-4))
    {
      return this.isValid();
    }

    distance = newDistance;
    angle = newAngle;
    heightDifference = newHeightDifference;
    // Each time string takes its own Calendar.getInstance call, so the two can differ by the
    // moment between the calls.
    timestamp = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
    displayTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
    return this.isValid();
  }
  
  public void reset()
  {
    // clearResult empties timestamp, so the next recalculate always stores and stamps its result.
    clearResult();
    
    code = "";
    flags = 0;
    name = "";
    pointA.setNorth(0.0);
    pointA.setEast(0.0);
    pointA.setHeight(0.0);
    azimuthOffset = 0;
    remark = "";
    pointB.setNorth(0.0);
    pointB.setEast(0.0);
    pointB.setHeight(0.0);
  }
  
  public void clearResult()
  {
    timestamp           = "";
    displayTime         = "";
    distance            = 0;
    angle               = 0;
    heightDifference    = 0;
  }

  public double getDistance()
  {
    if (getType() == 4)
    {
      return 0.0;
    }

    return distance;
  }
  
  /**
   * Example: flags 0x0401 (1025) gives type 4; the low byte is not read here.
   */
  public int getType()
  {
    // 类型保存在标志的第二个字节
    return (flags >> 8) & 0xFF;
  }

  /**
   * Type 1 adds 90 degrees, type 2 keeps the value, type 3 adds 180, and every other type,
   * including 0 and 4, subtracts 90; all but type 2 pass through NumberParser.normalizeAngle.
   */
  public double getCorrectedAzimuth(double baseAzimuth)
  {
    switch (getType())
    {
      case 1:
        return NumberParser.normalizeAngle(baseAzimuth + 90.0);

      case 2:
        return baseAzimuth;

      case 3:
        return NumberParser.normalizeAngle(baseAzimuth + 180.0);

      default:
        return NumberParser.normalizeAngle(baseAzimuth - 90.0);
    }
  }

  public double getHeightDifference()
  {
    if (getType() == 4)
    {
      return 0.0;
    }
    return heightDifference;
  }

  /**
   * For type 4 half of the LiveLocationCache base length is returned in place of the stored angle
   * field.
   */
  public double getHorizontalDistance()
  {
    if (getType() == 4)
    {
      return LiveLocationCache.getInstance().getBaseLength() / 2.0f;
    }

    return angle;
  }

  /**
   * Example: baseAzimuth 30 and getDistance 60 give 90 degrees, so north is about 0 and east
   * equals getHorizontalDistance. For type 4 the direction is baseAzimuth alone and the height is
   * 0.
   */
  public tagNEhCoord getOffsetCoord(double baseAzimuth)
  {
    tagNEhCoord  tagNEhcoord = new tagNEhCoord();
    double compa = (baseAzimuth + getDistance()) * Math.PI / (double)180.0f;
    tagNEhcoord.setNorth(getHorizontalDistance() * Math.cos(compa));
    tagNEhcoord.setEast(getHorizontalDistance() * Math.sin(compa));
    tagNEhcoord.setHeight(getHeightDifference());
    return tagNEhcoord;
  }
  
  public double getAzimuth()
  {
    return getCorrectedAzimuth(azimuthOffset);
  }

  /**
   * Only flags and the result triple are compared; code, name, remark and both points are ignored.
   */
  public boolean equalsResult(final PointPairRecord other)
  {
    if (flags != other.flags)
    {
      return false;
    }

    if (Math.abs(distance - other.distance) > 1.0E-8)
    {
      return false;
    }

    if (Math.abs(angle - other.angle) > 1.0E-4)
    {
      return false;
    }

    if (Math.abs(heightDifference - other.heightDifference) > 1.0E-4)
    {
      return false;
    }

    return true;
  }
  
  /**
   * A non-type-4 record is valid only while |angle| exceeds 1e-4, and recalculate zeroes angle for
   * degenerate points.
   */
  public boolean isValid()
  {
    if (getType() == 4)
    {
      return true;
    }
    if (Math.abs(angle) > 1.0E-4)
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return TextUtil.format2("%s,%s,%d,%s,%.4f,%.4f,%.4f,%.10f,%s,%.4f,%.4f,%.4f,%s,%.10f,%.4f,%.4f", code, timestamp, flags, name,
        pointA.getNorth(),pointA.getEast(),pointA.getHeight(), azimuthOffset, remark,
        pointB.getNorth(),pointB.getEast(),pointB.getHeight(),
        displayTime, distance, angle, heightDifference);
  }
  
  public void parse(final String record) {
    // A null record leaves every field as it was, because reset is only reached with text.
    if (null == record) {
      return;
    }

    reset();

    StringSplitter stringSplitter = new StringSplitter();
    // Fewer than ten fields leaves the record in its reset state.
    if (stringSplitter.split(record, ",") < 10) {
      return;
    }

    // Field 1 is the timestamp when a code leads the line, and the flags otherwise. A value longer
    // than five characters there (flags fit in two bytes), or an empty one, is taken as a
    // timestamp, so field 0 is read as the code.
    int n = 0;
    // 可选的编码字段
    if (stringSplitter.getString(1).length() > 5 || stringSplitter.getString(1).length() == 0)
    {
      // Example: a line from toString starts with code, possibly empty, then a 14-character
      // timestamp, so field 1 has length 14 and field 0 is taken as code.
      code = stringSplitter.getString(n);
      n++;
    }

    // 时间
    timestamp = stringSplitter.getString(n);
    n++;

    // 模式
    flags = stringSplitter.getInt(n);
    n++;

    // 名称
    name = stringSplitter.getString(n);
    n++;

    // 点坐标A
    pointA = new tagNEhCoord();
    // pointA was just replaced by a new object, as pointB is below, unlike reset and copyFrom
    // which write into the existing ones; references taken earlier stop following this record.
    pointA.setNorth(stringSplitter.getDouble(n));
    n++;
    pointA.setEast(stringSplitter.getDouble(n));
    n++;
    pointA.setHeight(stringSplitter.getDouble(n));
    n++;

    // 点A的方向改正
    azimuthOffset = stringSplitter.getDouble(n);
    n++;

    // 备注描述
    remark = stringSplitter.getString(n);
    n++;

    // 点坐标B
    pointB = new tagNEhCoord();
    pointB.setNorth(stringSplitter.getDouble(n));
    n++;
    pointB.setEast(stringSplitter.getDouble(n));
    n++;
    pointB.setHeight(stringSplitter.getDouble(n));
    n++;

    // 显示时间
    displayTime = stringSplitter.getString(n);
    n++;

    // 方向角
    distance = stringSplitter.getDouble(n);
    n++;

    // 平距
    angle = stringSplitter.getDouble(n);
    n++;

    // 高差
    heightDifference = stringSplitter.getDouble(n);
  }

  /**
   * Writes into the existing pointA and pointB, so holders of those objects see the copied values.
   */
  public void copyFrom(PointPairRecord other)
  {
    code = other.code;
    timestamp = other.timestamp;
    flags = other.flags;
    name = other.name;
    pointA.setNorth(other.pointA.getNorth());
    pointA.setEast(other.pointA.getEast());
    pointA.setHeight(other.pointA.getHeight());
    azimuthOffset = other.azimuthOffset;
    remark = other.remark;
    pointB.setNorth(other.pointB.getNorth());
    pointB.setEast(other.pointB.getEast());
    pointB.setHeight(other.pointB.getHeight());
    displayTime = other.displayTime;
    distance = other.distance;
    angle = other.angle;
    heightDifference = other.heightDifference;
  }
}
