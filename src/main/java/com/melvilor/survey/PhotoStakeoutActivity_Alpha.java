/*
 * Runs a stakeout screen that shows the offset to a target point over a camera picture, taken from
 * a remote camera streamed over TCP or, as a fallback, from the phone's own camera through
 * Camera2. onCreate wires the TCP link and takes over the record view callback. Once camera
 * permission is held, initViews builds the menus and posts MESSAGE_ID_OPEN_CAMERA_LINK. A
 * successful connect sends receiver commands that start the remote camera; a failed connect or a
 * cancelled command switches to the local preview. Incoming length-prefixed JPEG frames are
 * written to temp files, then decoded and rotated on the UI thread. Record callbacks, EventBus
 * events and compass sensor readings all end in uiHandler or main-thread methods that refresh the
 * record button, the fill/cut and direction readouts and the compass.
 */
package com.melvilor.survey;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.fmi.theia.LibARCore;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonAppCompatActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomStakeoutCompass;
import com.melvilor.base.widget.CustomSurfaceView;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationState;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.OffsetPointSaveActivity;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.SurveyPointSaveActivity;
import com.melvilor.survey.record.TpsPointSaveActivity;

import app.survey.config.TiltMode;
import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.TcpLink;
import app.event.DisconnectEvent;
import app.event.ShowEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PhotoStakeoutActivity_Alpha extends CommonAppCompatActivity implements RecordViewCallback, View.OnClickListener, ToolMenuClickListener{
    /**
     * Message codes handled by uiHandler. REDRAW follows a permission grant, 0 to 5 carry record
     * and progress callbacks, and 16 to 19 drive the remote camera link: open it, react to connect
     * or failure, then send the start commands.
     */
    private static final int MESSAGE_ID_REDRAW        = -1;
    private static final int MESSAGE_ID_RECORD_SAVED  = 0;
    private static final int MESSAGE_ID_RECORD_FINISHED  = 1;
    private static final int MESSAGE_ID_RECORD_RESET  = 2;
    private static final int MESSAGE_ID_SHOW_MESSAGE  = 3;
    private static final int MESSAGE_ID_COLLECT_PROGRESS_MESSAGE  = 4;
    private static final int MESSAGE_ID_HIDE_PROGRESS = 5;
    private static final int MESSAGE_ID_SEND_CAMERA_COMMAND = 16;
    private static final int MESSAGE_ID_OPEN_CAMERA_LINK = 17;
    private static final int MESSAGE_ID_CAMERA_CONNECT = 18;
    private static final int MESSAGE_ID_CAMERA_DISCONNECT = 19;

    /**
     * Chooses which readout layout refreshStakeoutDisplay fills. True uses the large layout with
     * an icon, a title and a value per axis; false uses the compact "label:value" texts. Tapping
     * layout_des_direction toggles it, except on TPS devices.
     */
    private boolean                          heightDirectionMode = true;
    /**
     * Output sizes that camera "0" offers for SurfaceTexture, filled by initViews and searched by
     * chooseOptimalSize; it stays empty until initViews has queried them.
     */
    private ArrayList<Size>  previewSizes = new ArrayList<>();
    /**
     * Set in onOpened and nulled in closeCamera; the onConfigured callback checks it to notice a
     * camera closed while the session was being built.
     */
    private CameraDevice                     cameraDevice;
    private CameraCaptureSession             captureSession;
    /**
     * Replaced on every configureImageReader call; its surface is part of each capture session, so
     * it must exist before the camera opens.
     */
    private ImageReader                      imageReader;
    /**
     * Thread that receives the Camera2 device and session callbacks; started in onCreate and
     * stopped in finish.
     */
    private HandlerThread                    backgroundThread = null;
    private Handler                          backgroundHandler;

    private RecordViewCallback               recordListener = null;

    private int frameLength;

    /**
     * Set when either camera path is up, on TCP connect or on fallback to the local preview; the
     * heading listener ignores sensor readings until both this and hasStakeResult are true.
     */
    private boolean                          cameraReady = false;

    /**
     * TCP link to the remote camera stream. onCreate sets its source, MESSAGE_ID_OPEN_CAMERA_LINK
     * opens it and finish closes it.
     */
    private TcpLink                          cameraLink = new StreamConfig();
    /**
     * Collects raw stream bytes until a whole length-prefixed frame is present; it is cleared when
     * a chunk of exactly 4 bytes arrives, because such a chunk is read as a new frame length.
     */
    private ByteQueue                        receiveBuffer = new ByteQueue(163840);

    /**
     * Reused frame buffer, replaced with a larger array only when a frame is longer than it. After
     * a 100000-byte frame, a following 60000-byte frame reuses the same array and only its first
     * 60000 bytes are written out.
     */
    private byte[] jpegBuffer = null;

    /**
     * Last tilt state whose status text was written. Starting at 0 means the text is first set
     * when a non-zero state appears.
     */
    private int       lastTiltState = 0;
    /**
     * -1 matches no drawable id, so the first updateRecordButtonIcon call always sets the image.
     */
    private int       lastIconRes = -1;           // 上次记录按钮图标对应的drawable资源id
    /**
     * Set by the first non-null result in refreshStakeoutDisplay and not reset anywhere in this
     * class; it gates the heading listener.
     */
    private boolean   hasStakeResult = false;    // 是否已有放样结果

    // 创建摄像头打开回调
    private CameraDevice.StateCallback       cameraStateCallback = new CameraDevice.StateCallback() {
        // Camera2 device callbacks, delivered on backgroundHandler as passed to openCamera.
        // Opening goes straight into createCaptureSession. A disconnect or error releases the
        // session and device through closeCamera, so a later open starts from nulls.
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            closeCamera();
        }
    };

    /**
     * Rotated frame now shown in imageView_PhotoImage. The previous bitmap is recycled only after
     * the view has been given the new one, and onDestroy recycles the last one.
     */
    private Bitmap            photoBitmap = null;

    /**
     * Created once by registerSensors(true) in onCreate; onPause unregisters it and onResume
     * registers it again.
     */
    private CompassSensorListener sensorListener;
    /**
     * Toggled by imageButton_Compass. It matters only while the compass has no target, and then it
     * decides whether the compass stays visible.
     */
    private boolean        showCompass = false;

    // 界面消息处理
    private Handler uiHandler = new Handler() {
        // The handler is built with the activity, so it runs on the main thread. Callbacks from
        // the recording code and the link post here instead of touching views from their own
        // thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_REDRAW: {
                    // Sent after camera permission is granted. onCreate skipped initViews while
                    // permission was absent, so rebuilding the layout and running initViews here
                    // is what first sets up the menus and opens the camera link.
                    setContentView(R.layout.activity_photo_stakeout);
                    initViews();
                }
                    break;
                // A point has been collected. The button returns to its idle icon and the progress
                // panel hides before the point is handed on.
                case MESSAGE_ID_RECORD_SAVED:
                    if (RecordBase.getInstance() != null
                            && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
                        // 非平滑采集模式时恢复为平滑采集
                        RecordBase.setInstance(new SmoothSurveyRecord());
                    }

                    ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                    updateRecordButtonIcon();
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);

                    // With type selection and enter confirmation both on, a save screen opens. TPS
                    // devices get TpsPointSaveActivity. GOOD_SURVEY or TX receivers whose record
                    // height is above 0.0001 get OffsetPointSaveActivity, and every other case
                    // gets SurveyPointSaveActivity; a TX receiver with height 0, for example, goes
                    // to SurveyPointSaveActivity. Without confirmation, getRecord is called
                    // directly.
                    if (PointSurveyConfig.getInstance().isTypeSelectable()
                            && PointSurveyConfig.getInstance().isEnterConfirmEnabled()) {
                        Intent intent = AppHelper.isTpsDevice() ? new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class) :
                                (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) &&
                                        RecordBase.getInstance().getHeight() > 0.0001 ? new Intent(AppHelper.currentActivity, OffsetPointSaveActivity.class) :
                                        new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);
                        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
                    } else {
                        RecordBase.getInstance().getRecord();
                    }
                    break;
                // Recording ended without a save. The reset is the same as in
                // MESSAGE_ID_RECORD_SAVED, but no save screen opens and no record is fetched.
                case MESSAGE_ID_RECORD_FINISHED:
                    if (RecordBase.getInstance() != null
                            && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
                        // 非平滑采集模式时恢复为平滑采集
                        RecordBase.setInstance(new SmoothSurveyRecord());
                    }

                    ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                    updateRecordButtonIcon();
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    break;
                // The Bundle keys match showMessage: "Error" holds the prompt text and "Valid"
                // holds its isError flag, so the Continue button appears only for error messages.
                case MESSAGE_ID_SHOW_MESSAGE:
                    ((CustomTimerView)findViewById(R.id.timerView)).setPromptTextString(msg.getData().getString("Error"));
                    setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
                    break;
                // Index and Message from showCollecting advance the timer view that updateProgress
                // set up.
                case MESSAGE_ID_COLLECT_PROGRESS_MESSAGE: {
                    CustomTimerView progressView = (CustomTimerView)findViewById(R.id.timerView);
                    progressView.setPosValue(msg.getData().getInt("Index"));
                    progressView.setPromptTextString(msg.getData().getString("Message"));
                }
                break;
                // Only the Continue button is hidden, as INVISIBLE so it keeps its space; the
                // progress panel itself stays up.
                case MESSAGE_ID_HIDE_PROGRESS: {
                    setVisibilityById(R.id.button_Continue, View.INVISIBLE);
                }
                break;
                // Runs one second after the link connects, and only while a receiver is connected.
                // GEO receivers get a command that enables the AR camera. ALPHA receivers get a
                // start command, then a parameter query. Each command expects a reply of the form
                // "@GNSS,<command>,OK" and allows 5 retries. For any other command type the list
                // stays empty and nothing is sent.
                case MESSAGE_ID_SEND_CAMERA_COMMAND: {
                    if (DeviceManager.getInstance().isConnected())
                    {
                        ArrayList<CommandItem> commands = new ArrayList<>();

                        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
                            CommandItem geoItem = new CommandItem();
                            geoItem.command = "SET,DEVICE.AR.CAMERA.ENABLE,YES";
                            geoItem.response = TextUtil.format2("@GNSS,%s,OK", "SET,DEVICE.AR.CAMERA.ENABLE,YES");
                            geoItem.description = getString(R.string.SYS_BASE_INITIALIZE);
                            geoItem.retryCount = 5;
                            geoItem.timeout = 9;
                            commands.add(geoItem);
                        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                            CommandItem alphaItem = new CommandItem();
                            alphaItem.command = "SET,SMALLCAMERA.START";
                            alphaItem.response = TextUtil.format2("@GNSS,%s,OK", "SET,SMALLCAMERA.START");
                            alphaItem.description = getString(R.string.SYS_BASE_INITIALIZE);
                            alphaItem.retryCount = 5;
                            alphaItem.timeout = -1;
                            commands.add(alphaItem);

                            CommandItem alphaparaItem = new CommandItem();
                            alphaparaItem.command = "GET,SMALLCAMERA.PARA";
                            alphaparaItem.response = TextUtil.format2("@GNSS,%s,OK", "GET,SMALLCAMERA.PARA");
                            alphaparaItem.description = getString(R.string.SYS_BASE_INITIALIZE);
                            alphaparaItem.retryCount = 5;
                            alphaparaItem.timeout = 5;
                            commands.add(alphaparaItem);
                        }

                        // The list goes to NtripCommandSender and the waiting layout runs it.
                        // Cancelling posts MESSAGE_ID_CAMERA_DISCONNECT, which drops to the phone
                        // camera; a finished run changes nothing on this screen.
                        if (commands.size() > 0) {
                            NtripCommandSender.getInstance().setCommands(commands);

                            CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);

                            // 发送命令
                            commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
                                @Override
                                public void onCommandFinished(boolean success) {
                                }

                                @Override
                                public void onCancel() {
                                    uiHandler.sendEmptyMessage(MESSAGE_ID_CAMERA_DISCONNECT);
                                }
                            });
                            commandWaittingLayout.start();
                        }
                    }
                }
                    break;
                // Posted at the end of initViews. The waiting overlay stays up until the link's
                // status listener reports success or failure.
                case MESSAGE_ID_OPEN_CAMERA_LINK:
                    cameraLink.open();
                    setWaitingVisible(true);
                    break;
                // Remote stream connected. cameraReady lets the heading listener work, and the
                // start commands follow through MESSAGE_ID_SEND_CAMERA_COMMAND after 1000 ms.
                case MESSAGE_ID_CAMERA_CONNECT: {
                    cameraReady = true;
                    setWaitingVisible(false);
                    frameLength = 0;

                    // 延时发送开启相机命令
                    uiHandler.sendEmptyMessageDelayed(MESSAGE_ID_SEND_CAMERA_COMMAND, 1000);

                }
                    break;
                // Fallback to the phone camera, reached when the link fails or the start commands
                // are cancelled. Hiding the remote image also lets the heading listener update
                // again. The preview surface is shown, and bindPreviewSurface starts Camera2 once
                // that surface exists.
                case MESSAGE_ID_CAMERA_DISCONNECT:
                {
                    ((DrawPanelPhotoView)findViewById(R.id.drawPanelPhotoView)).setCameraType(0);
                    setVisibilityById(R.id.imageView_PhotoImage, View.GONE);
                    setVisibilityById(R.id.previewCameraView, View.VISIBLE);
                    setWaitingVisible(false);
                    bindPreviewSurface();
                    cameraReady = true;
                }
                    break;
            }

        }
    };

    /**
     * Returns true only when at least one camera exists and CAMERA permission is already held.
     * With no camera it shows a prompt. Without permission it sends a request and returns false;
     * onRequestPermissionsResult later posts MESSAGE_ID_REDRAW if the user grants it.
     */
    private boolean checkCameraAvailable() {
        int cameraNumber = Camera.getNumberOfCameras();
        if (cameraNumber == 0) {
            showPrompt(getString(R.string.toast_error_no_camera));
            return false;
        }

        ArrayList<String> reuestPermissions = new ArrayList<>();
        //申请相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            reuestPermissions.add(Manifest.permission.CAMERA);
        }

        // Request code 1234 must match the value checked in onRequestPermissionsResult.
        if (reuestPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, reuestPermissions.toArray(new String[reuestPermissions.size()]), 1234);
            return false;
        }

        return true;
    }

    /**
     * TcpLink settings for the camera stream: a 51200-byte buffer, a read timeout of 0, and no
     * host-name resolution of the source string.
     */
    private class StreamConfig extends TcpLink {
        @Override
		protected int getBufferSize() { return 51200; }

        @Override
		protected int getReadTimeout() { return 0; }

        @Override
		protected boolean shouldResolveHost()		{ return false; }
    }

    /**
     * Copies the latest stake result into whichever layout heightDirectionMode selects, then aims
     * the compass at the target. Each delta is shown as its absolute value, converted from meters
     * to the project's length unit; its sign picks the direction word, and zero counts as the
     * positive side. For example, dH = -0.25 gives the cut icon and title with a magnitude of 0.25
     * m in the project unit. With no result, nothing is touched.
     */
    private void refreshStakeoutDisplay() {
        tagStakeResult stakeResult = DisplayItemFormatter.getInstance().getStakeResult();
        if (stakeResult == null) {
            return;
        }
        // 标记已有放样结果
        hasStakeResult = true;

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // Large layout: one icon, one title and one value with the unit suffix per axis.
        if (heightDirectionMode) {
            // 高程差
            double dH = stakeResult.getDeltaHeight();
            ImageView imgViewDirectionH = (ImageView) findViewById(R.id.img_direction_height);
            if (dH >= 0) {
                imgViewDirectionH.setImageResource(R.drawable.icon_to_fill);
                setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
            } else {
                imgViewDirectionH.setImageResource(R.drawable.icon_to_cut);
                setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
            }
            setViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dH))), unitType.getSuffix()));

            // With direction prompting on, the deltas are forward/back and right/left instead of
            // north/east. On TPS devices the arrow icons are mirrored, so a positive forward delta
            // shows the back arrow, while the title text keeps the same wording.
            if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                // 前后
                double dNorth = stakeResult.getDeltaForward();
                ImageView imgViewDirectionNorth = (ImageView) findViewById(R.id.img_direction_north);
                if (dNorth >= 0) {
                    if (AppHelper.isTpsDevice()) {
                        imgViewDirectionNorth.setImageResource(R.drawable.icon_to_back);
                    } else {
                        imgViewDirectionNorth.setImageResource(R.drawable.icon_to_front);
                    }
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                } else {
                    if (AppHelper.isTpsDevice()) {
                        imgViewDirectionNorth.setImageResource(R.drawable.icon_to_front);
                    } else {
                        imgViewDirectionNorth.setImageResource(R.drawable.icon_to_back);
                    }
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                }
                setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth))), unitType.getSuffix()));

                // 左右
                double dEast = stakeResult.getDeltaRight();
                ImageView imgViewDirectionEast = (ImageView) findViewById(R.id.img_direction_east);
                if (dEast >= 0) {
                    if (AppHelper.isTpsDevice()) {
                        imgViewDirectionEast.setImageResource(R.drawable.icon_to_left);
                    } else {
                        imgViewDirectionEast.setImageResource(R.drawable.icon_to_right);
                    }
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                } else {
                    if (AppHelper.isTpsDevice()) {
                        imgViewDirectionEast.setImageResource(R.drawable.icon_to_right);
                    } else {
                        imgViewDirectionEast.setImageResource(R.drawable.icon_to_left);
                    }
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                }
                setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast))), unitType.getSuffix()));
            } else {
                // Compass directions. The corrected components are used when corrected azimuth is
                // enabled. For example, dN = 1.2 and dE = -0.4 show north 1.2 and west 0.4.
                double dN = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth();
                ImageView imgViewDirectionNorth = (ImageView) findViewById(R.id.img_direction_north);
                if (dN >= 0) {
                    imgViewDirectionNorth.setImageResource(R.drawable.icon_to_north);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_north));
                } else {
                    imgViewDirectionNorth.setImageResource(R.drawable.icon_to_south);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_south));
                }
                setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dN))), unitType.getSuffix()));

                double dE = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast();
                ImageView imgViewDirectionEast = (ImageView) findViewById(R.id.img_direction_east);
                if (dE >= 0) {
                    imgViewDirectionEast.setImageResource(R.drawable.icon_to_east);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_east));
                } else {
                    imgViewDirectionEast.setImageResource(R.drawable.icon_to_west);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_west));
                }
                setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dE))), unitType.getSuffix()));
            }
        } else {
            // 高程差
            double dH = stakeResult.getDeltaHeight();
            // Compact layout: one text per axis made of the direction label, a colon and the
            // formatted magnitude, with no unit suffix.
            setViewText(R.id.text_des_deltaHeight, TextUtil.format2("%s:%s",
                    dH >= 0 ? getString(R.string.string_display_bar_to_fill) : getString(R.string.string_display_bar_to_cut), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dH)))));

            if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                // 前后
                double dNorth = stakeResult.getDeltaForward();
                setViewText(R.id.text_des_deltaNorth, TextUtil.format2("%s:%s",
                        dNorth >= 0 ? getString(R.string.string_display_bar_forward) : getString(R.string.string_display_bar_backward), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth)))));

                // 左右
                double dEast = stakeResult.getDeltaRight();
                setViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        dEast >= 0 ? getString(R.string.string_display_bar_right) : getString(R.string.string_display_bar_left), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast)))));
            } else {
                double dN = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth();
                setViewText(R.id.text_des_deltaNorth, TextUtil.format2("%s:%s",
                        dN >= 0 ? getString(R.string.string_display_bar_to_north) : getString(R.string.string_display_bar_to_south), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dN)))));

                double dE = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast();
                setViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        dE >= 0 ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dE)))));
            }
        }

        ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setTarget((float)stakeResult.getAzimuth(), stakeResult.getDistance());

    }

    /**
     * The reader must exist before openCamera, because onOpened goes straight to
     * createCaptureSession, which adds the reader's surface to the session.
     */
    private void startPreviewPipeline() {
        configureImageReader();
        openCamera();
    }

    /**
     * Uses the view's measured size, so it is meaningful only after layout. An unmeasured view
     * gives 0 x 0, and chooseOptimalSize then returns the smallest listed size.
     */
    private Size getPreviewSize() {
        SurfaceView previewView = (SurfaceView) findViewById(R.id.previewCameraView);
        return chooseOptimalSize(previewView.getMeasuredWidth(), previewView.getMeasuredHeight());
    }

    /**
     * Orders sizes by pixel count. The products are taken as long so that the product and the
     * difference stay exact for any int dimensions, and signum reduces the result to -1, 0 or 1.
     * For example, 1920x1080 (2073600) against 1280x720 (921600) returns 1.
     */
    private static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size size1, Size size2) {
            return Long.signum((long) size1.getWidth() * size1.getHeight() - (long) size2.getWidth() * size2.getHeight());
        }
    }

    /**
     * Picks the smallest-area camera size that is strictly larger than the view on both sides. A
     * landscape view compares width with width. Otherwise the view's sides are swapped: a 1080 x
     * 1920 view needs width > 1920 and height > 1080, so from 1920x1080, 2560x1440 and 3840x2160
     * it returns 2560x1440, because 1920x1080 fails the strict test. With no candidate it returns
     * the view's own size.
     */
    private Size chooseOptimalSize(int nWidth, int nHeight) {
        ArrayList<Size> validSize = new ArrayList<>();

        for (Size size : previewSizes) {
            if (nWidth > nHeight) {
                if (size.getWidth() > nWidth && size.getHeight() > nHeight) {
                    validSize.add(size);
                }
            } else {
                if (size.getWidth() > nHeight && size.getHeight() > nWidth) {
                    validSize.add(size);
                }
            }
        }

        if (validSize.size() > 0) {
            return Collections.min(validSize, new CompareSizesByArea());
        }
        return new Size(nWidth, nHeight);
    }

    /**
     * Wires the screen once a layout is set, either from onCreate or again after
     * MESSAGE_ID_REDRAW. Its last step posts MESSAGE_ID_OPEN_CAMERA_LINK, so each run starts a
     * link open.
     */
    private void initViews() {
        findViewById(R.id.button_Continue).setOnClickListener(this);
        // TPS devices keep the large layout. Elsewhere each tap flips heightDirectionMode, swaps
        // the two layouts and refills the one now shown.
        findViewById(R.id.layout_des_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isTpsDevice()) {
                    return;
                }
                heightDirectionMode = !heightDirectionMode;
                setVisibilityById(R.id.layout_des_direction_min, heightDirectionMode ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.layout_des_direction_max, heightDirectionMode ? View.VISIBLE : View.GONE);
                refreshStakeoutDisplay();
            }
        });
        // Initial visibility follows heightDirectionMode; as a field, it keeps its value across a
        // REDRAW rebuild.
        setVisibilityById(R.id.layout_des_direction_min, heightDirectionMode ? View.GONE : View.VISIBLE);
        setVisibilityById(R.id.layout_des_direction_max, heightDirectionMode ? View.VISIBLE : View.GONE);

        // The icon reflects showCompass: the cancel icon while the compass is kept on, the compass
        // icon otherwise. A click flips only the flag and the icon; the compass visibility changes
        // on the next heading update.
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Compass);
        Bitmap bitmap = null;
        if (showCompass) {
            bitmap = AppHelper.loadBitmap(R.drawable.icon_item_cancel);
        } else {
            bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_compass);
        }
        imageButton.setImageDrawable(new BitmapDrawable(bitmap));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompass = !showCompass;
                Bitmap bitmap = null;
                if (showCompass) {
                    bitmap = AppHelper.loadBitmap(R.drawable.icon_item_cancel);
                } else {
                    bitmap = AppHelper.loadBitmap(R.drawable.icon_menu_compass);
                }
                ((ImageButton)findViewById(R.id.imageButton_Compass)).setImageDrawable(new BitmapDrawable(bitmap));
            }
        });

        // 左侧菜单
        CustomToolMenu toolMenuLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
        toolMenuLeft.setToolMenuClickListener(this);
        toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        // The electronic bubble entry exists only in tilt-survey mode. onToolMenuClick rebuilds
        // this list in the same order after the bubble is used.
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
            toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
        }
        toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        toolMenuLeft.updateView();

        // 右侧菜单
        CustomToolMenu toolMenuRight = (CustomToolMenu) findViewById(R.id.tool_menu_right);
        toolMenuRight.setToolMenuClickListener(this);
        toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
        toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
        toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
        // The close entry is added only when the app configuration enables it.
        if (AppHelper.getConfig().isCloseMenuEnabled()) {
            toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_CLOSE);
        }
        toolMenuRight.updateView();

        //获取预览分辨率列表
        try {
            // Sizes come from camera "0", the same id that openCamera and configureImageReader
            // use. Every call that can throw runs before clear, so a failed query leaves
            // previewSizes as it was. chooseOptimalSize then works from those old sizes or falls
            // back to the view size.
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            String cameraId = "0";
            CameraCharacteristics characteristics = null;
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map=characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);

            previewSizes.clear();
            if (sizes != null)
            {
                for (int i = 0; i < sizes.length; ++i)
                {
                    previewSizes.add(sizes[i]);
                }
            }
        } catch (Exception e) {
        }

        setupRecordButtonDrag();

        uiHandler.sendEmptyMessage(MESSAGE_ID_OPEN_CAMERA_LINK);
    }

    /**
     * Makes the record button both draggable and tappable. The listener consumes every touch, so a
     * tap is delivered by calling onClick directly on ACTION_UP when no drag happened. The button
     * is 64 dp square, and its centre must stay at least 36 dp from each edge of the parent.
     */
    private void setupRecordButtonDrag() {
        final ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);

        imageButton.setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state: the last raw touch point, plus the button centre in parent
            // coordinates captured on ACTION_DOWN.
            float lastX, lastY, buttonX, buttonY;
            boolean isDragging = false;
            final int BUTTON_SIZE = (int) AppHelper.dpToPx(PhotoStakeoutActivity_Alpha.this, 64);
            final int MARGIN = (int) AppHelper.dpToPx(PhotoStakeoutActivity_Alpha.this, 36);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) imageButton.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        isDragging = false;
                        // The centre comes from the current bounds with integer division; for
                        // example, left 100 and right 292 give 196.
                        buttonX = (imageButton.getLeft() + imageButton.getRight())/2;
                        buttonY = (imageButton.getTop() + imageButton.getBottom())/2;
                        imageButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;

                        // A drag starts only after the finger moves more than 8 px on either axis.
                        // lastX and lastY are reset at that point, but dx and dy, already measured
                        // from the press, are still applied in this same event, so the button
                        // catches up to the finger.
                        if (!isDragging) {
                            if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                                isDragging = true;
                                lastX = event.getRawX();
                                lastY = event.getRawY();
                            }
                        }

                        if (isDragging) {
                            // A move that would bring the centre closer than MARGIN to any edge is
                            // ignored. lastX and lastY are not updated then, so the next move is
                            // measured from the last accepted point.
                            if (buttonX + dx < MARGIN
                                || (parent.getWidth() - (buttonX + dx)) < MARGIN
                                || buttonY + dy < MARGIN
                                || (parent.getHeight() - (buttonY + dy)) < MARGIN) {
                                return true;
                            }

                            buttonX += dx;
                            buttonY += dy;

                            // The margins place a BUTTON_SIZE box around the new centre. With
                            // BUTTON_SIZE 192 px, a 1080 px wide parent and buttonX 500, left is
                            // 404 and right is 1080 - 596 = 484, which leaves 192 px.
                            float leftMargin = buttonX - BUTTON_SIZE/2;
                            float rightMargin = 0;
                            float topMargin = buttonY - BUTTON_SIZE/2;
                            float bottomMargin = 0;
                            // If the box would cross the left edge, it is clipped to twice the
                            // distance to that edge so the centre stays put. For example, buttonX
                            // 60 gives left 0 and right 1080 - 120 = 960, a width of 120 px. The
                            // right, top and bottom cases mirror this.
                            if (leftMargin < 0) {
                                rightMargin = parent.getWidth() - (buttonX * 2);
                                leftMargin = 0;
                            } else {
                                rightMargin = parent.getWidth() - (buttonX + BUTTON_SIZE/2);
                                if (rightMargin < 0) {
                                    leftMargin = parent.getWidth() - (parent.getWidth() - buttonX) * 2;
                                    rightMargin = 0;
                                }
                            }

                            if (topMargin < 0) {
                                bottomMargin = parent.getHeight() - (buttonY * 2);
                                topMargin = 0;
                            } else {
                                bottomMargin = parent.getHeight() - (buttonY + BUTTON_SIZE/2);
                                if (bottomMargin < 0) {
                                    topMargin = parent.getHeight() - (parent.getHeight() - buttonY) * 2;
                                    bottomMargin = 0;
                                }
                            }

                            // The box must stay square. If clipping shortened one side, both sides
                            // shrink to the smaller span around the centre; for example, 120 wide
                            // by 192 tall becomes 120 x 120.
                            float leftAvailable = parent.getWidth() - leftMargin - rightMargin;
                            float topAvailable = parent.getHeight() - topMargin - bottomMargin;

                            if (leftAvailable != topAvailable) {
                                float availableSize = Math.min(leftAvailable, topAvailable);
                                leftMargin = buttonX - availableSize/2;
                                rightMargin = parent.getWidth() - (buttonX + availableSize/2);
                                topMargin = buttonY - availableSize/2;
                                bottomMargin = parent.getHeight() - (buttonY + availableSize/2);
                            }

                            // The same LayoutParams object is reused for every move, and the float
                            // margins are truncated to int.
                            layoutParams.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
                            imageButton.setLayoutParams(layoutParams);

                            // 更新上次触摸坐标
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    // A release without a drag counts as a tap and runs the record toggle in
                    // onClick.
                    case MotionEvent.ACTION_UP:
                        if (!isDragging) {
                            onClick(imageButton);
                        }
                        imageButton.setPressed(false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Limits layoutRecordButton to one run until onConfigurationChanged clears it.
     */
    private boolean recordButtonPositioned = false;

    /**
     * Makes the record button visible the first time the window gains focus, and again after each
     * configuration change.
     */
    private void layoutRecordButton() {
        if (!recordButtonPositioned) {
            int paddingPixelSize = (int)AppHelper.dpToPx(this, 64);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paddingPixelSize, paddingPixelSize);
            ImageButton imageRecord = (ImageButton) findViewById(R.id.imageButton_Record);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            imageRecord.setVisibility(View.VISIBLE);

            recordButtonPositioned = true;
        }
    }

    /**
     * Closes the session before the device and nulls both, so repeated calls do nothing more.
     * Called on device disconnect or error, on surface destruction and from finish.
     */
    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Opens camera "0" with its callbacks on backgroundHandler. Exceptions are swallowed, so a
     * failed open leaves cameraDevice null and no session is created.
     */
    private void openCamera() {
        try {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            cameraManager.openCamera("0", cameraStateCallback, backgroundHandler);
        } catch (Exception e) {
        }
    }

    /**
     * Ties Camera2 to the preview surface's lifetime: the camera starts when the surface is
     * created and closes when it is destroyed. surfaceChanged does nothing, so a size change keeps
     * the current session.
     */
    private void bindPreviewSurface() {
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.previewCameraView)).getHolder();
        holder.setKeepScreenOn(true);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreviewPipeline();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
    }

    /**
     * Fits the preview view to the chosen size's aspect ratio. It then creates a single-image JPEG
     * reader at the largest JPEG output size of camera "0".
     */
    private void configureImageReader() {
        Size previewSize = getPreviewSize();
        SurfaceView previewView = ((SurfaceView) findViewById(R.id.previewCameraView));
        if (previewView instanceof CustomSurfaceView) {
            ((CustomSurfaceView) previewView).adjustSizeToRatio(previewSize.getWidth(), previewSize.getHeight());
        }
        // Falls back to the preview size if the characteristics lookup fails.
        Size jpegSize = previewSize;
        try {
            StreamConfigurationMap map = ((CameraManager) getSystemService(CAMERA_SERVICE)).getCameraCharacteristics("0").get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            jpegSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
        } catch (Exception e) {
        }
        // Each surface-created event runs this again, so the earlier reader is closed before it is
        // replaced.
        if (imageReader != null) {
            imageReader.close();
        }
        // With maxImages 1, this reader can hold only one JPEG image at a time.
        imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);

    }

    /**
     * Must run before openCamera, because the device and session callbacks are posted to
     * backgroundHandler; onCreate calls it before any path can open the camera.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets the camera callbacks already queued finish, join waits for the thread to
     * end, and then both references are cleared. finish calls this after closeCamera.
     */
    private void stopBackgroundThread() {
        try {
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onOpened on the camera thread, and needs both cameraDevice and imageReader set.
     * The session is created with the preview surface and the JPEG reader surface, but the
     * repeating request targets only the preview, so the reader gets no images from it.
     */
    private void createCaptureSession() {
        try {
            SurfaceHolder holder = ((SurfaceView) findViewById(R.id.previewCameraView)).getHolder();

            // 实时预览请求
            final CaptureRequest.Builder requestBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            requestBuilder.addTarget(holder.getSurface());

            // 同时绑定预览Surface（SurfaceHolder）+ JPEG拍照ImageReader
            cameraDevice.createCaptureSession(
                    Arrays.asList(holder.getSurface(), imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The device can be closed between session creation and configuration;
                            // returning here keeps a repeating request from starting on a closed
                            // camera.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // 对焦模式
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                                // 自动曝光
                                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                                // The settings above are fixed into this one request, which then
                                // repeats for the preview.
                                CaptureRequest request = requestBuilder.build();

                                // 连续重复请求
                                captureSession.setRepeatingRequest(request, null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        }
                    }, backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the record button icon: the stop icon while the button is selected (recording),
     * otherwise a tilt-state icon, a solution-quality icon or the invalid icon. When not
     * recording, it also shows the tilt status row if the tilt state is non-zero. The drawable is
     * set only when the chosen id changes.
     */
    private void updateRecordButtonIcon() {
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Record);

        int iconRes = R.drawable.main_menu_survey_record_stop;

        if (!imageButton.isSelected()) {

            int nInsType = LiveLocationCache.getInstance().getTiltState();
            setVisibilityById(R.id.linearLayout_ins_state, nInsType > 0 ? View.VISIBLE : View.GONE);
            if (lastTiltState != nInsType) {
                lastTiltState = nInsType;
                setViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(nInsType));
            }

            // Requires isFixRecent and a valid solution type; otherwise the tilt row is hidden and
            // the invalid icon is shown.
            if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                FixType solutionType = LiveLocationCache.getInstance().getSolutionType();

                            // The tilt state is a bit field in which 0x8000 takes precedence over
                            // 0x0002. For example, 0x8002 gives the centre icon, 0x0003 the true
                            // icon and 0x0001 the false icon.
                            if (nInsType > 0)
                            {
                                // 中心换算点
                                if ((0x8000 & nInsType) > 0)
                                {
                                    iconRes = R.drawable.main_menu_survey_ins_center;
                                }
                                else if ((nInsType & 0x0002) > 0)
                                {
                                    iconRes = R.drawable.main_menu_survey_ins_true;
                                }
                                else
                                {
                                    iconRes = R.drawable.main_menu_survey_ins_false;
                                }
                            }
                            else if (!DeviceLinkManager.getInstance().isNmeaRunning()) {
                                if (solutionType == FixType.FIX_TYPE_FIXED || solutionType == FixType.FIX_TYPE_FIXED_TAP) {
                                    iconRes = R.drawable.main_menu_survey_record_fix;
                                } else if (solutionType == FixType.FIX_TYPE_FRTK
                                        || solutionType == FixType.FIX_TYPE_FRTK_TAP
                                        || solutionType == FixType.FIX_TYPE_DGPS) {
                                    iconRes = R.drawable.main_menu_survey_record_float;
                                } else {
                                    iconRes = R.drawable.main_menu_survey_record_sigle;
                                }
                            }
                            else
                            {
                                iconRes = R.drawable.main_menu_survey_ins_false;
                            }
            } else {
                setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
                iconRes = R.drawable.main_menu_survey_record_invalid;
            }
        }

        // 仅在图标资源变化时才调用 setImageDrawable
        if (lastIconRes != iconRes) {
            lastIconRes = iconRes;
            imageButton.setImageDrawable(getDrawable(iconRes));
        }
    }

    /**
     * Posts through uiHandler instead of touching views, so it can be called from any thread. The
     * isError flag travels under "Valid" and controls the Continue button.
     */
    @Override
    public void showMessage(boolean isError, String strMessage) {
        Message msg = new Message();
        msg.what = MESSAGE_ID_SHOW_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putBoolean("Valid", isError);
        bundle.putString("Error", strMessage);
        msg.setData(bundle);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Touches views directly, so it must be called on the main thread.
     */
    @Override
    public void refreshView() {
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButtonIcon();
    }

    /**
     * Also works on the views directly. It marks the button selected so updateRecordButtonIcon
     * shows the stop icon, hides Continue, and sets up the timer view with its mode, maximum and
     * start prompt; showCollecting then advances it.
     */
    @Override
    public void updateProgress(int nMode, int nMaxValue) {
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButtonIcon();

        setVisibilityById(R.id.button_Continue, View.GONE);

        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView progressView = (CustomTimerView)findViewById(R.id.timerView);
        progressView.setDrawBackground(Color.WHITE);
        progressView.setMode(nMode);
        progressView.setMaxValue(nMaxValue);
        progressView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

    /**
     * The progress index and text go through uiHandler to MESSAGE_ID_COLLECT_PROGRESS_MESSAGE.
     */
    @Override
    public void showCollecting(int nIndex, String strMessage) {
        Message msg = new Message();
        msg.what = MESSAGE_ID_COLLECT_PROGRESS_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putInt("Index", nIndex);
        bundle.putString("Message", strMessage);
        msg.setData(bundle);
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void hideProgress() {
        Message msg = new Message();
        msg.what = MESSAGE_ID_HIDE_PROGRESS;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Ignores views that do not exist, turns null text into an empty string, and leaves views that
     * are not TextViews unchanged.
     */
    protected void setViewText(int nViewID, String strText) {
        View view = findViewById(nViewID);
        if (null == view) {
            return;
        }

        if (null == strText) {
            strText = "";
        }

        // 判断View类型
        if (view instanceof TextView) {
            ((TextView) view).setText(strText);
        }
    }

    /**
     * Both record-end callbacks only post to uiHandler; the view work happens in handleMessage.
     */
    @Override
    public void onRecordFinished() {
        Message msg = new Message();
        msg.what = MESSAGE_ID_RECORD_FINISHED;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRecordSaved() {
        Message msg = new Message();
        msg.what = MESSAGE_ID_RECORD_SAVED;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Tears down both camera paths. With a receiver connected and the stream link up, the matching
     * stop command is sent: GEO disables the AR camera and ALPHA stops the small camera, after
     * which the ALPHA path sleeps 1000 ms on the calling thread. The link is then closed. The
     * local camera is closed after super.finish and before its callback thread is stopped.
     */
    @Override
    public void finish() {
        LibARCore.getInstance().setLogFile("");

        // 关闭摄像头
        if (DeviceManager.getInstance().isConnected() && cameraLink.isConnected()) {
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
                DeviceLinkManager.getInstance().sendCommand("SET,DEVICE.AR.CAMERA.ENABLE,NO\r\n");
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                DeviceLinkManager.getInstance().sendCommand("SET,SMALLCAMERA.STOP\r\n");

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cameraLink.isConnected()) {
            cameraLink.close();
        }

        super.finish();

        closeCamera();
        stopBackgroundThread();
    }

    /**
     * Dispatches the function first, then rebuilds any menu the action affects. isWorkingPoint is
     * true for next or previous point while arrows are enabled.
     */
    @Override
    public void onToolMenuClick(View menuView, int menuID) {
        // 点击上一个点或者下一个点（且设置开启时）需要恢复右侧菜单
        boolean isWorkingPoint = (menuID == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId() || menuID == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId())
                && StakeoutSettings.getInstance().isArrowEnabled();

        FunctionDispatcher.getInstance().executeFunction(menuID);

        if (menuID == FunctionType.FUNCTION_TYPE_CLOSE.getId()) {
            finish();
        } else if (menuID == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()) {
            CustomToolMenu toolMenuLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
            toolMenuLeft.clearFunctions();
            toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
            toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey) {
                toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            }
            toolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            toolMenuLeft.updateView();
        } else if (menuID == FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST.getId()
                || isWorkingPoint) {
            //  恢复为原始菜单
            CustomToolMenu toolMenuRight = (CustomToolMenu) findViewById(R.id.tool_menu_right);
            toolMenuRight.clearFunctions();
            toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
            toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
            toolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
            toolMenuRight.updateView();
        }

        // The overlay is redrawn after moving to the next or previous point.
        if (menuID == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId() || menuID == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId()) {
            DrawPanelPhotoView imageView = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
            imageView.invalidate();
        }
    }

    @Override
    public void onRecordReset() {
        Message msg = new Message();
        msg.what = MESSAGE_ID_RECORD_RESET;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Continue resumes a paused record. The record button, reached through the touch listener's
     * tap path, discards records while the state is anything other than RECORD_STATE_NULL, and
     * otherwise starts a smooth record.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_Continue) {
            if (RecordBase.getInstance() != null) {
                RecordBase.getInstance().resumeRecording();
            }
        } else if (id == R.id.imageButton_Record) {
            if ((RecordBase.getInstance() != null) && (RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL)) {
                RecordBase.getInstance().discardRecords();
            } else {
                // 自动开始采集点
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重置标志，允许重新布局
        recordButtonPositioned = false;
        // 在配置变化时重新布局
        layoutRecordButton();
    }

    /**
     * Order matters here. The dispatcher listener is cleared before super.onCreate. The background
     * thread starts before any camera can open, and the link listeners are attached before
     * initViews posts the open message. initViews runs only when permission is already held, and
     * sensors are registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FunctionDispatcher.getInstance().setListener(null);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_stakeout);

        EventBus.getDefault().register(this);

        // The previous record listener is kept and restored in onDestroy. This assumes
        // RecordBase.getInstance() is non-null when the screen opens.
        recordListener = RecordBase.getInstance().getViewCallback();
        RecordBase.getInstance().setViewCallback(this);

        // 启动相机线程
        startBackgroundThread();

        // The camera stream uses the receiver's configured TCP address with port 12345.
        cameraLink.setSource(DeviceConnectConfig.getInstance().getTcpIp() + ":12345");
        // onResult maps success to MESSAGE_ID_CAMERA_CONNECT and failure to
        // MESSAGE_ID_CAMERA_DISCONNECT; onConnectionLost posts nothing.
        cameraLink.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean success) {
                uiHandler.sendEmptyMessage(success ? MESSAGE_ID_CAMERA_CONNECT : MESSAGE_ID_CAMERA_DISCONNECT);
            }

            @Override
            public void onConnectionLost() {
            }
        });

        // 监听接收画面数据，解码成Bitmap
        cameraLink.setDataConsumer(new DataListener() {
            // Parser state: the pending frame length, or 0 when the next bytes must be a length
            // header, and a counter used to name temp files.
            private int nFrameLength = 0;
            private int nFileIndex = 0;

            // Reassembles the stream, where each frame is a 4-byte big-endian length followed by
            // that many JPEG bytes. A chunk of exactly 4 bytes is taken as a fresh header and
            // discards any partial data. For example, header bytes 00 01 2C 00 give 76800, so the
            // loop waits until 76800 bytes are buffered and then saves them as one JPEG.
            @Override
            public void onData(int bufferlength, byte[] recBytes) {
                frameLength = 0;
                if (bufferlength == 4) {
                    nFrameLength = ((recBytes[0] & 0xFF) << 24
                                    | (recBytes[1] & 0xFF) << 16
                                    | (recBytes[2] & 0xFF) << 8
                                    | (recBytes[3] & 0xFF));

                    receiveBuffer.clear();
                    return;
                }

                receiveBuffer.append(recBytes, bufferlength);

                // 验证缓存数据是否满足一帧画面数据那么大，通过前面4位保存的画面数据长度来判断
                while (receiveBuffer.size() >= 20) {

                    // With no pending length, the first four buffered bytes are read as the header
                    // and removed.
                    if (nFrameLength <= 0) {
                        nFrameLength = ((receiveBuffer.peek(0) & 0xFF) << 24
                                | (receiveBuffer.peek(1) & 0xFF) << 16
                                | (receiveBuffer.peek(2) & 0xFF) << 8
                                | (receiveBuffer.peek(3) & 0xFF));

                        receiveBuffer.discard(4);

                        // Lengths outside 0..151552 are dropped and the loop restarts. No frame
                        // bytes are consumed at this point.
                        if (nFrameLength < 0 || nFrameLength > 151552) {
                            nFrameLength = 0;
                            continue;
                        }
                    }

                    if (nFrameLength > 0
                            && receiveBuffer.size() >= nFrameLength)
                    {
                        // Only the first nFrameLength bytes of jpegBuffer are copied in and saved.
                        if (jpegBuffer == null || jpegBuffer.length < nFrameLength) {
                            jpegBuffer = new byte[nFrameLength];
                        }
                        receiveBuffer.read(jpegBuffer, nFrameLength);
                        String strFullPath = "";
                        {
                            // Names cycle from temp1.jpg to temp257.jpg: after the counter reaches
                            // 257 it resets to 0, so the next name is temp1.jpg again.
                            String photoName = TextUtil.format2("temp%d.jpg", ++nFileIndex);

                            if (nFileIndex > 256) {
                                nFileIndex = 0;
                            }

                            strFullPath = saveJpegFile(jpegBuffer, 0, nFrameLength, photoName);
                        }
                        // Clearing the length makes the next pass read a new header; a failed save
                        // drops the frame.
                        nFrameLength = 0;

                        if (strFullPath.isEmpty()) {
                            continue;
                        }

                        // Only one decode runs at a time. A frame saved while a decode is pending
                        // is deleted unseen, so the display skips frames instead of queueing them.
                        if (!photoDecoding) {
                            photoDecoding = true;

                            final String filePath = strFullPath;//jpg文件
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 读取本地图片文件并解码
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    new File(filePath).delete();
                                    if (bitmap == null) {
                                        photoDecoding = false;
                                        return;
                                    }

                                    // Frames are rotated 90 degrees. The new bitmap has width and
                                    // height swapped, so 1280x720 becomes 720x1280, and the source
                                    // is recycled.
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(90);
                                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    bitmap.recycle();

                                    ((ImageView) findViewById(R.id.imageView_PhotoImage)).setImageBitmap(bitmap2);

                                    if (photoBitmap != null) {
                                        photoBitmap.recycle();
                                        photoBitmap = null;
                                    }

                                    // The overlay is told the rotated image size.
                                    DrawPanelPhotoView imageView = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
                                    imageView.setImageSize(bitmap2.getWidth(), bitmap2.getHeight());

                                    photoBitmap = bitmap2;
                                    photoDecoding = false;
                                }
                            });
                        } else {
                            new File(strFullPath).delete();
                        }
                    } else {
                        break;
                    }
                }
            }
        });

        // Without camera permission, initViews waits for MESSAGE_ID_REDRAW.
        if (checkCameraAvailable()) {
            initViews();
        }

        // Creates and registers the compass listener, then sets the first record icon.
        registerSensors(true);
        updateRecordButtonIcon();
    }

    /**
     * Restores the earlier record callback and leaves EventBus; the camera and link are released
     * in finish.
     */
    @Override
    protected void onDestroy() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        RecordBase.getInstance().setViewCallback(recordListener);

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Refreshes the power display in the title on each ShowEvent, delivered on the main thread.
     */
    public void onEventMainThread(final ShowEvent event) {
        CustomSurveyTitle customActivityTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
        customActivityTitle.updatePowerView();
    }

    @Override
    public void onPause() {

        // Sensor updates stop while paused; onResume registers the listener again.
        if (sensorListener != null) {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(sensorListener);
        }

        super.onPause();
    }

    /**
     * Handles only code 1234 and checks only the first permission, accepting CAMERA or
     * RECORD_AUDIO. A grant rebuilds the screen through MESSAGE_ID_REDRAW. A denial opens a dialog
     * whose positive button opens this app's details page in system settings and whose negative
     * button shows a prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1234) {
            if (permissions.length > 0
                    && (permissions[0].equals(Manifest.permission.CAMERA) || permissions[0].equals(Manifest.permission.RECORD_AUDIO))) {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    uiHandler.sendEmptyMessage(MESSAGE_ID_REDRAW);
                } else {
                    MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message_camera,
                            R.string.button_setting, R.string.button_cancel, false);
                    messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View button, DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(View button, DialogInterface dialog, int which) {
                            showPrompt(getString(R.string.toast_error_no_camera_permission));
                        }

                    });
                    messageDialog.show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // With false, registerSensors only registers the listener that already exists.
        registerSensors(false);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus gain is what makes the record button visible.
        super.onWindowFocusChanged(hasFocus);
        // 布局记录按钮（仅首次生效）
        layoutRecordButton();
    }

    /**
     * EventBus delivers this on the main thread. Each event refreshes the title status, the record
     * icon, the stake readout and the overlay; a null event is ignored.
     */
    public void onEventMainThread(final DisconnectEvent event) {
        if (event == null) {
            return;
        }

        CustomSurveyTitle customActivityTitle = (CustomSurveyTitle) findViewById(R.id.customActivityTitle);
        customActivityTitle.updateStatusInfo();

        updateRecordButtonIcon();
        refreshStakeoutDisplay();

        DrawPanelPhotoView imageView = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
        imageView.invalidate();
    }

    @Override
    public void updatePosition(long nPointIndex, double N, double E, double H) {

    }

    /**
     * True from the moment a decode is posted until it finishes or fails; it is read and written
     * inside the frame parser and the UI runnable.
     */
    private boolean   photoDecoding = false;

    /**
     * Writes nSize bytes from nOffset to the project's cache directory under photoName and returns
     * the full path. The stream is closed in finally even if the write fails. On any failure it
     * logs and returns an empty path, which the parser treats as a dropped frame.
     */
    private String saveJpegFile(byte[] fileData, int nOffset, int nSize, String photoName) {
        String strFileFullPath = ProjectManager.getInstance().getCachePath() + "/" + photoName;
        try {
            //输出文件
            File bmpFile = new File(strFileFullPath);
            FileOutputStream fos = new FileOutputStream(bmpFile);
            try {
                fos.write(fileData, nOffset, nSize);
                fos.flush();
            } finally {
                fos.close();
            }

            return strFileFullPath;
        } catch (Exception e) {
            Log.d("debugd", "bytesToImageFile: " + e.toString());
            e.printStackTrace();
        }

        return "";
    }

    /**
     * With bCreate true, creates the heading listener if none exists. Any existing listener is
     * then registered for the accelerometer and magnetic-field sensors at game rate. onCreate
     * calls this with true and onResume with false.
     */
    private void registerSensors(boolean bCreate) {
        if (sensorListener == null && bCreate) {
            sensorListener = new CompassSensorListener(PhotoStakeoutActivity_Alpha.this, new CompassSensorListener.HeadingListener() {
                @Override
                public void onHeadingChanged(float roll, float azimuth, float pitch) {
                    // Heading updates are ignored until there is a stake result and a camera path
                    // is up, and also while the remote image is visible.
                    if (hasStakeResult && cameraReady) {
                        // 显示远程相机画面时不更新
                        if (findViewById(R.id.imageView_PhotoImage).getVisibility() == View.VISIBLE) {
                            return;
                        }
                        // The azimuth is also published to the shared LocationState heading.
                        LocationState.heading = azimuth;
                        CustomStakeoutCompass compass = (CustomStakeoutCompass) findViewById(R.id.compassStakeout);
                        boolean showCompassView = true;
                        compass.setHeading(azimuth);
                        ((DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView)).setAttitude(azimuth, pitch);
                        ImageButton compassButton = (ImageButton) findViewById(R.id.imageButton_Compass);
                        // With a target, the toggle button is hidden and the compass is shown.
                        // Without one, the button is shown and the compass follows showCompass.
                        // Each visibility is set only when it differs from the wanted state.
                        if (compass.hasTarget()) {
                            if (compassButton.getVisibility() == View.VISIBLE) {
                                compassButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (compassButton.getVisibility() == View.GONE) {
                                compassButton.setVisibility(View.VISIBLE);
                            }
                            if (!showCompass) {
                                showCompassView = false;
                            }
                        }
                        if (showCompassView) {
                            if (compass.getVisibility() == View.GONE) {
                                compass.setVisibility(View.VISIBLE);
                            }
                        } else if (compass.getVisibility() == View.VISIBLE) {
                            compass.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        if (sensorListener != null) {
            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            //加速度传感器
            Sensor accelerometerSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //地磁场传感器
            Sensor magneticSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            // Both sensors are registered, one after the other, to the same listener at
            // SENSOR_DELAY_GAME.
            sm.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            sm.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

}
