/*
 * Lists the reflector kinds with integer codes, icons and localized names. TYPE_TARGET_PRISM is 0
 * explicitly and each later constant takes the next counter value, giving 1, 2 and 3 in
 * declaration order, so every code equals its constant's position.
 */
package survey.geometry;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum TargetType
{
  TYPE_TARGET_PRISM(0),

  TYPE_TARGET_SHEET,

  TYPE_TARGET_REFLECTORLESS,

  TYPE_TARGET_REMOTE_PRISM;

  private final int code;

  private TargetType(){
    code = TargetTypeCounter.next++;
  }

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class TargetTypeCounter {
    private static int next;
  }

  private TargetType(int c){
    code = c;
    TargetTypeCounter.next = c + 1;
  }

  /**
   * Index lookup succeeds for codes 0 to 3; any other value, such as -1, falls through the scan to
   * TYPE_TARGET_PRISM.
   */
  public static TargetType fromCode(int value){
    TargetType[] allTargetTypes = TargetType.class.getEnumConstants();
    if (value < allTargetTypes.length
            && value >= 0
            && allTargetTypes[value].getCode() == value) {
      return allTargetTypes[value];
    }

    for (TargetType t : allTargetTypes) {
      if (t.getCode() == value)
        return t;
    }
    return TYPE_TARGET_PRISM;
  }

  /**
   * TYPE_TARGET_REFLECTORLESS has no case of its own and gets its icon through the default branch.
   */
  public int getIconResId(){
    switch (this){
      case TYPE_TARGET_PRISM:
        return R.drawable.icon_prism;
      case TYPE_TARGET_SHEET:
        return R.drawable.icon_sheet;
      case TYPE_TARGET_REMOTE_PRISM:
        return R.drawable.icon_remote_prism;
      default:
        return R.drawable.icon_reflectorless;
    }
  }

  public String getDisplayName(){
    String displayName = "";
    switch (this){
      case TYPE_TARGET_PRISM:
        displayName = AppHelper.getStringById(R.string.string_tps_reflector_type_prism);
        break;

      case TYPE_TARGET_SHEET:
        displayName = AppHelper.getStringById(R.string.string_tps_reflector_type_sheet);
        break;

      case TYPE_TARGET_REFLECTORLESS:
        displayName = AppHelper.getStringById(R.string.string_tps_reflector_type_null);
        break;

      case TYPE_TARGET_REMOTE_PRISM:
        displayName = AppHelper.getStringById(R.string.string_tps_reflector_type_remote_prism);
        break;

      default:
        break;
    }

    return displayName;
  }

  public int getCode() {
    return code;
  }
}
