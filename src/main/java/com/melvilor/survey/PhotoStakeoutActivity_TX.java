/*
 * Runs a photo-guided stakeout screen that shows the live MJPEG camera stream from the connected
 * receiver, draws a stakeout overlay on it, and displays cut/fill and direction offsets next to a
 * draggable record button. onCreate saves several shared settings (stakeout reference, auto-save
 * flag, the RecordBase view callback) and overrides them; finish and onDestroy put them back.
 * initViews builds the menus and posts message 0x10, which sends queued camera power commands
 * through switchCameraMode; when those finish, message 0x11 configures and starts the stream.
 * Recording progress arrives through the RecordViewCallback methods, most of which post numbered
 * messages to messageHandler so that view work runs on the main thread. EventBus events refresh
 * the title bar, record icon, offsets and overlay.
 */
package com.melvilor.survey;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.prirara.mjpegviewer.MjpegView;
import com.prirara.mjpegviewer.MjpegViewError;
import com.prirara.mjpegviewer.MjpegViewStateChangeListener;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonAppCompatActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.LocationState;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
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

import de.greenrobot.event.EventBus;

import app.event.DisconnectEvent;
import app.event.ShowEvent;
import app.survey.config.TiltMode;

import java.util.ArrayList;

public class PhotoStakeoutActivity_TX
    extends CommonAppCompatActivity
    implements View.OnClickListener, RecordViewCallback, ToolMenuClickListener
{
    /**
     * Callback that RecordBase held before this screen took over; onDestroy hands it back so the
     * earlier screen receives record events again.
     */
    private RecordViewCallback      recordListener          = null;

    /**
     * Created on the first registerSensors(true) call, unregistered in onPause and registered
     * again in onResume; while it is null, both of those paths skip the sensor work.
     */
    private CompassSensorListener   orientationSensor;

    /**
     * Set to true on every DisconnectEvent handled here; nothing in this class sets it back to
     * false.
     */
    public static boolean           stakeoutDataChanged     = false;
    /**
     * True selects the large direction panel with icons and unit suffixes, false selects the
     * compact text panel; updateDirectionDisplay fills only the views of the selected panel.
     */
    private boolean                 showDirectionBar        = true;
    /**
     * Stakeout reference that was active when onCreate ran; finish writes it back only when it is
     * non-null.
     */
    private DirectionType           previousSensorMode      = null;
    /**
     * Value of DeviceSettings.autoSaveEnabled at onCreate; the flag is held at false while this
     * screen is open and restored from here in finish.
     */
    private boolean                 savedSmoothFlag         = false;
    /**
     * Last tilt state whose status text was written, so the INS text is rewritten only when the
     * state changes; it starts at 0, the value for which the INS row is hidden anyway.
     */
    private int                     lastTiltState           = 0;
    /**
     * Last drawable applied to the record button; -1 matches no drawable id, so the first
     * updateRecordButtonIcon call always sets the image.
     */
    private int                     lastIconResource        = -1;
    /**
     * Guard that lets positionRecordButton do its work once; onConfigurationChanged clears it so
     * the next call runs again.
     */
    private boolean                 buttonPositioned        = false;
    /**
     * True once message 0x11 has started a stream; 0x11 uses it to stop the old stream before
     * starting a new one, and finish uses it to stop the stream.
     */
    private boolean                 streamStarted           = false;
    private android.graphics.Bitmap frameBitmap             = null;

    /**
     * Built with the no-argument Handler during activity construction, so it is bound to the main
     * thread's looper. Codes: -1 rebuilds the layout, 0 record saved, 1 record finished, 2 reset
     * (ignored), 3 prompt text, 4 collection progress, 5 hide continue, 0x10 device prep and
     * camera power-on, 0x11 start the stream.
     */
    private Handler                 messageHandler          = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case -1:
                // Re-inflates the layout and reruns initViews, which posts 0x10 again; the new
                // views lose any runtime state, such as a dragged record button position.
                setContentView(R.layout.activity_photo_stakeout_tx);
                initViews();
                break;

            case 0:
                // Any record that is not in smooth mode is replaced by a fresh SmoothSurveyRecord
                // before the save step; a null instance is left untouched.
                if (null != RecordBase.getInstance() && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH)
                {
                    RecordBase.setInstance(new SmoothSurveyRecord());
                }
                {
                    // The button is deselected before the icon is recomputed, because
                    // updateRecordButtonIcon reads isSelected to decide between the stop icon and
                    // a status icon.
                    ImageButton imageButton = ((ImageButton) findViewById(R.id.imageButton_Record));
                    imageButton.setSelected(false);

                    updateRecordButtonIcon();
                }

                setVisibilityById(R.id.linearLayout_Progress, View.GONE);

                // 打开点保存界面
                if (PointSurveyConfig.getInstance().isTypeSelectable() && PointSurveyConfig.getInstance().isEnterConfirmEnabled())
                {
                    Intent intent;
                    // Save screen choice: TPS devices use TpsPointSaveActivity; GOOD_SURVEY or TX
                    // command types use OffsetPointSaveActivity when the record height exceeds
                    // 0.0001, otherwise SurveyPointSaveActivity; every other case uses
                    // SurveyPointSaveActivity. Example: a TX device with height 0.0 opens
                    // SurveyPointSaveActivity, and with height 1.8 it opens
                    // OffsetPointSaveActivity.
                    if (AppHelper.isTpsDevice())
                    {
                        intent = new Intent(AppHelper.currentActivity, TpsPointSaveActivity.class);
                    }
                    else
                    {
                        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY
                            || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
                        {
                            if (RecordBase.getInstance().getHeight() > 0.0001)
                            {
                                intent = new Intent(AppHelper.currentActivity, OffsetPointSaveActivity.class);
                            }
                            else
                            {
                                intent = new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);
                            }
                        }
                        else
                        {
                            intent = new Intent(AppHelper.currentActivity, SurveyPointSaveActivity.class);
                        }
                    }

                    // The save screen is started with the POINT_SURVEY function id as its request
                    // code.
                    PhotoStakeoutActivity_TX.this.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId());
                }
                else
                {
                    // Without a type choice and enter confirmation, no save screen is shown and
                    // the record is fetched straight from RecordBase.
                    RecordBase.getInstance().getRecord();
                }
                break;

            case 1:
                // Same cleanup as message 0 (smooth record, deselected button, hidden progress),
                // but no save step follows.
                if (null != RecordBase.getInstance() && RecordBase.getInstance().getSurveyConfig() != PointRecordMode.POINT_RECORD_MODE_SMOOTH)
                {
                    RecordBase.setInstance(new SmoothSurveyRecord());
                }
                {
                    ImageButton imageButton = ((ImageButton) findViewById(R.id.imageButton_Record));
                    imageButton.setSelected(false);

                    updateRecordButtonIcon();
                }
                setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                break;

            // Posted by onRecordReset; nothing is done for it.
            case 2:
                break;

            case 3:
            {
                // Shows the prompt text under key "Error" and shows the continue button only when
                // "Valid" is true; these keys must match the ones set in showMessage.
                CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
                timerView.setPromptTextString(msg.getData().getString("Error"));
                setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
            }
            break;

            case 4:
            {
                // Reads the "Index" and "Message" keys written by showCollecting to move the timer
                // and update its prompt.
                CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
                timerView.setPosValue(msg.getData().getInt("Index"));
                timerView.setPromptTextString(msg.getData().getString("Message"));
            }
            break;

            case 5:
                // Uses INVISIBLE rather than GONE, so the continue button keeps its place in the
                // layout while hidden.
                setVisibilityById(R.id.button_Continue, View.INVISIBLE);
                break;

            case 0x10:
                {
                    // Device info is refreshed unless the serial number is longer than five
                    // characters and its characters at positions 1–2 are "14"; a serial of five
                    // characters or fewer always gets a refresh. After that, the stakeout camera
                    // (1) is requested.
                    String deviceCode = DeviceManager.getInstance().deviceInfo.serialNumber;
                    if (deviceCode.length() > 5 && deviceCode.substring(1, 3).equals("14"))
                    {
                    }
                    else
                    {
                        AppHelper.getInstance().refreshDeviceInfo();
                    }
                }
                // 连接摄像头
                switchCameraMode(1);
                break;

            case 0x11:
                // On/OFF camera
                {
                    // Any running stream is stopped first, so reconfiguring never leaves two
                    // streams open; streamStarted is set before the new stream starts.
                    MjpegView mjpegViewer = (MjpegView) findViewById(R.id.jpegView_PhotoImage);

                    if (streamStarted)
                    {
                        mjpegViewer.stopStream();
                    }
                    streamStarted = true;

                    mjpegViewer.setAdjustHeight(true);
                    mjpegViewer.setSupportPinchZoomAndPan(true);

                    String url = "";

                    // Camera 1 uses viewer mode 2 on port 8081, rotated 180 for serials whose
                    // characters 1–2 are "14", "19" or "31" and 90 otherwise; every other
                    // cameraType, including 2, uses mode 1, no rotation and port 8080. The host is
                    // the configured TCP address in both cases.
                    if (cameraType == 1)
                    {
                        mjpegViewer.setMode(2);
                        String deviceCode = DeviceManager.getInstance().deviceInfo.serialNumber;
                        if (deviceCode.length() > 5 && (deviceCode.substring(1, 3).equals("14") || deviceCode.substring(1, 3).equals("19") || deviceCode.substring(1, 3).equals("31")))
                            mjpegViewer.setRotate(180);
                        else
                            mjpegViewer.setRotate(90);

                        url = "http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8081/stream.mjpeg";
                    }
                    else
                    {
                        mjpegViewer.setMode(1);
                        mjpegViewer.setRotate(0);

                        url = "http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8080/stream.mjpeg";
                    }

                    mjpegViewer.setUrl(url, 25000);
                    mjpegViewer.startStream();
                    mjpegViewer.setUseGestureZoom(false);

                    ((DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView)).setCameraType(cameraType);
                }
                break;


            default:
                break;
            }
        }
    };
    /**
     * Time of the last switchCameraMode call that passed the throttle and same-camera checks;
     * calls within 2000 ms after it are dropped.
     */
    private long                    lastCommandTime         = 0;

    // 0 为不打开， 1为放样相机， 2为瞄准相机
    private int                     cameraType              = 0;

    /**
     * Reads the current stake result from DisplayItemFormatter and does nothing while it is null.
     * Each offset is shown as an absolute value converted from meters to the project length unit,
     * and its sign picks the wording and icon. Zero counts as positive, so 0.0 reads as fill,
     * forward, right, north or east.
     */
    private void updateDirectionDisplay()
    {
        tagStakeResult stakeResult = DisplayItemFormatter.getInstance().getStakeResult();
        if (null == stakeResult)
        {
            return;
        }

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // Large panel: an icon, a title and a value with the unit suffix for each axis. The
        // compact branch below writes a single "label:value" string per axis, without a suffix.
        if (showDirectionBar)
        {
            {
                // Example: dHeight = -0.25 selects the cut icon and cut title, and the value shown
                // is 0.25 m converted to the project unit.
                double dHeight = stakeResult.getDeltaHeight();
                ImageView imageView = (ImageView) findViewById(R.id.img_direction_height);
                if (dHeight >= 0.0)
                {
                    imageView.setImageResource(R.drawable.icon_to_fill);

                    setTextOfView(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
                }
                else
                {
                    imageView.setImageResource(R.drawable.icon_to_cut);

                    setTextOfView(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
                }

                setTextOfView(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dHeight))), unitType.getSuffix()));
            }

            // With direction prompting on, offsets are relative to the walking direction
            // (forward/right); otherwise grid north/east offsets are shown.
            if (StakeoutSettings.getInstance().shouldPromptDirection())
            {
                {
                    double dNorth = stakeResult.getDeltaForward();
                    ImageView imageView = (ImageView) findViewById(R.id.img_direction_north);
                    if (dNorth >= 0.0)
                    {
                        // On TPS devices the icons are mirrored (a positive forward offset shows
                        // the back icon, and the same for left/right below), while the title text
                        // keeps the unmirrored wording.
                        if (AppHelper.isTpsDevice())
                        {
                            imageView.setImageResource(R.drawable.icon_to_back);
                        }
                        else
                        {
                            imageView.setImageResource(R.drawable.icon_to_front);
                        }
                        setTextOfView(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                    }
                    else
                    {
                        if (AppHelper.isTpsDevice())
                        {
                            imageView.setImageResource(R.drawable.icon_to_front);
                        }
                        else
                        {
                            imageView.setImageResource(R.drawable.icon_to_back);
                        }
                        setTextOfView(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                    }

                    setTextOfView(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth))), unitType.getSuffix()));
                }


                {
                    double dEast = stakeResult.getDeltaRight();
                    ImageView imageView = (ImageView) findViewById(R.id.img_direction_east);
                    if (dEast >= 0.0)
                    {
                        if (AppHelper.isTpsDevice())
                        {
                            imageView.setImageResource(R.drawable.icon_to_left);
                        }
                        else
                        {
                            imageView.setImageResource(R.drawable.icon_to_right);
                        }

                        setTextOfView(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                    }
                    else
                    {
                        if (AppHelper.isTpsDevice())
                        {
                            imageView.setImageResource(R.drawable.icon_to_right);
                        }
                        else
                        {
                            imageView.setImageResource(R.drawable.icon_to_left);
                        }
                        setTextOfView(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                    }

                    setTextOfView(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast))), unitType.getSuffix()));
                }
            }
            else
            {
                {
                    // The corrected north/east offsets are used when the corrected-azimuth setting
                    // is on; the same switch applies to east below and to the compact branch.
                    double dNorth = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth();
                    ImageView imageView = (ImageView) findViewById(R.id.img_direction_north);
                    if (dNorth >= 0.0)
                    {
                        imageView.setImageResource(R.drawable.icon_to_north);

                        setTextOfView(R.id.text_des_titleX, getString(R.string.string_display_bar_to_north));
                    }
                    else
                    {
                        imageView.setImageResource(R.drawable.icon_to_south);
                        setTextOfView(R.id.text_des_titleX, getString(R.string.string_display_bar_to_south));
                    }

                    setTextOfView(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth))), unitType.getSuffix()));
                }


                {
                    double dEast = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast();
                    ImageView imageView = (ImageView) findViewById(R.id.img_direction_east);
                    if (dEast >= 0.0)
                    {
                        imageView.setImageResource(R.drawable.icon_to_east);

                        setTextOfView(R.id.text_des_titleY, getString(R.string.string_display_bar_to_east));
                    }
                    else
                    {
                        imageView.setImageResource(R.drawable.icon_to_west);
                        setTextOfView(R.id.text_des_titleY, getString(R.string.string_display_bar_to_west));
                    }

                    setTextOfView(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast))), unitType.getSuffix()));
                }
            }
        }
        else
        {
            {
                // Example: dHeight = 0.4 yields "<fill label>:<0.4 m in project unit>"; the label
                // and the number are joined by a colon with no unit.
                double dHeight = stakeResult.getDeltaHeight();
                setTextOfView(R.id.text_des_deltaHeight,
                    TextUtil.format2("%s:%s", (dHeight >= 0.0) ? getString(R.string.string_display_bar_to_fill) : getString(R.string.string_display_bar_to_cut), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dHeight)))));
            }

            // 判断是否需要转向提示
            if (StakeoutSettings.getInstance().shouldPromptDirection())
            {
                {
                    double dNorth = stakeResult.getDeltaForward();
                    setTextOfView(R.id.text_des_deltaNorth,
                        TextUtil.format2("%s:%s", (dNorth >= 0.0) ? getString(R.string.string_display_bar_forward) : getString(R.string.string_display_bar_backward), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth)))));
                }

                {
                    double dEast = stakeResult.getDeltaRight();
                    setTextOfView(R.id.text_des_deltaEast,
                        TextUtil.format2("%s:%s", (dEast >= 0.0) ? getString(R.string.string_display_bar_right) : getString(R.string.string_display_bar_left), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast)))));
                }
            }
            else
            {
                {
                    double dNorth = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaNorth() : stakeResult.getDeltaNorth();
                    setTextOfView(R.id.text_des_deltaNorth,
                        TextUtil.format2("%s:%s", (dNorth >= 0.0) ? getString(R.string.string_display_bar_to_north) : getString(R.string.string_display_bar_to_south), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dNorth)))));
                }

                {
                    double dEast = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stakeResult.getCorrectedDeltaEast() : stakeResult.getDeltaEast();
                    setTextOfView(R.id.text_des_deltaEast,
                        TextUtil.format2("%s:%s", (dEast >= 0.0) ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west), TextUtil.formatDouble(unitType.fromMeters(Math.abs(dEast)))));
                }
            }
        }
    }

    /**
     * Makes the record button draggable within its parent while keeping taps working. The touch
     * listener consumes every event, so a tap is turned into a direct onClick call on ACTION_UP. A
     * single LayoutParams object of fixed button size is reused for every move.
     */
    private void setupRecordButtonDrag()
    {
        final android.widget.ImageButton button = (android.widget.ImageButton) findViewById(R.id.imageButton_Record);
        final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        final int halfSize = buttonSize / 2;
        final android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(buttonSize, buttonSize);

        button.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            // dragged turns true after more than 8 px of movement on either axis; lastRawX/Y is
            // the screen point offsets are measured from; posX/posY is the button centre in parent
            // coordinates.
            boolean dragged = false;
            float lastRawX, lastRawY, posX, posY;

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event)
            {
                final android.view.View parent = (android.view.View) button.getParent();
                switch (event.getAction())
                {
                case android.view.MotionEvent.ACTION_DOWN:
                    // Stores the touch-down screen point, clears the drag flag and takes the
                    // centre from the current bounds using integer division, then shows the
                    // pressed state.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragged = false;
                    // 设置button中心点
                    posX = (button.getLeft() + button.getRight()) / 2;
                    posY = (button.getTop() + button.getBottom()) / 2;
                    button.setPressed(true);
                    return true;

                case android.view.MotionEvent.ACTION_MOVE:
                    // Offsets are measured from the last accepted point, not the previous event. A
                    // rejected move below leaves that reference unchanged, so the offset keeps
                    // growing until the button can move again.
                    float offsetX = event.getRawX() - lastRawX;
                    float offsetY = event.getRawY() - lastRawY;
                    // The event that crosses the 8 px threshold still applies its whole offset,
                    // because the offset was computed before the reference is reset.
                    if (!dragged && (Math.abs(offsetX) > 8 || Math.abs(offsetY) > 8))
                    {
                        dragged = true;
                        // 重新计算偏移基准点
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }

                    if (dragged)
                    {
                        // 左右限制是不能小于button中心点距离tab基准点的距离
                        if (posX + offsetX < halfSize || parent.getWidth() - (posX + offsetX) < halfSize)
                        {
                            // when move point out of parent halfSize point , do not move button.
                            return true;
                        }
                        // 上下限制是不能小于button中心点距离tab基准点的距离
                        if (posY + offsetY < halfSize || parent.getHeight() - (posY + offsetY) < halfSize)
                        {
                            // when move point out of parent halfSize point , do not move button.
                            return true;
                        }

                        // Bounds checks above: with a 100 px button (half 50) in a 400 px wide
                        // parent, a centre of 200 plus an offset of 180 gives 380, leaving 20 <
                        // 50, so the move is ignored; an offset of 140 gives 340, leaving 60,
                        // which is accepted.
                        posY += offsetY;
                        posX += offsetX;


                        // Margins are derived from the new centre: left = centre − half size,
                        // right = parent width − centre − half size. Example: centre 340, width
                        // 400, size 100 gives left 290 and right 10, a span of 100. A negative
                        // left or right margin is set to 0 and the opposite side is mirrored
                        // around the centre.
                        float left = posX - buttonSize / 2;
                        float right;
                        float bottom;
                        float top;

                        // 如果左边小于0，则表示水平移动坐标点的位置到中心位置
                        if (left - 0 < 0)
                        {
                            left = 0;
                            right = parent.getWidth() - posX * 2;
                        }
                        else
                        {
                            right = parent.getWidth() - (posX + buttonSize / 2);
                            // 如果右边小于0，则表示水平移动坐标点的位置到中心位置
                            if (right < 0)
                            {
                                right = 0;
                                left = parent.getWidth() - (parent.getWidth() - posX) * 2;
                            }
                        }

                        // 如果上边小于0，则表示垂直移动坐标点的位置到中心位置
                        top = posY - buttonSize / 2;
                        if (top - 0 < 0)
                        {
                            top = 0;
                            bottom = parent.getHeight() - posY * 2;
                        }
                        else
                        {
                            bottom = parent.getHeight() - (posY + buttonSize / 2);
                            // 如果下边小于0，则表示垂直移动坐标点的位置到中心位置
                            if (bottom < 0)
                            {
                                bottom = 0;
                                top = parent.getHeight() - (parent.getHeight() - posY) * 2;
                            }
                        }


                        // 使得左右对称, 上下对称
                        if ((parent.getWidth() - left - right) != (parent.getHeight() - top - bottom))
                        {
                            // When the horizontal and vertical spans differ, both are set to the
                            // smaller one around the centre to keep the button square; spans of
                            // 100 and 80 both become 80, so left = posX − 40 and top = posY − 40.
                            float fMin = Math.min((parent.getWidth() - left - right), (parent.getHeight() - top - bottom));

                            left = posX - fMin / 2;
                            right = parent.getWidth() - (posX + fMin / 2);
                            top = posY - fMin / 2;
                            bottom = parent.getHeight() - (posY + fMin / 2);
                        }

                        // Margins are truncated to int before layout. The reference point advances
                        // only after an applied move, which keeps the next offset incremental.
                        layoutParams.setMargins((int) left, (int) top, (int) right, (int) bottom);
                        button.setLayoutParams(layoutParams);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    return true;

                case android.view.MotionEvent.ACTION_UP:
                    // A release without a drag counts as a tap and goes straight to onClick, which
                    // starts or discards a record; releasing after a drag never triggers it.
                    if (!dragged)
                    {
                        onClick(button);
                    }
                    button.setPressed(false);
                    return true;
                }

                // Returning true consumes every event type, so no other click or long-press
                // handling on the button runs.
                return true;
            }
        });
    }

    /**
     * Runs its body once until buttonPositioned is cleared. It is called from onWindowFocusChanged
     * and onConfigurationChanged, and it makes the record button visible.
     */
    private void positionRecordButton()
    {
        if (buttonPositioned) return;
        buttonPositioned = true;

        int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
        android.widget.RelativeLayout.LayoutParams layoutParams =
            new android.widget.RelativeLayout.LayoutParams(buttonSize, buttonSize);

        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);

        android.graphics.Rect visibleRect = new android.graphics.Rect();
        PhotoStakeoutActivity_TX.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);

        imageButton.setVisibility(View.VISIBLE);
    }

    /**
     * With isResumed true, the compass listener is created if missing; with false, only an
     * existing listener is registered again. Accelerometer, magnetic-field and orientation sensors
     * are each registered at normal delay to the same listener.
     */
    private void registerSensors(boolean isResumed)
    {
        if (null == orientationSensor && isResumed)
        {
            orientationSensor = new CompassSensorListener(this, new CompassSensorListener.HeadingListener()
            {
                @Override
                public void onHeadingChanged(float roll, float azimuth, float pitch)
                {
                    // Only the azimuth is kept, in LocationState.pitch; roll and pitch are ignored here.
                    LocationState.pitch = azimuth;
                }
            });
        }

        if (null != orientationSensor)
        {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor sensorOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            sensorManager.registerListener(orientationSensor, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationSensor, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(orientationSensor, sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Wires the continue button, the direction toggle, the stream frame listener and both tool
     * menus, sets up dragging, and finally posts 0x10 to power up the camera. It is used by
     * onCreate and by handler message -1.
     */
    private void initViews()
    {
        findViewById(R.id.button_Continue).setOnClickListener(this);

        findViewById(R.id.layout_des_direction).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TPS devices keep the current panel; elsewhere the tap swaps the compact and
                // large panels and repaints the offsets at once.
                if (AppHelper.isTpsDevice())
                {
                    return;
                }

                showDirectionBar = !showDirectionBar;

                setVisibilityById(R.id.layout_des_direction_min, showDirectionBar ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.layout_des_direction_max, showDirectionBar ? View.VISIBLE : View.GONE);

                updateDirectionDisplay();
            }
        });
        // Initial panel visibility follows the current flag, so views rebuilt through message -1
        // keep the last choice.
        setVisibilityById(R.id.layout_des_direction_min, showDirectionBar ? View.GONE : View.VISIBLE);
        setVisibilityById(R.id.layout_des_direction_max, showDirectionBar ? View.VISIBLE : View.GONE);

        MjpegView mjpegViewer_photo = (MjpegView) findViewById(R.id.jpegView_PhotoImage);

        mjpegViewer_photo.setStateChangeListener(new MjpegViewStateChangeListener()
        {
            @Override
            public void onServerConnected()
            {
            }

            @Override
            public void onNewFrame(android.graphics.Bitmap frame)
            {
                // Every frame passes its pixel size and the current camera type to the overlay
                // panel so its drawing matches the image; the other stream callbacks are ignored.
                DrawPanelPhotoView panel = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
                panel.setCameraType(cameraType);
                panel.setImageSize(frame.getWidth(), frame.getHeight());
            }

            @Override
            public void onOffsetChanged(float xOffset, float yOffset)
            {
            }

            @Override
            public void onScaleChanged(float scale)
            {
            }

            @Override
            public void onMeasurementChanged(android.graphics.Rect measurement)
            {
            }

            @Override
            public void onError(MjpegViewError error)
            {
            }

            @Override
            public void onStreamDownloadStart()
            {
            }

            @Override
            public void onStreamDownloadStop()
            {
            }
        });

        CustomToolMenu customToolMenu = (CustomToolMenu) findViewById(R.id.tool_menu_left);
        customToolMenu.setToolMenuClickListener(this);
        // Left menu: survey settings, point library, electronic bubble only in tilt-survey mode,
        // then antenna settings. onToolMenuClick rebuilds the same sequence.
        customToolMenu.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        customToolMenu.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
        {
            customToolMenu.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
        }
        customToolMenu.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        customToolMenu.updateView();

        CustomToolMenu customToolMenuRight = (CustomToolMenu) findViewById(R.id.tool_menu_right);
        customToolMenuRight.setToolMenuClickListener(this);

        updateRightToolMenu();

        setupRecordButtonDrag();

        // Posted rather than called, so the camera switch runs after initViews has returned.
        messageHandler.sendEmptyMessage(0x10);
    }

    /**
     * Asks the device to switch cameras through a queued command run shown by the waiting layout,
     * then restarts the stream through message 0x11. Calls are dropped while inside the 2-second
     * throttle, when the camera is already selected, or while another command run is visible.
     */
    private void switchCameraMode(int camera)
    {
        // 限制连续操作
        if (System.currentTimeMillis() - lastCommandTime < 2000)
        {
            return;
        }

        // cameraType starts at 0, so the first request for camera 1 passes this check.
        if (cameraType == camera)
        {
            return;
        }

        // The timestamp is taken before the busy check, so a call refused because a command run is
        // showing still starts a new 2-second window.
        lastCommandTime = System.currentTimeMillis();

        // 是否在处理命令
        CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        if (commandWaittingLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }

        // 界面切换
        DrawPanelPhotoView panel = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
        // The overlay switches to the new camera type before the device commands run.
        panel.setCameraType(camera);

        // The list holds an OFF command for the current camera when one is on, then an ON command
        // for the requested one. Example, switching 1 to 2: "SET,CAMERA,STAKEOUT,OFF" expecting
        // "#SET,CAMERA,STAKEOUT,OFF,OK", then "SET,CAMERA,AIM,ON" expecting
        // "#SET,CAMERA,AIM,ON,OK"; each item has retryCount 5 and timeout 9.
        ArrayList<CommandItem> arrayCommand = new ArrayList<>();

        // Power off
        if (cameraType > 0)
        {
            CommandItem commandItem = new CommandItem();

            switch (cameraType)
            {
            case 1:
                commandItem.command = "SET,CAMERA,STAKEOUT,OFF";
                break;

            case 2:
                commandItem.command = "SET,CAMERA,AIM,OFF";
                break;
            }
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
            commandItem.retryCount = 5;
            commandItem.timeout = 9;
            arrayCommand.add(commandItem);
        }

        // power on
        {
            CommandItem commandItem = new CommandItem();
            switch (camera)
            {
            case 1:
                commandItem.command = "SET,CAMERA,STAKEOUT,ON";
                break;

            case 2:
                commandItem.command = "SET,CAMERA,AIM,ON";
                break;
            }
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
            commandItem.retryCount = 5;
            commandItem.timeout = 9;
            arrayCommand.add(commandItem);
        }

        // cameraType changes before the commands complete, so a later request for the same camera
        // is ignored whatever the commands' outcome.
        cameraType = camera;

        // The power-on item is always added, so this branch always runs.
        if (arrayCommand.size() > 0)
        {
            // 发送命令
            NtripCommandSender.getInstance().setCommands(arrayCommand);

            commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
            {
                @Override
                public void onCommandFinished(boolean isSuccess)
                {
                    // The success flag is not checked: the stream is restarted 500 ms after the
                    // run finishes either way, and cancelling does nothing.
                    messageHandler.sendEmptyMessageDelayed(0x11, 500);
                }

                @Override
                public void onCancel()
                {
                }
            });
            commandWaittingLayout.start();
        }
    }

    /**
     * Clears the right menu and refills it from the work mode: point navigation (nearest, next,
     * previous) for object, road and mountain stakeout, line node mode and an active curve; line
     * navigation (next, previous) for line or curve otherwise. Other modes get an empty menu.
     * Clearing first keeps repeated calls from duplicating entries.
     */
    private void updateRightToolMenu()
    {
        CustomToolMenu customToolMenuRight = (CustomToolMenu) findViewById(R.id.tool_menu_right);
        customToolMenuRight.clearFunctions();

        switch (SurveyManager.getInstance().getWorkMode())
        {
        case WORK_MODE_STAKEOUT_LINE:
            if (LineStakeout.getInstance().isNodeMode())
            {
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
            }
            else
            {
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE);
            }

            break;

        case WORK_MODE_STAKEOUT_OBJECT:
        case WORK_MODE_STAKEOUT_ROAD:
        case WORK_MODE_STAKEOUT_MOUNTAIN:
            customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
            customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
            customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
            break;

        case WORK_MODE_STAKEOUT_CURVE:
            if (StakeoutCurveController.getInstance().isActive())
            {
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
            }
            else
            {
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT);
                customToolMenuRight.addFunction(FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE);
            }
            break;

        default:
            break;
        }

        customToolMenuRight.updateView();
    }

    /**
     * A selected button (record in progress) shows the stop icon. Otherwise the icon reflects tilt
     * state and fix quality, and the invalid icon is the fallback.
     */
    private void updateRecordButtonIcon()
    {
        ImageButton mainRecordButton = (ImageButton) findViewById(R.id.imageButton_Record);
        int iconResourceId = R.drawable.main_menu_survey_record_invalid;
        if (mainRecordButton.isSelected())
        {
            iconResourceId = R.drawable.main_menu_survey_record_stop;
        }
        else
        {
            // The INS row is shown while the tilt state is above 0; its text is rewritten only
            // when the state differs from lastTiltState.
            int iStarInfo = LiveLocationCache.getInstance().getTiltState();
            setVisibilityById(R.id.linearLayout_ins_state, iStarInfo > 0 ? View.VISIBLE : View.GONE);
            if (lastTiltState != iStarInfo)
            {
                lastTiltState = iStarInfo;
                setTextOfView(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(iStarInfo));
            }

            // Without a recent fix or with an invalid solution, the invalid icon stays and the INS
            // row is hidden, overriding the visibility set just above.
            if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
            {
                FixType fixType = LiveLocationCache.getInstance().getSolutionType();

                if (iStarInfo > 0)
                {
                    // Bit 0x8000 is tested before bit 0x02: a state of 0x8002 gives the centre
                    // icon, 0x0002 gives ins_true, and 0x0001 gives ins_false.
                    if ((iStarInfo & 0x8000) > 0)
                    {
                        iconResourceId = R.drawable.main_menu_survey_ins_center;
                    }
                    else if ((iStarInfo & 0x02) > 0)
                    {
                        iconResourceId = R.drawable.main_menu_survey_ins_true;
                    }
                    else
                    {
                        iconResourceId = R.drawable.main_menu_survey_ins_false;
                    }
                }
                else
                {
                    // With no tilt state, a running NMEA link gives ins_false whatever the fix.
                    // Otherwise fixed, PPP or fixed-TAP gives the fix icon, FRTK, FRTK-TAP or DGPS
                    // gives the float icon, and anything else gives the single icon.
                    if (DeviceLinkManager.getInstance().isNmeaRunning())
                    {
                        iconResourceId = R.drawable.main_menu_survey_ins_false;
                    }
                    else if (fixType == FixType.FIX_TYPE_FIXED || fixType == FixType.FIX_TYPE_PPP || fixType == FixType.FIX_TYPE_FIXED_TAP)
                    {
                        iconResourceId = R.drawable.main_menu_survey_record_fix;
                    }
                    else if (fixType == FixType.FIX_TYPE_FRTK || fixType == FixType.FIX_TYPE_FRTK_TAP || fixType == FixType.FIX_TYPE_DGPS)
                    {
                        iconResourceId = R.drawable.main_menu_survey_record_float;
                    }
                    else
                    {
                        iconResourceId = R.drawable.main_menu_survey_record_sigle;
                    }
                }
            }
            else
            {
                setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
            }
        }

        // 当iconResourceId没有变化时，不需要更换
        if (lastIconResource == iconResourceId)
        {
            return;
        }

        lastIconResource = iconResourceId;
        mainRecordButton.setImageDrawable(getDrawable(iconResourceId));
    }

    /**
     * Posts message 0 so the save screen choice and the view updates run on the main thread.
     */
    @Override
    public void onRecordSaved()
    {
        android.os.Message message = new android.os.Message();
        message.what = 0;

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Passes the continue flag as "Valid" and the text as "Error" to message 3.
     */
    @Override
    public void showMessage(boolean isShowContinue, String displayMessage)
    {
        android.os.Message message = new android.os.Message();
        message.what = 3;
        android.os.Bundle data = new android.os.Bundle();
        data.putBoolean("Valid", isShowContinue);
        data.putString("Error", displayMessage);
        message.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Position offsets from the record are not used here; the offset display is refreshed from
     * DisconnectEvent and the panel toggle instead.
     */
    @Override
    public void updatePosition(long currentTime, double northDiff, double eastDiff, double heightDiff)
    {
    }

    @Override
    public void onRecordReset()
    {
        android.os.Message message = new android.os.Message();
        message.what = 2;

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Unlike the posting callbacks, this method and updateProgress touch views directly, so they
     * must be called on the main thread.
     */
    @Override
    public void refreshView()
    {
        setVisibilityById(R.id.linearLayout_Progress, View.GONE);

        ImageButton imageButton = ((ImageButton) findViewById(R.id.imageButton_Record));
        imageButton.setSelected(false);
        updateRecordButtonIcon();
    }

    /**
     * Selecting the button first makes the icon switch to stop; the continue button is hidden and
     * the timer is reset with the given mode, maximum and start prompt.
     */
    @Override
    public void updateProgress(int mode, int maxTime)
    {
        ImageButton imageButton = ((ImageButton) findViewById(R.id.imageButton_Record));
        imageButton.setSelected(true);
        updateRecordButtonIcon();
        setVisibilityById(R.id.button_Continue, View.GONE);
        setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);

        CustomTimerView timerView = (CustomTimerView) findViewById(R.id.timerView);
        timerView.setDrawBackground(-1);
        timerView.setMode(mode);
        timerView.setMaxValue(maxTime);
        timerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
    }

    /**
     * Passes the elapsed count as "Index" and the text as "Message" to message 4.
     */
    @Override
    public void showCollecting(int currentTime, String displayMessage)
    {
        android.os.Message message = new android.os.Message();
        message.what = 4;
        Bundle data = new Bundle();
        data.putInt("Index", currentTime);
        data.putString("Message", displayMessage);
        message.setData(data);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Message 5 only hides the continue button; the progress layout stays visible until message 0
     * or 1, or refreshView.
     */
    @Override
    public void hideProgress()
    {
        android.os.Message message = new android.os.Message();
        message.what = 5;

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Posts message 1, which resets the record button and hides progress without opening a save
     * screen.
     */
    @Override
    public void onRecordFinished()
    {
        android.os.Message message = new android.os.Message();
        message.what = 1;

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Undoes what onCreate and the camera setup changed: restores the stakeout reference, stops
     * the stream, turns the active camera off with a single CRLF-terminated command sent straight
     * over the link (no waiting layout or response check), and restores the auto-save flag. Camera
     * type 0 sends nothing.
     */
    @Override
    public void finish()
    {
        // 恢复原始设置
        if (previousSensorMode != null)
        {
            StakeoutSettings.getInstance().setStakeoutReference(previousSensorMode);
        }

        if (streamStarted)
        {
            MjpegView mjpegViewer_photo = (MjpegView) findViewById(R.id.jpegView_PhotoImage);
            mjpegViewer_photo.stopStream();
        }
        streamStarted = false;


        switch (cameraType)
        {
        case 1:
            DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,STAKEOUT,OFF\r\n");
            break;

        case 2:
            DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,AIM,OFF\r\n");
            break;
        }

        DeviceSettings.autoSaveEnabled = savedSmoothFlag;
        super.finish();
    }


    @Override
    public void onToolMenuClick(View view, int nMenuItemID)
    {
        // Computed before the function runs: the right menu is rebuilt after nearest-point, or
        // after previous/next point when arrow mode is enabled.
        boolean bReloadRightToolMenu = (nMenuItemID == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId()
            || nMenuItemID == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId()) && StakeoutSettings.getInstance().isArrowEnabled();

        FunctionDispatcher.getInstance().executeFunction(nMenuItemID);

        if (nMenuItemID == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId())
        {
            // The left menu is rebuilt with the current tilt mode, so the bubble entry appears or
            // disappears with it.
            CustomToolMenu customToolMenuLeft = (CustomToolMenu) findViewById(R.id.tool_menu_left);
            customToolMenuLeft.clearFunctions();
            customToolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
            customToolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            if (DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
            {
                customToolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            }
            customToolMenuLeft.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            customToolMenuLeft.updateView();
        }
        else if (nMenuItemID == FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST.getId() || bReloadRightToolMenu)
        {
            updateRightToolMenu();
        }

        // The overlay is redrawn after stepping to another point.
        if (nMenuItemID == FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE.getId() || nMenuItemID == FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT.getId())
        {
            DrawPanelPhotoView panel = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
            panel.invalidate();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Resumes a paused record when one exists; without a record the tap does nothing.
        case R.id.button_Continue:
            if (null != RecordBase.getInstance())
            {
                RecordBase.getInstance().resumeRecording();
            }
            break;
        // While a record is in any state other than NULL, a tap discards it; otherwise a smooth
        // record is started through FunctionDispatcher. This case is reached through the drag
        // listener's ACTION_UP.
        case R.id.imageButton_Record:
            if (null != RecordBase.getInstance() && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL)
            {
                RecordBase.getInstance().discardRecords();
            }
            else
            {
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Clearing the guard lets positionRecordButton run again for the new configuration.
        buttonPositioned = false;
        positionRecordButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The dispatcher listener is cleared before super.onCreate, so no earlier listener
        // receives dispatcher callbacks while this screen is set up.
        FunctionDispatcher.getInstance().setListener(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_stakeout_tx);

        EventBus.getDefault().register(this);

        // The previous record callback is kept and restored in onDestroy. RecordBase.getInstance()
        // must be non-null on entry here and there.
        recordListener = RecordBase.getInstance().getViewCallback();
        RecordBase.getInstance().setViewCallback(this);

        // 保留当前坐标显示参照
        previousSensorMode = StakeoutSettings.getInstance().getStakeoutReference();
        // While the screen is open, offsets are computed against the AR azimuth reference; finish
        // restores the saved one.
        StakeoutSettings.getInstance().setStakeoutReference(DirectionType.TYPE_AR_AZIMUTH);

        savedSmoothFlag = com.melvilor.device.setting.DeviceSettings.autoSaveEnabled;
        // Auto-save is held off while this screen is open; finish restores the value saved just
        // above.
        com.melvilor.device.setting.DeviceSettings.autoSaveEnabled = false;

        initViews();

        // The coordinate sensor mode is switched to INS whenever it is anything else.
        if (SystemConfig.getInstance().getCoordinateSensorMode() != SensorMode.MODE_SENSOR_INS)
        {
            SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_INS);
        }

        DeviceLinkManager.getInstance().setSaveEnabled(true);

        // 注册方向传感器
        registerSensors(true);

        // The icon is computed once at start; later updates come from DisconnectEvent and the
        // record callbacks.
        updateRecordButtonIcon();
    }

    /**
     * Hands the record callback back to whichever RecordBase instance is current, which may be a
     * SmoothSurveyRecord created by messages 0 or 1 rather than the one seen in onCreate, and
     * unregisters from EventBus as registered in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        if (frameBitmap != null)
        {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        RecordBase.getInstance().setViewCallback(recordListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each ShowEvent and only refreshes the power indicator in the
     * title bar.
     */
    public void onEventMainThread(ShowEvent event)
    {
        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updatePowerView();
    }

    /**
     * Missing views are skipped, null text is written as an empty string, and only TextView
     * instances are updated, so the many calls in updateDirectionDisplay are tolerated when the
     * current layout lacks a view.
     */
    protected void setTextOfView(int nId, String text)
    {
        View view = findViewById(nId);
        if (null == view)
        {
            return;
        }

        if (null == text)
        {
            text = "";
        }

        if (view instanceof TextView)
        {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public void onPause()
    {
        // Unregisters the compass listener from every sensor it was registered to; onResume
        // registers it again.
        if (orientationSensor != null)
        {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(orientationSensor);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Passing false registers only a listener that already exists, so the one created in
        // onCreate is reused and none is created here.
        registerSensors(false);

        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Gives positionRecordButton a chance to run once the window has focus; the guard keeps
        // repeated focus changes from redoing it.
        positionRecordButton();
    }

    public void onEventMainThread(DisconnectEvent event)
    {
        // A null event is ignored. Otherwise the title status, record icon and offsets are
        // refreshed, the shared change flag is set and the overlay is redrawn.
        if (null == event)
        {
            return;
        }

        ((CustomSurveyTitle) findViewById(R.id.customActivityTitle)).updateStatusInfo();
        updateRecordButtonIcon();
        updateDirectionDisplay();

        stakeoutDataChanged = true;

        {
            DrawPanelPhotoView panel = (DrawPanelPhotoView) findViewById(R.id.drawPanelPhotoView);
            panel.invalidate();
        }
    }
}
