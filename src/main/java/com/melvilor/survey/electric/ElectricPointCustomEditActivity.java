/*
 * Lets the user edit the attribute values of one electric survey point passed in through the
 * static pendingRecord. It also lets the user adjust the point's antenna height (when the record
 * has a surveyRecord) or its total-station target reading (otherwise). onCreate loads the custom
 * code table, copies the record's settings into exactly one working object, antennaInfo or
 * targetInfo, and shows a single info fragment in a ViewPager; setupViews then binds the settings
 * row and the OK and Cancel buttons. Replies from the settings screens arrive under request code
 * 1421 and change only the working copy. saveAndFinish writes the texts and settings back into
 * pendingRecord, recomputes the position only when a setting differs, and returns result code 998.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSurveyHeightSettingActivity;
import com.melvilor.gis.activity.GisEntityItemInfoFragment;
import com.melvilor.gis.activity.GisEntityItemPreViewFragment;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.Point3D;
import app.dict.io.CodeTable;
import app.gis.attr.input.TextAttrPanel;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import survey.geometry.TargetReading;
import survey.geometry.TargetType;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

public class ElectricPointCustomEditActivity extends CommonBaseFragmentActivity
      implements ViewPager.OnPageChangeListener
{
  /**
   * Record under edit, set by the caller before this activity starts; onCreate closes at once if
   * it is null or has neither a surveyRecord nor a tpsRecord. Edits go straight into this object,
   * so the caller reads the result from here rather than from the Intent.
   */
  public static PointRecord3 pendingRecord = null;

  private CodeTable pointInfo = null;

  private GisEntityItemInfoFragment infoFragment = null;

  /**
   * Working copy of the antenna settings, created only when the record has a surveyRecord;
   * onActivityResult uses its nullness to tell which settings screen replied.
   */
  private AntennaHeight antennaInfo = null;

  /**
   * Working copy of the target reading, created only when the record has no surveyRecord; a
   * tpsRecord that is not a PointRecord leaves it at its defaults.
   */
  private TargetReading  targetInfo = null;

  private CommonFragmentAdapter fragmentAdapter;

  /**
   * 保存编辑结果并关闭当前输入界面。
   */
  private void saveAndFinish()
  {
    // When the fragment's isAllEmpty check is false, the prompt is spoken and nothing is written,
    // so the screen stays open.
    if (!infoFragment.isAllEmpty())
    {
      speakText(getString(R.string.string_prompt_input_value_error));
      return;
    }

    ArrayList<String> valueList = infoFragment.getValues();

    // The attachment must be an ElectricTextRecord here; its text list is replaced in place in the
    // order the fragment returns its values.
    ElectricTextRecord electricTextRecord = (ElectricTextRecord) pendingRecord.attachment;
    electricTextRecord.texts.clear();
    electricTextRecord.texts.addAll(valueList);

    // Name and code are derived from the texts just stored, so they have to be read after the list
    // is refilled.
    pendingRecord.name = electricTextRecord.getPointName();
    pendingRecord.code = electricTextRecord.getPointCode();

    if (pendingRecord.surveyRecord != null)
    {
      // Position is recomputed only on a real change: the type must differ, the height must differ
      // by more than 0.0001 (1.80000 against 1.80004 counts as unchanged), or the
      // coordinate-system strings must differ.
      if (pendingRecord.surveyRecord.getProjectionType() != antennaInfo.getHeightType()
            || Math.abs(pendingRecord.surveyRecord.getGeoidHeight() - antennaInfo.getHeightValue()) > 0.0001
            || !pendingRecord.surveyRecord.getCoordSystem().toString().equals(antennaInfo.getAntenna().toString()))
      {
        pendingRecord.surveyRecord.setProjectionType(antennaInfo.getHeightType());
        pendingRecord.surveyRecord.setGeoidHeight(antennaInfo.getHeightValue());
        pendingRecord.surveyRecord.setCoordSystem(antennaInfo.getAntenna());
        // Runs after all three setters so the correction uses the new type, height and system
        // together.
        pendingRecord.surveyRecord.correctPhasePosition();
      }
    }
    else if (pendingRecord.tpsRecord instanceof PointRecord)
    {
      PointRecord tpsPoint = (PointRecord)pendingRecord.tpsRecord;

      // Same idea for total-station points: a different target type, or a distance or constant off
      // by more than 0.0001, copies the whole reading and recalculates the coordinates.
      if ((tpsPoint.gridCoord.correction.type != targetInfo.type)
            || Math.abs(tpsPoint.gridCoord.correction.getDistance() - targetInfo.getDistance()) > 0.0001
            || Math.abs(tpsPoint.gridCoord.correction.getConstant() - targetInfo.getConstant()) > 0.0001)
      {
        tpsPoint.gridCoord.correction.copyFrom(targetInfo);
        tpsPoint.calculateCoordinates();
      }
    }

    // Echoes the list position the caller passed, or -1 if none, and marks the point as a survey
    // point so the library screen takes pendingRecord.
    Intent Result = new Intent();
    Result.putExtra("Position", getIntent().getIntExtra("Position", -1));
    Result.putExtra("PointType", PointType.POINT_TYPE_SURVEY.getValue());

    // 998 is the result code the library screen checks before storing the record.
    setResult(998, Result);

    // Hiding the panel first matters because finish below only hides a visible panel instead of
    // closing.
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    finish();
  }

  /**
   * 输入面板可见时先隐藏输入面板，否则关闭页面。
   */
  @Override
  public void finish()
  {
    // A first back or cancel while the custom input panel is visible just hides it; a later call
    // closes the activity.
    View view = findViewById(R.id.inputViewCustom);
    if (view != null && view.getVisibility() == View.VISIBLE)
    {
      view.setVisibility(View.GONE);
    }
    else
    {
      super.finish();
    }
  }

  /**
   * 初始化界面控件的显示与事件绑定。
   */
  public void setupViews()
  {
    // Heights are stored in meters and converted to the project length unit only for display.
    final UnitType unitLength = ProjectManager.getInstance().getLengthUnit();

    if (pendingRecord.surveyRecord != null)
    {
      // Shows either "height unit [type label]" or "height+offset unit", where the offset is
      // calculated height minus measured height; a 1.8 m measured height with a 2.0 m calculated
      // height gives an offset of 0.2.
      setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed() ?
            TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitLength.fromMeters(antennaInfo.getHeightValue()), true),
                  unitLength.getSuffix(), antennaInfo.getHeightType().getLabel()) :
                  TextUtil.format2("%s+%s%s",
                        TextUtil.formatDoubleAuto(unitLength.fromMeters(antennaInfo.getHeightValue()), true),
                        TextUtil.formatDouble(unitLength.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
                        unitLength.getSuffix()));


      // For sensor types whose value is at or above the incline sensor, the antenna row is
      // disabled, so the height cannot be changed here.
      if (pendingRecord.surveyRecord.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue())
      {
        setEnabledById(R.id.linearLayout_Antenna, false);
      }

      setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent();
          intent.putExtra("AntennaMeasureType", antennaInfo.getHeightType().getCode());
          intent.putExtra("AntennaMeasureHeight", antennaInfo.getHeightValue());
          intent.putExtra("AntennaInfo", antennaInfo.getAntenna().toString());

          intent.setClass(ElectricPointCustomEditActivity.this, SettingRoverAntennaActivity.class);

          // Both settings screens share request code 1421; onActivityResult tells them apart by
          // whether antennaInfo exists.
          startActivityForResult(intent, 1421);
        }
      });
    }
    else
    {
      // Summary is "type,distance+unit"; prism targets also get the prism constant appended in
      // millimetres, which is not converted to the length unit.
      String strRTK = targetInfo.type.getDisplayName() + "," +
            TextUtil.formatDoubleAuto(unitLength.fromMeters(targetInfo.getDistance()), true) + unitLength.getSuffix();

      if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
      {
        strRTK += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
      }

      setTextById(R.id.textView_AntennaValue, strRTK);

      setClickListenerById(R.id.linearLayout_Antenna, new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent();
          intent.putExtra("TargetMode", targetInfo.type.getCode());
          intent.putExtra("TargetHeight", targetInfo.getDistance());
          intent.putExtra("PrismConstant", targetInfo.prismConstant);

          intent.setClass(ElectricPointCustomEditActivity.this, TpsSurveyHeightSettingActivity.class);

          startActivityForResult(intent, 1421);
        }
      });
    }

    setClickListenerById(R.id.button_Cancel, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        finish();
      }
    });

    setClickListenerById(R.id.button_OK, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        saveAndFinish();
      }
    });
  }

  /**
   * 处理天线或目标高设置页面的返回结果，其余结果交给当前 Fragment。
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // FragmentActivity puts a fragment index in the upper 16 bits of codes started from fragments,
    // so only the lower bits are compared and forwarded.
    int nRequestCode = requestCode & 0X0000FFFF;
    if (1421 == nRequestCode)
    {
      // A settings screen closed without data leaves the working copy and the label unchanged.
      if (data == null)
      {
        return;
      }

      final UnitType unitLength = ProjectManager.getInstance().getLengthUnit();

      if (antennaInfo != null)
      {
        antennaInfo.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
        antennaInfo.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));
        CoordRecord coordAntenna = new CoordRecord();
        coordAntenna.parse(data.getStringExtra("AntennaInfo"));
        antennaInfo.setAntenna(coordAntenna);

        setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed() ?
              TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitLength.fromMeters(antennaInfo.getHeightValue()), true),
                    unitLength.getSuffix(), antennaInfo.getHeightType().getLabel()) :
                    TextUtil.format2("%s+%s%s",
                          TextUtil.formatDoubleAuto(unitLength.fromMeters(antennaInfo.getHeightValue()), true),
                          TextUtil.formatDouble(unitLength.fromMeters(antennaInfo.getCalculatedHeight() - antennaInfo.getHeightValue())),
                          unitLength.getSuffix()));
      }
      else
      {
        // A missing mode extra falls back to a prism target.
        targetInfo.type = TargetType.fromCode(data.getIntExtra("TargetMode", TargetType.TYPE_TARGET_PRISM.getCode()));
        targetInfo.setDistance(data.getDoubleExtra("TargetHeight", 0.0));
        targetInfo.prismConstant = data.getDoubleExtra("PrismConstant", 0.0);

        String strRTK = targetInfo.type.getDisplayName() + "," +
              TextUtil.formatDoubleAuto(unitLength.fromMeters(targetInfo.getDistance()), true) + unitLength.getSuffix();

        if (targetInfo.type == TargetType.TYPE_TARGET_PRISM || targetInfo.type == TargetType.TYPE_TARGET_REMOTE_PRISM)
        {
          strRTK += "," + TextUtil.formatDoubleAuto(targetInfo.getConstant(), true) + "mm";
        }

        setTextById(R.id.textView_AntennaValue, strRTK);
      }

      return;
    }


    // The ZXing helper returns non-null only for its own scan request code; the scanned text goes
    // to the text attribute panel.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (null != result )
    {
      TextAttrPanel.setPendingText(result.getContents());
      return;
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);

      // 将返回事件派发到当前活动的 Fragment。
      ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
      // Any other result goes to the fragment on the page now shown, using the masked request
      // code.
      fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(nRequestCode, resultCode, data);
    }
  }

  /**
   * 屏幕配置变化时重新绑定自定义输入面板。
   */
  @Override
  public void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);

    CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);

    if (inputView != null && SystemConfig.getInstance().isReady())
    {
      // The panel is hidden and rebound; outside landscape the fragments receive null, so they
      // stop using the embedded panel.
      inputView.setVisibility(View.GONE);

      if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
      {
        inputView = null;
      }

      for (int i=0; i<fragmentAdapter.getCount(); ++i)
      {
        fragmentAdapter.getItem(i).setInputView(inputView);
      }
    }
  }

  /**
   * 创建页面并装载初始状态。
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_electric_point_save_fragment);

    // The custom function index is the survey type code minus the custom base code; a type two
    // above the base selects entry 2. Without a matching definition the screen closes.
    pointInfo = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
    if (pointInfo == null)
    {
      finish();
      return;
    }

    if (pendingRecord == null || (pendingRecord.surveyRecord == null && pendingRecord.tpsRecord == null))
    {
      finish();
      return;
    }

    setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), pointInfo.getName()));


    if (pendingRecord.surveyRecord != null)
    {
      antennaInfo = new AntennaHeight();

      antennaInfo.setHeightType(pendingRecord.surveyRecord.getProjectionType());
      antennaInfo.setHeightValue(pendingRecord.surveyRecord.getGeoidHeight());
      antennaInfo.setAntenna(pendingRecord.surveyRecord.getCoordSystem());
    }
    else
    {
      targetInfo = new TargetReading();

      if (pendingRecord.tpsRecord instanceof PointRecord)
      {
        // A tpsRecord that is not a PointRecord has no correction to edit, so the settings row is
        // hidden and saveAndFinish skips the correction step.
        targetInfo.copyFrom(((PointRecord)pendingRecord.tpsRecord).gridCoord.correction);
      }
      else
      {
        setVisibilityById(R.id.linearLayout_SurveySettings, View.GONE);
      }
    }

    fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

    infoFragment = new GisEntityItemInfoFragment();
    infoFragment.setEntity(pointInfo);
    fragmentAdapter.addFragment(infoFragment);

    // Existing texts prefill the fields; any other attachment passes null to the fragment.
    if (pendingRecord.attachment != null && pendingRecord.attachment instanceof ElectricTextRecord)
    {
      infoFragment.setValues(((ElectricTextRecord) pendingRecord.attachment).texts);
    }
    else
    {
      infoFragment.setValues(null);
    }

    tagNEhCoord pointNEh = pendingRecord.getNehCoord();
    Point3D point3D = new Point3D();
    point3D.easting = pointNEh.getNorth();
    point3D.northing = pointNEh.getEast();
    point3D.elevation = pointNEh.getHeight();
    infoFragment.setCoordinate(point3D);

    ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

    viewPager.setAdapter(fragmentAdapter);
    viewPager.addOnPageChangeListener(this);

    TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout_Fragment);

    tabLayout.setupWithViewPager(viewPager);
    // Only the info fragment is added above, so the tab strip is hidden.
    if (fragmentAdapter.getCount() <= 1)
    {
      tabLayout.setVisibility(View.GONE);
    }


    CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);

    // onCreate binds the panel in any orientation once the system config is ready;
    // onConfigurationChanged later drops it outside landscape.
    if (inputView != null && SystemConfig.getInstance().isReady())
    {
      for (int i=0; i<fragmentAdapter.getCount(); ++i)
      {
        fragmentAdapter.getItem(i).setInputView(inputView);
      }
    }

    // Must run after antennaInfo or targetInfo is created, because the labels and click handlers
    // read them.
    setupViews();
  }

  /**
   * 设备确认按键按下时保存编辑结果。
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Recognised device hardware keys act like the OK button and consume the event.
    if (AppHelper.isKnownDeviceCode(keyCode))
    {
      saveAndFinish();
      return true;
    }

    return super.onKeyDown(keyCode,  event);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // Swiping is locked while the current page holds a preview fragment and unlocked on any other
    // page.
    NoScrollViewPager viewPager = (NoScrollViewPager)findViewById(R.id.viewPager_Fragment);

    boolean bNoScroll = fragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof GisEntityItemPreViewFragment;
    viewPager.setNoScroll(bNoScroll);
  }

  @Override
  public void onPageSelected(int position)
  {
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
}
