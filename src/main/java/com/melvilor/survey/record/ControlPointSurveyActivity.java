/*
 * Runs the control-point survey screen: the user sets a point name, code and antenna height, then
 * presses a record button that can also be dragged around the screen. saveControlPoint checks the
 * link, the coordinate system and the name, then hands name and code to a ControlPointReportWriter
 * and starts it. The writer reports back through the RecordViewCallback methods, which mostly post
 * numbered Messages to messageHandler so timer, plot and button updates run on the handler's
 * thread. When a point is saved, a result activity receives the same writer, and its result
 * discards the records and refills the next name and code. The writer's record state decides
 * whether a tap cancels or starts, and whether back or device keys are ignored. onCreate stops
 * device receiving and sets the shared running flag; finish undoes both, and the button position
 * is kept as a fraction of the visible frame between onDestroy and the next layout.
 */
package com.melvilor.survey.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.ProgramApplication;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

import app.event.DisconnectEvent;
import app.event.ShowEvent;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.device.link.ConnectListener.ConnectState;

import java.util.ArrayList;
import java.util.HashMap;

public class ControlPointSurveyActivity extends CommonEventBaseActivity implements View.OnClickListener, ToolMenuClickListener, RecordViewCallback {
    /**
     * Working copy of the antenna height for this screen; it is separate from the AntennaConfig
     * singleton, is filled from it in initViews, and is written back to it only in
     * saveControlPoint.
     */
    private AntennaHeight antennaSetting = new AntennaHeight();
    /**
     * Single recorder for the whole activity; its record state gates clicks, finish and device
     * keys, and the result activity receives this same instance.
     */
    private ControlPointReportWriter surveyRecorder = new ControlPointReportWriter();
    /**
     * Display-item codes handed to the info view; initViews clears and refills it, so a
     * re-inflated layout does not get duplicates.
     */
    private ArrayList<Integer> displayItemTypes = new ArrayList<>();

    /**
     * Time of the last accepted record request, used by the 500 ms repeat-click guard in
     * saveControlPoint.
     */
    private long lastRecordClickTime = 0;
    /**
     * Drawable id currently on the record button; -1 matches no resource, so the first
     * updateRecordButtonIcon call always sets an image.
     */
    private int recordButtonIcon = -1;
    /**
     * Set once the saved button position has been applied; onConfigurationChanged clears it so the
     * new layout gets positioned again.
     */
    private boolean buttonLayoutApplied = false;

    /**
     * Returns true only when the device link reports SUCCESS; in any other state it shows a
     * not-connected toast first, so callers can simply return.
     */
    private boolean isCommunicationReady() {
        if (ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return false;
        }
        return true;
    }

    /**
     * Takes over all touch handling on the record button: a touch that moves less than 8 px in
     * both axes counts as a tap, and anything larger drags the button by rewriting its layout
     * margins.
     */
    private void setupRecordButtonDrag() {
        final ImageButton recordButton = (ImageButton) ControlPointSurveyActivity.this.findViewById(R.id.imageButton_Record);
        recordButton.setOnTouchListener(
                new View.OnTouchListener() {
                    float lastRawX;
                    float lastRawY;

                    float buttonCenterX;
                    float buttonCenterY;

                    // Size and radius are read once, when the listener is created, so a later
                    // change of the dimension resource needs a new listener, as
                    // onConfigurationChanged sets up.
                    final int recordButtonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
                    final int recordButtonRadius = recordButtonSize / 2;

                    // One LayoutParams object is reused for every move; it has no alignment rules,
                    // so the button's position comes only from its margins measured from the
                    // parent's top-left corner.
                    final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(recordButtonSize, recordButtonSize);
                    boolean isDragging = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Margins are measured inside the parent, so the parent's current size
                        // sets the drag limits on every event.
                        View parentView = (View) recordButton.getParent();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                lastRawX = event.getRawX();
                                lastRawY = event.getRawY();
                                isDragging = false;

                                // The centre comes from the button's current edges; the int sum is
                                // halved with integer division before it is stored as a float.
                                buttonCenterX = (recordButton.getLeft() + recordButton.getRight()) / 2;
                                buttonCenterY = (recordButton.getTop() + recordButton.getBottom()) / 2;

                                recordButton.setPressed(true);
                            } break;

                            case MotionEvent.ACTION_UP: {
                                // When the gesture never became a drag, the tap goes straight to
                                // the activity's onClick, because returning true below consumes
                                // every event and a normal click listener would never fire.
                                if (!isDragging) {
                                    onClick(recordButton);
                                }

                                recordButton.setPressed(false);
                            } break;

                            case MotionEvent.ACTION_MOVE: {
                                // Offsets are measured from the last applied position, not from
                                // the finger-down point.
                                float offsetX = event.getRawX() - lastRawX;
                                float offsetY = event.getRawY() - lastRawY;

                                // move over 8 pix,then we think user want to move button
                                if (!isDragging && (Math.abs(offsetX) > 8 || Math.abs(offsetY) > 8)) {
                                    isDragging = true;

                                    // The reference point is moved to where the drag began, so the
                                    // button does not jump by the 8 px that were needed to start
                                    // it.
                                    lastRawX = event.getRawX();
                                    lastRawY = event.getRawY();
                                }

                                if (isDragging) {
                                    // can't move out of window
                                    if (buttonCenterX + offsetX < recordButtonRadius) {
                                        // Leaving the switch here skips updating lastRawX and
                                        // lastRawY, so the offset keeps growing from the last
                                        // accepted position and the button stays put until the
                                        // finger comes back inside the limit.
                                        break;
                                    }
                                    // can't move out of window
                                    if (parentView.getWidth() - (buttonCenterX + offsetX) < recordButtonRadius) {
                                        break;
                                    }
                                    // can't move out of window
                                    if (buttonCenterY + offsetY < recordButtonRadius) {
                                        break;
                                    }
                                    // can't move out of window
                                    if (parentView.getHeight() - (buttonCenterY + offsetY) < recordButtonRadius) {
                                        break;
                                    }

                                    // The new centre is accepted only after all four edge checks
                                    // pass, which keeps the centre at least one radius from every
                                    // parent edge.
                                    buttonCenterY += offsetY;
                                    buttonCenterX += offsetX;

                                    float marginL;
                                    float marginR;
                                    float marginT;
                                    float marginB;

                                    // Each axis gets a near and far margin so that they leave
                                    // exactly the button's width between them; for example a 1000
                                    // px parent, a 100 px button and a centre at 300 give a left
                                    // margin of 250 and a right margin of 650.
                                    if (buttonCenterX - recordButtonSize / 2 < 0) {
                                        marginL = 0;
                                        marginR = parentView.getWidth() - buttonCenterX * 2;
                                    } else if (parentView.getWidth() - (buttonCenterX + recordButtonSize / 2) < 0) {
                                        marginR = 0;
                                        marginL = parentView.getWidth() - (parentView.getWidth() - buttonCenterX) * 2;
                                    } else {
                                        marginL = buttonCenterX - recordButtonSize / 2;
                                        marginR = parentView.getWidth() - (buttonCenterX + recordButtonSize / 2);
                                    }

                                    if (buttonCenterY - recordButtonSize / 2 < 0) {
                                        marginT = 0;
                                        marginB = parentView.getHeight() - buttonCenterY * 2;
                                    } else if (parentView.getHeight() - (buttonCenterY + recordButtonSize / 2) < 0) {
                                        marginB = 0;
                                        marginT = parentView.getHeight() - (parentView.getHeight() - buttonCenterY) * 2;
                                    } else {
                                        marginT = buttonCenterY - recordButtonSize / 2;
                                        marginB = parentView.getHeight() - (buttonCenterY + recordButtonSize / 2);
                                    }

                                    // Compares the space left between the margins on each axis; if
                                    // they differ, both axes are cut to the smaller one around the
                                    // same centre, so the button stays square.
                                    if (parentView.getWidth() - marginL - marginR != parentView.getHeight() - marginT - marginB) {
                                        // choose a round button
                                        float fRadius = Math.min(parentView.getWidth() - marginL - marginR, parentView.getHeight() - marginT - marginB);

                                        marginL = buttonCenterX - fRadius / 2.0f;
                                        marginR = parentView.getWidth() - (buttonCenterX + fRadius / 2.0f);
                                        marginT = buttonCenterY - fRadius / 2.0f;
                                        marginB = parentView.getHeight() - (buttonCenterY + fRadius / 2.0f);
                                    }

                                    // Margins are cut to int here, so fractional centres lose up
                                    // to one pixel on each side.
                                    buttonLayoutParams.setMargins((int) marginL, (int) marginT, (int) ((marginR)), (int) ((marginB)));

                                    recordButton.setLayoutParams(buttonLayoutParams);

                                    // Moving the reference to the current finger position makes
                                    // each later offset relative to this step only.
                                    lastRawX = event.getRawX();
                                    lastRawY = event.getRawY();
                                }
                            } break;

                            default:
                                break;
                        }

                        // Every event is consumed, including ones the switch ignores, so no other
                        // touch or click handling on the button runs.
                        return true;
                    }
                });
    }

    /**
     * Places the record button at the position saved by onDestroy, as fractions of the visible
     * window frame, and then shows it; it runs at most once per layout because of
     * buttonLayoutApplied.
     */
    private void layoutRecordButton() {
        if (buttonLayoutApplied) {
            return;
        }

        int recordButtonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        RelativeLayout.LayoutParams recordButtonLayoutParams = new RelativeLayout.LayoutParams(recordButtonSize, recordButtonSize);
        ImageButton recordButton = this.findViewById(R.id.imageButton_Record);

        // The visible display frame is the same area onDestroy measured, so the stored fractions
        // map back to the same point.
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        float x = SystemConfig.getInstance().getSurveyRecordPercentX() * frame.width();
        float y = SystemConfig.getInstance().getSurveyRecordPercentY() * frame.height();

        // The saved position is applied only when the button has been measured and both fractions
        // are above zero; otherwise the layout's own position stays, but the button is still shown
        // and the flag still set.
        if (recordButton.getWidth() > 0 && x > 0 && y > 0) {
            // Margins centre the button on the point; for example fractions 0.5 and 0.7 on a 1080
            // x 1920 frame with a 160 px button give the point 540, 1344 and margins of 460 left,
            // 1264 top, 460 right and 496 bottom.
            float marginLeft = x - recordButton.getWidth() / 2.0f;
            float marginTop = y - recordButton.getWidth() / 2.0f;
            float marginRight = frame.width() - (x + recordButton.getWidth() / 2.0f);
            float marginBottom = frame.height() - (y + recordButton.getWidth() / 2.0f);
            // Negative margins are raised to zero, so a point close to an edge leaves the button
            // touching that edge.
            if (marginLeft < 0) {
                marginLeft = 0;
            }
            if (marginRight < 0) {
                marginRight = 0;
            }
            if (marginTop < 0) {
                marginTop = 0;
            }
            if (marginBottom < 0) {
                marginBottom = 0;
            }

            recordButtonLayoutParams.setMargins((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);
            recordButton.setLayoutParams(recordButtonLayoutParams);
            recordButton.forceLayout();
        }
        recordButton.setVisibility(View.VISIBLE);
        buttonLayoutApplied = true;
    }

    /**
     * Wires listeners, copies the antenna settings into this screen's working copy, builds the
     * antenna summary, the bottom tool menu and the info-view items; the layout must already be
     * set, and a re-inflated layout needs this method run again.
     */
    private void initViews() {
        this.findViewById(R.id.linearLayout_Antenna).setOnClickListener(this);

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input view is bound to name, code and measure-height fields only when it
        // exists in the layout and the system config is ready.
        if (null != customInputView && SystemConfig.getInstance().isReady()) {
            this.bindInputView(R.id.editText_Name, customInputView);
            this.bindInputView(R.id.editText_Code, customInputView);
            this.bindInputView(R.id.linearLayout_MeasureHeight, customInputView);
        }

        ((CustomEditText) findViewById(R.id.editText_MeasureHeight)).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit of the measured height converts the text and stores it in the
                        // screen copy only; AntennaConfig is not changed until a save.
                        double fMeasureValue = ControlPointSurveyActivity.this.getConvertedValueById(R.id.editText_MeasureHeight);
                        ControlPointSurveyActivity.this.antennaSetting.setHeightValue(fMeasureValue);
                    }
                });

        UnitType eUnit = ProjectManager.getInstance().getLengthUnit();
        // This local name hides the field: here antennaSetting is the config singleton, and
        // this.antennaSetting is the screen copy filled from it.
        AntennaHeight antennaSetting = AntennaConfig.getInstance();
        this.antennaSetting.setHeightType(antennaSetting.getHeightType());
        this.antennaSetting.setHeightValue(antennaSetting.getHeightValue());
        this.antennaSetting.setAntenna(antennaSetting.getAntenna());

        // The measure-height row decides the summary format; onCreate and onConfigurationChanged
        // hide that row before calling here, so those paths build the text summary.
        boolean bMeasureHeightViewVisibe = (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE);

        String strAntennaSummary = "";
        if (bMeasureHeightViewVisibe) {
            this.setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
            strAntennaSummary = antennaSetting.getHeightType().getLabel();
            this.setDistanceValue(R.id.editText_MeasureHeight, antennaSetting.getHeightValue());
        } else {
            this.setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);

            // The first format shows the measured height plus the extra from getCalculatedHeight;
            // for example a height of 1.5 and a calculated height of 1.62 give the parts 1.5 and
            // 0.12 joined by a plus sign and followed by the unit suffix.
            if (!AppHelper.getConfig().isAntennaTypeDisplayed()) {
                double fAntennaHeight = eUnit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue());
                strAntennaSummary = TextUtil.format2(
                        "%s+%s%s",
                        TextUtil.formatDoubleAuto(eUnit.fromMeters(antennaSetting.getHeightValue()), true),
                        TextUtil.formatDouble(fAntennaHeight),
                        eUnit.getSuffix());
            } else {
                // The second format shows the measured height with the unit suffix and the height
                // type label in square brackets.
                strAntennaSummary = TextUtil.format2(
                        "%s%s[%s]",
                        TextUtil.formatDoubleAuto(eUnit.fromMeters(antennaSetting.getHeightValue()), true),
                        eUnit.getSuffix(),
                        antennaSetting.getHeightType().getLabel());
            }
        }

        setTextById(R.id.textView_AntennaValue, strAntennaSummary);

        // Items are cleared first because this method runs again after a configuration change on a
        // freshly inflated menu.
        CustomToolMenuHorizontal toolMenuHorizontalFrame = (CustomToolMenuHorizontal) this.findViewById(R.id.tool_menu_bottom);
        toolMenuHorizontalFrame.clearItems();

        toolMenuHorizontalFrame.addItem(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        toolMenuHorizontalFrame.addItem(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);

        toolMenuHorizontalFrame.setToolMenuClickListener(this);
        toolMenuHorizontalFrame.refresh();

        // The info view shows north, elevation, east and reference-station distance in this order.
        displayItemTypes.clear();
        displayItemTypes.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.getCode());
        displayItemTypes.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION.getCode());
        displayItemTypes.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST.getCode());
        displayItemTypes.add(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist.getCode());

        CustomInfoView cutomInfoView = (CustomInfoView) this.findViewById(R.id.custom_display_info_view);
        cutomInfoView.setItems(displayItemTypes);
    }

    /**
     * Chooses the record icon by priority: recording (button selected), then a stale or invalid
     * fix, then the solution type; fixed and PPP types share one icon, float RTK and DGPS another,
     * and any other type the single icon.
     */
    private void updateRecordButtonIcon() {
        ImageButton recordButton = (ImageButton) this.findViewById(R.id.imageButton_Record);
        int iconResourceId;
        if (recordButton.isSelected()) {
            iconResourceId = R.drawable.main_menu_survey_record_stop;
        } else if (!LiveLocationCache.getInstance().isFixRecent() || LiveLocationCache.getInstance().getSolutionType() == FixType.FIX_TYPE_INVALID) {
            iconResourceId = R.drawable.main_menu_survey_record_invalid;
        } else {
            switch (LiveLocationCache.getInstance().getSolutionType()) {
                case FIX_TYPE_FIXED:
                case FIX_TYPE_PPP:
                case FIX_TYPE_FIXED_TAP:
                    iconResourceId = R.drawable.main_menu_survey_record_fix;
                    break;

                case FIX_TYPE_FRTK:
                case FIX_TYPE_FRTK_TAP:
                case FIX_TYPE_DGPS:
                    iconResourceId = R.drawable.main_menu_survey_record_float;
                    break;

                default:
                    iconResourceId = R.drawable.main_menu_survey_record_sigle;
                    break;
            }
        }

        // The drawable is loaded only when the chosen id differs from the cached one, so frequent
        // refreshes do not reload it.
        if (recordButtonIcon != iconResourceId) {
            recordButtonIcon = iconResourceId;
            recordButton.setImageDrawable(getDrawable(iconResourceId));
        }
    }

    @Override
    public void showMessage(boolean bValid, String strInformation) {
        // Posts message 3 to messageHandler, which shows the string under "Error" in the timer
        // prompt; the "Valid" flag is stored in the bundle as well.
        Message message = new Message();
        message.what = 3;

        Bundle data = new Bundle();
        data.putBoolean("Valid", bValid);
        data.putString("Error", strInformation);
        message.setData(data);

        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Touches views directly instead of posting a message, so callers must invoke it on the main
     * thread; it re-enables the title, hides progress and returns the button to its idle icon.
     */
    @Override
    public void refreshView() {
        ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).setEnabled(true);
        this.setVisibilityById(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton) this.findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButtonIcon();
    }

    /**
     * Enters the recording look: the title is disabled, the button is selected so it shows the
     * stop icon, and the progress panel is shown.
     */
    @Override
    public void updateProgress(int iMode, int duration) {
        ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).setEnabled(false);
        ((ImageButton) this.findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButtonIcon();
        this.setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

        CustomTimerView customTimerView = (CustomTimerView) this.findViewById(R.id.timerView);

        // The timer is reset for this run with the given mode and the given duration as its
        // maximum.
        customTimerView.setDrawBackground(2);
        customTimerView.setMode(iMode);
        customTimerView.setMaxValue(duration);
        customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));

        // The plot is cleared of the previous run's readings and centre, and tolerances are
        // reapplied from the control-point record condition in case they changed in settings.
        DrawControlPointView panelControlPoint = (DrawControlPointView) this.findViewById(R.id.view_DrawPanel);
        panelControlPoint.setGnssPositionDatas(null);
        panelControlPoint.setUsedPositionDatas(null);
        panelControlPoint.setCenterCoord(null);
        PointRecordParams pointRecordParams = RecordPointConfig.getInstance().getControlCondition();
        panelControlPoint.setTolerances(pointRecordParams.planeTolerance, pointRecordParams.heightTolerance);

        panelControlPoint.invalidate();
    }

    /**
     * Posts message 4 with the elapsed index and time text; the handler moves the timer and
     * replots the readings and their average.
     */
    @Override
    public void showCollecting(int currentTime, String strTime) {
        Message message = new Message();
        message.what = 4;

        Bundle data = new Bundle();
        data.putInt("Index", currentTime);
        data.putString("Message", strTime);
        message.setData(data);

        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Posts message 5; messageHandler's switch has cases only for 0, 1, 3 and 4.
     */
    @Override
    public void hideProgress() {
        Message message = new Message();
        message.what = 5;
        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onRecordReset() {
    }

    /**
     * Posts message 1, which the handler treats as a failed collection: it resets the button and
     * progress and shows the collect-failed prompt.
     */
    @Override
    public void onRecordFinished() {
        Message message = new Message();
        message.what = 1;
        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void updatePosition(long lTimestamp, double lat, double lon, double height) {
    }

    /**
     * Posts message 0, which makes the handler open the result activity with this recorder.
     */
    @Override
    public void onRecordSaved() {
        Message message = new Message();
        message.what = 0;
        if (null != messageHandler) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Back is handled in stages: an open input view is closed first, and while the recorder is not
     * in its null state the screen refuses to close.
     */
    @Override
    public void finish() {
        View customInputView = findViewById(R.id.inputViewCustom);
        if (null != customInputView && customInputView.getVisibility() == View.VISIBLE) {
            customInputView.setVisibility(View.GONE);
            return;
        }

        // Before leaving, the callback is detached and records are discarded so the recorder no
        // longer calls into this closing screen.
        if (null != this.surveyRecorder) {
            if (this.surveyRecorder.getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            }
            this.surveyRecorder.setViewCallback(null);
            this.surveyRecorder.discardRecords();
        }

        // resumeNmea and the running flag pair with stopReceiving and running = true in onCreate.
        DeviceLinkManager.getInstance().resumeNmea();
        TextPointSurveyActivity.running = false;

        super.finish();
    }

    /**
     * The mark-survey item does nothing on this screen, survey settings opens the settings screen
     * in control-point mode with the function id as request code, and every other item goes to
     * FunctionDispatcher.
     */
    @Override
    public void onToolMenuClick(View v, int functionId) {
        if (functionId == FunctionType.FUNCTION_TYPE_MARK_SURVEY.getId()) {
            return;
        } else if (functionId == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId()) {
            Intent intent = new Intent(this, SurveySettingActivity.class);
            intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_CONTROL_POINT.getCode());
            this.startActivityForResult(intent, functionId);
            return;
        } else {
            FunctionDispatcher.getInstance().executeFunction(functionId);
        }
    }

    /**
     * Event-bus callback that refreshes the power indicator in the title.
     */
    public void onEventMainThread(ShowEvent event) {
        ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).updatePowerView();
    }

    /**
     * Event-bus callback for a lost link: the recorder is told first, then the title status,
     * record icon and info view are refreshed.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if (null == event) {
            return;
        }

        if (null != surveyRecorder) {
            surveyRecorder.onDisconnected();
        }

        ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).updateStatusInfo();
        updateRecordButtonIcon();
        ((CustomInfoView) this.findViewById(R.id.custom_display_info_view)).invalidate();
    }

    /**
     * Validates the request and starts a recording: repeat taps, a broken link, an unset RTCM
     * coordinate system and an empty or illegal name each end it early, and a repeated name asks
     * for confirmation first.
     */
    public void saveControlPoint() {
        // 防止重复点击
        if (System.currentTimeMillis() - lastRecordClickTime < 500) {
            return;
        }
        // The time is stored only when a request passes this check; for example taps at 1000, 1300
        // and 1600 ms start work at 1000, ignore 1300 and accept 1600, because 600 ms have passed
        // since the last accepted tap.
        lastRecordClickTime = System.currentTimeMillis();

        // 不允许通讯断开
        if (!isCommunicationReady()) {
            return;
        }

        // RTCM需要先完成坐标系设置
        if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
            // With invalid RTCM parameters the project details screen opens in coordinate-system
            // edit mode and no recording starts.
            if (!CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter().isValid()) {
                Intent intent = new Intent(this, ProjectDetailsActivity.class);
                intent.putExtra("CoordinateSystemEdit", true);
                this.startActivity(intent);
                return;
            }
        }

        String strPointName = "";
        TextView editTextName = (TextView) this.findViewById(R.id.editText_Name);
        // Name checks run only when the name field exists; without it the name stays an empty
        // string.
        if (null != editTextName) {
            strPointName = editTextName.getText().toString();
            if (null == strPointName || strPointName.isEmpty()) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                return;
            }

            if (TextUtil.containsIllegalChar(strPointName)) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                return;
            }
        }

        // The edited antenna type and height are written back to AntennaConfig only when the
        // measure-height row is visible.
        if (this.getVisibilityById(R.id.linearLayout_MeasureHeight) == View.VISIBLE) {
            AntennaConfig.getInstance().setHeightType(antennaSetting.getHeightType());
            AntennaConfig.getInstance().setHeightValue(this.getConvertedValueById(R.id.editText_MeasureHeight));
        }

        boolean isPointExist = false;
        // A duplicate name counts only when name-repetition checking is enabled in the
        // point-survey config and the point manager already has that name.
        if ((null != editTextName) && PointSurveyConfig.getInstance().isNameRepetition() && StakeoutPointManager.getInstance().containsPointName(strPointName)) {
            isPointExist = true;
        }

        if (isPointExist) {
            MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt, R.string.button_continue, R.string.button_cancel);
            dialog.setListener(
                    new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View button, DialogInterface dlg, int which) {
                            // The confirm path reads name and code from the views again rather
                            // than using the strPointName checked above; choosing cancel starts
                            // nothing.
                            TextView editTextName = (TextView) findViewById(R.id.editText_Name);
                            if (null != editTextName) {
                                surveyRecorder.setPointName(editTextName.getText().toString());
                            }

                            CustomEditTextCodeSpinner customEditTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                            if (null != customEditTextCode) {
                                surveyRecorder.setPointCode(customEditTextCode.getText());
                            }
                            startSurvey();
                        }

                        @Override
                        public void onNegativeClick(View button, DialogInterface dlg, int which) {
                        }
                    });
            dialog.show();
        } else {
            // Name and code must be set on the recorder before startSurvey, which only resets it.
            surveyRecorder.setPointName(strPointName);

            CustomEditTextCodeSpinner customEditTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
            if (null != customEditTextCode) {
                surveyRecorder.setPointCode(customEditTextCode.getText());
            }

            startSurvey();
        }
    }

    /**
     * Starts a recording cycle by resetting the recorder; progress reaches this screen only
     * through the RecordViewCallback methods registered in onCreate.
     */
    public void startSurvey() {
        surveyRecorder.resetRecord();
    }

    /**
     * Handles results from several screens in a set order; the matched branches return early, so
     * only unmatched request codes reach super.onActivityResult and the code-library handling
     * after it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits of the request code are compared, so a code with extra bits above
        // them still matches; this branch rebuilds the antenna summary from AntennaConfig the same
        // way initViews does.
        if (1421 == (requestCode & 0x0000FFFF)) {
            UnitType eUnit = ProjectManager.getInstance().getLengthUnit();
            AntennaHeight antennaSetting = AntennaConfig.getInstance();

            boolean bMeasureHeightViewVisibe = (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE);

            String strAntennaSummary = "";
            if (bMeasureHeightViewVisibe) {
                this.setVisibilityById(R.id.textView_AntennaTitle, View.GONE);
                strAntennaSummary = antennaSetting.getHeightType().getLabel();
                this.setDistanceValue(R.id.editText_MeasureHeight, antennaSetting.getHeightValue());
            } else {
                this.setVisibilityById(R.id.textView_AntennaTitle, View.VISIBLE);

                if (!AppHelper.getConfig().isAntennaTypeDisplayed()) {
                    double fAntennaHeight = eUnit.fromMeters(antennaSetting.getCalculatedHeight() - antennaSetting.getHeightValue());
                    strAntennaSummary = TextUtil.format2(
                            "%s+%s%s",
                            TextUtil.formatDoubleAuto(eUnit.fromMeters(antennaSetting.getHeightValue()), true),
                            TextUtil.formatDouble(fAntennaHeight),
                            eUnit.getSuffix());
                } else {
                    strAntennaSummary = TextUtil.format2(
                            "%s%s[%s]",
                            TextUtil.formatDoubleAuto(eUnit.fromMeters(antennaSetting.getHeightValue()), true),
                            eUnit.getSuffix(),
                            antennaSetting.getHeightType().getLabel());
                }
            }

            setTextById(R.id.textView_AntennaValue, strAntennaSummary);
            return;
        }

        // Result of the screen opened by message 0 with the record button id as request code;
        // result code 998 fetches the record before the recorder is emptied, and any other result
        // only discards.
        if (R.id.imageButton_Record == requestCode) {
            ControlPointReportWriter recorder = this.surveyRecorder;
            if (resultCode == 998) {
                recorder.getRecord();
            }
            recorder.discardRecords();

            ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).setBackVisible(true);
            ((ImageButton) this.findViewById(R.id.imageButton_Record)).setSelected(false);
            updateRecordButtonIcon();
            this.setVisibilityById(R.id.linearLayout_Progress, View.GONE);

            // The name and code fields are refilled from SurveyManager for the next point.
            this.setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT));
            this.setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT));

            DrawControlPointView panelControlPoint = (DrawControlPointView) this.findViewById(R.id.view_DrawPanel);
            panelControlPoint.setGnssPositionDatas(null);
            panelControlPoint.setUsedPositionDatas(null);
            panelControlPoint.setCenterCoord(null);
            panelControlPoint.invalidate();
            return;
        }

        // Any result with these low bits makes the work-mode view in the title visible again.
        if (1486 == (requestCode & 0x0000FFFF)) {
            ((CustomSurveyTitle) this.findViewById(R.id.customActivityTitle)).setWordModeVisibility(View.VISIBLE);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // After the base class has handled the result, the code list is reloaded and a returned
        // code fills the code field.
        if ((requestCode & 0x0000FFFF) == 1111) {
            CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) this.findViewById(R.id.editText_Code);
            editTextCode.reloadCodes();

            if (null != data) {
                String strCode = data.getStringExtra("resultValue");
                if (null != strCode) {
                    // With the addCode flag the new code is appended to a non-empty current one
                    // with a slash; for example "A" plus "B" gives "A/B", while an empty field
                    // gets just "B".
                    if (data.getBooleanExtra("addCode", false)) {
                        String strOldCode = getTextById(R.id.editText_Code);
                        if (!strOldCode.isEmpty()) {
                            strCode = strOldCode + "/" + strCode;
                        }
                    }

                    setTextById(R.id.editText_Code, strCode);
                }
            }
        }
    }

    /**
     * Both the tap path in the drag listener and the hardware-key path end here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_Record: // 测量点
                // The record button toggles: while the recorder is busy a tap discards the
                // recording, otherwise it starts the save checks.
                if (surveyRecorder.getRecordState() != RecordState.RECORD_STATE_NULL) {
                    surveyRecorder.discardRecords();
                } else {
                    saveControlPoint();
                }
                break;

            case R.id.linearLayout_Antenna: {
                // With the measure-height row visible, the antenna row opens a list of available
                // antenna types; otherwise it runs the antenna-setting function.
                if (findViewById(R.id.linearLayout_MeasureHeight).getVisibility() == View.VISIBLE) {
                    ArrayList<AntennaType> typeList = AntennaConfig.getInstance().getAvailableTypes();
                    ArrayList<String> labelList = new ArrayList<>();

                    for (int i = 0; i < typeList.size(); i++) {
                        labelList.add(typeList.get(i).getLabel());
                    }

                    final ArrayList<AntennaType> antennaTypes = typeList;
                    // The current config type is preselected; indexOf returns -1 when that type is
                    // not in the list.
                    int nIndex = typeList.indexOf(AntennaConfig.getInstance().getHeightType());
                    CustomInputActivity.ResultListener resultListener =
                            new CustomInputActivity.ResultListener() {
                                @Override
                                public void onResult(String value, int index) {
                                    // The chosen type changes only the screen copy and its label;
                                    // AntennaConfig gets it at the next save.
                                    antennaSetting.setHeightType(antennaTypes.get(index));
                                    setTextById(R.id.textView_AntennaValue, antennaSetting.getHeightType().getLabel());
                                }
                            };

                    CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
                    builder.title(AppHelper.getStringById(R.string.string_antenna_measure_type));
                    builder.mode(2);
                    builder.valueList(labelList);
                    builder.selectedIndex(nIndex);
                    builder.listener(resultListener);
                    builder.show();
                } else {
                    FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING.getId());
                }
            } break;
        }
    }

    /**
     * Rebuilds the screen after a configuration change: locale is reapplied and the layout
     * inflated again, so every listener, view state and the button position must be set up again
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_control_point_survey);
        setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);

        initViews();
        // North and east views are swapped only in this path; onCreate does not call this swap.
        exchangeViewsById(R.id.editText_North, R.id.editText_East);

        this.setTextWithMode(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT), true);
        this.setTextWithMode(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT), true);

        DeviceLinkManager.getInstance().refreshReport();
        this.setupRecordButtonDrag();
        // Clearing the flag lets layoutRecordButton place the button in the new layout; it still
        // needs the button to be measured and fractions above zero to move it.
        buttonLayoutApplied = false;
        layoutRecordButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dispatcher listener is cleared before the base onCreate runs.
        FunctionDispatcher.getInstance().setListener(null);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_point_survey);

        setVisibilityById(R.id.linearLayout_MeasureHeight, View.GONE);

        // This shared flag is cleared again in finish.
        TextPointSurveyActivity.running = true;

        this.initViews();

        // Receiving is stopped for the life of this screen and resumed by resumeNmea in finish.
        DeviceLinkManager.getInstance().stopReceiving();
        SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT);
        this.setTextById(R.id.editText_Name, SurveyManager.getInstance().getPointName(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT));
        this.setTextById(R.id.editText_Code, SurveyManager.getInstance().getPointCode(WorkMode.WORK_MODE_SURVEY_CONTROL_POINT));

        this.focusView(R.id.editText_Name);

        DrawControlPointView panelControlPoint = (DrawControlPointView) this.findViewById(R.id.view_DrawPanel);
        PointRecordParams pointRecordParams = RecordPointConfig.getInstance().getControlCondition();
        panelControlPoint.setTolerances(pointRecordParams.planeTolerance, pointRecordParams.heightTolerance);

        panelControlPoint.invalidate();

        // The analytics event with the work mode is sent only once the application reports it is
        // initialized.
        if (ProgramApplication.initialized) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mode", WorkMode.WORK_MODE_SURVEY_CONTROL_POINT.toString());
            MobclickAgent.onEvent(this, "survey", params);
        }

        // Attaching the callback last means recorder updates arrive only after the views above
        // exist.
        this.surveyRecorder.setViewCallback(this);

        DeviceLinkManager.getInstance().refreshReport();

        this.setupRecordButtonDrag();
    }

    /**
     * Saves the button centre as fractions of the visible window frame so layoutRecordButton can
     * restore it on another screen size.
     */
    @Override
    protected void onDestroy() {
        ImageButton recordButton = (ImageButton) this.findViewById(R.id.imageButton_Record);
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The centre is halved with integer division before the float division; for example left
        // 460 and right 620 give 540, which on a 1080 px frame stores 0.5.
        float x = (float) ((recordButton.getRight() + recordButton.getLeft()) / 2) / frame.width();
        float y = (float) ((recordButton.getBottom() + recordButton.getTop()) / 2) / frame.height();
        SystemConfig.getInstance().setSurveyRecordPercentX(x);
        SystemConfig.getInstance().setSurveyRecordPercentY(y);
        SystemConfig.getInstance().saveConfig();

        super.onDestroy();
    }

    /**
     * Device keys start a recording only when the recorder is idle but are consumed in every
     * state; other keys are matched against five shortcut functions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            if (this.surveyRecorder.getRecordState() == RecordState.RECORD_STATE_NULL) {
                this.onClick(findViewById(R.id.imageButton_Record));
            }
            return true;
        }

        // Only these five functions can be reached by shortcut keys from this screen.
        ArrayList<FunctionType> functionList = new ArrayList<>();
        functionList.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
        functionList.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        functionList.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        functionList.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        functionList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

        FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionList);
        if (functionType == FunctionType.FUNCTION_TYPE_SURVEY_SETTING) {
            Intent intent = new Intent(ControlPointSurveyActivity.this, SurveySettingActivity.class);
            intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_CONTROL_POINT.getCode());
            this.startActivityForResult(intent, functionType.getId());
            return true;
        }

        // The point-survey shortcut starts recording when idle but does not return here, so the
        // key still goes on to the base class.
        if (functionType == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
            if (this.surveyRecorder.getRecordState() == RecordState.RECORD_STATE_NULL) {
                this.onClick(findViewById(R.id.imageButton_Record));
            }
        } else if (functionType != FunctionType.FUNCTION_TYPE_NULL) {
            FunctionDispatcher.getInstance().executeFunction(functionType.getId());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity; the recorder callbacks post here to reach the views.
     */
    private Handler messageHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0: { // 测量结束
                            // The result screen reads the recorder from this static field, and the
                            // record button id as request code routes its result to the matching
                            // branch in onActivityResult.
                            ControlPointSurveyResultActivity.surveyResult = surveyRecorder;

                            Intent intent = new Intent();
                            intent.setClass(ControlPointSurveyActivity.this, ControlPointSurveyResultActivity.class);
                            startActivityForResult(intent, R.id.imageButton_Record);
                        } break;

                        // Restores the idle button, hides progress, re-enables the title and
                        // passes the collect-failed prompt id to clearTextById.
                        case 1: { // 测量失败
                            ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                            updateRecordButtonIcon();
                            setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                            ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).setEnabled(true);
                            clearTextById(R.string.string_prompt_control_point_collect_failed);
                        } break;

                        case 4: { // 测量中
                            CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
                            // The timer position and text come from the bundle filled by
                            // showCollecting.
                            customTimerView.setPosValue(msg.getData().getInt("Index"));
                            customTimerView.setPromptTextString(msg.getData().getString("Message"));

                            DrawControlPointView panelControlPoint = (DrawControlPointView) findViewById(R.id.view_DrawPanel);
                            // The plot is redrawn from the recorder's current readings and their
                            // average on every progress message.
                            panelControlPoint.setGnssPositionDatas(surveyRecorder.getReadingItems());
                            panelControlPoint.setCenterCoord(surveyRecorder.getAverageCoord());
                            panelControlPoint.invalidate();
                        } break;

                        // Only the "Error" string from showMessage is used; the "Valid" flag in
                        // the same bundle is not read here.
                        case 3: { // 测量错误
                            ((CustomTimerView) findViewById(R.id.timerView)).setPromptTextString(msg.getData().getString("Error"));
                        } break;
                    }
                }
            };

    /**
     * Focus changes arrive after the views have been measured, which gives layoutRecordButton a
     * real button width; the flag keeps it from moving the button more than once per layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        layoutRecordButton();
    }
}
