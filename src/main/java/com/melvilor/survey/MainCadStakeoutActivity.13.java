package com.melvilor.survey;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCompass;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.laser.CameraFloatLayout;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SurveyPointRecord;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.stakeout.StakeoutController;
import app.advert.TpsClient;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.tools.ToolManager;
import app.event.BearingEvent;
import app.event.CoordinateEvent;
import app.event.CountEvent;
import app.event.DisconnectEvent;
import app.event.LevelEvent;
import app.event.MeasurementEvent;
import app.event.RefreshEvent;
import app.event.StationEvent;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;

/**
 * CAD-based stakeout screen. It turns CAD taps into coordinate messages, routes measured positions
 * to CAD tools or stakeout, and reacts to device and laser events on the main thread.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
        implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener {

    /**
     * This flag gates the position, bearing, coordinate, station and refresh handlers.
     * Measurement, count and level events are handled regardless.
     */
    private boolean autoRecordEnabled = false;

    private MxCadDrawPanelView drawPanel = null;

    @Override
    public int touchesEvent(int type, double dx, double dy) {
        // Only the listed modes pick a handler code below. Every other mode except MOVE falls
        // through to the generic code 64 branch.
        if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_POINT || drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE ||
                drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE) {
            PointEntity point = null;
            // In SCREEN_POINT mode the raw tap position is used. The other modes snap to an
            // existing point entity when one is found.
            if (drawPanel.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_POINT) {
                // The map converter takes northing before easting, so dy is passed first. This
                // matches PointEntity, where x holds northing and y holds easting.
                Point p = this.drawPanel.getScreenMapConvert().mapToScreen(dy, dx);
                point = drawPanel.findPointAt(new PointF(p.x, p.y), 0.0, true, true, false);
            }
            double dEasting = 0.0;
            double dNorthing = 0.0;
            double dHeight = 0.0;
            // Height is known only for a snapped point. Taps converted from screen coordinates
            // keep a height of 0.
            if (point != null) {
                dNorthing = point.x;
                dEasting = point.y;
                dHeight = point.z;
            } else if (CadSettings.ucsEnabled) {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                double[] dxy = MxFunction.wcsToUcs(dx, dy, 0.0);
                dEasting = lenUnit.toMeters(dxy[0]);
                dNorthing = lenUnit.toMeters(dxy[1]);
            } else {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                dEasting = lenUnit.toMeters(dx);
                dNorthing = lenUnit.toMeters(dy);
            }

            // Each accepted mode gets its own handler code: 66 point, 67 text, 71 navigation, 68
            // area, 69 distance, 70 angle. The three bundle keys are the same for all of them.
            Message msg = new Message();
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_POINT) {
                msg.what = 66;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT) {
                msg.what = 67;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT) {
                msg.what = 71;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE) {
                msg.what = 68;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION) {
                msg.what = 72;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE) {
                msg.what = 69;
            }
            if (drawPanel.getScreenClickMode() == ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE) {
                msg.what = 70;
            }
            msg.getData().putDouble("PointNorth", dNorthing);
            msg.getData().putDouble("PointEast", dEasting);
            msg.getData().putDouble("PointHeight", dHeight);

            // With no handler attached, the tap is silently dropped.
            if (null != this.messageHandler) {
                this.messageHandler.sendMessage(msg);
            }
        } else if (drawPanel.getScreenClickMode() != ScreenClickMode.MODE_CLICK_SCREEN_MOVE) {
            double dEasting = 0.0;
            double dNorthing = 0.0;
            if (CadSettings.ucsEnabled) {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                double[] dxy = MxFunction.wcsToUcs(dx, dy, 0.0);
                dEasting = lenUnit.toMeters(dxy[0]);
                dNorthing = lenUnit.toMeters(dxy[1]);
            } else {
                UnitType lenUnit = CadConfig.getInstance().getLengthUnit();
                dEasting = lenUnit.toMeters(dx);
                dNorthing = lenUnit.toMeters(dy);
            }

            Message msg = new Message();
            msg.what = 64;
            msg.getData().putDouble("PointNorth", dNorthing);
            msg.getData().putDouble("PointEast", dEasting);
            msg.getData().putDouble("PointHeight", 0.0);
            if (null != this.messageHandler) {
                this.messageHandler.sendMessage(msg);
            }
        }

        // The return value is always 0, whatever the mode.
        return 0;
    }


    /**
     * Exactly one consumer takes each position, checked in this order: an active CAD tool, then
     * the CAD entity workflow (only if it has no pending changes), then mountain stakeout.
     */
    @Override
    public void updatePosition(long id, double dNorthing, double dEasting, double dHeight) {
        if (ToolManager.getInstance().hasTool()) {
            Point3D pt = new Point3D();
            pt.northing = dNorthing;
            pt.easting = dEasting;
            pt.elevation = dHeight;

            double offsetDistance = 0;
            // For the two-point two-line tool with the laser locked, the stored tilt-laser
            // observation replaces the given coordinate, and its horizontal distance is kept. If
            // the record or laser offset is missing, the passed-in position is used unchanged.
            if (DeviceSettings.laserLocked) {
                if (ToolManager.getInstance().getEntityType() == EntityType.ENTITY_TYPE_TOOLS_2PT_2LINE) {
                    SurveyPointRecord pointRecord = ProjectDatabase.getInstance().getPoint(id);
                    if (pointRecord != null && pointRecord.offsetRecord != null
                            && pointRecord.offsetRecord instanceof TiltLaserRecord) {
                        tagNEhCoord coordNeh = ((TiltLaserRecord) pointRecord.offsetRecord).observation.getNEhCoord();
                        pt.northing = coordNeh.getN();
                        pt.easting = coordNeh.getE();
                        pt.elevation = coordNeh.getH();
                        offsetDistance = ((TiltLaserRecord) pointRecord.offsetRecord).getHorizontalDistance();
                    }
                }
            }
            ToolManager.getInstance().addElement(pt);

            // add the measured horizontal distance as a length element
            if (offsetDistance > 1e-4) {
                // offsetDistance stays 0 unless a tilt-laser record was found, so distances of
                // 1e-4 or less add no length element.
                LengthElement la = new LengthElement();
                la.length = offsetDistance;
                ToolManager.getInstance().addElement(la);
            }

            refreshFunctionPanel();

            setTextViewText(R.id.text_function_value, ToolManager.getInstance().getDisplayText());
        } else if (CadDataManager.getInstance().hasEntity() && !CadDataManager.getInstance().hasPendingChanges()) {
            Point3D pt = new Point3D();
            pt.northing = dNorthing;
            pt.easting = dEasting;
            pt.elevation = dHeight;

            CadDataManager.getInstance().canApplyOption(pt);
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(8);
            }
        } else if (this.getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN) {
            if (StakeoutController.getInstance().isLineMode()) {
                PointEntity pt = new PointEntity();
                pt.name = "";
                pt.x = dNorthing;
                pt.y = dEasting;
                pt.z = dHeight;
                StakeoutController.getInstance().setOffsetByPoint(pt);
                StakeoutController.getInstance().setMode(1);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            } else if (StakeoutController.getInstance().getMode() == 0) {
                // If a start point already exists, only its elevation is replaced. Its plan
                // position is kept.
                if (StakeoutController.getInstance().getStartPoint() == null) {
                    PointEntity pt = new PointEntity();
                    pt.name = "";
                    pt.x = dNorthing;
                    pt.y = dEasting;
                    pt.z = dHeight;
                    StakeoutController.getInstance().setStartPoint(pt);
                } else {
                    StakeoutController.getInstance().setStartElevation(dHeight);
                }
                StakeoutController.getInstance().setMode(2);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
            } else if (StakeoutController.getInstance().getMode() == 2) {
                // If an end point already exists, only its elevation is replaced.
                if (StakeoutController.getInstance().getEndPoint() == null) {
                    PointEntity pt = new PointEntity();
                    pt.name = "";
                    pt.x = dNorthing;
                    pt.y = dEasting;
                    pt.z = dHeight;
                    StakeoutController.getInstance().setEndPoint(pt);
                } else {
                    StakeoutController.getInstance().setEndElevation(dHeight);
                }
                StakeoutController.getInstance().setMode(1);
                handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);

                // Code 47 is posted only once both ends have been captured.
                messageHandler.sendEmptyMessage(47);
            }
        }
    }

    /**
     * Despite its name, this holds a System.currentTimeMillis() timestamp: when the last laser
     * command was sent or the last laser measurement arrived. It is not a record id.
     */
    private long lastSelectedId = 0;

    /**
     * Handles a new live position. Nothing happens unless autoRecordEnabled is set.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if (event == null) {
            return;
        }

        // while locked, resend the laser command at most every 2 seconds
        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
            if (DeviceSettings.laserLocked) {
                if ((System.currentTimeMillis() - lastSelectedId) > 2000) {
                    lastSelectedId = System.currentTimeMillis();
                    DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.formatCommand("laser,5")));
                }
            } else {
                // While unlocked the timestamp is kept current. After locking, the first resend
                // therefore waits a full 2 seconds.
                lastSelectedId = System.currentTimeMillis();
            }
        }


        boolean isRefreshImage = false;
        if (this.getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT) {
            if (CadConfig.getInstance().isEnableSurvey()) {
                isRefreshImage = true;
                refreshTitleAndCompass();
            }
        } else if(!this.getWorkMode().isTpsMode()) {
            // Only a valid fix feeds the stake calculation. The title, compass and stakeout
            // display still refresh without one.
            if (LiveLocationCache.getInstance().hasLocation() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                tagNEhCoord coord = LiveLocationCache.getInstance().getCoord();

                // The preview line is updated before calculateStake, using the same coordinate.
                if (this.getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().updatePreviewLine(coord);
                }

                SurveyManager.getInstance().calculateStake(coord.getN(), coord.getE(), coord.getH());
            }

            refreshTitleAndCompass();

            updateStakeoutDisplay();

            isRefreshImage = true;
        }

        // refresh drawPanel
        if (this.drawPanel != null) {
            // Follow-location takes precedence. It asks the panel to update on every event, even
            // when no redraw was flagged.
            if (SystemConfig.getInstance().isFollowLocation()) {
                drawPanel.updateLocationIfIdle();
            } else if (isRefreshImage) {
                drawPanel.invalidate();
            }
        }
    }

    public void onEventMainThread(MeasurementEvent event) {
        if (event == null) {
            return;
        }

        // Measurements below 0.0001 are dropped for every device type before any state changes.
        if (event.getValue() < 0.0001) {
            return;
        }

        if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI) {
            showToast(TextUtil.format2("Distance: %.3fm" ,event.getValue()));

            // For this device the distance becomes an antenna offset only in smooth mode while
            // nothing is recording.
            if (RecordBase.getInstance().getRecordMode() == PointRecordMode.POINT_RECORD_MODE_SMOOTH && RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                RecordBase.getInstance().setAntennaOffset(event.getValue(),0, 0, 0);
                RecordBase.getInstance().resetRecord();
            }
        } else {
            if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK) {
                // Each measurement postpones the periodic laser resend by 2 seconds, even one
                // rejected just below for being under 0.05.
                lastSelectedId = System.currentTimeMillis();

                if (event.getValue() < 0.05) {
                    return;
                }

                RecordBase.getInstance().setHeightInfo(event.getValue(), event.getLabel());

                if (LiveLocationCache.currentRecord != null) {
                    LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_GOOD_SURVEY_SDK, event.getValue(), event.getLabel());
                    refreshTitleAndCompass();
                }
            } else if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY) // goodsurvey sdk
            {
                // Kind 262 signals the locked state. The lock flag follows it, and the menu
                // refreshes only when the flag actually changes.
                if (DeviceSettings.laserLocked && event.getKind() != 262) { // 解除锁定
                    DeviceSettings.laserLocked = false;

                    handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                } else if (!DeviceSettings.laserLocked && event.getKind() == 262) { // 锁定成功
                    DeviceSettings.laserLocked = true;

                    handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
                }

                // Kind 0 is a successful range. It stores the offset, sends the "laser,1" command,
                // forces the lock on and requests a camera frame. Kinds not listed show nothing.
                switch (event.getKind()) {
                    case 0: // 测距成功
                        RecordBase.getInstance().setAntennaOffset(event.getValue(), event.getOffset(), event.getScale(), event.getTolerance());
                        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.formatCommand("laser,1")));
                        DeviceSettings.laserLocked = true;

                        // The previous image is cleared before the capture flag is set, so an
                        // older frame is not used for this measurement.
                        CameraFloatLayout.capturedJpeg = null;
                        CameraFloatLayout.captureNextFrame = true;

                        showToast(TextUtil.format2("%.3f,%.3f,%.3f,%.3f" ,event.getValue(), event.getOffset(), event.getScale(), event.getTolerance()));
                        break;
                    case 262:
                        showToast(getString(R.string.string_laser_error_262));
                        break;
                    case 101:
                        showToast(getString(R.string.string_laser_error_101));
                        break;
                    case 102:
                        showToast(getString(R.string.string_laser_error_102));
                        break;
                    case 201:
                        showToast(getString(R.string.string_laser_error_201));
                        break;
                    case 202:
                        showToast(getString(R.string.string_laser_error_202));
                        break;
                    case 203:
                        showToast(getString(R.string.string_laser_error_203));
                        break;
                    case 301:
                        showToast(getString(R.string.string_laser_error_301));
                        break;
                    case 302:
                        showToast(getString(R.string.string_laser_error_302));
                        break;
                    case 401:
                        showToast(getString(R.string.string_laser_error_401));
                        break;
                    case 402:
                        showToast(getString(R.string.string_laser_error_402));
                        break;
                }
            } else if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_TX) // tx sdk
            {
                // For this device, kind 0 is success and known failure kinds map to message
                // strings. Any unlisted kind shows the generic 401 message.
                switch (event.getKind()) {
                    case 0:
                        RecordBase.getInstance().setAntennaOffset(event.getValue(), 0, 0, 0);

                        if (LiveLocationCache.currentRecord != null) {
                            LiveLocationCache.currentRecord.configure(CommandDeviceType.TYPE_TX, event.getValue(), "");
                            refreshTitleAndCompass();
                        }

                        // A camera frame is requested only in smooth mode while nothing is
                        // recording.
                        if (RecordBase.getInstance().getRecordMode() == PointRecordMode.POINT_RECORD_MODE_SMOOTH && RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                            CameraFloatLayout.capturedJpeg = null;
                            CameraFloatLayout.captureNextFrame = true;
                        }
                        break;
                    case 1:
                        showToastById(R.string.string_laser_error_203);
                        break;
                    case 2:
                        showToastById(R.string.string_laser_error_404);
                        break;
                    case 3:
                        showToastById(R.string.string_laser_error_302);
                        break;
                    case 4:
                        showToastById(R.string.string_laser_error_301);
                        break;
                    case 5:
                        showToastById(R.string.string_laser_error_405);
                        break;
                    case 6:
                        showToastById(R.string.string_laser_error_406);
                        break;
                    case 7:
                        showToastById(R.string.string_laser_error_201);
                        break;
                    case 8:
                        showToastById(R.string.string_laser_error_101);
                        break;
                    case 9:
                        showToastById(R.string.string_laser_error_102);
                        break;
                    case 15:
                        showToastById(R.string.string_laser_error_407);
                        break;
                    default:
                        showToastById(R.string.string_laser_error_401);
                        break;
                }
            }
        }
    }

    /**
     * Shows vertical and corrected horizontal angles, then passes the corrected azimuth to the
     * client. Nothing happens unless autoRecordEnabled is set.
     */
    public void onEventMainThread(BearingEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if (event == null) {
            return;
        }

        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
        setTextViewText(R.id.textView_v_angle, TextUtil.format2("VA:%s",angleFormat.formatSigned(event.getDirection(),AngleFormat.MODE_DEFAULT, 1, true)));

        // The orientation correction is added before normalizing, so the displayed and sent
        // azimuth include it.
        double dAzimuth = NumberParser.normalizeAngle(event.getAzimuth() + TpsOrientationSettings.getInstance().getAzimuthCorrection());
        setTextViewText(R.id.textView_h_angle, TextUtil.format2("HA:%s",angleFormat.formatSigned(dAzimuth,AngleFormat.MODE_DEFAULT, 1, true)));


        TpsClient.getInstance().sendAngle(dAzimuth, event.getAngle());

        // The display bar is refreshed only when the locator reports a change.
        if(SurveyPointLocator.getInstance().setPosition(event.getOffset(), event.getAngle())) {
            updateDisplayBar();
        }

        if (drawPanel != null) {
            drawPanel.invalidate();
        }

        // Without a survey mode the deltas have no meaning, so "?" is shown instead.
        if(SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_NULL) {
            setTextViewText(R.id.text_des_deltaX, "?");
            setTextViewText(R.id.text_des_deltaY, "?");
            setTextViewText(R.id.text_des_deltaH, "?");
        }
    }

    public void onEventMainThread(CoordinateEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        if(event == null) {
            return;
        }

        CustomCompass compass = (CustomCompass) findViewById(R.id.compassState);
        // Hidden compasses are skipped. Each view is updated only while visible.
        if (compass.getVisibility() == View.VISIBLE) {
            compass.setOrientation((float) event.getHeading(), (float) event.getPitch());
        }

        CustomCompass magneticCompass = (CustomCompass) findViewById(R.id.imageView_ImageCompass);
        if (magneticCompass.getVisibility() == View.VISIBLE) {
            magneticCompass.setOrientation((float) event.getHeading(), (float) event.getPitch());
        }
    }

    public void onEventMainThread(StationEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        // Angles are always displayed from the raw observation. The recording filter applies only
        // to the coordinate and stake calculation.
        if (event != null && event.getObservation() != null) {
            PolarObservation polar = event.getObservation();
            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
            setTextViewText(R.id.textView_v_angle, TextUtil.format2("VA:%s",angleFormat.formatSigned(polar.getVerticalAngle(),AngleFormat.MODE_DEFAULT, 1, true)));

            double dAzimuth = NumberParser.normalizeAngle(polar.getHorizontalAngle() + TpsOrientationSettings.getInstance().getAzimuthCorrection());

            setTextViewText(R.id.textView_h_angle, TextUtil.format2("HA:%s",angleFormat.formatSigned(dAzimuth, AngleFormat.MODE_DEFAULT, 1, true)));

            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_RECORDING) {
                polar = TpsSurveyRecorder.getInstance().filterObservation(polar);
                // The filter may reject an observation. In that case no stake result or redraw
                // follows.
                if (polar == null) {
                    return;
                }
            }

            tagNEhCoord coordNeh = SurveyPointLocator.getInstance().computeCoord(polar);
            if (coordNeh != null) {
                tagStakeResult stakeResult = SurveyManager.getInstance().calculateStake(coordNeh.getN(), coordNeh.getE(), coordNeh.getH());
                updateStakeoutDisplay();

                updateDisplayBar();

                TpsClient.getInstance().sendStakeResult(stakeResult);

                if (drawPanel != null) {
                    drawPanel.invalidate();
                }
            }
        } else {
            // A missing observation aborts an active recording with a failure message. Outside
            // recording it is ignored.
            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_RECORDING) {
                showToastById(R.string.string_prompt_survey_failed);
                TpsSurveyRecorder.getInstance().stopRecord();
            }
        }
    }

    public void onEventMainThread(RefreshEvent event) {
        if(!autoRecordEnabled){
            return;
        }

        // A save is started only when the recorder is idle. TPS devices use TPS survey mode,
        // others use smooth mode, which is also used when no RecordBase instance exists.
        if (AppHelper.isTpsDevice()) {
            if (TpsSurveyRecorder.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL) {
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY);
            }
        } else {
            if (RecordBase.getInstance() == null ||
                    (RecordBase.getInstance().getRecordState() == RecordState.RECORD_STATE_NULL)) {
                FunctionDispatcher.getInstance().saveRecord(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
            }
        }
    }

    public void onEventMainThread(CountEvent event) {
        // Only counts 10 to 15 inclusive are forwarded. The count itself is used as the handler
        // code.
        if(event == null || event.getCount() < 10 || event.getCount() > 15){
            return;
        }
        if (null != this.messageHandler) {
            this.messageHandler.sendEmptyMessage(event.getCount());
        }
    }

    /**
     * The level is forwarded under code 11, in the "Progress" key.
     */
    public void onEventMainThread(LevelEvent event) {
        if (event == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Progress", event.getLevel());
        Message msg = new Message();
        msg.what = 11;
        msg.setData(bundle);
        this.messageHandler.sendMessage(msg);

    }

    @Override
    public void onLayerChanged() {
    }

    @Override
    public void commandEnded(String command) {

    }

    @Override
    public void onTouchFinished() {

    }
}
