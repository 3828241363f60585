/*
 * Runs a laser point-survey screen for a receiver driven by TX commands. On creation it switches
 * the receiver's laser to automatic shots, loads nine extrinsic laser values into VisualSurvey,
 * asks the device for the camera aim mode and plays an MJPEG preview from the device's TCP
 * address. Each good laser measurement is combined with the phase-centre position, the antenna
 * correction and the sensor angles to give a projected N/E/h point. That point is shown and starts
 * a record in the SmoothSurveyRecord. The record manager reports back through RecordViewCallback
 * methods that post numbered messages to uiHandler, which makes the view changes. finish() will
 * not close the screen while a record is in progress; otherwise it turns the stream, camera mode,
 * laser shots and laser flag back off.
 */
package com.melvilor.survey;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.prirara.mjpegviewer.MjpegView;
import com.prirara.mjpegviewer.MjpegViewError;
import com.prirara.mjpegviewer.MjpegViewStateChangeListener;
import com.prirara.visual.surveying.VisualSurvey;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.DeviceSettingCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.laser.CameraFloatLayout;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;

import app.survey.config.TiltMode;
import app.device.link.ConnectListener;
import app.event.DisconnectEvent;
import app.event.MeasurementEvent;
import app.event.ShowEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class LaserSurveyActivity_TX extends CommonEventBaseActivity
        implements RecordViewCallback, View.OnClickListener, ToolMenuClickListener {
    /**
     * The one record pipeline for this screen. onCreate registers this activity as its view
     * callback and finish() clears it again, so its callbacks only arrive while the activity is
     * open.
     */
    private SmoothSurveyRecord recordManager = new SmoothSurveyRecord();
    /**
     * Tilt state whose text was last written to text_ins_state. It starts at 0, so the first
     * non-zero state always writes the text and later calls skip the write while the state is
     * unchanged.
     */
    private int lastTiltState = 0;
    /**
     * Drawable id last put on the record button. It starts at -1, which matches no resource, so
     * the first updateRecordButtonIcon call always sets an image and later calls only set it when
     * the choice changes.
     */
    private int lastIconRes = -1;
    /**
     * Set once ensureRecordButtonVisible has shown the record button. onConfigurationChanged
     * clears it so the button is handled again after rotation or resize.
     */
    private boolean recordButtonLaidOut = false;
    /**
     * Time of the last accepted startRecording call, used to ignore repeated presses within 500
     * ms.
     */
    private long lastActionTime = 0;
    /**
     * True once message 17 has started the MJPEG stream. A second start stops the old stream
     * first, and finish() uses the flag to decide whether to stop it.
     */
    private boolean streamStarted = false;
    private Bitmap photoBitmap = null;

    /**
     * Every view update for record progress and for the camera stream goes through this handler.
     * The codes are: 0 record saved, 1 record finished, 2 reset (no action), 3 error prompt, 4
     * collecting progress, 5 hide the continue button, 16 request camera aim mode then open the
     * stream, 17 (re)start the stream. The handler is built with the no-argument constructor while
     * the activity is constructed, so it runs on that thread's looper.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // While startRecording's frame capture is still pending, recheck every 500 ms
                    // so the saved-point UI is only reset after onNewFrame has stored the photo
                    // and cleared the flag. After 5 s the point is taken without a photo.
                    if (CameraFloatLayout.captureNextFrame && msg.arg1 < 10) {
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, msg.arg1 + 1, 0), 500);
                        return;
                    }
                    CameraFloatLayout.captureNextFrame = false;

                    PointRecord3 pointRecordData = null;
                    // The record is read only after the capture wait above, so the point shown
                    // below is the one just saved.
                    pointRecordData = recordManager.getRecord();

                    // Only under the cloud-map app id does the photo panel get a text line in the
                    // form "name:P1,N:…,E:…,H:…", built from the saved record's grid coordinates.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP){
                        tagNEhCoord neCoord = pointRecordData.getNehCoord();
                        String showTextInfo = String.format("%s:%s,%s:%s,%s:%s,%s:%s",
                                getString(R.string.string_point_name),
                                pointRecordData.name,
                                getString(R.string.string_northing),
                                TextUtil.formatDouble(neCoord.getNorth()),
                                getString(R.string.string_easting),
                                TextUtil.formatDouble(neCoord.getEast()),
                                getString(R.string.string_height),
                                TextUtil.formatDouble(neCoord.getHeight()));

                        DrawPanelPhotoSurveyView panelView = (DrawPanelPhotoSurveyView)findViewById(R.id.drawPanelPhotoView);
                        panelView.setPointText(showTextInfo);
                        panelView.invalidate();
                    }

                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                    // The selection flag has just been cleared, so the icon is recomputed from fix
                    // and tilt state rather than staying on the stop icon.
                    updateRecordButtonIcon();
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    // Reloads the name and code fields from SurveyManager, so the next press of
                    // the record button starts from its current values.
                    updateNameAndCode();
                    ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).setEnabled(true);
                }
                    break;

                // Sent by onRecordFinished: leaves record mode and hides the progress panel, but
                // does not touch the name fields or the title as case 0 does.
                case 1:
                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                    updateRecordButtonIcon();
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    break;

                case 2:

                    break;

                // Sent by showMessage: shows the error text on the timer view, and shows the
                // continue button only when the "Valid" flag is true.
                case 3: {
                    CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
                    timerView.setPromptTextString(msg.getData().getString("Error"));
                    setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
                }
                    break;

                // Sent by showCollecting: moves the timer to the given epoch index and shows its
                // message.
                case 4: {
                    CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
                    timerView.setPosValue(msg.getData().getInt("Index"));
                    timerView.setPromptTextString(msg.getData().getString("Message"));
                }
                    break;

                // Sent by hideProgress: INVISIBLE keeps the button's layout space, unlike the GONE
                // used elsewhere, so the panel does not reflow.
                case 5: {
                    setVisibilityById(R.id.button_Continue, View.INVISIBLE);
                }
                    break;

                // Posted once by initViews. sendCameraCommand may return early (within 3 s, same
                // mode, or waiting layout already shown), but message 17 is sent either way, so
                // the stream always starts.
                case 16: {
                    {
                        sendCameraCommand(2);
                        uiHandler.sendEmptyMessage(17);
                    }
                }
                    break;

                case 17: {
                    MjpegView mjpegView = (MjpegView) findViewById(R.id.jpegView_PhotoImage);
                    // A stream that was already started is stopped before the URL is set again, so
                    // restarting never leaves two streams running.
                    if (streamStarted) {
                        mjpegView.stopStream();
                    }
                    streamStarted = true;
                    mjpegView.setMode(1);
                    mjpegView.setAdjustHeight(true);
                    mjpegView.setSupportPinchZoomAndPan(true);
                    // The stream URL is built from the configured device TCP address, port 8080
                    // and path stream.mjpeg. The value 25000 is passed along with it to MjpegView.
                    mjpegView.setUrl("http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8080/" + "stream.mjpeg", 25000);
                    mjpegView.startStream();
                    mjpegView.setUseGestureZoom(false);
                }
                    break;

                default:
                    break;
            }
        }
    };

    private long lastCommandTime = 0;
    private int commandMode = 0;

    /**
     * Returns true only in the SUCCESS link state. Any other state shows the "not connected" toast
     * and returns false, and startRecording then does nothing.
     */
    private boolean checkDeviceConnected() {
        if (ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
            return false;
        }
        return true;
    }

    /**
     * 放开测量按钮的固定位置，让用户可以自定义位置。
     */
    private void initRecordButtonDrag() {
        final ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);

        // This listener handles both drag and tap. It returns true for every event, so the events
        // are consumed and a tap only reaches onClick through the ACTION_UP branch below.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int halfSize = buttonSize / 2;
            // One LayoutParams instance, a buttonSize square, is reused for every move; only its
            // margins change.
            final RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(buttonSize, buttonSize);

            float lastRawX;
            float lastRawY;

            // record the center position(in parent coorde) of record button.
            float buttonCenterX;
            float buttonCenterY;

            boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) recordButton.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        dragging = false;

                        // The centre is taken from the button's current left/right/top/bottom in
                        // parent coordinates with integer division. For example, left 100 and
                        // right 180 give a centre x of 140.
                        buttonCenterX = (recordButton.getLeft() + recordButton.getRight()) / 2;
                        buttonCenterY = (recordButton.getTop() + recordButton.getBottom()) / 2;

                        recordButton.setPressed(true);
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        float deltaX = event.getRawX() - lastRawX;
                        float deltaY = event.getRawY() - lastRawY;

                        // Moves of 8 px or less on both axes count as part of a tap. For example,
                        // a finger shift of (5, 6) keeps dragging false, and (9, 0) starts the
                        // drag and is applied at once.
                        if (!dragging && (Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8)) {
                            dragging = true;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        }

                        if (dragging) {
                            // A move that would put the button's half-size past any parent edge is
                            // dropped, and lastRaw is not updated. For example, with halfSize 40,
                            // centre x 50 and deltaX -15, the new centre 35 is below 40 and the
                            // button stays. The next delta is then measured from the last accepted
                            // point.
                            if ((buttonCenterX + deltaX < halfSize)
                                    || (parent.getWidth() - (buttonCenterX + deltaX) < halfSize)
                                    || (buttonCenterY + deltaY < halfSize)
                                    || (parent.getHeight() - (buttonCenterY + deltaY) < halfSize)) {
                                break;
                            }

                            buttonCenterY += deltaY;
                            buttonCenterX += deltaX;

                            float leftMargin;
                            float topMargin;
                            float rightMask;
                            float bottomMask;

                            // The margins frame a buttonSize box around the new centre. If the box
                            // would cross an edge, that side gets no margin and the opposite side
                            // shrinks the box symmetrically around the centre. For example, a
                            // parent width of 1000, centre x 500 and size 80 give left and right
                            // margins of 460.
                            if (buttonCenterX - buttonSize / 2 < 0) {
                                leftMargin = 0;
                                rightMask = parent.getWidth() - buttonCenterX * 2;
                            } else {
                                rightMask = parent.getWidth() - (buttonCenterX + buttonSize / 2);
                                if (rightMask < 0) {
                                    leftMargin = parent.getWidth() - (parent.getWidth() - buttonCenterX) * 2;
                                    rightMask = 0;
                                } else {
                                    leftMargin = buttonCenterX - buttonSize / 2;
                                }
                            }

                            if (buttonCenterY - buttonSize / 2 < 0) {
                                topMargin = 0;
                                bottomMask = parent.getHeight() - buttonCenterY * 2;
                            } else {
                                bottomMask = parent.getHeight() - (buttonCenterY + buttonSize / 2);
                                if (bottomMask < 0) {
                                    topMargin = parent.getHeight() - (parent.getHeight() - buttonCenterY) * 2;
                                    bottomMask = 0;
                                } else {
                                    topMargin = buttonCenterY - buttonSize / 2;
                                }
                            }

                            float actualWidth = parent.getWidth() - leftMargin - rightMask;
                            float actualHeight = parent.getHeight() - topMargin - bottomMask;

                            // If clipping made the box non-square, both sides are recomputed from
                            // the smaller dimension around the centre, so the button stays square
                            // and centred under the finger.
                            if (actualWidth != actualHeight) {
                                float minWidth = Math.min(actualWidth, actualHeight);
                                rightMask = parent.getWidth() - (buttonCenterX + minWidth / 2);
                                bottomMask = parent.getHeight() - (buttonCenterY + minWidth / 2);
                                leftMargin = buttonCenterX - minWidth / 2;
                                topMargin = buttonCenterY - minWidth / 2;
                            }

                            layoutParams.setMargins((int) leftMargin, (int) topMargin,
                                    (int) rightMask, (int) bottomMask);
                            recordButton.setLayoutParams(layoutParams);

                            // The raw position is taken only after a move is applied, so each
                            // later delta is relative to where the button now is.
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        }
                    }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Releasing without ever passing the drag threshold counts as a tap and is
                        // sent to the shared onClick as a record-button press.
                        if (!dragging) {
                            LaserSurveyActivity_TX.this.onClick(recordButton);
                        }
                        recordButton.setPressed(false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Makes the record button visible once per configuration. It is called from
     * onWindowFocusChanged and onConfigurationChanged, and the flag stops repeat work until a
     * configuration change clears it.
     */
    private void ensureRecordButtonVisible() {
        if (!recordButtonLaidOut) {
            int recordButtonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            new RelativeLayout.LayoutParams(recordButtonSize, recordButtonSize);
            ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
            android.graphics.Rect visibleRect = new android.graphics.Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            recordButton.setVisibility(View.VISIBLE);
            recordButtonLaidOut = true;
        }
    }

    /**
     * Builds the left tool menu (point library, electronic bubble only in TiltSurvey mode, antenna
     * setting). onToolMenuClick rebuilds the same list. The frame listener is attached only for TX
     * command devices. The method ends by posting message 16, which requests the camera mode and
     * starts the stream.
     */
    private void initViews() {
        findViewById(R.id.button_Continue).setOnClickListener(this);

        CustomToolMenu toolMenu = ((CustomToolMenu) findViewById(R.id.tool_menu_left));
        toolMenu.setToolMenuClickListener(this);
        toolMenu.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey){
            toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
        }
        toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        toolMenu.updateView();

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            ((MjpegView) findViewById(R.id.jpegView_PhotoImage)).setStateChangeListener(new MjpegViewStateChangeListener() {
                @Override
                public void onScaleChanged(float scale) {
                }

                @Override
                public void onOffsetChanged(float dx, float dy) {
                }

                @Override
                public void onServerConnected() {
                }

                @Override
                public void onNewFrame(Bitmap frame) {
                    // The flag set by startRecording is cleared here before the image is saved.
                    // This lets case 0 of uiHandler stop waiting, and only one frame per record is
                    // captured.
                    if (CameraFloatLayout.captureNextFrame) {
                        CameraFloatLayout.captureNextFrame = false;

                        final int red = 0xffff0000;
                        // Marker position is half the frame size, shifted by -6/+46 and by the
                        // offsets in DeviceSettings. For example, a 1280x720 frame with zero
                        // offsets gives the point (634, 406).
                        int x = frame.getWidth() / 2 - 6 + DeviceSettings.offsetX;
                        int y = frame.getHeight() / 2 + 46 + DeviceSettings.offsetY;
                        Bitmap dstBmp = DeviceSettings.drawMark(frame, red, x, y);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The marked frame is stored as a quality-100 JPEG in the static
                        // CameraFloatLayout.capturedJpeg, where it is kept for use after the
                        // record is saved.
                        dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        CameraFloatLayout.capturedJpeg = stream.toByteArray();

                        dstBmp.recycle();
                    }

                    // Every frame, captured or not, updates the overlay panel with the frame size
                    // and the same marker formula, so the live marker matches the one drawn into
                    // the saved image.
                    DrawPanelPhotoSurveyView panelView = (DrawPanelPhotoSurveyView)findViewById(R.id.drawPanelPhotoView);

                    panelView.setImageSize(frame.getWidth(), frame.getHeight());
                    panelView.setPointPosition(frame.getWidth() / 2 - 6 + DeviceSettings.offsetX, frame.getHeight() / 2 + 46 + DeviceSettings.offsetY);
                    panelView.invalidate();
                }

                @Override
                public void onStreamDownloadStart() {
                }

                @Override
                public void onStreamDownloadStop() {
                }

                @Override
                public void onError(MjpegViewError errorCode) {
                }

                @Override
                public void onMeasurementChanged(android.graphics.Rect rect) {
                }
            });
        }

        initRecordButtonDrag();
        uiHandler.sendEmptyMessage(16);
    }

    /**
     * Asks the device for a camera mode: 1 sends the STAKEOUT variant, 2 the AIM variant. A call
     * within 3000 ms of the last one that passed the first two checks is ignored, and so is a call
     * for the mode already recorded.
     */
    private void sendCameraCommand(int mode) {
        final long timeout = 3000;
        // For example, if a command was sent at t = 10000 ms, a call at t = 12500 ms returns here
        // and one at t = 13100 ms continues.
        if (System.currentTimeMillis() - lastCommandTime < timeout) {
            return;
        }
        if (commandMode == mode) {
            return;
        }
        // The timestamp is set before the waiting-layout check. If a command is already showing,
        // this call still starts a new 3 s window but leaves commandMode unchanged.
        lastCommandTime = System.currentTimeMillis();

        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (commandWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The mode is recorded as soon as sending begins, not when the device replies. finish()
        // reads it to decide which OFF command to send.
        commandMode = mode;

        ArrayList<CommandItem> commands = new ArrayList<>();
        // Each do/while(false) block builds one CommandItem for the chosen mode, so the list holds
        // two entries. The expected reply is '#' plus the command plus ",OK", for example
        // "#SET,CAMERA,AIM,ON,OK", with 5 retries and a timeout value of 9.
        do {
            CommandItem commandItem = new CommandItem();

            if (mode == 1) {
                commandItem.command = "SET,CAMERA,STAKEOUT,ON";
            } else if (mode == 2) {
                commandItem.command = "SET,CAMERA,AIM,ON";
            }
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
            commandItem.retryCount = 5;
            commandItem.timeout = 9;
            commands.add(commandItem);
        } while (false);

        do {
            CommandItem commandItem = new CommandItem();

            if (mode == 1) {
                commandItem.command = "SET,CAMERA,STAKEOUT,ON";
            } else if (mode == 2) {
                commandItem.command = "SET,CAMERA,AIM,ON";
            }
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
            commandItem.retryCount = 5;
            commandItem.timeout = 9;
            commands.add(commandItem);
        } while (false);

        // The command list goes to NtripCommandSender and the waiting layout runs it. Its finish
        // and cancel callbacks are empty, so the screen ignores whether the mode was accepted.
        if (commands.size() > 0) {
            NtripCommandSender.getInstance().setCommands(commands);
            commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
                @Override
                public void onCommandFinished(boolean success) {
                }

                @Override
                public void onCancel() {

                }
            });
            commandWaittingLayout.start();
        }
    }

    /**
     * Copies SurveyManager's current point name and code into the two input fields.
     */
    private void updateNameAndCode() {
        CustomEditText editTextName = (CustomEditText) findViewById(R.id.editText_Name);
        editTextName.setText(SurveyManager.getInstance().getPointName());

        CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
        editTextCode.setText(SurveyManager.getInstance().getPointCode());
    }

    /**
     * Chooses the record button image. A selected button (record running) always shows the stop
     * icon. Otherwise the choice comes from the cached tilt state and fix, and the layout and
     * image only change when their values differ from the last call.
     */
    private void updateRecordButtonIcon() {
        int id = R.drawable.main_menu_survey_record_invalid;
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
        if (imageButton.isSelected()) {
            id = R.drawable.main_menu_survey_record_stop;
        } else {
            int nTiltStatus = LiveLocationCache.getInstance().getTiltState();

            setVisibilityById(R.id.linearLayout_ins_state, (nTiltStatus > 0) ? View.VISIBLE : View.GONE);

            // The INS status text is only rewritten when the tilt state changes, since it is
            // refreshed on every disconnect or status event.
            if (lastTiltState != nTiltStatus) {
                lastTiltState = nTiltStatus;

                setViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(nTiltStatus));
            }

            // With no recent fix, or with an invalid fix, the INS panel is hidden and the image
            // stays the invalid icon.
            if (LiveLocationCache.getInstance().isFixRecent()) {
                FixType fixType = LiveLocationCache.getInstance().getSolutionType();
                if (FixType.FIX_TYPE_INVALID == fixType) {
                    setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
                } else {
                    // A non-zero tilt state checks bit 0x8000 first, then bit 0x02. For example,
                    // 0x8002 picks the ins_center icon, 0x0002 picks ins_true and 0x0001 picks
                    // ins_false.
                    if (nTiltStatus > 0) {
                        if ((nTiltStatus & 0x8000) > 0) {
                            id = R.drawable.main_menu_survey_ins_center;
                        } else if ((nTiltStatus & 0x02) > 0) {
                            id = R.drawable.main_menu_survey_ins_true;
                        } else {
                            id = R.drawable.main_menu_survey_ins_false;
                        }
                    } else {
                        // With tilt state 0, a running NMEA stream shows ins_false. Otherwise the
                        // fix type picks the icon: FIXED, PPP and FIXED_TAP give fix; FRTK,
                        // FRTK_TAP and DGPS give float; any other type gives single.
                        if (DeviceLinkManager.getInstance().isNmeaRunning()) {
                            id = R.drawable.main_menu_survey_ins_false;
                        } else if (fixType == FixType.FIX_TYPE_FIXED || fixType == FixType.FIX_TYPE_PPP || fixType == FixType.FIX_TYPE_FIXED_TAP) {
                            id = R.drawable.main_menu_survey_record_fix;
                        } else if (fixType == FixType.FIX_TYPE_FRTK || fixType == FixType.FIX_TYPE_FRTK_TAP || fixType == FixType.FIX_TYPE_DGPS) {
                            id = R.drawable.main_menu_survey_record_float;
                        } else {
                            id = R.drawable.main_menu_survey_record_sigle;
                        }
                    }
                }
            } else {
                setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
            }
        }

        // The drawable is only loaded when the chosen id differs from the last one applied.
        if (lastIconRes != id) {
            lastIconRes = id;
            imageButton.setImageDrawable(getDrawable(id));
        }
    }

    /**
     * Error callback from the record manager. It bundles the flag and text and posts message 3, so
     * the timer view is only touched on the handler's thread.
     */
    @Override
    public void showMessage(boolean success, String error) {
        Message msg = new Message();
        msg.what = 3;
        Bundle bundle = new Bundle();
        bundle.putBoolean("Valid", success);
        bundle.putString("Error", error);
        msg.setData(bundle);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void refreshView() {
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);

        updateRecordButtonIcon();
    }

    @Override
    public void updateProgress(int time, int nCount) {
        ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);

        updateRecordButtonIcon();

        setVisibilityById(R.id.button_Continue, View.GONE);
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);

        timerView.setDrawBackground(-1);
        timerView.setMode(time);
        timerView.setMaxValue(nCount);
        timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

    /**
     * Writes text only to a view that exists and is a TextView; a null text is shown as an empty
     * string.
     */
    protected void setViewText(final int id, String text) {
        View v = findViewById(id);
        if (null == v) {
            return;
        }

        if (null == text) {
            text = "";
        }

        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setText(text);
        }
    }

    @Override
    public void showCollecting(int nIndex, String strInfo) {
        Message msg = new Message();
        msg.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("Index", nIndex);
        bundle.putString("Message", strInfo);
        msg.setData(bundle);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void updatePosition(long timeTag, double north, double east, double high) {

    }

    @Override
    public void hideProgress() {
        Message msg = new Message();
        msg.what = 5;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRecordFinished() {
        Message msg = new Message();
        msg.what = 1;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void finish() {
        if (recordManager != null) {
            if (recordManager.getRecordState() != RecordState.RECORD_STATE_NULL) {
                return;
            } else {
                // The callback is detached before the records are discarded, so none of the
                // callbacks above reach a closing activity.
                recordManager.setViewCallback(null);
                recordManager.discardRecords();
            }
        }

        // This undoes what onCreate and sendCameraCommand switched on: the video stream, the
        // camera mode that was actually set, automatic laser shots, and the laser flag.
        // super.finish() has to stay last so nothing is skipped.
        if (streamStarted) {
            ((MjpegView) findViewById(R.id.jpegView_PhotoImage)).stopStream();
        }
        // Cleared unconditionally, so a later finish() call will not stop the stream again.
        streamStarted = false;

        if (commandMode == 1) {
            DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,STAKEOUT,OFF\r\n");
        } else if (commandMode == 2) {
            DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,AIM,OFF\r\n");
        }
        // The laser is always sent SHOT,OFF here, whatever the camera mode, undoing the AUTO
        // command sent in onCreate.
        DeviceLinkManager.getInstance().sendCommand("SET,LASER,SHOT,OFF\r\n");
        DeviceSettings.laserEnabled = false;

        super.finish();
    }

    @Override
    public void onToolMenuClick(View v, int itemId) {
        FunctionDispatcher.getInstance().executeFunction(itemId);
        if (itemId == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()) {
            CustomToolMenu toolMenu = ((CustomToolMenu) findViewById(R.id.tool_menu_left));
            toolMenu.setToolMenuClickListener(this);
            toolMenu.clearFunctions();
            toolMenu.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey){
                toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            }
            toolMenu.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            toolMenu.updateView();
        }
    }

    @Override
    public void onRecordSaved() {
        Message msg = new Message();
        msg.what = 0;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRecordReset() {
        Message msg = new Message();
        msg.what = 2;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Checks run in this order, and any failure returns without starting a record: a 500 ms
     * debounce, the device link, a valid RTCM coordinate system when one is in use, INS readiness,
     * tilt initialisation, the point name, and duplicate names. Only then are name and code
     * stored, capture armed and the record reset.
     */
    public void startRecording() {
        // For example, a press at t = 1000 ms followed by one at t = 1300 ms keeps only the first.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }
        lastActionTime = System.currentTimeMillis();

        if (!checkDeviceConnected()) {
            return;
        }

        // In RTCM coordinate mode with invalid parameters, the project details screen is opened in
        // coordinate-system edit mode and no record is started.
        if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
            if (!CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter().isValid()) {
                Intent intent = new Intent(LaserSurveyActivity_TX.this, ProjectDetailsActivity.class);
                intent.putExtra("CoordinateSystemEdit", true);
                startActivity(intent);
                return;
            }
        }

        // A zero tilt state while NMEA is running means the INS is not ready, so only a prompt is
        // shown.
        if (LiveLocationCache.getInstance().getTiltState() == 0 && DeviceLinkManager.getInstance().isNmeaRunning()) {
            showPromptById(R.string.string_ins_status_not_Ready);
            return;
        }

        // 倾斜未对中且需要初始化时，先进入倾斜初始化
        if ((LiveLocationCache.getInstance().getTiltState() & 0x8000) <= 0
                && (LiveLocationCache.getInstance().getTiltState() & 0x405) > 0) {
            // The tilt initialisation screen is opened instead of recording, and the user must
            // press record again afterwards.
            FunctionDispatcher.getInstance().startTiltInitActivity();
            return;
        }

        // An empty name, or one that TextUtil rejects as illegal, stops the record. If the name
        // view is missing, the empty name is used as is.
        String strPointName = "";
        TextView textViewName = (TextView) findViewById(R.id.editText_Name);
        if (textViewName != null) {
            strPointName = textViewName.getText().toString();
            if (strPointName == null || strPointName.isEmpty()) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
                return;
            }

            if (TextUtil.containsIllegalChar(strPointName)) {
                AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
                return;
            }
        }

        // Only when PointSurveyConfig's app feature is on are names already in the stakeout point
        // list refused.
        if (textViewName != null) {
            if (PointSurveyConfig.getInstance().isAppFeatureEnabled()) {
                if (StakeoutPointManager.getInstance().containsPointName(strPointName)) {
                    AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_repetition));
                    return;
                }
            }
        }
        recordManager.setPointName(strPointName);

        String strPointCode = "";
        CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
        if (editTextCode != null) {
            strPointCode = editTextCode.getText();
        }
        // A non-empty code that the current library lacks, or any code when there is no current
        // library, is added to the library before use.
        if (!strPointCode.isEmpty()) {
            CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
            if (codeLibrary == null || codeLibrary.findCode(strPointCode) == null) {
                CodeLibraryManager.getInstance().addCode(strPointCode);
            }
        }
        recordManager.setPointCode(strPointCode);
        // The record is marked not dirty before resetRecord starts it.
        recordManager.setDirty(false);

        // The old image is cleared before the flag is set, so case 0 never sees a photo from an
        // earlier point. onNewFrame fills capturedJpeg on the next frame.
        CameraFloatLayout.capturedJpeg = null;
        CameraFloatLayout.captureNextFrame = true;

        recordManager.resetRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits of the request code are compared, so 1111 matches even when higher
        // bits are set.
        switch (requestCode & 0xffff) {
            case 1111:
                CustomEditTextCodeSpinner editTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                editTextCode.reloadCodes();

                if (data != null) {
                    String strCode = data.getStringExtra("resultValue");
                    if (strCode != null) {
                        // When addCode is set, the picked code is appended to the existing one
                        // with '/'. For example, "A" plus "B" gives "A/B"; with an empty field the
                        // result is just "B".
                        boolean bAddCode = data.getBooleanExtra("addCode", false);

                        if (bAddCode) {
                            String strOldCode = editTextCode.getText();
                            if (!strOldCode.isEmpty()) {
                                strCode = strOldCode + "/" + strCode;
                            }
                        }

                        editTextCode.setText(strCode);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Continue:
                if (recordManager != null) {
                    recordManager.resumeRecording();
                }
                break;

            case R.id.imageButton_Record:
                if (recordManager.getRecordState() != RecordState.RECORD_STATE_NULL) {
                    recordManager.discardRecords();
                } else {
                    startRecording();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recordButtonLaidOut = false;
        ensureRecordButtonVisible();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_survey_tx);

        // The work mode is set before any device command. finish() clears it again, and it resets
        // the laser flag as well.
        recordManager.setViewCallback(this);
        // the laser shoots on its own: its distances are taken while the laser flag is set
        DeviceSettings.laserEnabled = true;

        // 切换到雷达自动打点模式
        DeviceLinkManager.getInstance().sendCommand("SET,LASER,SHOT,AUTO\r\n");

        // The device manager must be a DeviceSettingCommand. Its laser extrinsic string is split
        // on '|' into nine numbers, which go to setLaserConfig in order 0 to 8.
        StringSplitter ss = new StringSplitter();
        ss.split(((DeviceSettingCommand)DeviceManager.getInstance()).laserExtrinsicParam, "\\|");
        double x0 = ss.getDouble(0);
        double x1 = ss.getDouble(1);
        double x2 = ss.getDouble(2);
        double l0 = ss.getDouble(3);
        double l1 = ss.getDouble(4);
        double l2 = ss.getDouble(5);
        double d0 = ss.getDouble(6);
        double d1 = ss.getDouble(7);
        double d2 = ss.getDouble(8);

        VisualSurvey.getInstance().setLaserConfig(x0, x1, x2, l0, l1, l2, d0, d1, d2);

        initViews();

        // 设置为INS模式
        SensorMode currentMode = SystemConfig.getInstance().getCoordinateSensorMode();
        // The coordinate sensor mode is only written when it is not already INS.
        if (currentMode != SensorMode.MODE_SENSOR_INS){
            SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_INS);
        }

        // Saving on the device link is switched on for this screen and is not switched off in
        // finish().
        DeviceLinkManager.getInstance().setSaveEnabled(true);

        updateNameAndCode();
        updateRecordButtonIcon();
    }

    @Override
    protected void onDestroy() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Refreshes the title bar's power display on each ShowEvent.
     */
    public void onEventMainThread(ShowEvent event) {
        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ensureRecordButtonVisible();
    }

    /**
     * On this event the title status and record icon are refreshed. The live N/E/h fields are only
     * written when tilt bit 0x02 is clear, because with it set the laser handler below writes
     * them. The base distance is always updated. All lengths are converted from metres to the
     * project unit with its suffix.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if (event == null) {
            return;
        }

        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updateStatusInfo();

        updateRecordButtonIcon();
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        if ((LiveLocationCache.getInstance().getTiltState() & 0x02) == 0) {
            tagNEhCoord dbPoint = LiveLocationCache.getInstance().getNeCoord();

            setViewText(R.id.editText_North, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(dbPoint.getNorth()))) + unitType.getSuffix());
            setViewText(R.id.editText_East, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(dbPoint.getEast()))) + unitType.getSuffix());
            setViewText(R.id.editText_Height, TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(dbPoint.getHeight()))) + unitType.getSuffix());
        }
        setViewText(R.id.editText_Distance, TextUtil.format2("%s:%s", getString(R.string.string_base_distance), TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getRefStationDistance()))) + unitType.getSuffix());
    }

    /**
     * Handled only for TX command devices. Kind 0 is a laser distance, and kinds 1 to 9 and 15
     * each show their own laser error prompt.
     */
    public void onEventMainThread(MeasurementEvent event) {
        if (null == event) {
            return;
        }

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            switch (event.getKind()) {
                case 0:
                {
                    // A distance that arrives while tilt bit 0x02 is clear is ignored, so no point
                    // is computed or recorded.
                    if ((LiveLocationCache.getInstance().getTiltState() & 0x02) == 0) {
                        return;
                    } else {
                        // The base point is the phase-centre latitude, longitude and altitude. If
                        // the antenna data has a correction, its offset is added to each of the
                        // three values.
                        tagBLHCoord blhBasePoint = new tagBLHCoord();
                        blhBasePoint.setLatitude(LiveLocationCache.getInstance().getPhaseLatitude());
                        blhBasePoint.setLongitude(LiveLocationCache.getInstance().getPhaseLongitude());
                        blhBasePoint.setHeight(LiveLocationCache.getInstance().getPhaseAltitude());
                        BaseCorrectData correctData = LiveLocationCache.getInstance().getAntenna();
                        if (correctData != null && correctData.hasCorrection()) {
                            blhBasePoint.setLatitude(blhBasePoint.getLatitude() + correctData.correctOffset.getLatitude());
                            blhBasePoint.setLongitude(blhBasePoint.getLongitude() + correctData.correctOffset.getLongitude());
                            blhBasePoint.setHeight(blhBasePoint.getHeight() + correctData.correctOffset.getHeight());
                        }

                        // The sensor angles are converted from degrees to radians for
                        // calculateLaserLocation. For example, an azimuth of 90 becomes about
                        // 1.5708.
                        double sensorRoll = LiveLocationCache.getInstance().getSensorRoll() * Math.PI / 180.0;
                        double sensorPitch = LiveLocationCache.getInstance().getSensorPitch() * Math.PI / 180.0;
                        double sensorAzimuth = LiveLocationCache.getInstance().getSensorAzimuth() * Math.PI / 180.0;

                        tagBLHCoord blhPoint = new tagBLHCoord();
                        // VisualSurvey uses the extrinsics loaded in onCreate. It returns
                        // latitude, longitude and height in pos[0], pos[1] and pos[2] for the
                        // point hit at the measured distance.
                        double[] pos = VisualSurvey.getInstance().calculateLaserLocation(blhBasePoint.getLatitude(),
                                blhBasePoint.getLongitude(), blhBasePoint.getHeight(), sensorPitch, sensorRoll, sensorAzimuth, event.getValue());
                        blhPoint.setLatitude(pos[0]);
                        blhPoint.setLongitude(pos[1]);
                        blhPoint.setHeight(pos[2]);

                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        tagNEhCoord neCoord = new tagNEhCoord();
                        tagDateTime dateTime = LiveLocationCache.getInstance().getDateTime();
                        // Projection to grid coordinates uses the cached receiver date, so
                        // date-dependent coordinate systems use the epoch of the fix.
                        CoordSystemManager2.getInstance().blhToNeh(blhPoint, neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

                        setViewText(R.id.editText_North, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(neCoord.getNorth()))) + unitType.getSuffix());
                        setViewText(R.id.editText_East, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(neCoord.getEast()))) + unitType.getSuffix());
                        setViewText(R.id.editText_Height, TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(neCoord.getHeight()))) + unitType.getSuffix());

                        // The measured distance is passed as the first antenna offset before
                        // initRecord, so the record carries the laser range along with the shown
                        // point.
                        recordManager.setAntennaOffset(event.getValue(), 0, 0, 0);
                        recordManager.initRecord();
                    }
                }
                break;

                case 1:
                    showPromptById(R.string.string_laser_error_203);
                    break;

                case 2:
                    showPromptById(R.string.string_laser_error_404);
                    break;

                case 3:
                    showPromptById(R.string.string_laser_error_302);
                    break;

                case 4:
                    showPromptById(R.string.string_laser_error_301);
                    break;

                case 5:
                    showPromptById(R.string.string_laser_error_405);
                    break;

                case 6:
                    showPromptById(R.string.string_laser_error_406);
                    break;

                case 7:
                    showPromptById(R.string.string_laser_error_201);
                    break;

                case 8:
                    showPromptById(R.string.string_laser_error_101);
                    break;

                case 9:
                    showPromptById(R.string.string_laser_error_102);
                    break;

                case 15:
                    showPromptById(R.string.string_laser_error_407);
                    break;

                // Kind 10 and any kind not listed above share the 401 error prompt.
                default:
                case 10:
                    showPromptById(R.string.string_laser_error_401);
                    break;
            }
        }
    }

 }
