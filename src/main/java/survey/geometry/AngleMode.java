/*
 * Maps the two vertical-angle conventions to integer codes, localized names and a conversion of
 * raw zenith readings. Constants with an explicit code set the shared counter, and each later
 * constant takes the counter's next value, so TYPE_VERTICAL is 0 and TYPE_HORIZONTAL is 1.
 */
package survey.geometry;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;

public enum AngleMode
{
  TYPE_VERTICAL(0),

  TYPE_HORIZONTAL;

  private final int code;

  private AngleMode(){
    code = AngleModeCounter.next++;
  }

  /**
   * The counter lives in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class AngleModeCounter {
    private static int next;
  }

  private AngleMode(int c){
    code = c;
    AngleModeCounter.next = c + 1;
  }

  /**
   * Tries the constant at index value first, then scans by code; an unknown code such as 7 yields
   * TYPE_VERTICAL.
   */
  public static AngleMode fromCode(int value){
    AngleMode[] allAngleModes = AngleMode.class.getEnumConstants();
    if (value < allAngleModes.length
            && value >= 0
            && allAngleModes[value].getCode() == value) {
      return allAngleModes[value];
    }

    for (AngleMode am : allAngleModes) {
      if (am.getCode() == value)
        return am;
    }
    return TYPE_VERTICAL;
  }

  public String getDisplayName(){
    String displayName = "";
    switch (this){
      case TYPE_VERTICAL:
        displayName = AppHelper.getStringById(R.string.string_tps_vertical_angle_mode_z0);
        break;

      case TYPE_HORIZONTAL:
        displayName = AppHelper.getStringById(R.string.string_tps_vertical_angle_mode_h0);
        break;

      default:
        break;
    }
    return displayName;
  }

  /**
   * Vertical mode returns the reading unchanged; horizontal mode turns a raw 30 into 90 - 30 = 60
   * before NumberParser.normalizeAngle.
   */
  public double toDisplayAngle(double angleRaw){
    double dbAngle = angleRaw;

    if (AngleMode.TYPE_HORIZONTAL == this){
      dbAngle = NumberParser.normalizeAngle(90.0 - dbAngle);
    }

    return dbAngle;
  }

  public int getCode() {
    return code;
  }
}
