/*
 * Runs the total-station point survey screen: it shows the station setup, the target settings and
 * live angles and distances, and lets the user record a point with a draggable record button, a
 * device key or a shortcut. Each StationEvent observation goes through
 * surveyRecorder.collectSample while a record is running, then into
 * SurveyPointLocator.measureDistance, and updateMeasureValues reads the located record back for
 * display. Recorder callbacks post message codes 0, 1 and 4 to uiHandler, and a save-button click
 * posts 6, so view changes run in the handler's thread. The record button's centre is stored in
 * SystemConfig as fractions of the visible window frame in onDestroy and placed again from those
 * fractions once the button has been measured.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.device.link.ConnectListener;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;
import survey.geometry.TargetType;
import app.event.BearingEvent;
import app.event.ShowEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener, tool-menu listener and recorder view callback at once; onCreate
 * registers it with surveyRecorder and finish detaches it again.
 */
public class TpsPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, RecordViewCallback
{  
    // 本地数据
	private boolean					returnSurveyPoint	= false;
	
    // 记录管理器
	private TpsSurveyRecorder surveyRecorder = new TpsSurveyRecorder();
	
    /**
     * Time in milliseconds of the last saveSurveyPoint call that passed the 500 ms guard; starting
     * at 0 lets the first call always pass.
     */
    private long lastClickTime = 0;
    
    /**
     * Drawable id now on the record button; -1 matches neither of the two drawables chosen in
     * updateRecordButtonIcon, so the first call always sets one.
     */
    private int recordIconResId = -1;    
    
    /**
     * Set once positionRecordButton has run on the measured button of the current layout, or the
     * button was dragged. onConfigurationChanged clears it after setContentView so the new button
     * is placed again.
     */
    private boolean recordButtonPositioned = false;
    
    /**
     * Any connection state other than SUCCESS shows a toast and returns false; callers stop their
     * work on false.
     */
    private boolean checkTpsConnected()
    {
        if (ConnectListener.ConnectState.SUCCESS != (TpsConnectManager.getInstance().getConnectState()))
        {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return false;
        }
        return true;
    }
    
    /**
     * Uses the touch listener for both dragging and clicking: it consumes every event, so a tap
     * reaches onClick only through ACTION_UP when no drag took place. It must be installed again
     * after every setContentView, because each layout inflates a new button.
     */
    private void setupRecordButtonDrag()
    {
        final ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);

        imageButtonRecord.setOnTouchListener(new View.OnTouchListener()
        {
            // These fields keep their values across events for the whole gesture; one params
            // object is reused for every move.
            boolean dragging = false;
            float downX, downY;
            float startX, startY;
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int halfSize = buttonSize / 2;
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                View parentView = (View) imageButtonRecord.getParent();
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    // Centre of the button in parent coordinates, taken from its layout edges; for
                    // example left 100 and right 160 give 130.
                    startX = (imageButtonRecord.getLeft() + imageButtonRecord.getRight()) / 2;
                    startY = (imageButtonRecord.getTop() + imageButtonRecord.getBottom()) / 2;
                    imageButtonRecord.setPressed(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;

                    // A finger that stays within 8 px on both axes still counts as a tap. Once
                    // either axis passes 8 px the gesture stays a drag until the next ACTION_DOWN.
                    if (!dragging && (Math.abs(dx) > 8 || Math.abs(dy) > 8))
                    {
                        dragging = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }

                    if (dragging)
                    {
                        // Drops a move that would bring the centre closer than half a button to
                        // any parent edge. The down point is not updated in that case, so the next
                        // move is measured from the last accepted point. With halfSize 40, startX
                        // 50 and dx -20 the new centre would be 30, so the move is ignored.
                        if (startX + dx < halfSize || parentView.getWidth() - (startX + dx) < halfSize)
                        {
                            break;
                        }
                        if (startY + dy < halfSize || parentView.getHeight() - (startY + dy) < halfSize)
                        {
                            break;
                        }
                        startY += dy;
                        startX += dx;

                        // Margins pin the button around the new centre; with parent width 1000,
                        // button 80 and startX 500 both left and right are 460.
                        float left = startX - buttonSize / 2;
                        float top = startY - buttonSize / 2;
                        float right = parentView.getWidth() - (startX + buttonSize / 2);
                        float bottom = parentView.getHeight() - (startY + buttonSize / 2);

                        // A negative margin is set to 0 and the opposite margin is recomputed so
                        // the span stays centred on startX; left 0 gives right = width - 2*startX,
                        // which is a span of 2*startX.
                        if (left < 0)
                        {
                            left = 0;
                            right = parentView.getWidth() - startX * 2;
                        }
                        else if (right < 0)
                        {
                            right = 0;
                            left = parentView.getWidth() - (parentView.getWidth() - startX) * 2;
                        }
                        
                        if (top < 0)
                        {
                            top = 0;
                            bottom = parentView.getHeight() - startY * 2;
                        }
                        else if (bottom < 0)
                        {
                            bottom = 0;
                            top = parentView.getHeight() - (parentView.getHeight() - startY) * 2;
                        }

                        // Space left between the margins. If clamping made it unequal, both sides
                        // shrink to the smaller one so the button stays square around its centre;
                        // 80 by 60 becomes 60 by 60.
                        float imgWidth = parentView.getWidth() - left - right;
                        float imgHeight = parentView.getHeight() - top - bottom;
                        
                        if (imgWidth != imgHeight)
                        {
                            float imgSizeLength = Math.min(imgWidth, imgHeight);
                            left = startX - imgSizeLength / 2;
                            top = startY - imgSizeLength / 2;
                            right = parentView.getWidth() - (startX + imgSizeLength / 2);
                            bottom = parentView.getHeight() - (startY + imgSizeLength / 2);
                        }
                        // The float margins are truncated toward zero by the int casts.
                        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
                        imageButtonRecord.setLayoutParams(params);
                        // a dragged button is not moved back to the stored place later
                        recordButtonPositioned = true;
                        // Moving the reference point here makes the next dx and dy the change
                        // since this accepted move, not since the finger went down.
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A release without a drag is handled as a click on the record button.
                    if (!dragging)
                    {
                        onClick(imageButtonRecord);
                    }
                    imageButtonRecord.setPressed(false);
                    break;
                }
                return true; // 必须返回 true 才能继续接收事件
            }
        });

    }
    
    /**
     * Places the button at the saved centre fractions, which onDestroy stores relative to the same
     * visible frame, so a fraction maps back to the same point. The work runs only until
     * recordButtonPositioned is set. With fractions 0.5 and 0.8, a 1080x1920 frame and a 120 px
     * button, the centre is (540, 1536) and the margins are left 480, top 1476, right 480, bottom
     * 324.
     */
    private void positionRecordButton()
    {
        if (!recordButtonPositioned)
        {
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            
            RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            
            ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);
            
            Rect visibleFrame = new Rect();
            // The visible display frame of the window is the reference area for both storing and
            // restoring the fractions.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            float fCenterX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * visibleFrame.width();
            float fCenterY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * visibleFrame.height();            
            
            // The measured width serves as the size on both axes, so the vertical margins assume a
            // square button.
            float imgWidth = imageButtonRecord.getWidth();
            // If the button width is still 0 or a saved fraction is not positive, the layout's own
            // position is kept. The button is still shown; an unmeasured button is placed again at
            // the next focus change.
            if (imgWidth > 0 && fCenterX > 0 && fCenterY > 0)
            {
                float leftMargin = fCenterX - imgWidth / 2;
                // Each margin is clamped to 0 on its own, so near an edge the gap between opposite
                // margins can be wider than the button; the fixed size in the params keeps its
                // size.
                if (leftMargin < 0.0f)
                {
                    leftMargin = 0;
                }
                float rightMargin = visibleFrame.width() - (fCenterX + imgWidth / 2);
                if (rightMargin < 0.0f)
                {
                    rightMargin = 0;
                }
                
                float topMargin = fCenterY - imgWidth / 2;
                if (topMargin < 0.0f)
                {
                    topMargin = 0;
                }

                float bottomMargin = visibleFrame.height() - (fCenterY + imgWidth / 2);
                if (bottomMargin < 0.0f)
                {
                    bottomMargin = 0;
                }

                parmas.setMargins((int)leftMargin, (int)topMargin, (int)rightMargin, (int)bottomMargin);
                imageButtonRecord.setLayoutParams(parmas);
                imageButtonRecord.forceLayout();
            }
            
            // The button is made visible whether or not it was moved.
            imageButtonRecord.setVisibility(View.VISIBLE);
                        
            // The flag is only set once the button has a width, so an unmeasured button is tried
            // again at the next call.
            if (imgWidth > 0)
            {
                recordButtonPositioned = true;
            }
        }        
        
    }
	
    /**
     * Binds the static parts of the current layout and must run after each setContentView, because
     * the views are new. The shared point locator is reset before anything is bound.
     */
    private void updateSurveyViews()
    {
        SurveyPointLocator.getInstance().reset();
        
        findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);
        
        CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input view can be absent from the layout; the name and code fields are bound
        // to it only when it exists and SystemConfig is ready.
        if (inputViewCustom != null)
        {
            if (SystemConfig.getInstance().isReady())
            {
                bindInputView(R.id.editText_Name, inputViewCustom);
                bindInputView(R.id.editText_Code, inputViewCustom);
            }
        }
        
        // 工作状态提示
        CustomSurveyTitle customActivityTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
        customActivityTitle.setDeviceMode(AppHelper.isTpsDevice());
        
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Save);
        imageButton.setOnClickListener(this);
        // The save button's background shows whether saving survey points is enabled; onClick uses
        // the same expression after toggling it.
        imageButton.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        
        CustomTextViewListLayout textViewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_SetupPoint);

        TargetType targetType = TpsAntennaSettings.getInstance().type;
        // Builds the target text as display name, a comma, then the distance converted from metres
        // with the unit suffix; the two prism types add a third part with the constant and "mm".
        // onActivityResult builds the same text, so both places must change together.
        String antennaString = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
        if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
        {
            antennaString += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
        }
        setTextById(R.id.textView_AntennaValue, antennaString);
        
        //  显示测站设置信息
        Backsight baseSettings = TpsOrientationSettings.getInstance();    
        // The list is cleared first so a repeated call doesn't add the rows twice.
        textViewListLayout.clearValues();
        // An empty display time counts as no station setup: only the null-name text is shown and
        // no values are added.
        if (baseSettings.displayTime.isEmpty())
        {
            textViewListLayout.setName(getString(R.string.string_null));
        }
        else
        {
            // An empty point name hides the name instead of showing a blank one.
            if (!baseSettings.point.name.isEmpty())
            {
                textViewListLayout.setName(baseSettings.point.name);
            }
            else
            {
                textViewListLayout.hideName();
            }

            // The display preference decides the row order; point.x is shown as northing and
            // point.y as easting.
            if (SystemConfig.getInstance().isDisplayNorthFirst())
            {
                textViewListLayout.addTextView(getString(R.string.string_northing),    String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.point.x)), unitType.getSuffix()));                
                textViewListLayout.addTextView(getString(R.string.string_easting),     String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.point.y)), unitType.getSuffix()));
            }
            else
            {
                textViewListLayout.addTextView(getString(R.string.string_easting),     String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.point.y)), unitType.getSuffix()));
                textViewListLayout.addTextView(getString(R.string.string_northing),    String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.point.x)), unitType.getSuffix()));
            }

            textViewListLayout.addTextView(getString(R.string.string_elevation),          String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.point.z)), unitType.getSuffix()));
            textViewListLayout.addTextView(getString(R.string.string_instrument_height),  String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(baseSettings.targetHeight)), unitType.getSuffix()));
            textViewListLayout.addTextView(getString(R.string.string_station_setup_point_time), baseSettings.displayTime);
            // The azimuth difference comes from getCorrectedAzimuth, the same offset the event
            // handlers add to the raw horizontal angle.
            textViewListLayout.addTextView(getString(R.string.string_azimuth_diff), angleFormat.formatDefault(baseSettings.getCorrectedAzimuth(), true));
        }
        
        // 工具条
        CustomToolMenuHorizontal customToolMenuHorizontal = (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
        // Items are cleared before being added, so rebuilding after a configuration change doesn't
        // duplicate them; the measure-mode item is added only when the device supports it.
        customToolMenuHorizontal.clearItems();
        customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if (TpsDeviceCommand.getInstance().isMeasureModeSupported())
        {
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
        }
        customToolMenuHorizontal.setToolMenuClickListener(this);
        customToolMenuHorizontal.refresh();
    }

    // 测量值（包含仪器测量值和计算值）
    private void updateMeasureValues()
    {
        // Shows "?" in all six fields when the locator has no record or its mode is
        // MODE_SURVEY_NULL.
        PointRecord dataFormatType = SurveyPointLocator.getInstance().getRecord();
        if (null == dataFormatType || SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL)
        {
            //距离
            setTextById(R.id.textView_SD, "?");
            setTextById(R.id.textView_HD, "?");
            setTextById(R.id.textView_VD, "?");
            
            // 坐标
            setTextById(R.id.editText_North, "?");
            setTextById(R.id.editText_East, "?");
            setTextById(R.id.editText_Height, "?");
            
            return;
        }
        
        // 测量模式
        switch (SurveyPointLocator.getInstance().getMode())
        {
        // Only distance mode fills the fields; in any other mode, or when there is no valid grid
        // observation, the fields keep their previous text.
        case MODE_SURVEY_DISTANCE:
            {
                PolarObservation polarObservation = dataFormatType.getValidGridCoord();
                if(null == polarObservation)
                {
                    break;
                }
                
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();

                //距离
                setTextById(R.id.textView_SD, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(polarObservation.distance)), unitType.getSuffix()));
                // Each distance is stored in metres and converted to the project length unit
                // before formatting with its suffix.
                setTextById(R.id.textView_HD, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(polarObservation.horizontalDistance)), unitType.getSuffix()));
                setTextById(R.id.textView_VD, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(polarObservation.heightDifference)), unitType.getSuffix()));
                
                // 坐标
                tagNEhCoord neCoord = dataFormatType.getNeCoord();
                // The coordinates come from the record's NE coordinate, not from the polar
                // observation, and are converted from metres the same way.
                setTextById(R.id.editText_North, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(neCoord.getNorth())), unitType.getSuffix()));
                setTextById(R.id.editText_East, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(neCoord.getEast())), unitType.getSuffix()));                
                setTextById(R.id.editText_Height, String.format("%s%s", TextUtil.formatDouble(unitType.fromMeters(neCoord.getHeight())), unitType.getSuffix()));                
            }
            break;
        default:
            break;
        }
    }

    // 切换记录动画状态
    private void updateRecordButtonIcon()
    {
        // The caller sets the selected state first; the drawable is replaced only when the chosen
        // id differs from the one in use.
        ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);
        
        // Selected means a record is running and shows the stop icon; otherwise the record icon
        // shows.
        int resId = imageButtonRecord.isSelected() ? R.drawable.main_menu_survey_record_stop : R.drawable.main_menu_survey_record_tps;
        if (recordIconResId != resId)
        {
            recordIconResId = resId;
            imageButtonRecord.setImageDrawable(getDrawable(recordIconResId));
        }
    }
    
    // 记录结束
    @Override
    public void onRecordFinished()
    {
        // Posts code 1 to uiHandler instead of touching views here, so the reset runs in the
        // handler's thread.
        Message message = new Message();
        message.what = 1;
        
        // A message is only sent when the handler exists.
        if (uiHandler != null)
        {
            uiHandler.sendMessage(message);
        }
    };
    
    // 刷新标示
    @Override
	public void refreshView()
	{
        // 工作状态提示
        CustomSurveyTitle customActivityTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
        // Does the same reset as handler case 1, but directly in the calling thread.
        customActivityTitle.setEnabled(true);
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);

        ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);        
        
        imageButtonRecord.setSelected(false);
        updateRecordButtonIcon();
	}
	
    // 更新进度
    @Override
	public void updateProgress(int nTimeRaw, int nTimeCount)
	{  
        // 更新进度提示，并设置按钮状态
        CustomSurveyTitle customActivityTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
        // While progress is shown the title is disabled and the record button is selected, so the
        // button shows the stop icon.
        customActivityTitle.setEnabled(false);

        ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);        
        
        imageButtonRecord.setSelected(true);
        updateRecordButtonIcon();
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        
        CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
        // nTimeRaw sets the timer's mode and nTimeCount its maximum; handler case 4 moves its
        // position later.
        customTimerView.setMode(nTimeRaw);
        customTimerView.setMaxValue(nTimeCount);
        customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
	}  
	
    /**
     * 测量中
     * @param nTimeSpan
     * @param strMessage
     */
    @Override
	public void showCollecting(int nTimeSpan, String strMessage)
    {
        // Code 4 carries the position under "Index" and the prompt under "Message"; handler case 4
        // reads both keys back.
        Message message = new Message();
        message.what = 4;

        Bundle bundle = new Bundle();
        bundle.putInt("Index", nTimeSpan);
        bundle.putString("Message", strMessage);
        message.setData(bundle);
        
        if (uiHandler != null)
        {
            uiHandler.sendMessage(message);
        }
    }
    
    @Override
	public void showMessage(final boolean state, final String strMessage)
    {
    }

    /**
     * Handles codes 0 (record saved), 1 (record finished), 4 (progress update) and 6 (ask about
     * the last record); other codes are ignored. A Handler made with no arguments uses the looper
     * of the thread that creates the activity.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // After a save, the view is reset and the default point name and code are filled in
            // again, with the saved record read before that. When the screen was opened to return
            // a point, the record id goes back with result 998 and the screen closes.
            case 0:
                {
                    // 工作状态提示
                    CustomSurveyTitle customActivityTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
                    customActivityTitle.setEnabled(true);
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    
                    ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);                
                    imageButtonRecord.setSelected(false);
                    updateRecordButtonIcon();
                    
                    // 清除已输入的点号
                    PointRecord3 point3 = surveyRecorder.getRecord();
                    setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS), true);
                    setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS), true);
                    
                    // Without a record, or when the screen was not opened to return a point, it
                    // stays open for the next point.
                    if (returnSurveyPoint && point3 != null)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("ObjectID", point3.recordId);
                        setResult(998, intent);
                        
                        // The input view is hidden first because finish() only hides a visible
                        // input view and returns without closing.
                        setVisibilityById(R.id.inputViewCustom, View.GONE);
                        
                        //退出
                        finish();
                    }
                }
                break;
            // Restores the idle state of the title, progress and record button when a record ends
            // without a save.
            case 1:
                // 工作状态提示
                {
                    CustomSurveyTitle customActivityTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
                    customActivityTitle.setEnabled(true);
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    
                    ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);                
                    imageButtonRecord.setSelected(false);
                    updateRecordButtonIcon();
                }
                break;
            // Moves the timer to the position and shows the prompt sent by showCollecting.
            case 4:
                {
                    CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
                    customTimerView.setPosValue(msg.getData().getInt("Index"));
                    customTimerView.setPromptTextString(msg.getData().getString("Message"));
                }
                break;
            case 6:
                {
                    // The dialog can't be cancelled, so one of the two buttons must be pressed; it
                    // is created on AppHelper.currentActivity.
                    MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.string_prompt_message_save_last_record_point, R.string.button_ok, R.string.button_cancel);
                    messageDialog.setCancelable(false);
                    messageDialog.setListener(new MessageDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which)
                        {
                            // 清除已输入的点号
                            PointRecord3 point3 = surveyRecorder.getRecord();
                            // OK follows the same steps as case 0: the default name and code are
                            // filled in again, and the record id may be returned.
                            setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS), true);
                            setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS), true);
                            if (returnSurveyPoint && point3 != null)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("ObjectID", point3.recordId);
                                setResult(998, intent);
                                
                                setVisibilityById(R.id.inputViewCustom, View.GONE);
                                
                                //退出
                                finish();
                            }
                        }
                        
                        @Override
                        public void onNegativeClick(View v,  DialogInterface dialog, int which)
                        {
                            // Cancel resets the recorder.
                            surveyRecorder.reset();
                        }
                    });
                    
                    messageDialog.show();
                }
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void onToolMenuClick(View v, int nItemID)
    {
        // The settings item opens SurveySettingActivity in TPS mode with the item id as request
        // code; every other item goes to FunctionDispatcher.
        if (nItemID == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
        {
            // 设置
            Intent intent = new Intent(this, SurveySettingActivity.class);
            intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
            startActivityForResult(intent, nItemID);
        }
        else
        {
            FunctionDispatcher.getInstance().executeFunction(nItemID);
        }
    }
    
    /**
     * 是否存储当前观测点
     */
    public void saveSurveyPoint()
    {
        // 防止重复点击
        if (System.currentTimeMillis() - this.lastClickTime < 500)
        {
            return;
        }
        
        // Only accepted calls update the timestamp, so for taps at 0, 300 and 600 ms the second is
        // ignored and the third passes, being 600 ms after the first.
        this.lastClickTime = System.currentTimeMillis();
        
        // The connection is checked after the guard, so a refused call still uses up the 500 ms
        // window.
        if (!checkTpsConnected())
        {
            return ;
        }
        
        TextView editTextName = (TextView) findViewById(R.id.editText_Name);
        String strName = "";
        // Without a name field, strName stays empty and is not checked; the duplicate check below
        // also needs the field.
        if (editTextName != null)
        {
            strName = editTextName.getText().toString();
            
            // 点名为空提示
            if (strName == null || strName.isEmpty())
            {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));                
                return;
            }
            
            if (TextUtil.containsIllegalChar(strName))
            {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                return;
            }
            
        }
        
        // 检查当前点名是否已经存在
        boolean boFindExistName = (editTextName != null && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strName));
        
        // A duplicate needs the name-repetition setting on and the name already known to
        // StakeoutPointManager; then a dialog decides whether recording goes on.
        if (boFindExistName)
        {
            // 点名重复
            final View versionView = LayoutInflater.from(this).inflate(R.layout.layout_name_repetition_prompt, null, false);
            
            // The checkboxes of the inflated layout are read only when Continue is pressed.
            MessageDialog versionMessageDialog = new MessageDialog(this, versionView, getString(R.string.string_prompt), getString(R.string.button_continue), getString(R.string.button_cancel));
            versionMessageDialog.setListener(new MessageDialog.OnButtonClickListener()
            {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which)
                {
                    // 获取界面点名、编码
                    TextView editTextName = (TextView) findViewById(R.id.editText_Name);
                    // The name is read again from the field when the button is pressed, not taken
                    // from strName.
                    if (editTextName != null)
                    {
                        surveyRecorder.setPointName(editTextName.getText().toString());
                    }
                    
                    CheckBox checkBoxReplace = (CheckBox)versionView.findViewById(R.id.checkBox_Replace);
                    // A checkbox counts only when it is both checked and visible; replace goes to
                    // setNeedRecalc and merge to setDirty.
                    surveyRecorder.setNeedRecalc(checkBoxReplace.isChecked() && checkBoxReplace.getVisibility() == View.VISIBLE);
                    
                    CheckBox checkBoxMerge = (CheckBox)versionView.findViewById(R.id.checkBox_Merge);
                    boolean merge = checkBoxMerge.isChecked() && checkBoxMerge.getVisibility() == View.VISIBLE;
                    surveyRecorder.setDirty(merge);
                    
                    CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                    String strCode = "";
                    if (editTextCode != null)
                    {
                        strCode = editTextCode.getText();
                    }
                    
                    // A non-empty code missing from the current library, or any code when there is
                    // no library, is added to the library before recording.
                    if (!strCode.isEmpty())
                    {
                        CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (library == null || library.findCode(strCode) == null)
                        {
                            CodeLibraryManager.getInstance().addCode(strCode);
                        }
                    }
                    
                    surveyRecorder.setPointCode(strCode);
                    
                    // Recording starts only after the name, code and flags have been set on the
                    // recorder.
                    refreshRecorderState();
                }
                
                // Cancel sets nothing and starts no record.
                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which)
                {
                }
            });
            versionMessageDialog.show();
        }
        else
        {
            // Without a duplicate, the name is used as typed and setDirty(false) below turns
            // merging off.
            surveyRecorder.setPointName(strName);
            
            CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            String strCode = "";
            if (editTextCode != null)
            {
                strCode = editTextCode.getText().toString();
            }
            
            if (!strCode.isEmpty())
            {
                CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
                if (library == null || library.findCode(strCode) == null)
                {
                    CodeLibraryManager.getInstance().addCode(strCode);
                }
            }
            
            surveyRecorder.setPointCode(strCode);
            surveyRecorder.setDirty(false);
            
            refreshRecorderState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results of the offline angle and distance entry never reach super. A 998 result with
        // data keeps the record running; 998 without data, or any other result code, stops it.
        if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId()
                || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
        {
            if (resultCode == 998)
            {
                if (data == null)
                {
                    surveyRecorder.stopRecording();
                }
                return;
            }
            
            surveyRecorder.stopRecording();
            return;
        }

        // Only the low 16 bits are compared; for example 0x1058D & 0xFFFF is 0x058D, which is
        // 1421.
        int requestID = 0xFFFF & requestCode;
        // For 1421 only the target text is rebuilt, and the method returns before super.
        if (1421 == requestID)
        {
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();
            TargetType targetType = TpsAntennaSettings.getInstance().type;
            String antennaString = TpsAntennaSettings.getInstance().type.getDisplayName() + "," + TextUtil.formatDoubleAuto(unitType.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) + unitType.getSuffix();
            if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM)
            {
                antennaString += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
            }
            setTextById(R.id.textView_AntennaValue, antennaString);
            return;
        }
        
        // Super gets every other request code, including 1111, which is then handled below.
        super.onActivityResult(requestCode, resultCode, data);
        
        requestID = 0xFFFF & requestCode;
        // For 1111 the code list is reloaded first. A returned "resultValue" replaces the code
        // text, or with "addCode" true is joined to existing text with "/", so "A" and "B" give
        // "A/B".
        if (1111 == requestID)
        {
            // 编码增加结束
            CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            editTextCodeSpinner.reloadCodes();
            
            if (data != null)
            {
                String stringValue = data.getStringExtra("resultValue");
                if (stringValue != null)
                {
                    // 不覆盖已有数据
                    if (data.getBooleanExtra("addCode", false))
                    {
                        String stringOldValue = getTextById(R.id.editText_Code);
                        if (!stringOldValue.isEmpty())
                        {
                            stringValue = stringOldValue + "/" + stringValue;
                        }
                    }
                    
                    setTextById(R.id.editText_Code, stringValue);
                }
            }
            return;
        }
    }
    
	@Override
	public void onClick(View v)
	{
	    // The touch listener consumes the button's events, so this runs for the record button only
	    // through ACTION_UP and the key handlers.
	    switch (v.getId())
	    {
        case R.id.imageButton_Record:        
            // While the recorder is not idle the button stops the record; when idle it runs the
            // full save checks.
            if (surveyRecorder.getRecordState() != RecordState.RECORD_STATE_NULL)
            {
                // 按键模拟结束键，结束记录
                surveyRecorder.stopRecording();
            }
            else
            {
                saveSurveyPoint();
            }
            break;
            
        case R.id.imageButton_Save:
            {
                // The dispatcher toggles point saving, and the background is then read back from
                // config. If a point record exists and saving is now on, code 6 asks about it.
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_SAVE_SURVEY_POINT.getId());
                
                ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Save);
                imageButton.setBackgroundResource(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);  
                
                if (surveyRecorder.getPointRecord() != null && PointSurveyConfig.getInstance().isEnableSaveSurveyPoint())
                {
                    uiHandler.sendEmptyMessage(6);
                }
            }
            break;
        case R.id.linearLayout_Antenna:
            {
                // The target settings function is reached from the antenna row and from a mapped
                // key.
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
            }
            break;
            
        default:
            break;
	    }
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rebuilds the whole screen. The locale is applied before setContentView so the inflated
        // texts use it, and the name and code fields are refilled with the defaults, which
        // replaces any typed text.
        super.onConfigurationChanged(newConfig);
        
        // 设置语言
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        
        // 设置界面
        setContentView(R.layout.activity_tps_point_survey);
        
        updateSurveyViews();
        
        // Applies the same north/east exchange as onCreate so both paths give the same layout.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        
        //初始化输入界面
        // 设置默认点名
        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS), true);
        
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS), true);
        
        updateMeasureValues();
        
        // 设置T按钮拖动响应
        setupRecordButtonDrag();
        // The flag is cleared after the new layout is set, so the new button gets placed at the
        // stored fractions instead of keeping the layout's position.
        recordButtonPositioned = false;
        positionRecordButton();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The dispatcher listener is cleared before anything else runs.
        FunctionDispatcher.getInstance().setListener(null);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tps_point_survey);

        // "ReturnSurveyPoint" makes a saved point close the screen and return its record id.
        returnSurveyPoint = getIntent().getBooleanExtra("ReturnSurveyPoint", false);
        
        updateSurveyViews();
        
        exchangeViewsById(R.id.editText_North, R.id.editText_East);
        
        //初始化输入界面
        // 设置默认点名
        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS), true);
        
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS), true);
        
        focusView(R.id.editText_Name);
        
        // The analytics event is sent only when the application is initialized and the screen was
        // opened to return a point.
        if (ProgramApplication.initialized)
        {
            if (returnSurveyPoint)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mode", WorkMode.WORK_MODE_SURVEY_TPS.toString());
                MobclickAgent.onEvent(this, "survey", map);
            }
        }
        
        // 注册记录回调
        surveyRecorder.setViewCallback(this);
        
        // The recorder callback is registered first, then the initial values are shown; the button
        // is placed later from onWindowFocusChanged, once it has a width.
        updateMeasureValues();
        
        // 设置T按钮拖动响应
        setupRecordButtonDrag();
    }

    /**
     * Stores the button centre as fractions of the visible frame for positionRecordButton; left
     * 480 and right 600 give centre 540, which is 0.5 of a 1080 px frame.
     */
    @Override
    protected void onDestroy()
    {
        ImageButton imageButtonRecord = (ImageButton) findViewById(R.id.imageButton_Record);
        
        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        
        // The centre is found by int division before the cast, so an odd sum of edges loses the
        // half pixel.
        float fCenterPercentX = (float)((imageButtonRecord.getRight() + imageButtonRecord.getLeft()) / 2) / visibleFrame.width();
        float fCenterPercentY = (float)((imageButtonRecord.getBottom() + imageButtonRecord.getTop()) / 2) / visibleFrame.height();
        
        SystemConfig.getInstance().setTextSurveyRecordPercentX(fCenterPercentX);
        SystemConfig.getInstance().setTextSurveyRecordPercentY(fCenterPercentY);
        
        // The fractions are written to storage here, before the activity is torn down.
        SystemConfig.getInstance().saveConfig();
        
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // A visible input view is hidden instead of closing, which works like a first back press.
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE)
        {
            inputViewCustom.setVisibility(View.GONE);
            return;
        }

        if (null != surveyRecorder)
        {
            // Closing is refused while a record is running; otherwise the callback is detached
            // before stopping, so the stop can't call back into this activity.
            if (surveyRecorder.getRecordState() != RecordState.RECORD_STATE_NULL)
            {
                return;
            }

            surveyRecorder.setViewCallback(null);
            surveyRecorder.stopRecording();
        }
        
        // The code library is saved because codes may have been added during recording.
        CodeLibraryManager.getInstance().save();
        super.finish();
    }
    
    public void onEventMainThread(BearingEvent event)
    {
        if (event == null)
        {
            return;
        }
        
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        // The vertical angle is the event direction. The horizontal angle is the azimuth plus the
        // corrected station azimuth, normalized by NumberParser.normalizeAngle.
        setTextById(R.id.textView_v_angle, TextUtil.format2("VA:%s", angleFormat.formatSigned(event.getDirection(), AngleFormat.MODE_DEFAULT , 1, true)));
        setTextById(R.id.textView_h_angle, TextUtil.format2("HA:%s", angleFormat.formatSigned(NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true)));
    }

    @Override
    public void updatePosition(long coordinateSystemID, double b, double l, double h)
    {
    }

    /**
     * 点测量
     */
    public void onEventMainThread(StationEvent event)
    {
        // A missing event or observation counts as a failed measurement: a prompt is shown and any
        // running record is stopped.
        if (event == null || event.getObservation() == null)
        {
            showPromptById(R.string.string_prompt_survey_failed);
            surveyRecorder.stopRecording();
            return;
        }
        
        PolarObservation polarObservation = event.getObservation();
        
        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        
        // The angles are shown before any recording step, so they update even when the sample is
        // held back below.
        setTextById(R.id.textView_v_angle, TextUtil.format2("VA:%s", angleFormat.formatSigned(polarObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT , 1, true)));
        setTextById(R.id.textView_h_angle, TextUtil.format2("HA:%s", angleFormat.formatSigned(NumberParser.normalizeAngle(polarObservation.getBearing() + TpsOrientationSettings.getInstance().getCorrectedAzimuth()), AngleFormat.MODE_DEFAULT, 1, true)));
        
        // While recording, each observation goes through collectSample; a null return ends the
        // handling without updating the locator or the readings. When idle the raw observation
        // goes straight to the locator.
        if (surveyRecorder.getRecordState() == RecordState.RECORD_STATE_RECORDING)
        {
            // 根据当前模式add坐标数据
            polarObservation = surveyRecorder.collectSample(polarObservation);
        
            if (polarObservation == null)
            {
                return;
            }
        }
        
        // The locator computes the point that updateMeasureValues then reads back.
        SurveyPointLocator.getInstance().measureDistance(polarObservation);
        
        updateMeasureValues();
    };
    
    public void onEventMainThread(ShowEvent event)
    {
        // Only the title's power display is refreshed on this event.
        CustomSurveyTitle customSurveyTitle = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
        customSurveyTitle.updatePowerView();
    }

    public void refreshRecorderState()
    {
        // Starts recording and passes whether point saving is enabled.
        surveyRecorder.startRecordingWithAveraging(PointSurveyConfig.getInstance().isEnableSaveSurveyPoint());
    }      
      
    @Override
    public void onRecordSaved()
    {
        // Code 0 leads the handler to reset the view, refill the defaults and maybe return the
        // record.
        Message message = new Message();
        message.what = 0;
        
        if (uiHandler != null)
        {
            uiHandler.sendMessage(message);
        }
    }
    
    @Override
    public void onRecordReset()
    {
    }

    @Override
    public void hideProgress()
    {
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      // Placement is retried on each focus change until the button has been measured and placed
      // once.
      super.onWindowFocusChanged(hasFocus); // 先调用父类方法

      positionRecordButton();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 设备记录按键
        if (AppHelper.isKnownDeviceCode(keyCode))
        {
            // Known device keys start a record only when idle and are always consumed, so a press
            // while recording does nothing.
            if (surveyRecorder.getRecordState() == RecordState.RECORD_STATE_NULL)
            {
                onClick(findViewById(R.id.imageButton_Record));
            }
          
            return true;
        }
        
        // 按键映射功能
        ArrayList<FunctionType> typeList = new ArrayList<>();
        // Only these five functions may be mapped to keys on this screen.
        typeList.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
        typeList.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        typeList.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        typeList.add(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING);
        typeList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
        
        FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, typeList);
        // The settings shortcut opens the same activity in TPS mode as the tool menu does.
        if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING)
        {
            // 设置
            Intent intent = new Intent(this, SurveySettingActivity.class);
            intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS.getCode());
            startActivityForResult(intent, functionType.getId());
            return true;
        }

        // The point-survey shortcut starts a record when idle but isn't consumed, so the key also
        // reaches super.
        if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY)
        {
          if (surveyRecorder.getRecordState() == RecordState.RECORD_STATE_NULL)
          {
            onClick(findViewById(R.id.imageButton_Record));
          }
        }
        else if (functionType != FunctionType.FUNCTION_TYPE_NULL)
        {
            // Any other mapped function is dispatched and consumed; FUNCTION_TYPE_NULL goes to
            // super.
            FunctionDispatcher.getInstance().executeFunction(functionType.getId());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
