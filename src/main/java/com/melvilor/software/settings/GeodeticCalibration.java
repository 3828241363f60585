/*
 * Holds one calibration point as latitude, longitude and height, plus three scale factors derived
 * from it, and carries the whole set through a comma-separated text line. updateScale fills the
 * scales from CoordSystemManager2 for the current coordinate and stamps timestamp;
 * hasScaleCorrection then tells whether those scales change anything. toString and fromString use
 * the same field order: timestamp, label, latitude, longitude, height, then point, grid and
 * combined scale. A line written by one can therefore be read back by the other. reset, copyFrom
 * and fromString write into the existing coordinate object instead of replacing it.
 */
package com.melvilor.software.settings;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import java.util.Calendar;

public class GeodeticCalibration
{
  /**
   * 值修改时间
   */
  public String timestamp           = "";

  /**
   * 事件备注
   */
  public String        label        = "";

  /**
   * 校验点coordinate
   */
  public tagBLHCoord   coordinate   = new tagBLHCoord();

  /**
   * pointScale comes from the height alone, gridScale from the position at zero height, and
   * combinedScale from position and height together; 1.0 in all three is what hasScaleCorrection
   * treats as no correction.
   */
  public double        pointScale   = 1.0;
  public double        gridScale    = 1.0;
  public double        combinedScale= 1.0;
  
  public boolean updateScale()
  {
    // An all-zero coordinate (latitude and longitude within 1e-10, height within 1e-4) counts as
    // unset. The scales go back to 1.0, timestamp is left unchanged, and false is returned without
    // calling the coordinate system.
    if ((Math.abs(coordinate.getLatitude()) < 1.0E-10)
        && (Math.abs(coordinate.getLongitude()) < 1.0E-10)
        && (Math.abs(coordinate.getHeight()) < 0.0001))
    {
      pointScale    = 1.0;
      gridScale     = 1.0;
      combinedScale = 1.0;
      return false;
    }    
    
    pointScale    = CoordSystemManager2.getInstance().getHeightScale(coordinate.getHeight());
    gridScale     = CoordSystemManager2.getInstance().getScaleFactor(coordinate.getLatitude(), coordinate.getLongitude(), 0.0);
    combinedScale = CoordSystemManager2.getInstance().getScaleFactor(coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getHeight());
    
    this.timestamp    = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
    // True only when the new scales pass hasScaleCorrection; scales of 1.0, 1.0 and 1.0 give false
    // even though timestamp was just updated.
    return  hasScaleCorrection();
  }
  
  public void reset()
  {
    timestamp           = "";
    label               = "";
    coordinate.setLatitude(0.0);
    coordinate.setLongitude(0.0);
    coordinate.setHeight(0.0);
    pointScale          = 1.0;
    gridScale           = 1.0;
    combinedScale       = 1.0;
  }
  
  /**
   * Tolerances are 1e-10 for latitude, longitude, point and grid scale, 1e-4 for height and 1e-8
   * for combinedScale; timestamp and label are ignored, and other must not be null.
   */
  public boolean isSameAs(GeodeticCalibration other)
  {
    if (Math.abs(coordinate.getLatitude() - other.coordinate.getLatitude()) > 1.0E-10)
    {
      return  false;
    }
    
    if (Math.abs(coordinate.getLongitude() - other.coordinate.getLongitude()) > 1.0E-10)
    {
      return  false;
    }
    
    if (Math.abs(coordinate.getHeight() - other.coordinate.getHeight()) > 0.0001)
    {
      return  false;
    }
    
    if (Math.abs(pointScale - other.pointScale) > 1.0E-10)
    {
      return  false;
    }
    
    if (Math.abs(gridScale - other.gridScale) > 1.0E-10)
    {
      return  false;
    }
    
    if (Math.abs(combinedScale - other.combinedScale) > 1.0E-8)
    {
      return  false;
    }
    
    return true;
  }

  /**
   * Any scale within 1e-4 of zero gives false, as does a summed deviation from 1.0 of at most
   * 1e-10; for example 1.0, 0.9996 and 0.9996 sum to 0.0008 and return true.
   */
  public boolean hasScaleCorrection()
  {
    // 比例非0，且不全为1
    return (Math.abs(pointScale) > 1.0E-4)
        && (Math.abs(gridScale) > 1.0E-4)
        && (Math.abs(combinedScale) > 1.0E-4)
        && (Math.abs(pointScale - 1.0) + Math.abs(gridScale - 1.0) + Math.abs(combinedScale - 1.0) > 1.0E-10);
  }

  public void fromString(String line)
  {
    // reset comes first so a short line leaves defaults: fewer than five fields keeps everything
    // reset, and five to seven fields set only timestamp, label and coordinate, with the scales
    // staying at 1.0.
    reset();

    StringSplitter stringSplitter = new StringSplitter();
    int fieldCount = stringSplitter.split(line, ",");
    if (fieldCount < 5)
    {
      return;
    }
    
    timestamp       = stringSplitter.getString(0);
    label           = stringSplitter.getString(1);
    coordinate.setLatitude(stringSplitter.getDouble(2));
    coordinate.setLongitude(stringSplitter.getDouble(3));
    coordinate.setHeight(stringSplitter.getDouble(4));
    
    if (fieldCount < 8)
    {
      return;
    }
    
    pointScale      = stringSplitter.getDouble(5);
    gridScale       = stringSplitter.getDouble(6);
    combinedScale   = stringSplitter.getDouble(7);
  }

  public void copyFrom(GeodeticCalibration other)
  {
    timestamp         = other.timestamp;
    label             = other.label;
    coordinate.setLatitude(other.coordinate.getLatitude());
    coordinate.setLongitude(other.coordinate.getLongitude());
    coordinate.setHeight(other.coordinate.getHeight());
    pointScale        = other.pointScale;
    gridScale         = other.gridScale;
    combinedScale     = other.combinedScale;
  }

  @Override
  public String toString()
  {
    // Latitude, longitude and scales get ten decimals and height four, so a round trip through
    // fromString drops digits beyond those.
    return TextUtil.format2("%s,%s,%.10f,%.10f,%.4f,%.10f,%.10f,%.10f", timestamp, label, coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getHeight(),
        pointScale, gridScale, combinedScale);
  }
}
