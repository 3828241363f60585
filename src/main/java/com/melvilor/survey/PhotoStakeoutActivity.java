/*
 * Shows stakeout guidance over a live picture, taken either from JPEG frames streamed over TCP by
 * the connected receiver or from the phone's own camera2 preview. onCreate checks the camera
 * permission and then calls initViews, which posts message 16. That step may first send the
 * receiver a command, then opens the photo stream (17). A first connection arms a once-a-second
 * reconnect watchdog (18, 21), while a failed or skipped connection falls back to the local camera
 * (19). Stream bytes are framed, checksummed, written to a temp file, decoded, rotated and shown;
 * orientation sensors feed heading to the compass and overlay, and record callbacks are marshalled
 * through the same main-thread handler.
 */
package com.melvilor.survey;

import android.Manifest;
import android.content.Context;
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
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CommonAppCompatActivity;
import com.melvilor.base.ResponseParser;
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
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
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
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.record.OffsetPointSaveActivity;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.survey.record.SurveyPointSaveActivity;
import com.melvilor.survey.record.TpsPointSaveActivity;
import com.melvilor.survey.stakeout.LineStakeout;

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
import java.util.List;

public class PhotoStakeoutActivity extends CommonAppCompatActivity
        implements RecordViewCallback, View.OnClickListener, ToolMenuClickListener {

    /**
     * User toggle from the compass button; the compass is also shown whenever it has a target,
     * whatever this flag says.
     */
    private boolean                compassVisible  = false;
    /**
     * Chooses between the expanded direction layout (icon, title and value with unit suffix) and
     * the collapsed one (single "title:value" texts); flipped by tapping the direction panel.
     */
    private boolean                directionExpanded = true;
    /**
     * -1 means the watchdog is idle: before the first connection or after finish. From 0 upward it
     * counts watchdog ticks since data last arrived. The ConnectListener uses its sign to tell a
     * first connection from a reconnect.
     */
    private int                    countdown       = -1;
    /** Set by the stream thread on any data; the watchdog tick in case 21 takes it as a reset. */
    private volatile boolean       dataReceived    = false;

    /**
     * Built during construction on the main thread, so every message runs on the UI thread;
     * stream, camera and record callbacks post codes here instead of touching views. Codes: -1
     * after permission grant, 0/1/3/4/5 from record callbacks, and 16 to 21 for stream or camera
     * startup and the watchdog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    PhotoStakeoutActivity.this.setContentView(R.layout.activity_photo_stakeout);
                    PhotoStakeoutActivity.this.initViews();
                    break;
                case 0:
                    // Makes RecordBase hold a smooth-mode record before anything is saved,
                    // replacing an instance of any other mode.
                    if (RecordBase.getInstance() != null && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
                        RecordBase.setInstance(new SmoothSurveyRecord());
                    }
                    ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                    PhotoStakeoutActivity.this.updateRecordButtonIcon();
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.linearLayout_Progress, View.GONE);

                    // When the point type is selectable and enter-confirm is on, the user confirms
                    // in a save screen picked by device: the TPS screen, the offset screen for
                    // good-survey or TX command sets with a height above 0.0001, or the plain
                    // survey screen. Its result returns under the point-survey function id.
                    // Otherwise getRecord is called with no screen.
                    if (PointSurveyConfig.getInstance().isTypeSelectable() && PointSurveyConfig.getInstance().isEnterConfirmEnabled()) {
                        Intent intent;
                        if(AppHelper.isTpsDevice())
                            intent = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
                        else if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                                && RecordBase.getInstance().getHeight() > 0.0001)
                            intent = new Intent(AppHelper.currentActivity, OffsetPointSaveActivity.class);
                        else
                            intent = new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);

                        PhotoStakeoutActivity.this.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
                    } else {
                        RecordBase.getInstance().getRecord();
                    }
                    break;
                case 1:
                    if (RecordBase.getInstance() != null && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH) {
                        RecordBase.setInstance(new SmoothSurveyRecord());
                    }
                    ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
                    PhotoStakeoutActivity.this.updateRecordButtonIcon();
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    break;
                // From showMessage: the prompt text is replaced and the continue button is shown
                // only when the message is flagged valid.
                case 3:
                    ((CustomTimerView) PhotoStakeoutActivity.this.findViewById(R.id.timerView))
                            .setPromptTextString(msg.getData().getString("Error"));
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.button_Continue,
                            msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
                    break;
                case 4:
                    CustomTimerView timerView = ((CustomTimerView) PhotoStakeoutActivity.this.findViewById(R.id.timerView));
                    timerView.setPosValue(msg.getData().getInt("Index"));
                    timerView.setPromptTextString(msg.getData().getString("Message"));
                    break;
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used in the
                // other cases.
                case 5:
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.button_Continue,View.INVISIBLE);
                    break;
                // First startup step, posted by initViews. On a connected device using the GEO
                // command type, one command enabling the device camera is queued (5 retries,
                // timeout 9) and awaited in the waiting layout. Finishing goes to 17 whatever
                // bSuccess is; cancelling goes to 19. Other connected types go straight to 17, and
                // no connection goes to 19.
                case 16:
                    if (DeviceManager.getInstance().isConnected()) {
                        ArrayList<CommandItem> listCommand = new ArrayList<>();
                        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
                            CommandItem commandItem = new CommandItem();
                            commandItem.command = "SET,DEVICE.AR.CAMERA.ENABLE,YES";
                            commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
                            commandItem.description = PhotoStakeoutActivity.this.getString(R.string.SYS_BASE_INITIALIZE);
                            commandItem.retryCount = 5;
                            commandItem.timeout = 9;
                            listCommand.add(commandItem);
                        }

                        if (listCommand.size() > 0) {
                            NtripCommandSender.getInstance().setCommands(listCommand);
                            CustomCommandWaittingLayout commandWaittingLayout =
                                    (CustomCommandWaittingLayout) PhotoStakeoutActivity.this.findViewById(R.id.commandWaittingLayout);
                            commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {
                                @Override
                                public void onCommandFinished(boolean bSuccess) {
                                    PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(17);
                                }

                                @Override
                                public void onCancel() {
                                    PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(19);
                                }
                            });
                            commandWaittingLayout.start();
                            // Returning here leaves the next step to the waiting layout's
                            // listener; without it 17 would be posted twice.
                            return;
                        }
                        PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(17);
                    } else {
                        PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(19);
                    }
                    break;
                // Opens the TCP photo stream and shows the waiting view; the connection result
                // comes back through the ConnectListener set in onCreate.
                case 17:
                    PhotoStakeoutActivity.this.photoStream.open();
                    PhotoStakeoutActivity.this.setWaitingVisible(true);
                    break;
                // First stream connection succeeded: countdown 0 arms the watchdog, whose first
                // tick comes a second later.
                case 18:
                    PhotoStakeoutActivity.this.cameraStarted = true;
                    PhotoStakeoutActivity.this.setWaitingVisible(false);
                    PhotoStakeoutActivity.this.countdown = 0;
                    PhotoStakeoutActivity.this.messageHandler.sendEmptyMessageDelayed(21, 1000L);
                    break;
                // Falls back to the phone's camera: the overlay gets camera type 0, the streamed
                // image is hidden and the preview surface shown. The camera itself opens only when
                // that surface is created. Reached when the device is not connected, the command
                // is cancelled, or the first stream connection fails.
                case 19:
                    ((DrawPanelPhotoView) PhotoStakeoutActivity.this.findViewById(R.id.drawPanelPhotoView)).setCameraType(0);
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.imageView_PhotoImage, View.GONE);
                    PhotoStakeoutActivity.this.setVisibilityById(R.id.previewCameraView, View.VISIBLE);
                    PhotoStakeoutActivity.this.setWaitingVisible(false);
                    PhotoStakeoutActivity.this.setupSurfaceCallback();
                    PhotoStakeoutActivity.this.cameraStarted = true;
                    break;
                // A reconnect started by the watchdog succeeded: the idle count restarts and the
                // waiting view is hidden.
                case 20:
                    PhotoStakeoutActivity.this.countdown = 0;
                    PhotoStakeoutActivity.this.setWaitingVisible(false);
                    break;
                // Watchdog tick, once a second while countdown >= 0. Data received since the
                // last tick sets countdown back to 0. If it climbs past 2 (a third tick with no
                // data) and the link reports disconnected, the link is dropped and connected again.
                case 21:
                    if (PhotoStakeoutActivity.this.countdown >= 0) {
                        if (PhotoStakeoutActivity.this.dataReceived) {
                            PhotoStakeoutActivity.this.dataReceived = false;
                            PhotoStakeoutActivity.this.countdown = 0;
                        }
                        PhotoStakeoutActivity.this.countdown++;
                        if (PhotoStakeoutActivity.this.countdown > 2 && !PhotoStakeoutActivity.this.photoStream.isConnected()) {
                            PhotoStakeoutActivity.this.countdown = 0;
                            PhotoStakeoutActivity.this.setWaitingVisible(true);
                            PhotoStakeoutActivity.this.photoStream.close();
                            PhotoStakeoutActivity.this.photoStream.open();
                        }
                        PhotoStakeoutActivity.this.messageHandler.sendEmptyMessageDelayed(21, 1000L);
                        break;
                    }
                // Case 21 with countdown below zero falls through to here and queues no new tick,
                // so setting countdown to -1 in finish stops the watchdog.
                default:
                    break;
            }
        }
    };

    /**
     * Becomes true the first time a stake result exists; heading updates are ignored until then,
     * and nothing in this class sets it back to false.
     */
    private boolean                stakeoutActive  = false;

    /**
     * The callback RecordBase held before onCreate installed this activity; onDestroy puts it
     * back.
     */
    private RecordViewCallback     recordListener  = null;
    /**
     * Stakeout reference in force before onCreate switched it to the AR azimuth; finish restores
     * it.
     */
    private DirectionType          savedSurveyMode = null;


    /**
     * Lets applyRecordButtonLayout run once per configuration; onConfigurationChanged clears it.
     */
    private boolean layoutApplied = false;

    /**
     * Set by message 18 or 19; until then the heading listener ignores sensor events.
     */
    private boolean cameraStarted = false;

    private CameraDevice cameraDevice;

    private CameraCaptureSession captureSession;


    /**
     * Camera2 open, session and repeating-request callbacks are delivered on this thread, so
     * createCameraPreviewSession runs off the main thread.
     */
    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler;
    /**
     * SurfaceTexture output sizes of camera "0", filled in initViews; stays empty if that lookup
     * throws.
     */
    private ArrayList<Size> previewSizes = new ArrayList<>();
    private ImageReader imageReader;

    /**
     * Orders sizes by pixel count; 1920x1080 (2073600) against 1280x720 (921600) gives 1, so the
     * larger ranks after. Used with min for the preview and max for the JPEG reader.
     */
    private static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum(lhs.getWidth() * lhs.getHeight() -
                    rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * TCP client for the receiver's photo stream, opened by message 17, restarted by the watchdog
     * and closed in finish.
     */
    private TcpLink photoStream = new PhotoNetworkLink();

    /**
     * Scratch buffer for one whole frame, sync bytes included, so frame offsets index it directly.
     * It is replaced only when a frame needs more than its current length, so it grows and never
     * shrinks.
     */
    private byte[] photoBytes = null;

    /**
     * TcpLink with a 51200-byte buffer, a read timeout of 0 and host resolution switched off.
     */
    private class PhotoNetworkLink extends TcpLink{
        @Override
        protected int getBufferSize() {
            return 50 * 1024;
        }

        @Override
        protected int getReadTimeout() {
            return 0;
        }

        @Override
        protected boolean shouldResolveHost() {
            return false;
        }
    }

    /**
     * Collects stream bytes across onData calls, since one frame can be split over several reads.
     * The largest frame the parser accepts is 98304 + 24 = 98328 bytes, under the 131072 the queue
     * is built with.
     */
    private ByteQueue frameBuffer = new ByteQueue(128 * 1024);

    /**
     * Writes length bytes from offset into the project cache under filename, replacing any file of
     * that name. Returns the full path, or an empty string if any step throws; the stream is
     * closed in finally even when the write fails. The caller checks isEmpty before decoding.
     */
    private String writeBytesToFile(byte[] b, int offset, int length, String filename)
    {
        String filePathName = ProjectManager.getInstance().getCachePath() + "/" + filename;
        try {
            File file = new File(filePathName);

            FileOutputStream out=new FileOutputStream(file);
            try {
                out.write(b, offset, length);
                out.flush();
            } finally {
                out.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "";

        }

        return filePathName;
    }

    /**
     * Runs on backgroundHandler. An opened camera is stored and its preview session built at once;
     * a disconnect or error closes it and clears cameraDevice, which makes a pending onConfigured
     * return early.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            createCameraPreviewSession();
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
     * Returns false when the device reports no camera (after a prompt) or CAMERA is not yet
     * granted (after requesting it with code 1234, answered in onRequestPermissionsResult). Only a
     * true result lets onCreate call initViews directly.
     */
    private boolean checkCameraPermission() {
        int count = Camera.getNumberOfCameras();
        if (0 == count) {
            showPrompt(getString(R.string.toast_error_no_camera));
            return false;
        }

        ArrayList<String> listRequest = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listRequest.add(Manifest.permission.CAMERA);
        }

        if (listRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, listRequest.toArray(new String[listRequest.size()]), 1234);
            return false;
        }

        return true;
    }

    /**
     * Called on DisconnectEvent and when the direction panel is toggled. A null result clears the
     * compass target and shows "?" in the expanded fields. The sign of each delta picks the
     * wording, and zero counts as fill, forward, right, north or east. Magnitudes are shown as
     * absolute values converted to the project length unit.
     */
    private void refreshStakeoutDisplay() {
        tagStakeResult stakeResult = DisplayItemFormatter.getInstance().getStakeResult();
        if (null == stakeResult) {
            ((CustomStakeoutCompass)findViewById(R.id.compassStakeout)).setTarget(0F, 0.0);
            setTextViewText(R.id.text_des_deltaX, "?");
            setTextViewText(R.id.text_des_deltaY, "?");
            setTextViewText(R.id.text_des_deltaH, "?");

            return;
        }
        stakeoutActive = true;

        UnitType lengthUnitType = ProjectManager.getInstance().getLengthUnit();
        // Expanded layout: icon, title and value with unit suffix. On TPS devices the forward/back
        // and left/right icons are swapped while the titles are not.
        if (directionExpanded) {
            double valueLeftRight = stakeResult.getDeltaHeight();
            ImageView imageView = (ImageView)findViewById(R.id.img_direction_height);
            if (valueLeftRight >= 0) {
                imageView.setImageResource(R.drawable.icon_to_fill);
                setTextViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
            }
            else {
                imageView.setImageResource(R.drawable.icon_to_cut);
                setTextViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
            }

            setTextViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s",
                    TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight))), lengthUnitType.getSuffix()));

            // With direction prompting on, the along and across deltas are shown; otherwise north
            // and east, using the corrected pair when corrected azimuth is set. For example,
            // deltaNorth -0.25 gives the south icon and title, and 0.25 m converted to the length
            // unit followed by its suffix.
            if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                valueLeftRight = stakeResult.getDeltaForward();
                imageView = (ImageView)findViewById(R.id.img_direction_north);
                if (valueLeftRight >= 0) {
                    if (AppHelper.isTpsDevice()) {
                        imageView.setImageResource(R.drawable.icon_to_back);
                    } else {
                        imageView.setImageResource(R.drawable.icon_to_front);
                    }

                    setTextViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                } else {
                    if (AppHelper.isTpsDevice()) {
                        imageView.setImageResource(R.drawable.icon_to_front);
                    } else {
                        imageView.setImageResource(R.drawable.icon_to_back);
                    }
                    setTextViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                }

                setTextViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s",
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight))), lengthUnitType.getSuffix()));

                valueLeftRight = stakeResult.getDeltaRight();
                imageView = (ImageView)findViewById(R.id.img_direction_east);
                if (valueLeftRight >= 0) {
                    if (AppHelper.isTpsDevice()) {
                        imageView.setImageResource(R.drawable.icon_to_left);
                    } else {
                        imageView.setImageResource(R.drawable.icon_to_right);
                    }
                    setTextViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                } else {
                    if (AppHelper.isTpsDevice()) {
                        imageView.setImageResource(R.drawable.icon_to_right);
                    } else {
                        imageView.setImageResource(R.drawable.icon_to_left);
                    }
                    setTextViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                }

                setTextViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s",
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight))), lengthUnitType.getSuffix()));
            }
            else
            {
                valueLeftRight = (StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth());
                imageView = (ImageView)findViewById(R.id.img_direction_north);
                if (valueLeftRight >= 0) {
                    imageView.setImageResource(R.drawable.icon_to_north);
                    setTextViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_north));
                } else {
                    imageView.setImageResource(R.drawable.icon_to_south);
                    setTextViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_south));
                }

                setTextViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s",
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight))), lengthUnitType.getSuffix()));

                valueLeftRight = (StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast());
                imageView = (ImageView)findViewById(R.id.img_direction_east);
                if (valueLeftRight >= 0) {
                    imageView.setImageResource(R.drawable.icon_to_east);
                    setTextViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_east));
                } else {
                    imageView.setImageResource(R.drawable.icon_to_west);
                    setTextViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_west));
                }

                setTextViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s",
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight))), lengthUnitType.getSuffix()));
            }
        }
        else {
            // Collapsed layout: one "title:value" text per axis with no unit suffix. For example,
            // deltaHeight -0.12 shows the cut label, a colon, and 0.12 m converted to the length
            // unit.
            double valueLeftRight = stakeResult.getDeltaHeight();
            setTextViewText(R.id.text_des_deltaHeight, TextUtil.format2("%s:%s",
                    valueLeftRight >= 0
                            ? getString(R.string.string_display_bar_to_fill)
                            : getString(R.string.string_display_bar_to_cut),
                    TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight)))));

            if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                valueLeftRight = stakeResult.getDeltaForward();
                setTextViewText(R.id.text_des_deltaNorth, TextUtil.format2("%s:%s",
                        valueLeftRight >= 0
                                ? getString(R.string.string_display_bar_forward)
                                : getString(R.string.string_display_bar_backward),
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight)))));

                valueLeftRight = stakeResult.getDeltaRight();
                setTextViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        valueLeftRight >= 0 ? getString(R.string.string_display_bar_right) : getString(R.string.string_display_bar_left),
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight)))));
            }
            else
            {
                valueLeftRight = (StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth());
                setTextViewText(R.id.text_des_deltaNorth, TextUtil.format2("%s:%s",
                        valueLeftRight >= 0
                                ? getString(R.string.string_display_bar_to_north)
                                : getString(R.string.string_display_bar_to_south),
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight)))));

                valueLeftRight = (StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast());
                setTextViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        valueLeftRight >= 0 ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west),
                        TextUtil.formatDouble(lengthUnitType.fromMeters(Math.abs(valueLeftRight)))));
            }
        }


        ((CustomStakeoutCompass)findViewById(R.id.compassStakeout)).setTarget((float)stakeResult.getAzimuth(), stakeResult.getDistance());
    }

    /**
     * Uses the preview surface's measured size, which is 0 by 0 if no layout pass has run yet.
     */
    private Size getPreviewSize() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewCameraView);

        return chooseOptimalSize(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
    }

    /**
     * Picks the smallest offered size strictly larger than the view on both sides, matching the
     * view's long side against the option's width. A 1080x1920 portrait view keeps 2560x1440 but
     * drops 1920x1080, which is not strictly larger. A 0x0 view admits every non-empty option, so
     * the smallest wins. With no match the view's own size is returned.
     */
    private Size chooseOptimalSize(int width, int height) {
        List<Size> choices = new ArrayList<>();
        for (Size option : previewSizes) {

            if (width > height) {
                if (option.getWidth() > width && option.getHeight() > height) {
                    choices.add(option);
                }
            } else {
                if (option.getWidth() > height && option.getHeight() > width) {
                    choices.add(option);
                }
            }
        }

        Size size = null;
        if (choices.size() > 0) {
            return Collections.min(choices, new CompareSizesByArea());
        } else {
            size = new Size(width, height);
        }
        return size;
    }

    /**
     * Order matters: onOpened builds the session with imageReader's surface, so the reader must
     * exist before openCamera.
     */
    private void prepareAndOpenCamera() {
        configureImageReader();
        openCamera();
    }

    /**
     * Drag state shared with the record button's touch listener: dx/dy hold the raw pointer
     * position of the last accepted step, and x/y the button centre.
     */
    float dx = 0.0F;

    float dy = 0.0F;

    boolean isMove = false;

    float x = 0.0F;

    float y = 0.0F;

    /**
     * The listener returns true for every event, so the button's normal click never fires; a
     * release without a drag calls onClick itself. Dragging moves the button by rewriting its
     * margins.
     */
    private void setupRecordButtonDrag() {
        final ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Record);

        imageButton.setOnTouchListener(new View.OnTouchListener() {
            // Button diameter in pixels; delta (half of it) is the closest the centre may come to
            // a parent edge, and params is reused for every move.
            private int size = PhotoStakeoutActivity.this.getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            private int delta = size / 2;
            private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) imageButton.getParent();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getRawX();
                        dy = event.getRawY();
                        isMove = false;
                        // button center at the start of the drag
                        x = (imageButton.getLeft() + imageButton.getRight()) / 2;
                        y = (imageButton.getTop() + imageButton.getBottom()) / 2;
                        imageButton.setPressed(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float diff_x = event.getRawX() - dx;
                        float diff_y = event.getRawY() - dy;
                        // A drag starts only once the pointer has moved more than 8 px on either
                        // axis. diff was measured before dx/dy are reset, so the first step still
                        // includes that travel.
                        if (!isMove) {
                            if(Math.abs(diff_x) > 8 || Math.abs(diff_y) > 8) {
                                isMove = true;

                                dx = event.getRawX();
                                dy = event.getRawY();
                            }
                        }

                        // A step that would bring the centre within delta of any parent edge is
                        // dropped whole; dx/dy stay unchanged, so the next event measures from the
                        // last accepted position.
                        if(isMove) {
                            if (x + diff_x < delta || x + diff_x > parent.getWidth() - delta
                                    || y + diff_y < delta || y + diff_y > parent.getHeight() - delta) {
                                break;
                            }

                            x += diff_x;
                            y += diff_y;

                            // Margins place a size-by-size box centred on x,y. Parent 1000x800,
                            // size 100, centre (500, 300) gives left 450, top 250, right 450 and
                            // bottom 450.
                            float left = x - size / 2;
                            float top = y - size / 2;
                            float right = parent.getWidth() - x - size / 2;
                            float bottom = parent.getHeight() - y - size / 2;

                            // A negative margin is set to zero and the opposite one recomputed
                            // around the same centre, which can leave the box non-square.
                            if (left < 0) {
                                left = 0;
                                right = parent.getWidth() - x * 2;
                            } else if (right < 0) {
                                right = 0;
                                left = parent.getWidth() - (parent.getWidth() - x) * 2;
                            }

                            if (top < 0) {
                                top = 0;
                                bottom = parent.getHeight() - y * 2;
                            } else if (bottom < 0) {
                                bottom = 0;
                                top = parent.getHeight() - (parent.getHeight() - y) * 2;
                            }

                            // If the box is no longer square it is shrunk to its smaller side,
                            // still centred on x,y.
                            if((parent.getWidth() - left - right) != (parent.getHeight() - top - bottom)) {
                                float dSize = Math.min(parent.getWidth() - left - right, parent.getHeight() - top - bottom);
                                left = x - dSize / 2;
                                right = parent.getWidth() - x - dSize / 2;
                                top = y - dSize / 2;
                                bottom = parent.getHeight() - y - dSize / 2;
                            }

                            params.setMargins((int) left, (int) top, (int) right, (int) bottom);
                            imageButton.setLayoutParams(params);

                            dx = event.getRawX();
                            dy = event.getRawY();
                        }
                        break;

                    // Release without a drag counts as a tap and goes through the activity's
                    // onClick.
                    case MotionEvent.ACTION_UP:
                        if (!isMove) {
                            PhotoStakeoutActivity.this.onClick(imageButton);
                        }
                        imageButton.setPressed(false);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Run from onWindowFocusChanged and onConfigurationChanged; the flag limits it to once per
     * configuration, and it ends by making the record button visible.
     */
    private void applyRecordButtonLayout() {
        if (this.layoutApplied) {
            return;
        }

        int diameter = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        RelativeLayout.LayoutParams recordLayoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
        Rect rectWindow = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectWindow);

        imageButton.setVisibility(View.VISIBLE);

        this.layoutApplied = true;
    }

    private CompassSensorListener sensorListener;

    /**
     * A listener is created only when visible is true and none exists yet, which happens from
     * onCreate; onResume passes false and so only re-registers the existing listener that onPause
     * removed. It is registered for accelerometer, magnetic field and orientation sensors at
     * normal delay.
     */
    private void registerSensors(boolean visible) {
        if (this.sensorListener == null && visible) {
            this.sensorListener = new CompassSensorListener(this, new CompassSensorListener.HeadingListener() {
                @Override
                public void onHeadingChanged(float roll, float azimuth, float pitch) {
                    // Sensor events are ignored until a stake result has arrived, while no picture
                    // source has started, and while a streamed photo is on screen.
                    if (!stakeoutActive) {
                        return;
                    }

                    if (!PhotoStakeoutActivity.this.cameraStarted) {
                        return;
                    }

                    if (PhotoStakeoutActivity.this.findViewById(R.id.imageView_PhotoImage).getVisibility() == View.VISIBLE) {
                        return;
                    }

                    // azimuth is used as heading and pitch as the second attitude angle for the overlay. The
                    // shared LocationState.heading is written only while these conditions hold.
                    LocationState.heading = azimuth;
                    CustomStakeoutCompass compass = (CustomStakeoutCompass) PhotoStakeoutActivity.this.findViewById(R.id.compassStakeout);
                    compass.setHeading(azimuth);
                    ((DrawPanelPhotoView) PhotoStakeoutActivity.this.findViewById(R.id.drawPanelPhotoView)).setAttitude(azimuth, pitch);

                    ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Compass);

                    // The compass toggle button is hidden while the compass has a target. The
                    // compass shows when it has a target or the user switched it on. Visibility is
                    // written only when it differs from the current state.
                    boolean visible = compass.hasTarget() || PhotoStakeoutActivity.this.compassVisible;
                    if (compass.hasTarget())
                    {
                        if (imageButton.getVisibility() == View.VISIBLE) {
                            imageButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (imageButton.getVisibility() == View.GONE) {
                            imageButton.setVisibility(View.VISIBLE);
                        }
                    }

                    if (visible) {
                        if (compass.getVisibility() == View.GONE) {
                            compass.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (compass.getVisibility() == View.VISIBLE) {
                            compass.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }
        if (null != this.sensorListener) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            sensorManager.registerListener(this.sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this.sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this.sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Runs after the content view is set: from onCreate when permission is already granted, or
     * from message -1. It wires the panels and menus, reads camera sizes, and ends by posting 16
     * to start the picture source.
     */
    private void initViews() {
        findViewById(R.id.button_Continue).setOnClickListener(this);

        // Tapping the direction panel swaps the expanded and collapsed layouts and redraws them;
        // TPS devices ignore the tap.
        findViewById(R.id.layout_des_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isTpsDevice())
                    return;

                PhotoStakeoutActivity.this.directionExpanded = !PhotoStakeoutActivity.this.directionExpanded;
                PhotoStakeoutActivity.this.setVisibilityById(R.id.layout_des_direction_min, PhotoStakeoutActivity.this.directionExpanded ? View.GONE : View.VISIBLE);
                PhotoStakeoutActivity.this.setVisibilityById(R.id.layout_des_direction_max, PhotoStakeoutActivity.this.directionExpanded ? View.VISIBLE : View.GONE);
                PhotoStakeoutActivity.this.refreshStakeoutDisplay();
            }
        });

        this.setVisibilityById(R.id.layout_des_direction_min, this.directionExpanded ? View.GONE : View.VISIBLE);
        this.setVisibilityById(R.id.layout_des_direction_max, this.directionExpanded ? View.VISIBLE : View.GONE);

        // Shows the cancel icon while the compass is switched on and the compass icon otherwise.
        // The click flips the flag and the icon; the compass itself changes on the next heading
        // update.
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton_Compass);
        Bitmap bitmap = this.compassVisible ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);
        imageButton.setImageDrawable(new BitmapDrawable(bitmap));

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoStakeoutActivity.this.compassVisible = !PhotoStakeoutActivity.this.compassVisible;
                Bitmap bitmap = PhotoStakeoutActivity.this.compassVisible ? AppHelper.loadBitmap(R.drawable.icon_item_cancel) : AppHelper.loadBitmap(R.drawable.icon_menu_compass);

                ((ImageButton)findViewById(R.id.imageButton_Compass)).setImageDrawable(new BitmapDrawable(bitmap));
            }
        });

        // The electron bubble is offered only in TiltSurvey mode; onToolMenuClick rebuilds this
        // same list.
        CustomToolMenu toolLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
        toolLeft.setToolMenuClickListener(this);
        toolLeft.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        toolLeft.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
            toolLeft.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
        toolLeft.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        toolLeft.updateView();

        CustomToolMenu tool = (CustomToolMenu) findViewById(R.id.tool_menu_right);
        tool.setToolMenuClickListener(this);
        this.updateRightMenu();

        // Any exception here, or a null size array, leaves previewSizes empty, so
        // chooseOptimalSize falls back to the view's own size.
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics("0");
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
            this.previewSizes.clear();
            if(null != previewSizes){
                for (int i = 0; i < previewSizes.length; i++)
                    this.previewSizes.add(previewSizes[i]);
            }
        } catch (Exception ex) {

        }

        this.setupRecordButtonDrag();

        this.messageHandler.sendEmptyMessage(16);
    }

    /**
     * Callbacks go to backgroundHandler. Exceptions are swallowed, so a failed open shows no
     * prompt and no session is built.
     */
    private void openCamera() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            manager.openCamera("0", cameraStateCallback, backgroundHandler);
        } catch (Exception ex) {

        }
    }

    /**
     * Used only on the local-camera path (message 19). The camera opens when the surface is
     * created and closes when it is destroyed, and the screen is kept on while the surface is
     * shown.
     */
    private void setupSurfaceCallback(){
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewCameraView);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.setKeepScreenOn(true);

        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                prepareAndOpenCamera();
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
     * Clearing cameraDevice is what onConfigured checks; a second call does nothing.
     */
    private void closeCamera() {
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

    }

    /**
     * The surface is first adjusted to the chosen size's aspect ratio. The JPEG reader is then
     * sized from the largest JPEG output size of camera "0", with room for one image.
     */
    private void configureImageReader(){
        // Despite its name, largest holds the chosen preview size; the view is resized to its
        // aspect ratio.
        Size largest = getPreviewSize();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewCameraView);
        if(surfaceView instanceof CustomSurfaceView)
        ((CustomSurfaceView)surfaceView).adjustSizeToRatio(largest.getWidth(), largest.getHeight());

        Size jpegSize = largest;
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            StreamConfigurationMap map = manager.getCameraCharacteristics("0").get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            if (null != jpegSizes && jpegSizes.length > 0)
                jpegSize = Collections.max(Arrays.asList(jpegSizes), new CompareSizesByArea());
        } catch (Exception ex) {
        }

        // surfaceCreated can run again when the surface is recreated, so any earlier reader is
        // closed before being replaced.
        if (null != this.imageReader)
            this.imageReader.close();
        this.imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
    }

    /**
     * Must run before openCamera, which posts its callbacks to backgroundHandler. onCreate starts
     * it, and finish stops it.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets already queued messages run and join waits for the thread to end. finish
     * calls this after closeCamera.
     */
    private void stopBackgroundThread() {
        try {
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the background thread from onOpened. The repeating request targets only the preview
     * surface, but the session is configured with imageReader's surface as well. Failures are
     * printed and leave the preview unstarted.
     */
    private void createCameraPreviewSession() {
        try {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.previewCameraView);
            SurfaceHolder holder = surfaceView.getHolder();
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(holder.getSurface());

            cameraDevice.createCaptureSession(Arrays.asList(holder.getSurface(), imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been closed between opening and configuration,
                            // for example when the surface was destroyed.
                            if (null == cameraDevice) {
                                return;
                            }

                            // 当会话准备就绪时，开始显示预览
                            captureSession = session;
                            try {
                                // 自动对焦
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                // 自动调整曝光
                                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                                CaptureRequest mPreviewRequest = builder.build();
                                // 开始显示相机预览
                                captureSession.setRepeatingRequest(mPreviewRequest, null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                        }
                    }, backgroundHandler);

        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilt from empty on each call. Object, road and mountain modes get point navigation; line
     * mode gets point navigation in node mode and line navigation otherwise; curve mode gets point
     * navigation when the controller is active and line navigation otherwise. Other modes get only
     * the optional close item.
     */
    private void updateRightMenu() {
        CustomToolMenu tool = (CustomToolMenu) findViewById(R.id.tool_menu_right);
        tool.clearFunctions();

        //桩点
        switch (SurveyManager.getInstance().getWorkMode()) {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_ROAD:
            case WORK_MODE_STAKEOUT_MOUNTAIN:
                tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
                tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
                tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
                break;
            case WORK_MODE_STAKEOUT_LINE:
                if (LineStakeout.getInstance().isNodeMode()) {
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
                } else {
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE);
                }
                break;
            case WORK_MODE_STAKEOUT_CURVE:
                if (StakeoutCurveController.getInstance().isActive()) {
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
                } else {
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT);
                    tool.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE);
                }
                break;
            default:
                break;
        }

        if (AppHelper.getConfig().isCloseMenuEnabled())
            tool.addFunction(FunctionType.FUNCTION_TYPE_CLOSE);

        tool.updateView();
    }

    /**
     * Drawable currently on the record button; starting at -1 makes the first update always set an
     * image.
     */
    private int recordIconRes = -1;

    /**
     * The INS status text is rewritten only when the tilt state changes; starting at 0 means state
     * 0 never writes text, and the panel is hidden then anyway.
     */
    private int lastTiltState = 0;

    /**
     * While selected the button shows stop. Otherwise, with a recent valid fix, a positive tilt
     * state decides first: bit 0x8000 gives the centre icon, else bit value 2 picks true or false,
     * so 0x8002 shows centre. Without tilt, running NMEA gives the false icon, then
     * fixed/PPP/fixed-tap, float/DGPS, or single. With no recent or valid fix the invalid icon is
     * used and the INS panel hidden.
     */
    private void updateRecordButtonIcon() {
        ImageButton imageButton = ((ImageButton)findViewById(R.id.imageButton_Record));
        @DrawableRes
        int resourceId;
        if (imageButton.isSelected()) {
            resourceId = R.drawable.main_menu_survey_record_stop;
        } else {
            int tiltState = LiveLocationCache.getInstance().getTiltState();
            setVisibilityById(R.id.linearLayout_ins_state, tiltState >  0 ? View.VISIBLE : View.GONE);
            if (this.lastTiltState != tiltState)
            {
                this.lastTiltState = tiltState;
                setTextViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(tiltState));
            }

            if (LiveLocationCache.getInstance().isFixRecent() && (LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)) {
                FixType fixType = LiveLocationCache.getInstance().getSolutionType();
                if (tiltState > 0) {
                    if ((tiltState & 0x8000) > 0)
                        resourceId = R.drawable.main_menu_survey_ins_center;
                    else
                        resourceId = (tiltState & 2) > 0 ? R.drawable.main_menu_survey_ins_true : R.drawable.main_menu_survey_ins_false;
                } else {
                    if (DeviceLinkManager.getInstance().isNmeaRunning())
                        resourceId = R.drawable.main_menu_survey_ins_false;
                    else if (fixType == FixType.FIX_TYPE_FIXED || fixType == FixType.FIX_TYPE_PPP || fixType == FixType.FIX_TYPE_FIXED_TAP)
                        resourceId = R.drawable.main_menu_survey_record_fix;
                    else if (fixType == FixType.FIX_TYPE_FRTK || fixType == FixType.FIX_TYPE_FRTK_TAP || fixType == FixType.FIX_TYPE_DGPS)
                        resourceId = R.drawable.main_menu_survey_record_float;
                    else
                        resourceId = R.drawable.main_menu_survey_record_sigle;
                }
            } else {
                setVisibilityById(R.id.linearLayout_ins_state, View.GONE);

                resourceId = R.drawable.main_menu_survey_record_invalid;
            }
        }
        if(this.recordIconRes != resourceId)
        {
            this.recordIconRes = resourceId;
            imageButton.setImageDrawable(getDrawable(this.recordIconRes));
        }
    }


    /**
     * Ignored here; the stakeout readout is refreshed from the DisconnectEvent handler and the
     * direction toggle instead.
     */
    @Override
    public void updatePosition(long time, double dEastingValue, double dNorthingValue, double fAltitude) {

    }

    /**
     * Like showCollecting, hideProgress, onRecordFinished and onRecordSaved, this only posts a
     * message, so it can be called from any thread.
     */
    @Override
    public void showMessage(boolean bEnable, String strMessage) {
        Message msg = new Message();
        msg.what = 3;
        Bundle data = new Bundle();
        data.putBoolean("Valid", bEnable);
        data.putString("Error", strMessage);
        msg.setData(data);
        if(this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    /**
     * Unlike the posting callbacks, this and updateProgress change views directly, so they must be
     * called on the main thread.
     */
    @Override
    public void refreshView() {
        PhotoStakeoutActivity.this.setVisibilityById(R.id.linearLayout_Progress, View.GONE);

        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(false);
        updateRecordButtonIcon();
    }

    /**
     * Marks the record button selected so it shows the stop icon, hides the continue button, and
     * sets up the progress timer with the given mode and maximum.
     */
    @Override
    public void updateProgress(int type, int totalSize) {
        ((ImageButton)findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButtonIcon();

        PhotoStakeoutActivity.this.setVisibilityById(R.id.button_Continue,View.GONE);
        PhotoStakeoutActivity.this.setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
        timerView.setDrawBackground(Color.WHITE);
        timerView.setMode(type);
        timerView.setMaxValue(totalSize);
        timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

    @Override
    public void showCollecting(int sequenceIndex, String strMessage) {
        Message msg = new Message();
        msg.what = 4;
        Bundle data = new Bundle();
        data.putInt("Index", sequenceIndex);
        data.putString("Message", strMessage);
        msg.setData(data);
        if(this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    @Override
    public void hideProgress() {
        Message msg = new Message();
        msg.what = 5;
        if(this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    /**
     * Missing ids and views that are not TextViews are ignored; null text is shown as empty.
     */
    protected void setTextViewText(int textviewId, String strMessage) {
        View view = findViewById(textviewId);
        if (null == view) {
            return;
        }
        if (null == strMessage)
            strMessage = "";

        if (view instanceof TextView)
            ((TextView) view).setText(strMessage);
    }

    /**
     * Handled as message 1: the record button is reset without opening any save screen.
     */
    @Override
    public void onRecordFinished() {
        Message msg = new Message();
        msg.what = 1;
        if (this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    /**
     * Restores the stakeout reference, stops the watchdog with countdown -1, closes the stream,
     * and tells a GEO-type device to turn its camera off. Then the activity finishes, the camera
     * closes, and its callback thread stops.
     */
    @Override
    public void finish() {
        if (null != savedSurveyMode) {
            StakeoutSettings.getInstance().setStakeoutReference(savedSurveyMode);
        }

        this.countdown = -1;
        this.photoStream.close();
        // Only for the GEO command type, matching the enable command sent in message 16.
        if (DeviceManager.getInstance().isConnected() && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
            DeviceLinkManager.getInstance().sendCommand("SET,DEVICE.AR.CAMERA.ENABLE,NO\r\n");
        }

        super.finish();

        // The camera is closed before the thread that receives its callbacks is stopped.
        closeCamera();
        stopBackgroundThread();
    }

    /**
     * updatePreNext is worked out before the function is dispatched. After dispatch, close
     * finishes the activity, the electron bubble rebuilds the left menu, and "least", or
     * previous/next with arrows enabled, rebuilds the right menu. Previous and next also redraw
     * the overlay.
     */
    @Override
    public void onToolMenuClick(View originalView, int type) {
        boolean updatePreNext = ((type == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId()
                || type == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId())
                && StakeoutSettings.getInstance().isArrowEnabled());

        FunctionDispatcher.getInstance().executeFunction(type);

        if (type == FunctionType.FUNCTION_TYPE_CLOSE.getId()) {
            this.finish();
        }
        else if (type == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()) {
            CustomToolMenu tool = (CustomToolMenu) findViewById(R.id.tool_menu_left);
            tool.clearFunctions();
            tool.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
            tool.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
                tool.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            tool.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            tool.updateView();
        }
        else
        {
            if (type == FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST.getId()
                    || updatePreNext) {
                this.updateRightMenu();
            }
        }

        if (type == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId()
                || type == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId()) {
            ((DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView)).invalidate();
        }
    }

    @Override
    public void onRecordReset() {
        Message msg = new Message();
        msg.what = 2;
        if (this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    /**
     * Handled as message 0, which may open a save screen.
     */
    @Override
    public void onRecordSaved() {
        Message msg = new Message();
        msg.what = 0;
        if (this.messageHandler != null)
            this.messageHandler.sendMessage(msg);
    }

    /**
     * The record button reaches here through the drag listener's tap. With no record or one in the
     * null state, a smooth record starts; otherwise the records in progress are discarded.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_Continue:
                if (null != RecordBase.getInstance())
                    RecordBase.getInstance().resumeRecording();
                break;
            case R.id.imageButton_Record:
                if (null == RecordBase.getInstance() || RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL)
                    FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
                else
                    RecordBase.getInstance().discardRecords();
                break;
        }
    }

    /**
     * Clearing the flag makes the record button layout run again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.layoutApplied = false;
        this.applyRecordButtonLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dispatcher's listener is cleared before the base activity is created.
        FunctionDispatcher.getInstance().setListener(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_stakeout);

        EventBus.getDefault().register(this);

        // This activity takes over RecordBase's view callback; the previous one is kept for
        // onDestroy.
        this.recordListener = RecordBase.getInstance().getViewCallback();
        RecordBase.getInstance().setViewCallback(this);

        // The current reference is saved for finish, then forced to AR azimuth while this screen
        // is open.
        this.savedSurveyMode = StakeoutSettings.getInstance().getStakeoutReference();
        StakeoutSettings.getInstance().setStakeoutReference(DirectionType.TYPE_AR_AZIMUTH);

        // Must come before anything that can open the camera, because openCamera posts to
        // backgroundHandler.
        startBackgroundThread();

        // Photo stream address: the device's configured TCP IP with port 6000.
        photoStream.setSource(DeviceConnectConfig.getInstance().getTcpIp() + ":6000");
        photoStream.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean result) {
                // On the first attempt (countdown below 0) success posts 18, and failure posts 19
                // and shows a prompt. Once the watchdog runs, successes post 20 and failures are
                // ignored, because the next tick tries again.
                if (PhotoStakeoutActivity.this.countdown < 0)
                {
                    PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(result ? 18 : 19);
                    if (!result) {
                        PhotoStakeoutActivity.this.showPromptById(R.string.SYS_FS_INTI_ERROR);
                    }
                } else if(result){
                    PhotoStakeoutActivity.this.messageHandler.sendEmptyMessage(20);
                }
            }

            @Override
            public void onConnectionLost() {

            }
        });

        photoStream.setDataConsumer(new DataListener() {

            @Override
            public void onData(int length, byte[] data) {
                // Tells the watchdog that data arrived, so its idle count starts over.
                PhotoStakeoutActivity.this.dataReceived = true;

                frameBuffer.append(data, length);

                // frame: 4-byte sync CC 33 DD 44, payload length at 12, image index at 16,
                // payload from 20, checksum right after the payload
                while (frameBuffer.size() > 24) {
                    // Drops one byte at a time until the sync bytes sit at the head. The loop
                    // needs more than 24 bytes, so a zero-length frame waits for one extra byte.
                    if (((int)frameBuffer.peek(0) & 0xFF) != 0xCC || ((int)frameBuffer.peek(1) & 0xFF) != 0x33
                            || ((int)frameBuffer.peek(2) & 0xFF) != 0xDD || ((int)frameBuffer.peek(3) & 0xFF) != 0x44) {
                        frameBuffer.discard(1);
                        continue;
                    }
                    // Little-endian length from bytes 12 to 15: E8 03 00 00 gives 1000.
                    int dataFrameSize = ((int)frameBuffer.peek(15) << 24 & 0xFF000000)
                            | (((int)frameBuffer.peek(14) << 16) & 0x00FF0000)
                            | (((int)frameBuffer.peek(13) << 8) & 0x0000FF00)
                            | ((int)frameBuffer.peek(12) & 0x000000FF);
                    // A negative length (high bit of byte 15 set) or one above 98304 drops the
                    // four sync bytes and resumes the search.
                    if(dataFrameSize < 0 || dataFrameSize > 98304) {
                        frameBuffer.discard(4);
                        continue;
                    }
                    // Waits for the rest of the frame: a 1000-byte payload needs 1024 bytes
                    // buffered.
                    if(frameBuffer.size() < (dataFrameSize + 24))
                    {
                        break;
                    }

                    if (PhotoStakeoutActivity.this.photoBytes == null || PhotoStakeoutActivity.this.photoBytes.length < 24 + dataFrameSize) {
                        PhotoStakeoutActivity.this.photoBytes = new byte[24 + dataFrameSize];
                    }

                    // The frame is consumed before its checksum is checked, so a bad frame is
                    // skipped by continue instead of being read again.
                    frameBuffer.read(PhotoStakeoutActivity.this.photoBytes, 24 + dataFrameSize);

                    // The checksum covers only the payload; a 1000-byte payload spans offsets 20
                    // to 1019 and its stored checksum sits at 1020.
                    int checkSum = (int) ResponseParser.calcChecksum(PhotoStakeoutActivity.this.photoBytes, 4 + 16, 0 + dataFrameSize);
                    if (ByteUtils.readInt(PhotoStakeoutActivity.this.photoBytes, 4 + dataFrameSize + 16) != checkSum) {
                        continue;
                    }

                    // The temp file name comes from the frame's image index, and the payload is
                    // written into the project cache.
                    String imageFileName = TextUtil.format2("temp%d.jpg", ByteUtils.readInt(PhotoStakeoutActivity.this.photoBytes, 4 + 12));
                    String filePathName = writeBytesToFile(PhotoStakeoutActivity.this.photoBytes, 4 + 16, dataFrameSize, imageFileName);
                    if (!filePathName.isEmpty()) {
                        // Only one decode is pending at a time; a frame that arrives while one is
                        // pending has its file deleted straight away and is not shown.
                        if (!PhotoStakeoutActivity.this.photoLoading) {
                            PhotoStakeoutActivity.this.photoLoading = true;
                            PhotoStakeoutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Decoding runs on the UI thread, and the temp file is deleted
                                    // right after decoding whether or not it succeeded.
                                    Bitmap originalBitmap = BitmapFactory.decodeFile(filePathName);
                                    new File(filePathName).delete();
                                    if (null == originalBitmap) {
                                        PhotoStakeoutActivity.this.photoLoading = false;
                                        return;
                                    }

                                    // Rotated by 90 degrees, so a 640x480 JPEG becomes 480x640,
                                    // and the overlay is given that rotated size.
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(90);
                                    Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                                            originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                                    originalBitmap.recycle();
                                    ((ImageView) PhotoStakeoutActivity.this.findViewById(R.id.imageView_PhotoImage)).setImageBitmap(rotatedBitmap);
                                    // The previous bitmap is recycled only after the ImageView
                                    // already holds the new one.
                                    if (null != photoBitmap) {
                                        photoBitmap.recycle();
                                        photoBitmap = null;
                                    }
                                    ((DrawPanelPhotoView) PhotoStakeoutActivity.this.findViewById(R.id.drawPanelPhotoView))
                                            .setImageSize(rotatedBitmap.getWidth(), rotatedBitmap.getHeight());

                                    photoBitmap = rotatedBitmap;

                                    PhotoStakeoutActivity.this.photoLoading = false;
                                }
                            });
                        } else {
                            new File(filePathName).delete();
                        }
                    }
                }

            }
        });


        // Without permission, initViews runs later through message -1 once the request is granted.
        if (checkCameraPermission())
            this.initViews();


        // true creates the heading listener; onResume passes false later.
        this.registerSensors(true);

        this.updateRecordButtonIcon();
    }

    /**
     * Bitmap shown in the photo view; kept so it can be recycled when the next one replaces it or
     * in onDestroy.
     */
    private Bitmap photoBitmap = null;

    /**
     * Set on the stream callback when a decode is queued and cleared on the UI thread once that
     * decode ends.
     */
    private boolean photoLoading = false;


    /**
     * Recycles the last photo and hands RecordBase back the callback it had before onCreate.
     */
    @Override
    protected void onDestroy() {
        if (null != photoBitmap) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        RecordBase.getInstance().setViewCallback(this.recordListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Refreshes the title's power display on the main thread.
     */
    public void onEventMainThread(ShowEvent event) {
        ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).updatePowerView();
    }

    /**
     * Stops sensor delivery while paused; onResume registers the same listener again.
     */
    @Override
    public void onPause() {
        if (null != this.sensorListener) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this.sensorListener);
        }

        super.onPause();
    }

    /**
     * Reacts only to request code 1234 whose first permission is CAMERA or RECORD_AUDIO. A grant
     * posts -1, which sets the layout again and runs initViews. A refusal offers a dialog that
     * opens this app's settings page, or shows a prompt on cancel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234 && permissions.length > 0
                && (permissions[0].equals(Manifest.permission.CAMERA) || permissions[0].equals(Manifest.permission.RECORD_AUDIO))) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.messageHandler.sendEmptyMessage(-1);
            } else {
                MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title,
                        R.string.string_permission_dialog_message_camera,
                        R.string.button_setting,
                        R.string.button_cancel,
                        false);
                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int id) {
                        Uri packageUri = Uri.parse("package:" + PhotoStakeoutActivity.this.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                        PhotoStakeoutActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int id) {
                        PhotoStakeoutActivity.this.showPrompt(PhotoStakeoutActivity.this.getString(R.string.toast_error_no_camera_permission));
                    }
                });

                messageDialog.show();
            }
        }
    }

    /**
     * Passes false, so no new listener is made; only the one from onCreate is registered again.
     */
    @Override
    public void onResume() {
        this.registerSensors(false);

        super.onResume();
    }

    /**
     * Refreshes the title status, record icon, stakeout readout and overlay together; a null event
     * is ignored.
     */
    public void onEventMainThread(DisconnectEvent linkStateEvent) {
        if(linkStateEvent == null)
            return;

        ((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).updateStatusInfo();

        this.updateRecordButtonIcon();
        this.refreshStakeoutDisplay();

        ((DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView)).invalidate();
    }

    /**
     * The layoutApplied flag makes this a no-op after the first focus change in a configuration.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.applyRecordButtonLayout();
    }
}
