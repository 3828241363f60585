/*
 * Lists the measurement modes with integer codes and, for some, localized names. MODE_SURVEY_NULL
 * is -1 and MODE_SURVEY_AZIMUTH 0 through explicit values; each later constant takes the next
 * counter value, so codes run from 1 for MODE_SURVEY_DISTANCE to 5 for
 * MODE_SURVEY_AZIMUTH_TRACKING.
 */
package survey.geometry;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum SurveyMode
{
    /**
     * 未设置
     */
    MODE_SURVEY_NULL(-1),

    /**
     * 测方位
     */
    MODE_SURVEY_AZIMUTH(0),

    /**
     * 坐标测量
     */
    MODE_SURVEY_DISTANCE,

    /**
     * 精细测量
     */
    MODE_SURVEY_DISTANCE_PRECISION,

    /**
     * 快速测量
     */
    MODE_SURVEY_DISTANCE_SKETCHY,

    /**
     * 动态测量
     */
    MODE_SURVEY_DISTANCE_TRACKING,

    /**
     * 方向追踪
     */
    MODE_SURVEY_AZIMUTH_TRACKING;

    private final int code;

    private SurveyMode()
    {
        code = SurveyModeCounter.next++;
    }

    /**
     * The counter sits in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    private static class SurveyModeCounter
    {
        private static int next;

    }

    private SurveyMode(int c)
    {
        code = c;
        SurveyModeCounter.next = c + 1;
    }

    /**
     * Each code is one less than its constant's index, so the index lookup never matches and the
     * scan decides, e.g. 3 gives MODE_SURVEY_DISTANCE_SKETCHY; unknown codes give
     * MODE_SURVEY_NULL.
     */
    public static SurveyMode fromCode(int value) {
        SurveyMode[] allModels = SurveyMode.class.getEnumConstants();
        if (value < allModels.length
                && value >= 0
                && allModels[value].getCode() == value){
          return allModels[value];
        }

        for (SurveyMode m: allModels){
          if (m.getCode() == value) return m;
        }

        return MODE_SURVEY_NULL;
    }

    /**
     * Only the precision, sketchy and tracking modes have names; every other mode returns an empty
     * string.
     */
    public String getDisplayName(){
      String displayName = "";
      switch (this){

        case MODE_SURVEY_DISTANCE_PRECISION:
          displayName = AppHelper.getStringById(R.string.string_survey_mode_simple_a);
          break;

        case MODE_SURVEY_DISTANCE_SKETCHY:
          displayName = AppHelper.getStringById(R.string.string_survey_mode_simple_b);
          break;

        case MODE_SURVEY_DISTANCE_TRACKING:
          displayName = AppHelper.getStringById(R.string.string_survey_mode_tracking);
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
