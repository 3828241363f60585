/*
 * Runs an azimuth survey screen that measures the angle at a fixed center point. The user locks
 * the center from a current fixed GNSS solution and types a reference azimuth. Each
 * DisconnectEvent then takes the distance and azimuth from the center to the live position,
 * subtracts the reference, folds the result into 0–360 and passes both azimuths to
 * DrawAzimuthView. Record callbacks post messages to uiHandler, and its handleMessage makes the
 * view changes. The record button can be dragged; its center is saved as a fraction of the visible
 * frame in onDestroy and restored on the first window focus.
 */
package com.melvilor.custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.AboutProgramActivity;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.cad.entity.PointEntity;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.TiltMode;
import app.event.DisconnectEvent;
import app.event.ShowEvent;

import java.util.ArrayList;

public class AzimuthSurveyActivity extends CommonEventBaseActivity
    implements View.OnClickListener, ToolMenuClickListener, RecordViewCallback {
  /**
   * Message codes for uiHandler: each record callback posts one, and handleMessage switches on it,
   * so the values only need to be distinct.
   */
  private final static int                          MESG_ID_SAVECONTINUE            = 0;
  private final static int                          MESG_ID_FINISH                  = 1;
  private final static int                          MESG_ID_PROPERTY                = 2;
  private final static int                          MESG_ID_SHOW_ERROR              = 3;
  private final static int                          MESG_ID_PROGRESS_UPDATE         = 4;
  private final static int                          MESG_ID_END_PROGRESS            = 5;

  /**
   * Stays null until locateCenter succeeds; showCenterCoords and the central-meridian reprojection
   * both do nothing while it is null.
   */
  private tagBLHCoord                               centerCoord                     = null;
  /**
   * Plane coordinates of the center, with x as north, y as east and z as height. They stay zero
   * until a center is located, and the event handler treats |x|+|y| ≤ 0.0001 as "no center yet".
   */
  private PointEntity                               centerNeh                       = new PointEntity();
  private PointEntity                               currentPoint                    = new PointEntity();
  /**
   * Caches of the last tilt state and record icon, so that updateRecordState rewrites the status
   * text and drawable only when they change. The -1 start value makes the first icon always get
   * set.
   */
  private int                                       lastTiltState                   = 0;
  private int                                       lastRecordIcon                  = -1;
  /**
   * Lets placeRecordButton run once per layout; onConfigurationChanged clears it so the button is
   * placed again after re-inflation.
   */
  private boolean                                   buttonPositioned                = false;

  /**
   * 设置录制按钮可拖动功能
   */
  private void setupRecordButtonDrag() {
    // A custom touch listener separates a tap from a drag and moves the button by rewriting its
    // RelativeLayout margins.
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
    imageButton.setOnTouchListener(new View.OnTouchListener() {
      // These fields belong to the anonymous listener, so they carry state from one touch event to
      // the next within a gesture.
      float touchX, touchY; // 上次触摸点的屏幕坐标
      float centerX, centerY; // 按钮中心点
      final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
      final int halfButtonSize = buttonSize / 2;
      // A single LayoutParams object is reused for every move instead of being allocated per
      // event.
      final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
      // Becomes true once the finger has moved more than 8 px on either axis; after that the
      // gesture counts as a drag, and ACTION_UP does not call onClick.
      boolean isClick = false;
      
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // 获取按钮的父视图
        View parent = (View) imageButton.getParent();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchX = event.getRawX();
          touchY = event.getRawY();
          isClick = false;
          // The button's current center comes from its laid-out bounds, using integer division of
          // the summed edges.
          centerX = (imageButton.getLeft() + imageButton.getRight()) / 2;
          centerY = (imageButton.getTop() + imageButton.getBottom()) / 2;
          imageButton.setPressed(true);
          break;

        case MotionEvent.ACTION_MOVE:
          float deltaX = event.getRawX() - touchX;
          float deltaY = event.getRawY() - touchY;
          
          // Until the 8 px threshold is passed, moves are ignored. On the event that crosses it,
          // the touch reference is reset to the current point.
          if (!isClick && (Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8)) {
            isClick = true;
            touchX = event.getRawX();
            touchY = event.getRawY();
          }
          
          if (!isClick) {
            break;
          }

          // 父视图边界判定
          if ((centerX + deltaX)<halfButtonSize
          ||(parent.getWidth()-(centerX+deltaX))<halfButtonSize
          ||(centerY + deltaY)<halfButtonSize
          ||(parent.getHeight()-(centerY+deltaY))<halfButtonSize) {
            break;
          }
          
          centerX+=deltaX;
          centerY+=deltaY;

          // Each margin is the gap from a button edge to the matching parent edge, clamped at
          // zero.
          float margin_start = centerX - halfButtonSize > 0 ? (centerX - halfButtonSize) : 0.0f;
          float margin_end = (parent.getWidth()-(centerX + halfButtonSize)) > 0 ? (parent.getWidth()-(centerX + halfButtonSize)) : 0.0f;
          float margin_top = centerY - halfButtonSize > 0 ? (centerY - halfButtonSize) : 0.0f;
          float margin_bottom = (parent.getHeight()-(centerY + halfButtonSize)) > 0 ? (parent.getHeight()-(centerY + halfButtonSize)) : 0.0f;
            
          // When one side clamps to zero, the opposite margin is set from the center alone so the
          // button stays centered on centerX. Example: width 1000, centerX 50 gives margin_end =
          // 1000 − 100 = 900.
          if (margin_start == 0) {
            margin_end = parent.getWidth() - centerX * 2;
          } else if (margin_end == 0) {
            margin_start = parent.getWidth() - (parent.getWidth() - centerX)*2;
          }
            
          if (margin_top == 0) {
            margin_bottom = parent.getHeight() - centerY * 2;
          } else if (margin_bottom == 0) {
            margin_top = parent.getHeight() - (parent.getHeight() - centerY)*2;
          }
            
          // If the horizontal and vertical spaces left for the button differ, both are shrunk to
          // the smaller one around the center so the button stays square. Example: 120 × 100
          // becomes 100 × 100.
          if (parent.getWidth()-margin_start-margin_end!=parent.getHeight()-margin_top-margin_bottom) {
            float margin = Math.min(parent.getWidth()-margin_start-margin_end, parent.getHeight()-margin_top-margin_bottom);
            margin_start = centerX - margin/2;
            margin_end = parent.getWidth() - (centerX + margin/2);
              
            margin_top = centerY - margin/2;
            margin_bottom = parent.getHeight() - (centerY + margin/2);
          }
            
          layoutParams.setMargins((int)margin_start
            ,(int)margin_top
            ,(int)margin_end
            ,(int)margin_bottom);
          
          imageButton.setLayoutParams(layoutParams);

          // The reference point moves only after an accepted move, so each later delta is measured
          // from the last accepted position.
          touchX = event.getRawX();
          touchY = event.getRawY();

          break;

        case MotionEvent.ACTION_UP:
          if (!isClick) {
            // 如果没有拖动，则执行点击操作
            onClick(imageButton);
          }
          imageButton.setPressed(false);
          break;
        }
        // Every event is consumed, so the normal click path never fires; a tap reaches the
        // activity only through the manual onClick call on ACTION_UP.
        return true;
      }
    });
  }
  
  /**
   * Restores the saved center by multiplying the stored fractions by the visible frame size.
   * Margins are applied only when the button has a nonzero width and both fractions are positive.
   * Either way the button is then set to GONE and the flag is set. Example: fraction 0.8 × 1080
   * gives centerX 864; with a 120 px button, margin_start is 804 and margin_end is 156.
   */
  private void placeRecordButton() {
    if (buttonPositioned) return;
    int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize,buttonSize);
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
    
    Rect screenRect = new Rect();
    // The visible display frame leaves out the system bars, which matches the frame onDestroy uses
    // when it saves the fractions.
    getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
    
    float centerX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * screenRect.width();
    float centerY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * screenRect.height();

    float buttonWidth = imageButton.getWidth();
    // Before the first layout pass the button width is 0, so nothing can be positioned yet; that
    // is why this is also called from onWindowFocusChanged.
    if (buttonWidth > 0 && centerX > 0 && centerY > 0) {
      // 按钮为正方形，纵向也使用宽度的一半
      float halfWidth = buttonWidth / 2;
      float margin_start = centerX - halfWidth > 0 ? centerX - halfWidth : 0.0f;
      float margin_end = screenRect.width()-(centerX+halfWidth) > 0 ? screenRect.width()-(centerX+halfWidth) : 0.0f;
      float margin_top = centerY - halfWidth > 0 ? centerY - halfWidth : 0.0f;
      float margin_bottom = screenRect.height()-(centerY+halfWidth) > 0 ? screenRect.height()-(centerY+halfWidth) : 0.0f;
    
      layoutParams.setMargins((int)margin_start
        ,(int)margin_top
        ,(int)margin_end
        ,(int)margin_bottom);
    
      imageButton.setLayoutParams(layoutParams);
      imageButton.forceLayout();
    }

    imageButton.setVisibility(View.GONE);
    buttonPositioned = true;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The activity handles the configuration change itself. The layout is inflated again, so every
    // listener, text and the antenna display below must be applied again. Fields such as
    // centerCoord survive because the instance is kept.
    super.onConfigurationChanged(newConfig);
    
    // The locale is applied before setContentView so the new view tree picks up strings in the
    // configured language.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    setContentView(R.layout.activity_azimuth_survey);

    initAboutButton();

    initViews();

    showCenterCoords();

    exchangeViewsById(R.id.editText_North, R.id.editText_East);

    setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);
    setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);
    
    DeviceLinkManager.getInstance().refreshReport();
    
    setupRecordButtonDrag();
    // Cleared before placing so the saved fractions are applied to the new frame size.
    buttonPositioned = false;
    placeRecordButton();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Switches the project-wide angle format to decimal degrees when this screen opens; the
    // setting is shared with the rest of the app.
    ProjectManager.getInstance().setAngleFormat(AngleFormat.FORMAT_ANGLE_DECIMAL_DU);
    
    setContentView(R.layout.activity_azimuth_survey);

    initAboutButton();

    // Clears the survey work mode; point names and codes are still read for WORK_MODE_SURVEY_TEXT.
    SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_NULL);

    // 设置默认的点名
    setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);

    // 设置默认的编码
    setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);

    initViews();

    DeviceLinkManager.getInstance().refreshReport();

    showCenterCoords();
    
    setupRecordButtonDrag();
  }
  
  /**
   * The back button of this layout is shown as an about button that opens AboutProgramActivity.
   */
  private void initAboutButton() {
    // The layout's back button is reused: its icon is replaced and its click opens the about
    // screen.
    ImageButton imageButton = (ImageButton) findViewById(R.id.button_Back);
    imageButton.setImageDrawable(getDrawable(R.drawable.icon_about));;
    imageButton.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent_about = new Intent(AzimuthSurveyActivity.this, AboutProgramActivity.class);
          startActivity(intent_about);
        }
      }
    );
  }

  @Override
  protected void onDestroy() {
    // Stores the button center as a fraction of the visible frame so later launches can restore it
    // on any screen size. Example: left 800, right 920 gives 860, and 860 / 1080 ≈ 0.796.
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);

    Rect screenRect = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
    
    float centerX = (imageButton.getRight() + imageButton.getLeft())/2 / (float)screenRect.width();
    float centerY = (imageButton.getBottom() + imageButton.getTop())/2 / (float)screenRect.height();
    
    SystemConfig.getInstance().setTextSurveyRecordPercentX(centerX);
    SystemConfig.getInstance().setTextSurveyRecordPercentY(centerY);
    
    // The fractions are written out before the activity is torn down so they outlast this
    // instance.
    SystemConfig.getInstance().saveConfig();
    super.onDestroy();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // The first focus arrives after layout, so the button has a real width; after that,
    // buttonPositioned turns later calls into no-ops.
    super.onWindowFocusChanged(hasFocus);
    
    placeRecordButton();
  }
  
  private void initViews()
  {
    // 获取输入控件
    CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);

    // Input fields are bound to the custom input view only when it exists in the layout and the
    // config is ready.
    if (inputView != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_Name, inputView);
      bindInputView(R.id.editText_Code, inputView);
      bindInputView(R.id.linearLayout_MeasureHeight, inputView);
    }

    findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);

    findViewById(R.id.button_Continue).setOnClickListener(this);

    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
    AntennaHeight antennaHeight = AntennaConfig.getInstance();

    //更新天线高配置信息
    String info = "";
    // There are two ways to show the antenna. If the measure-height row is visible, only the
    // height-type label is shown and the editable field is filled. Otherwise the title is shown
    // with either height plus type label, or height plus the difference between calculated and
    // entered height, each converted from meters to the project unit.
    if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
      setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
      info += antennaHeight.getHeightType().getLabel();

      setDistanceValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
    }
    else {
      setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
      if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
        info += TextUtil.format2("%s%s[%s]",
                TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                unitType.getSuffix(),
                antennaHeight.getHeightType().getLabel());
      }
      else {
        info += TextUtil.format2("%s+%s%s",
                TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())),
                unitType.getSuffix());
      }
    }

    setTextById(R.id.textView_AntennaValue, info);

    CustomToolMenuHorizontal tool_menu_bottom = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
    tool_menu_bottom.setToolMenuClickListener(this);

    setupToolMenu();
    
    // The location button is the touch route to locateCenter; device keys reach it through
    // onKeyDown.
    setClickListenerById(R.id.imageButton_Location, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        locateCenter();
      }
    });
  }

  // 定位圆心
  private void locateCenter()
  {
    // 判断设备连接状况
    if (!LiveLocationCache.getInstance().isFixRecent()) {
      AppHelper.showPrompt("请先连接设备！");
      return;
    }

    if (DeviceLinkManager.getInstance().checkOverTime(MenuType.MENU_TYPE_NULL)) {
      return;
    }

    if (LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_FIXED) {
      AppHelper.showPrompt("未达到固定解，精度误差过大！");
      return;
    }

    MessageDialog messageDialog = new MessageDialog(
        this,
        getString(R.string.string_prompt),
        "是否对圆心进行定位？",
        getString(R.string.button_ok),
        getString(R.string.button_cancel));
    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View buttonView, DialogInterface dialog, int which) {
        // The fix is checked again on confirm, because it may have gone stale while the dialog was
        // open.
        if (LiveLocationCache.getInstance().isFixRecent()) {
            // The BLH holder is made once and then overwritten in place on each later relocation.
            if (centerCoord == null) {
              centerCoord = new tagBLHCoord();
            }
            centerCoord.copyFrom(LiveLocationCache.getInstance().getBlhCoord());

            // This local tagNEhCoord shadows the field name only inside this block; the field
            // keeps the BLH copy, and centerNeh gets the plane coordinates.
            tagNEhCoord centerCoord = LiveLocationCache.getInstance().getNeCoord();
            centerNeh.x = centerCoord.getNorth();
            centerNeh.y = centerCoord.getEast();
            centerNeh.z = centerCoord.getHeight();

            showCenterCoords();
          }
      }

      @Override
      public void onNegativeClick(View buttonView,  DialogInterface dialog, int which) {
      }
    });
    messageDialog.show();
  }

  private void showExitDialog()
  {
    // If the dialog layout cannot be inflated, the activity exits at once without asking.
    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_exit_dialog, null);
    if (linearLayout == null) {
      exitActivity();
      return;
    }

    // 退出询问对话框
    MessageDialog messageDialog = new MessageDialog(
        this,
        linearLayout,
        getString(R.string.string_prompt),
        getString(R.string.button_yes),
        getString(R.string.button_no));
    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
      @Override
      public void onPositiveClick(View buttonView, DialogInterface dialog, int which) {
        // 退出当前界面
        exitActivity();
      }

      @Override
      public void onNegativeClick(View buttonView,  DialogInterface dialog, int which) {
      }
    });
    messageDialog.show();
  }

//recordview 回调
  @Override
  public void updateProgress(int type, int second)
  {
    ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(false);

    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);
    // Recording is marked by selecting the button, and updateRecordState turns the selected state
    // into the stop icon.
    updateRecordState();

    setVisibilityById(R.id.button_Continue, View.GONE);
    setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

    // The timer is set up with the mode and maximum seconds of this recording; later progress and
    // messages arrive through uiHandler.
    CustomTimerView timerView = (CustomTimerView)findViewById(R.id.timerView);
    timerView.setMode(type);
    timerView.setMaxValue(second);
    timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
  }

  @Override
  public void showCollecting(int leftTime, String info)
  {
    // The remaining time and text travel in a Bundle under "Index" and "Message", the same keys
    // the MESG_ID_PROGRESS_UPDATE branch reads.
    Message msg = new Message();
    msg.what = MESG_ID_PROGRESS_UPDATE;
    Bundle b = new Bundle();
    b.putInt("Index", leftTime);
    b.putString("Message", info);
    msg.setData(b);

    if (null != uiHandler) {
      uiHandler.sendMessage(msg);
    }
  }

  @Override
  public void showMessage(boolean valid, String info)
  {
    Message msg = new Message();
    msg.what = MESG_ID_SHOW_ERROR;
    Bundle b = new Bundle();
    // "Valid" decides whether the Continue button is shown again in the MESG_ID_SHOW_ERROR branch.
    b.putBoolean("Valid", valid);
    b.putString("Error", info);
    msg.setData(b);

    if (null != uiHandler) {
      uiHandler.sendMessage(msg);
    }

  }

  @Override
  public void hideProgress()
  {
    Message msg = new Message();
    msg.what = MESG_ID_END_PROGRESS;

    if (null != uiHandler) {
      uiHandler.sendMessage(msg);
    }
  }

  @Override
  public void updatePosition(long id, double north, double east, double height)
  {
  }

  @Override
  public void onRecordSaved()
  {
    Message msg = new Message();
    msg.what = MESG_ID_SAVECONTINUE;

    if (null != uiHandler) {
      uiHandler.sendMessage(msg);
    }
  }
  
  @Override
  public void onRecordReset() {
  }
  
  @Override
  public void onRecordFinished()
  {
    Message msg = new Message();
    msg.what = MESG_ID_FINISH;

    if (null != uiHandler) {
      uiHandler.sendMessage(msg);
    }
  }

  @Override
  public void refreshView()
  {
    ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);

    setVisibilityById(R.id.linearLayout_Progress, View.GONE);

    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
    updateRecordState();
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
   * the main thread, so handleMessage can touch views.
   */
  private final Handler uiHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        // After a save, the UI returns to idle, the title is enabled again and the next default
        // point name and code are loaded.
        case MESG_ID_SAVECONTINUE:
        {
          // 停止动画,开启按钮
          ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);

          updateRecordState();
          setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    
          // 设置默认的点名
          setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT), true);

          // 设置默认的编码
          setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT), true);
          
          ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);

        }
        break;

        case MESG_ID_END_PROGRESS:
          // INVISIBLE hides Continue but keeps its space in the layout, unlike the GONE used
          // elsewhere.
          setVisibilityById(R.id.button_Continue, View.INVISIBLE);
          break;

        case MESG_ID_FINISH:
          ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
          updateRecordState();
          setVisibilityById(R.id.linearLayout_Progress, View.GONE);
          
          ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setEnabled(true);

          // 测量完成后,刷新界面
          break;

        case MESG_ID_PROPERTY:
        {
          // 刷新点名和编码
          setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TEXT));
          setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TEXT));
        }
        break;

        case MESG_ID_SHOW_ERROR:
        {
          ((CustomTimerView)findViewById(R.id.timerView)).setPromptTextString(msg.getData().getString("Error"));
          // The error text replaces the timer prompt; Continue comes back only when the message
          // marks the state as valid.
          setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
        }
          break;

        case MESG_ID_PROGRESS_UPDATE:
        {
          CustomTimerView timerView = (CustomTimerView)findViewById(R.id.timerView);
          timerView.setPosValue(msg.getData().getInt("Index"));
          timerView.setPromptTextString(msg.getData().getString("Message"));
        }
          break;
      }
    }
  };

  @Override
  public void finish()
  {
    // 关闭输入控件
    View inputView = findViewById(R.id.inputViewCustom);
    // Back first closes an open custom input view and stays on the screen; only a second back
    // reaches the exit dialog.
    if (null != inputView) {
      if (inputView.getVisibility() == View.VISIBLE) {
        inputView.setVisibility(View.GONE);
        return;
      }
    }

    showExitDialog();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only the low 16 bits of the request code are compared, so a code with extra high bits still
    // matches. Example: 0x10058D masks to 0x58D, which is 1421.
    int id = requestCode & 0xffff;
    //天线高设置,动态更新按钮显示
    if (1421 == id) {
      UnitType unitType = ProjectManager.getInstance().getLengthUnit();
      AntennaHeight antennaHeight = AntennaConfig.getInstance();
      String info = "";
      if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
        setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
        info += antennaHeight.getHeightType().getLabel();

        setDistanceValue(R.id.editText_MeasureHeight, antennaHeight.getHeightValue());
      }
      else {
        setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);
        if (AppHelper.getConfig().isAntennaTypeDisplayed()) {
          info += TextUtil.format2("%s%s[%s]",
                  TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                  unitType.getSuffix(),
                  antennaHeight.getHeightType().getLabel());
        }
        else {
          info += TextUtil.format2("%s+%s%s",
                  TextUtil.formatDoubleAuto(unitType.fromMeters(antennaHeight.getHeightValue()), true),
                  TextUtil.formatDouble(unitType.fromMeters(antennaHeight.getCalculatedHeight() - antennaHeight.getHeightValue())),
                  unitType.getSuffix());
        }
      }
      setTextById(R.id.textView_AntennaValue, info);
      
      return;
    }
        
    // Shows the work-mode control in the title again, and also returns before calling super.
    if (1486 == id) {
      CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
      customSurveyTitle.setWordModeVisibility(View.VISIBLE);
      
      return;
    }
    
    super.onActivityResult(requestCode, resultCode, data);

    // Code picker result. The spinner's code list is reloaded first. The new code then either
    // replaces the field or is added after a "/": old "TREE" plus "POLE" gives "TREE/POLE", and an
    // empty old code gives just "POLE".
    if (id == 1111) {
      // 更新编码设置
      CustomEditTextCodeSpinner editCodeView = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
      editCodeView.reloadCodes();

      if (data != null) {
        String codeString = data.getStringExtra("resultValue");
        if (codeString != null) {
          boolean isAddCode = data.getBooleanExtra("addCode", false);

          String newString = "";
          if (isAddCode) {
            String oldCode = getTextById(R.id.editText_Code);
            if (!oldCode.isEmpty()) {
              oldCode += "/";
            }
            newString = oldCode + codeString;
          }
          else {
            newString = codeString;
          }
          setTextById(R.id.editText_Code, newString);
        }
      }
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      // 天线高设置
      case R.id.linearLayout_Antenna:
        // In measure-height mode the antenna row opens a list of the available height types.
        // Otherwise it hands off to the shared antenna-setting function.
        if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
          final ArrayList<AntennaType> antennaTypes = AntennaConfig.getInstance().getAvailableTypes();
          ArrayList<String> arrayListCode = new ArrayList<String>();
          for (int i = 0; i < antennaTypes.size(); ++i) {
            arrayListCode.add(antennaTypes.get(i).getLabel());
          }

          // If the current type is not in the list, indexOf returns −1 and the list opens with
          // nothing selected.
          int code_index = antennaTypes.indexOf(AntennaConfig.getInstance().getHeightType());

          CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() {
            @Override
            public void onResult(String valueString, int id) {
              // The listener's id is the chosen index in antennaTypes, which has the same order as
              // the labels passed to valueList.
              AntennaConfig.getInstance().setHeightType(antennaTypes.get(id));

              setTextById(R.id.textView_AntennaValue, AntennaConfig.getInstance().getHeightType().getLabel());
            }
          };

          CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(
                  AppHelper.currentActivity);

          builder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
          builder.mode(2);
          builder.valueList(arrayListCode);
          builder.selectedIndex(code_index);
          builder.listener(resultListener);

          builder.show();
        }
        else {
          FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
        }

        break;

      default:
        break;
    }

  }
  
  private void setupToolMenu() {
    CustomToolMenuHorizontal toolMenuView = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);

    toolMenuView.clearItems();
    toolMenuView.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
    toolMenuView.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
    // The electronic bubble item is added only in TiltSurvey mode, and only when the launching
    // intent has no true EnableTiltSurvey extra.
    if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey
      && !getIntent().getBooleanExtra("EnableTiltSurvey", false)) {
      toolMenuView.addItem(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);      
    }
    toolMenuView.refresh();
  }

  @Override
  public void onToolMenuClick(View buttonId, int functionId)
  {
    if (functionId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId()) {
      Intent intent = new Intent(AzimuthSurveyActivity.this, SurveySettingActivity.class);
      intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TEXT.getCode());
      // The function id is used as the request code, so the result comes back through
      // onActivityResult after masking.
      startActivityForResult(intent, functionId);
    }
    else if (functionId == FunctionType.FUNCTION_TYPE_MAP_POINT_SURVEY.getId()) {
      Intent intent = new Intent(AzimuthSurveyActivity.this, MainPointSurveyActivity.class);
      intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
      startActivity(intent);
    }
    else {
      FunctionDispatcher.getInstance().executeFunction(functionId);
    }
  }

  private void exitActivity()
  {
    // The code library is saved before closing, and super.finish skips the overridden finish so
    // the exit dialog does not open again.
    CodeLibraryManager.getInstance().save();

    // 关闭当前界面
    super.finish();
  }
  
  public void onEventMainThread(ShowEvent event)
  {
    ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
  }
  
  public void onEventMainThread(DisconnectEvent event) {
    if(null == event)
    {
      return ;
    }
    // Uses 3-degree zones: the central meridian is 3 × trunc(lon/3 ± 0.5). Example: 116.4 → 39.3 →
    // 39 → 117; −75.2 → −25.57 → −25 → −75. If it changes, the parameters are saved, the center
    // BLH is projected again into the new plane, and this event returns without updating distance
    // or angle.
    if (LiveLocationCache.getInstance().isFixRecent()) {
      // 根据经度，自动设置带号
      tagProjectParameter projectParameter = CoordSystemManager2.getInstance().getProjectParameter();
      double longitude = LiveLocationCache.getInstance().getLongitude();
      double longitudeProjection = longitude > 0.0001 ? longitude / 3 + 0.5 : longitude / 3 - 0.5;
      longitudeProjection = 3 * (int) longitudeProjection;
      if (Math.abs(projectParameter.getCentralMeridian() - longitudeProjection) > 0.0001) {
        projectParameter.setCentralMeridian(longitudeProjection);

        CoordSystemManager2.getInstance().saveProjectParameter(projectParameter);
        CoordSystemManager2.getInstance().save();
        
        if(centerCoord!=null) {
          tagNEhCoord pointNE = CoordSystemManager2.getInstance().blhToNeh(centerCoord.getLatitude(), centerCoord.getLongitude(), centerCoord.getHeight());
          centerNeh.x = pointNE.getNorth();
          centerNeh.y = pointNE.getEast();
          centerNeh.z = pointNE.getHeight();
        }
        return;
      }
    }
    
    // A center counts as set once its north and east are not both zero, within 0.0001.
    double sum_len = Math.abs(centerNeh.x) + Math.abs(centerNeh.y);
    
    double distance = 0.0;
    double reverseAzimuth = 0.0;
  
    if (sum_len > 0.0001) {
      tagNEhCoord point = LiveLocationCache.getInstance().getNeCoord();
        
      distance = NumberParser.calcDistance(point.getNorth(), point.getEast(), centerNeh.x, centerNeh.y);

      // The distance goes into the static DrawAzimuthView.distance, which the view shares, and is
      // also shown as text with three decimals.
      setTextById(R.id.textView_Distance, TextUtil.format2("距离：%.3f米", DrawAzimuthView.distance = distance));
        
      // Within 0.3 the azimuth is not worked out and reverseAzimuth stays 0, because at such short
      // range the direction is not reliable.
      if (DrawAzimuthView.distance > 0.3) {
        reverseAzimuth = NumberParser.calcAzimuth(centerNeh.x, centerNeh.y, point.getNorth(), point.getEast());
      }
      // The angle is the reverse azimuth minus the typed reference, folded into 0–360. Example: 30
      // − 350 = −320, and adding 360 gives 40. A result of exactly 360 is left as it is.
      double angle = reverseAzimuth - getDoubleValueById(R.id.editText_ReferenceAzimuth);
      while (angle < 0.0) {
        angle += 360.0;
      }
      while (angle > 360.0) {
        angle -= 360.0;
      }
      setTextById(R.id.textView_Angle, TextUtil.format2("角度：%.2f°", angle));
    }
    else {
      DrawAzimuthView.distance = 0;
    }
    
      
    // The view is refreshed even when no center is set, getting the reference and a reverse
    // azimuth of 0.
    DrawAzimuthView view = (DrawAzimuthView) findViewById(R.id.drawAzimuthView);
    view.setAzimuth(getDoubleValueById(R.id.editText_ReferenceAzimuth), reverseAzimuth);
    
    ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).updateStatusInfo();
    
    updateRecordState();
  }
  
  private void updateRecordState()
  {
    // The INS status row shows while the tilt state is positive; its text is rewritten only when
    // the state changes.
    int tiltState = LiveLocationCache.getInstance().getTiltState();
    setVisibilityById(R.id.linearLayout_ins_state, tiltState > 0 ? View.VISIBLE : View.GONE);
    if (lastTiltState != tiltState) {
      lastTiltState = tiltState;
      setTextById(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(tiltState));
    }
    
    ImageButton button = (ImageButton) findViewById(R.id.imageButton_Record);
    int customIcon;

    // Order of choice: recording (stop icon), then a recent valid fix, with tilt bits checked
    // before NMEA and solution type, then invalid. Example: tiltState 0x8002 gets the center icon
    // because bit 0x8000 is tested before 0x02.
    if (button.isSelected()) {
      customIcon = R.drawable.main_menu_survey_record_stop;
    }
    else if (LiveLocationCache.getInstance().isFixRecent()
      && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
      FixType solutionType = LiveLocationCache.getInstance().getSolutionType();
      if (tiltState > 0) {
        if ((0x8000 & tiltState) > 0) {
          customIcon = R.drawable.main_menu_survey_ins_center;
        }
        else if ((tiltState & 0x02) > 0) {
          customIcon = R.drawable.main_menu_survey_ins_true;
        }
        else {
          customIcon = R.drawable.main_menu_survey_ins_false;
        }
      }
      else if (DeviceLinkManager.getInstance().isNmeaRunning()) {
        customIcon = R.drawable.main_menu_survey_ins_false;
      }
      else {
        // Without tilt data or NMEA, the icon follows the solution: fixed types, then float or
        // DGPS, and anything else gets the single-point icon.
        if (solutionType == FixType.FIX_TYPE_FIXED || solutionType == FixType.FIX_TYPE_FIXED_TAP) {
          customIcon = R.drawable.main_menu_survey_record_fix;
        }
        else if (solutionType == FixType.FIX_TYPE_FRTK || solutionType == FixType.FIX_TYPE_FRTK_TAP
                || solutionType == FixType.FIX_TYPE_DGPS) {
          customIcon = R.drawable.main_menu_survey_record_float;
        }
        else {
          customIcon = R.drawable.main_menu_survey_record_sigle;
        }
      }
    }
    else {
      customIcon = R.drawable.main_menu_survey_record_invalid;
      // With no usable fix, the INS row is hidden even if the tilt state above made it visible.
      setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
    }

    if (lastRecordIcon != customIcon) {
      lastRecordIcon = customIcon;
      button.setImageDrawable(getDrawable(customIcon));
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Recognised device keys trigger center location instead of normal key handling.
    if(AppHelper.isKnownDeviceCode(keyCode)) {
      locateCenter();
      return true;
    }
    
    String text = getTextById(R.id.editText_ReferenceAzimuth);

    // Digits, period and minus are appended to the reference azimuth text. Example: "12" plus
    // KEYCODE_5 gives "125". Other keys go to the default handling.
    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
      setTextById(R.id.editText_ReferenceAzimuth, text + String.valueOf(keyCode - KeyEvent.KEYCODE_0));
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_PERIOD) {
      setTextById(R.id.editText_ReferenceAzimuth, text + ".");
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_MINUS) {
      setTextById(R.id.editText_ReferenceAzimuth, text + "-");
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  private void showCenterCoords() {
    // Does nothing until a center has been located. After that it shows the prompt and the
    // center's latitude and longitude as degrees, minutes and seconds.
    if (centerCoord == null) {
      return;
    }
    
    AngleFormat format = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT;
    
    setTextById(R.id.textView_Prompt, "提示：已定圆心，角度测量中...");
    setTextById(R.id.textView_Longitude, "经度：" + format.formatWithMode(centerCoord.getLongitude()));
    setTextById(R.id.textView_Latitude, "纬度：" + format.formatWithMode(centerCoord.getLatitude()));

    DeviceLinkManager.getInstance().refreshReport();
  }

}
