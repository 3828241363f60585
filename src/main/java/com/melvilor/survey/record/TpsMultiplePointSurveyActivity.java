/*
 * Runs a total-station multi-measurement point survey. Each tap of a draggable record button
 * starts one distance measurement, the answering StationEvent appends an observation to pointList,
 * and once the list holds twice the selected count the same button saves instead. updateResultView
 * feeds the observations, with antenna and orientation settings, into a MultiPointRecord, shows
 * its combined angles, distances and grid coordinate, and stores each point's difference from that
 * coordinate. UI updates go through messageHandler codes 0 to 3, and the recording flag ties
 * start, stop, event handling and finish together. The button's position is saved as a fraction of
 * the visible window in onDestroy and restored on first focus.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridEventBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.PointListAdapter;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.device.tps.command.TpsConnectManager;
import com.melvilor.device.tps.command.TpsDeviceCommand;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsAntennaSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.device.link.ConnectListener.ConnectState;
import survey.geometry.ExtendedSurveyPoint;
import survey.geometry.PolarObservation;
import survey.geometry.TargetType;
import app.event.BearingEvent;
import app.event.StationEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own bottom-menu listener; onToolMenuClick handles the items that setupAdapter adds.
 */
public class TpsMultiplePointSurveyActivity extends CommonGridEventBaseActivity implements ToolMenuClickListener {
    /**
     * True from the moment a measurement is requested until its StationEvent is consumed or
     * stopRecording runs. While it is true, finish() refuses to close the screen and the next
     * button tap stops the measurement instead of starting one.
     */
    private boolean recording = false;
    /**
     * Reused for every calculation: updateResultView resets and refills it, and savePoint reads
     * its state and neCoord, so a save reflects the most recent recalculation.
     */
    private MultiPointRecord calculator = new MultiPointRecord();
    /**
     * Read from the "ReturnSurveyPoint" intent extra in setupAdapter. When set, a successful save
     * returns the new record id to the caller and closes the screen instead of clearing the list
     * for another point.
     */
    private boolean returnToSurvey = false;
    /**
     * Observations in measurement order. The list adapter created in setupAdapter wraps this same
     * list. The required size is the selected count times two.
     */
    private ArrayList<ExtendedSurveyPoint> pointList = new ArrayList<>();
    /**
     * Time of the last save attempt that got past the valid-result check; startSurvey uses it to
     * drop taps closer than 500 ms apart.
     */
    private long lastClickTime = 0;

    /**
     * Drawable id currently shown on the record button. It starts at -1, which matches no
     * resource, so the first updateRecordButtonIcon call always sets an image.
     */
    private int currentIconRes = -1;

    /**
     * Guards layoutRecordButton so the saved position is applied once per layout;
     * onConfigurationChanged clears it after re-inflating the views.
     */
    private boolean layoutInitialized = false;

    /**
     * The list-editing callbacks from the grid base class are left empty. Points are added to
     * pointList only in onEventMainThread(StationEvent). They are removed by deleteItem,
     * deleteItems, trimming in updateResultView, or a successful save.
     */
    @Override
    public void onDataChanged() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tps_multiple_point_survey;
    }

    @Override
    protected void shareItems() {
    }

    @Override
    public void onItemApply() {
    }

    @Override
    protected void onAddItem() {
    }

    @Override
    protected void importItems() {
    }

    @Override
    protected void exportItems() {
    }

    @Override
    protected void confirmSelection() {
    }

    @Override
    protected void openItem(int deviceOldState) {
    }

    @Override
    protected void toggleBatchMode() {
    }

    /**
     * Lets the record button be dragged around its parent while a short tap still toggles
     * recording. The listener keeps its own state between events, so each touch sequence must
     * begin with ACTION_DOWN.
     */
    private void setupRecordButtonDrag() {
        final ImageButton recordBtn = findViewById(R.id.imageButton_Record);
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            float downRawX;
            float downRawY;
            float centerX;
            float centerY;
            // halfSize uses integer division, so an odd size such as 75 gives 37.
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int halfSize = buttonSize / 2;
            // One LayoutParams object is reused for every move with only its margins changed,
            // positioning the button inside the RelativeLayout parent.
            final RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) recordBtn.getParent();
                switch (event.getAction()) {
                    // Records the finger's screen position and the button's center in parent
                    // coordinates. The center sum is halved in integer arithmetic, so left 100 and
                    // right 201 give 150.
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        dragging = false;
                        centerX = (recordBtn.getLeft() + recordBtn.getRight()) / 2;
                        centerY = (recordBtn.getTop() + recordBtn.getBottom()) / 2;
                        // 按下时显示按压效果（置灰）
                        recordBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        // Movement under 8 px on both axes is treated as jitter and keeps the
                        // gesture a tap. On crossing the threshold the reference point is re-based
                        // to the current position, so the button doesn't jump by the 8 px already
                        // travelled.
                        if (!dragging && (Math.abs(dx) > 8 || Math.abs(dy) > 8)) {
                            dragging = true;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                        }
                        if (dragging) {
                            // 限制最大移动区域边界
                            if (centerX + dx < halfSize) {
                                break;
                            } else if (parent.getWidth() - (centerX + dx) < halfSize) {
                                break;
                            } else if (centerY + dy < halfSize) {
                                break;
                            } else if (parent.getHeight() - (centerY + dy) < halfSize) {
                                break;
                            }

                            // Commit the move, then express the new center as margins from all
                            // four sides of the parent.
                            centerY += dy;
                            centerX += dx;
                            float left = 0;
                            float right = 0;
                            float top = 0;
                            float bottom = 0;

                            // Normally left is center minus half a button and right is the rest of
                            // the width. For example, a parent 1000 wide with a 100 px button and
                            // center 300 gives left 250 and right 650. The two edge branches
                            // instead center the box on centerX against the near edge.
                            if (centerX - buttonSize / 2 < 0) {
                                left = 0;
                                right = parent.getWidth() - 2 * centerX;
                            } else if (parent.getWidth() - (centerX + buttonSize / 2) < 0) {
                                left = parent.getWidth() - 2 * (parent.getWidth() - centerX);
                                right = 0;
                            } else {
                                left = centerX - buttonSize / 2;
                                right = parent.getWidth() - (centerX + buttonSize / 2);
                            }
                            if (centerY - buttonSize / 2 < 0) {
                                top = 0;
                                bottom = parent.getHeight() - 2 * centerY;
                            } else if (parent.getHeight() - (centerY + buttonSize / 2) < 0) {
                                top = parent.getHeight() - 2 * (parent.getHeight() - centerY);
                                bottom = 0;
                            } else {
                                top = centerY - buttonSize / 2;
                                bottom = parent.getHeight() - (centerY + buttonSize / 2);
                            }
                            //移动时必须保持正方形
                            if ((parent.getWidth() - left - right) != (parent.getHeight() - top - bottom)) {
                                float newWidth = Math.min(parent.getWidth() - left - right, parent.getHeight() - top - bottom);
                                left = centerX - newWidth / 2;
                                right = parent.getWidth() - (centerX + newWidth / 2);
                                top = centerY - newWidth / 2;
                                bottom = parent.getHeight() - (centerY + newWidth / 2);
                            }

                            // Fractional margins are truncated by the int casts.
                            layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
                            recordBtn.setLayoutParams(layoutParams);
                            // Re-basing after each applied step makes dx and dy increments since
                            // the last move rather than totals since the touch began.
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 如果没有拖动才处理点击事件
                        if (!dragging) {
                            toggleRecording();
                        }
                        // 松开时取消按压效果
                        recordBtn.setPressed(false);
                        break;
                }
                // Consuming every event means the button's normal click handling never runs;
                // toggleRecording is reached only through the release branch above.
                return true;
            }
        });
    }


    /**
     * Restores the record button to the center saved in onDestroy, stored as fractions of the
     * window's visible frame. For example, fractions 0.5 and 0.8 in a 1080 by 1920 frame with a
     * 120 px button give center (540, 1536) and margins left 480, top 1476, right 480, bottom 324.
     */
    private void layoutRecordButton() {
        if (layoutInitialized) {
            return;
        }
        final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        final RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        final ImageButton recordBtn = findViewById(R.id.imageButton_Record);

        Rect rect = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);


        float buttonCenterX = SystemConfig.getInstance().getTextSurveyRecordPercentX() * rect.width();
        float buttonCenterY = SystemConfig.getInstance().getTextSurveyRecordPercentY() * rect.height();

        // Skipped when the button hasn't been measured yet (width 0) or no fraction above 0 was
        // saved. The flag below is still set, so the layout default then stays until
        // onConfigurationChanged resets the flag or the user drags the button.
        if (recordBtn.getWidth() > 0 && buttonCenterX > 0.0f && buttonCenterY > 0.0f) {
            // The button width is used for both axes. Negative margins are clamped to 0 to keep
            // the button inside the frame.
            float left = buttonCenterX - (recordBtn.getWidth() / 2.0f);
            float right = 0;
            float top = buttonCenterY - (recordBtn.getWidth() / 2.0f);
            float bottom = 0;

            if (left < 0) {
                left = 0;
            }
            right = rect.width() - (buttonCenterX + (recordBtn.getWidth() / 2.0f));
            if (right < 0) {
                right = 0;
            }
            if (top < 0) {
                top = 0;
            }
            bottom = rect.height() - (buttonCenterY + (recordBtn.getWidth() / 2.0f));
            if (bottom < 0) {
                bottom = 0;
            }

            layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
            recordBtn.setLayoutParams(layoutParams);
            // Requests a fresh layout pass so the new margins take effect.
            recordBtn.forceLayout();
        }
        layoutInitialized = true;
        // Also sets the icon that matches the current list size.
        updateRecordButtonIcon();
    }


    // ========== 功能方法 ==========


    private void updateResultView() {
        // Recomputes the combined result from pointList. The panel is cleared and hidden first, so
        // it stays hidden unless a valid result is found below.
        CustomTextViewListLayout resultView = (CustomTextViewListLayout) findViewById(R.id.viewListLayout_Result);
        resultView.clearValues();
        resultView.setVisibility(View.GONE);

        // With fewer than count × 2 observations (count 3 needs 6) there is no result. Every
        // point's offsets are zeroed and the method returns.
        if (pointList.size() < getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
            for (int i = 0; i < pointList.size(); i++) {
                ExtendedSurveyPoint pData = pointList.get(i);

                pData.offsetX = 0.0;
                pData.offsetY = 0.0;
                pData.offsetZ = 0.0;
            }

            return;
        }

        // If the count was lowered after measuring, extra observations are dropped from the end
        // and the earliest are kept. For example, 8 points with count 3 keeps the first 6.
        while (pointList.size() > 0 && pointList.size() > getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
            pointList.remove(pointList.size() - 1);
        }

        // Starting from a clean calculator keeps records from an earlier call from being counted
        // twice.
        calculator.reset();
        calculator.setPointData(TpsOrientationSettings.getInstance());

        for (int i = 0; i < pointList.size(); i++) {
            ExtendedSurveyPoint pData = pointList.get(i);

            // The current antenna settings are applied to every observation before calculating.
            // This is why onActivityResult recalculates when the antenna screen (request 1421)
            // returns.
            pData.correction.copyFrom(TpsAntennaSettings.getInstance());

            calculator.records.add(pData);
        }

        // Afterwards getValidGridCoord and getNeCoord give the combined result. If either is null,
        // the panel stays hidden and the per-point offsets are not touched.
        calculator.calculateCoordinates();

        PolarObservation lastPointData = calculator.getValidGridCoord();
        tagNEhCoord gridCoord = calculator.getNeCoord();

        if (lastPointData != null && gridCoord != null) {
            // One single-point record with the same orientation is reused to compute each
            // observation's own coordinate.
            PointRecord pointData = new PointRecord();
            pointData.setPointData(TpsOrientationSettings.getInstance());

            for (int i = 0; i < pointList.size(); i++) {
                ExtendedSurveyPoint pData = pointList.get(i);
                pointData.gridCoord.copyFrom(pData);
                pointData.calculateCoordinates();
                tagNEhCoord tpsCoord = pointData.getNeCoord();

                // Each offset is combined minus single: combined north 100.000 and single north
                // 100.004 give offsetX -0.004. offsetX, offsetY and offsetZ hold the north, east
                // and height differences.
                pData.offsetX = gridCoord.getNorth() - tpsCoord.getNorth();
                pData.offsetY = gridCoord.getEast() - tpsCoord.getEast();
                pData.offsetZ = gridCoord.getHeight() - tpsCoord.getHeight();
            }

            resultView.setVisibility(View.VISIBLE);
            AngleFormat angleTextFormat = ProjectManager.getInstance().getAngleFormat();
            UnitType m_distanceUnit = ProjectManager.getInstance().getLengthUnit();
            // The horizontal angle shown is the combined bearing plus the calculator's offset,
            // normalized. Distances are converted from meters into the project length unit.
            resultView.addDoubleTextView("VA:",
                    angleTextFormat.formatSigned(lastPointData.getAdjustedAngle(), AngleFormat.MODE_DEFAULT, 1, true),
                    "HA:",
                    angleTextFormat.formatSigned(NumberParser.normalizeAngle(
                            lastPointData.getBearing() + calculator.getOffset()),
                            AngleFormat.MODE_DEFAULT, 1, true));

            // Only the order of the N and E values changes with the north-first setting; SD and HD
            // stay in the first and second rows.
            if (SystemConfig.getInstance().isDisplayNorthFirst()) {
                resultView.addDoubleTextView("SD:", TextUtil.formatDouble(m_distanceUnit.fromMeters(lastPointData.distance)) + m_distanceUnit.getSuffix(),
                        getString(R.string.string_n), TextUtil.formatDouble(m_distanceUnit.fromMeters(gridCoord.getNorth())) + m_distanceUnit.getSuffix());
                resultView.addDoubleTextView("HD:", TextUtil.formatDouble(m_distanceUnit.fromMeters(lastPointData.horizontalDistance)) + m_distanceUnit.getSuffix(),
                        getString(R.string.string_e), TextUtil.formatDouble(m_distanceUnit.fromMeters(gridCoord.getEast())) + m_distanceUnit.getSuffix());
            } else {
                resultView.addDoubleTextView("SD:", TextUtil.formatDouble(m_distanceUnit.fromMeters(lastPointData.distance)) + m_distanceUnit.getSuffix(),
                        getString(R.string.string_e), TextUtil.formatDouble(m_distanceUnit.fromMeters(gridCoord.getEast())) + m_distanceUnit.getSuffix());
                resultView.addDoubleTextView("HD:", TextUtil.formatDouble(m_distanceUnit.fromMeters(lastPointData.horizontalDistance)) + m_distanceUnit.getSuffix(),
                        getString(R.string.string_n), TextUtil.formatDouble(m_distanceUnit.fromMeters(gridCoord.getNorth())) + m_distanceUnit.getSuffix());
            }

            // Height difference and height always form the last row.
            resultView.addDoubleTextView("VD:", TextUtil.formatDouble(m_distanceUnit.fromMeters(lastPointData.heightDifference)) + m_distanceUnit.getSuffix(),
                    getString(R.string.string_h), TextUtil.formatDouble(m_distanceUnit.fromMeters(gridCoord.getHeight())) + m_distanceUnit.getSuffix());


        }
    }

    /**
     * Single entry point for the record button. A tap while measuring cancels, a tap with a full
     * set saves, and otherwise one more measurement starts if the instrument is connected.
     */
    private void toggleRecording() {
        if (recording) {
            stopRecording();

        } else {
            if (pointList.size() >= getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
                startSurvey();
            } else {
                if (!checkDeviceConnected()) {
                    return;
                }

                // The flag is set before the measurement starts so the StationEvent that answers
                // it is accepted. Message 0 then shows the stop icon and the waiting indicator.
                recording = true;

                SurveyModeManager.getInstance().startDistanceSurvey();
                messageHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Cancels a pending measurement. Tracking mode is stopped only when a measurement was pending;
     * stopTracking and message 2 run every time to deselect the button, hide the waiting indicator
     * and refresh the icon.
     */
    private void stopRecording() {
        if (recording) {
            SurveyModeManager.getInstance().stopTrackingMode();
        }

        recording = false;
        SurveyModeManager.getInstance().stopTracking();
        messageHandler.sendEmptyMessage(2);
    }

    private void savePoint(String name, String code) {
        // Requires a valid combined result from the last updateResultView; without one, a toast is
        // shown and nothing is stored or written.
        if (null == calculator.getValidGridCoord()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
            return;
        }

        // The record carries the calculator's state, the multi-point type and the TPS offset work
        // mode. A negative id from insertPoint is treated as failure below.
        PointRecord3 validPoint = new PointRecord3(PointType.POINT_TYPE_TPS_MULTIPLE);

        validPoint.name = name;
        validPoint.code = code;
        validPoint.tpsRecord.copyFrom(calculator);
        validPoint.workMode = WorkMode.WORK_MODE_SURVEY_TPS_OFFSET;
        validPoint.recordId = ProjectDatabase.getInstance().insertPoint(validPoint);

        //写入原始数据记录
        String strRecord = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        // The date and time header goes only to the RW5 output. The GS line below goes to both
        // outputs, and the initialization line only to the plain raw output. All these lines are
        // written before the insert result is checked.
        RawDataWriter.getInstance().writeRw5Data(strRecord);

        // Coordinates come from calculator.neCoord and are formatted to four decimals.
        tagNEhCoord ne = calculator.neCoord;
        strRecord = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", name, ne.getNorth(), ne.getEast(), ne.getHeight(),
                validPoint.getPointType().getLabel());
        RawDataWriter.getInstance().writeRawData(strRecord);
        RawDataWriter.getInstance().writeRw5Data(strRecord);

        strRecord = "Initialization time 0,00s\r\n";
        RawDataWriter.getInstance().writeRawData(strRecord);

        // On success a type-1 alert sounds and the name and code fields move to the next suggested
        // values. Then either the caller receives the new id or the list is cleared for the next
        // point.
        if (validPoint.recordId >= 0) {

            //提示音
            StakeoutAlarmManager.getInstance().alertNow(1);

            setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
            setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

            if (returnToSurvey) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("ObjectID", validPoint.recordId);
                setResult(998, resultIntent);
                // The input view is hidden first because finish() only hides a visible input view
                // and returns without closing.
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();

            } else {
                // Clearing the list and sending message 3 hides the result panel and switches the
                // icon back to measuring.
                pointList.clear();
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(3);
                }
            }

        } else {
            //提示音
            StakeoutAlarmManager.getInstance().alertNow(2);
        }
    }

    @Override
    protected void deleteItem(int listPosition) {
        // Removes one observation; message 3 then recomputes the result, clears the selection and
        // updates the icon.
        pointList.remove(listPosition);

        messageHandler.sendEmptyMessage(3);
    }

    @Override
    protected void deleteItems(final ArrayList<Integer> positionArray) {
        // Removing from the highest index down keeps the remaining indices valid when positions
        // are listed in ascending order.
        for (int i = positionArray.size() - 1; i >= 0; i--) {
            // intValue() selects remove(int) by position instead of remove(Object), which would
            // look for an Integer element.
            pointList.remove(positionArray.get(i).intValue());
        }

        messageHandler.sendEmptyMessage(3);
    }

    // 根据当前状态更新录制按钮图标
    private void updateRecordButtonIcon() {

        // The button has three states: selected (measuring) shows stop, too few observations shows
        // the record icon, and a full set shows save. For example, count 2 with 3 points shows
        // record and with 4 points shows save.
        ImageButton recordBtn = findViewById(R.id.imageButton_Record);
        int targetIconRes;


        if (recordBtn.isSelected()) {
            targetIconRes = R.drawable.main_menu_survey_record_stop;
        } else if (pointList.size() < getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
            targetIconRes = R.drawable.main_menu_survey_record_tps;
        } else {
            targetIconRes = R.drawable.icon_menu_save;
        }

        // 对比并更新图标
        if (currentIconRes != targetIconRes) {
            // The drawable is replaced only when the target changes.
            currentIconRes = targetIconRes;
            recordBtn.setImageDrawable(getDrawable(currentIconRes));
        }
    }

    /**
     * Serializes UI updates: 0 means a measurement started, 1 an observation arrived, 2 a
     * measurement stopped, and 3 the list changed after a delete, a save or request 1251. It is
     * created without an explicit Looper, so it handles messages on the thread that constructs the
     * activity.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);

                    updateRecordButtonIcon();

                    setWaitingVisible(true);
                    break;

                case 1:
                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);

                    // Recalculating before the icon update lets the save icon and the result
                    // appear together once the set is full.
                    updateResultView();

                    resetAdapterSelection();
                    setWaitingVisible(false);

                    updateRecordButtonIcon();

                    // While more observations are needed the tip layout is shown;
                    // onEventMainThread(BearingEvent) hides it once the bearing difference is near
                    // 180 degrees.
                    if (pointList.size() < getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
                        setVisibilityById(R.id.linearLayout_Tip, View.VISIBLE);
                    }

                    break;

                case 2:
                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                    setWaitingVisible(false);

                    updateRecordButtonIcon();
                    break;

                case 3:
                    updateResultView();
                    resetAdapterSelection();
                    updateRecordButtonIcon();
                    break;

                default:
                    break;
            }
        }
    };

    private void resetAdapterSelection() {
        // -1 selects no row.
        int selectedIndex = -1;

        selectionManager.setSelectedPosition(selectedIndex);
    }

    private boolean checkDeviceConnected() {
        // Shows a toast and returns false unless the instrument connection state is SUCCESS.
        if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return false;
        }

        return true;
    }

    public void startSurvey() {
        //间隔500毫秒才能接受一次
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }


        // Without a combined result there is nothing to save. Returning here leaves lastClickTime
        // unchanged, so the 500 ms guard counts only attempts that got this far.
        if (null == calculator.getValidGridCoord()) {
            return;
        }

        // 更新记录采集时间
        lastClickTime = System.currentTimeMillis();

        TextView editPointName = (TextView) findViewById(R.id.editText_Name);
        String pointName = "";

        // Name checks run only when the name field exists; without it an empty name is passed on.
        if (editPointName != null) {
            pointName = editPointName.getText().toString();

            // 判空、特殊字符判断、名称重复判断，，
            // --若名称为空
            if (pointName == null || pointName.isEmpty()) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                return;
            }

            // --若点名称包含非法字符
            if (TextUtil.containsIllegalChar(pointName)) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                return;
            }
        }

        boolean isNameRepetition = false;
        if (editPointName != null) {
            // Duplicate names are checked only when the repetition setting is on. The user may
            // then Continue, which saves anyway, or cancel, which does nothing.
            if (PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(pointName)) {
                isNameRepetition = true;
            }
        }

        // 点名称是否重复
        if (isNameRepetition) {
            MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue,
                    R.string.button_cancel);
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View fromView, DialogInterface dialog, int which) {
                    // Name and code are read again when Continue is pressed, so edits made while
                    // the dialog was open are used.
                    String name = "";
                    TextView editName = (TextView) findViewById(R.id.editText_Name);
                    if (editName != null) {
                        name = editName.getText().toString();
                    }

                    String code = "";
                    CustomEditTextCodeSpinner editCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                    if (editCode != null) {
                        code = editCode.getText();
                    }

                    // A code that isn't found in the current library, or any code when there is no
                    // library, is added before saving; the branch below repeats this step.
                    if (!code.isEmpty()) {
                        CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (codeLibrary == null || codeLibrary.findCode(code) == null) {
                            CodeLibraryManager.getInstance().addCode(code);
                        }
                    }

                    savePoint(name, code);
                }

                @Override
                public void onNegativeClick(View fromView, DialogInterface dialog, int which) {
                }
            });

            messageDialog.show();

        } else {
            String code = "";
            CustomEditTextCodeSpinner editCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            if (editCode != null) {
                code = editCode.getText();
            }

            if (!code.isEmpty()) {
                CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                if (codeLibrary == null || codeLibrary.findCode(code) == null) {
                    CodeLibraryManager.getInstance().addCode(code);
                }
            }

            savePoint(pointName, code);
        }

    }

    @Override
    protected void setupAdapter() {
        // Prepares the fields, adapter, antenna summary, count selector, bottom menu and drag
        // handler. The adapter is created only once and wraps pointList directly.
        returnToSurvey = getIntent().getBooleanExtra("ReturnSurveyPoint", false);

        setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);
        setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_TPS_OFFSET), true);

        CustomInputView inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom) {
            if (SystemConfig.getInstance().isReady()) {
                // The custom input view is bound to the name and code fields only when the system
                // config reports ready.
                bindInputView(R.id.editText_Name, inputViewCustom);
                bindInputView(R.id.editText_Code, inputViewCustom);
            }
        }

        //实例化适配器
        try {
            if (null == selectionManager) {
                selectionManager = new PointListAdapter(this, this,  pointList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        gridView.setAdapter(selectionManager);

        findViewById(R.id.linearLayout_Antenna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_ANTENNA_SETTING.getId());
            }
        });

        CustomTextViewLayoutSelectEdit layoutSelectEditCount = (CustomTextViewLayoutSelectEdit) findViewById(R.id.layoutSelectEdit_Count);

        // Preset counts offered to the user. The saved count from PointSurveyConfig is shown here,
        // and onDestroy writes the current value back.
        String[] values = {"1", "2", "3", "5", "8", "10"};
        layoutSelectEditCount.addValueArray(values);
        layoutSelectEditCount.acceptText(String.valueOf(PointSurveyConfig.getInstance().getMultipleSurveyCount()));

        UnitType m_distanceUnit = ProjectManager.getInstance().getLengthUnit();
        TargetType targetType = TpsAntennaSettings.getInstance().type;
        // The antenna summary shows the target type and the distance in the project unit, plus the
        // constant in mm for the two prism types. onActivityResult rebuilds the same text for
        // request 1421.
        String textAntenna = targetType.getDisplayName()
                + "," + TextUtil.formatDoubleAuto(m_distanceUnit.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) +
                m_distanceUnit.getSuffix();
        if (targetType == TargetType.TYPE_TARGET_PRISM || targetType == TargetType.TYPE_TARGET_REMOTE_PRISM) {
            textAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
        }

        setTextById(R.id.textView_AntennaValue, textAntenna);

        CustomToolMenuHorizontal menuBottom = findViewById(R.id.tool_menu_bottom);
        menuBottom.clearItems();
        menuBottom.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        menuBottom.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        // The measure-mode item is offered only when the instrument needs polling.
        if (TpsDeviceCommand.getInstance().needsPolling()) {
            menuBottom.addItem(FunctionType.FUNCTION_TYPE_TPS_MEASURE_MODE);
        }
        menuBottom.setToolMenuClickListener(this);
        menuBottom.refresh();

        setupRecordButtonDrag();
    }

    // ========== 生命周期方法 ==========

    @Override
    public void finish() {
        // Back first closes a visible input view and is ignored while a measurement is pending.
        // Otherwise the code library is saved before closing.
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom) {
            if (inputViewCustom.getVisibility() == View.VISIBLE) {
                inputViewCustom.setVisibility(View.GONE);
                return;
            }
        }

        if (recording) {
            return;
        }

        CodeLibraryManager.getInstance().save();
        super.finish();
    }

    @Override
    public void onToolMenuClick(View v, int viewId) {
        // The settings item opens SurveySettingActivity in TPS offset mode, using its function id
        // as the request code; every other item goes to FunctionDispatcher.
        if (viewId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId()) {
            Intent settingIntent = new Intent(TpsMultiplePointSurveyActivity.this, SurveySettingActivity.class);
            settingIntent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.getCode());
            startActivityForResult(settingIntent, viewId);

        } else {
            FunctionDispatcher.getInstance().executeFunction(viewId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When an offline angle or distance entry screen returns without result 998 and data, the
        // pending measurement is cancelled. In both cases the base handler is not called.
        if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId()
                || requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId()) {
            if (resultCode != 998 || data == null) {
                stopRecording();
            }

            return;
        }

        // Only the low 16 bits of the request code are compared below.
        int request = requestCode & 0xFFFF;

        // After the antenna screen the summary is rebuilt and the result recalculated, since
        // updateResultView applies the antenna settings to every observation.
        if (1421 == request) {
            UnitType m_distanceUnit = ProjectManager.getInstance().getLengthUnit();
            String textAntenna = TpsAntennaSettings.getInstance().type.getDisplayName()
                    + "," + TextUtil.formatDoubleAuto(m_distanceUnit.fromMeters(TpsAntennaSettings.getInstance().getDistance()), true) +
                    m_distanceUnit.getSuffix();
            if (TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_PRISM ||
                    TpsAntennaSettings.getInstance().type == TargetType.TYPE_TARGET_REMOTE_PRISM) {
                textAntenna += "," + TextUtil.formatDoubleAuto(TpsAntennaSettings.getInstance().getConstant(), true) + "mm";
            }

            setTextById(R.id.textView_AntennaValue, textAntenna);

            updateResultView();
            return;
        }

        // Requests other than 1421 also reach the base class handler before the checks below.
        super.onActivityResult(requestCode, resultCode, data);

        // Code picker result: the code list is reloaded, and the returned code either replaces the
        // field or, with addCode set, is appended after a slash, so "TREE" plus "OAK" gives
        // "TREE/OAK".
        if (request == 1111) {
            CustomEditTextCodeSpinner editCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            editCode.reloadCodes();

            if (data != null) {
                String value = data.getStringExtra("resultValue");
                if (value != null) {
                    if (data.getBooleanExtra("addCode", false)) {
                        String text = getTextById(R.id.editText_Code);
                        if (!text.isEmpty()) {
                            value = text + "/" + value;
                        }
                    }

                    setTextById(R.id.editText_Code, value);
                }

            }
        }

        if (request == 1251) {
            // Refreshes the result, the selection and the icon after request 1251.
            messageHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Re-inflates the layout in the current locale and rebinds the views, then clears the
        // layout flag so the record button returns to its saved position. pointList and recording
        // are fields of this same instance and keep their values.
        super.onConfigurationChanged(configuration);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(getLayoutId());

        initViews();
        layoutInitialized = false;
        layoutRecordButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dispatcher listener is cleared before super.onCreate runs. The analytics event below
        // is sent only when the application is initialized and returnToSurvey is already true at
        // this point.
        FunctionDispatcher.getInstance().setListener(null);

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        if (ProgramApplication.initialized && returnToSurvey) {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("mode", WorkMode.WORK_MODE_SURVEY_TPS_OFFSET.toString());
            MobclickAgent.onEvent(TpsMultiplePointSurveyActivity.this, "survey", eventParams);
        }

        initViews();

        focusView(R.id.editText_Name);

    }

    @Override
    protected void onDestroy() {
        // Persists the selected count, then the record button's center as fractions of the visible
        // frame, the form layoutRecordButton reads. For example, left 480 and right 600 in a 1080
        // px frame give 540 / 1080 = 0.5. The center is halved in integer arithmetic before the
        // cast.
        PointSurveyConfig.getInstance().setMultipleSurveyCount(getIntValueById(R.id.layoutSelectEdit_Count));
        PointSurveyConfig.getInstance().saveConfig();

        ImageButton recordBtn = findViewById(R.id.imageButton_Record);

        Rect rect = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);

        float buttonCenterX = (float) ((recordBtn.getRight() + recordBtn.getLeft()) / 2) / rect.width();
        float buttonCenterY = (float) ((recordBtn.getBottom() + recordBtn.getTop()) / 2) / rect.height();

        SystemConfig.getInstance().setTextSurveyRecordPercentX(buttonCenterX);
        SystemConfig.getInstance().setTextSurveyRecordPercentY(buttonCenterY);

        SystemConfig.getInstance().saveConfig();

        super.onDestroy();
    }

    public void onEventMainThread(StationEvent event) {
        // A null event or observation counts as a failed measurement and cancels it through
        // stopRecording.
        if (event == null || event.getObservation() == null) {
            showPromptById(R.string.string_prompt_survey_failed);
            stopRecording();
            return;
        }

        // Clearing the flag before adding stores only one observation per request even if more
        // events arrive. The observation is copied into a new ExtendedSurveyPoint, and message 1
        // refreshes the view.
        if (recording) {
            recording = false;
            ExtendedSurveyPoint pointData = new ExtendedSurveyPoint();
            pointData.copyFrom(event.getObservation());
            pointList.add(pointData);

            messageHandler.sendEmptyMessage(1);
        }

        // Tracking is stopped after every non-null result, whether or not a measurement was
        // pending.
        SurveyModeManager.getInstance().stopTracking();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus arrives once view sizes are known, so the saved button position is applied
        // here; the flag makes later calls return at once.
        super.onWindowFocusChanged(hasFocus);
        layoutRecordButton();
    }

    //事件处理
    public void onEventMainThread(BearingEvent event) {
        // Bearing updates drive the tip only while a set is started but incomplete.
        if (null == event) {
            return;
        }
        if (pointList.size() > 0 && pointList.size() < getIntValueById(R.id.layoutSelectEdit_Count) * 2) {
            PolarObservation surveyPoint = pointList.get(pointList.size() - 1);

            // Difference between the last observation's bearing and the current offset. Bearing
            // 190 with offset 10 gives 180, which hides the tip, and bearing 20 with offset 10
            // gives 10, which shows it. In the 45–135 and 225–315 bands the visibility is left as
            // it is.
            double angle = NumberParser.normalizeAngle(surveyPoint.bearing - event.getOffset());

            View turnRightTipLinearLayout = findViewById(R.id.linearLayout_Tip);
            if (angle > 135.0 && angle < 225.0) {
                if (turnRightTipLinearLayout.getVisibility() == View.VISIBLE) {
                    turnRightTipLinearLayout.setVisibility(View.GONE);
                }
            } else {
                if (angle < 45.0 || angle > 315.0) {
                    if (turnRightTipLinearLayout.getVisibility() == View.GONE) {
                        turnRightTipLinearLayout.setVisibility(View.VISIBLE);
                    }
                }

            }


        }
    }
}
