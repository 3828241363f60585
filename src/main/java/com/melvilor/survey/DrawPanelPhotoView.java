/*
 * Draws stakeout guidance, either over a camera preview or as a compass-style guide when no camera
 * is active. Callers supply the image size, attitude and camera type through the setters. onDraw
 * then reads the current stakeout result, live position and device command type from shared
 * singletons on every frame. In camera mode it turns the device and the target into screen pixels
 * in one of three device-specific ways, then draws the link, arrows, flag and labels and drives
 * the alarm and spoken prompts. setCameraType loads the camera parameters that the TX projection
 * in onDraw relies on, so it should run before drawing in that mode.
 */
package com.melvilor.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.alpha.surpro.R;
import com.fmi.theia.LibARCore;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.VectorNodeNE;

import java.util.ArrayList;
import java.util.Date;

/**
 * All drawing happens in onDraw on one reused Paint. The view keeps only the inputs set through
 * its setters, a redraw timestamp and a speech state; everything else is read again on each frame.
 */
public class DrawPanelPhotoView extends View {
    /**
     * Holds the last proximity band spoken. 3 means within the prompt range, 2 within twice it, 1
     * within three times it, and 0 means the deviation message was just given. The starting 100
     * lies outside 0–9, so the deviation message stays silent until one of the bands has been
     * entered. Each band's message is spoken only on entry, not on every frame.
     */
    private int speakState = 100;

    /**
     * One tokenizer is shared by every parse in onDraw, and each getDouble reads from the most
     * recent split. A split must therefore come directly before the reads that belong to it; for
     * example, the GEO branch splits controlStr first and then gnssLocation.
     */
    private com.melvilor.base.StringSplitter splitter = new com.melvilor.base.StringSplitter();

    // 图像的宽高
    private int imageWidth = 480;
    /**
     * Source image size in pixels. It normalises projected pixel coordinates and sets the
     * aspect-fit box. If either value is zero or negative, the camera overlay skips all target
     * drawing.
     */
    private int imageHeight = 640;

    /**
     * A positive value selects the camera overlay in onDraw; zero or below selects the compass
     * view. Types 1 and 2 differ in preview fitting, pole string and axis convention in the TX
     * path. Set it through setCameraType so the projection config follows the type.
     */
    private int cameraType = 1;

    /**
     * Set by setAttitude and used only by the compass view, where it rotates the cardinal letters
     * and is added to the target azimuth.
     */
    private float heading = 0;

    /**
     * Measured in degrees and used only by the compass view. It picks the band that scales the
     * on-screen target distance, and its cosine flattens the fan marker.
     */
    private float pitch = 0;

    /**
     * Time of the last invalidate triggered by setAttitude; redraw requests less than 50 ms after
     * it are dropped.
     */
    private long lastRedrawTime = 0L;

    /**
     * Created on the first draw and reused afterwards. Colour, style, stroke, alpha, path effect
     * and text size carry over between sections, so each section sets what it needs.
     */
    private Paint paint = null;

    private  String logFilePath = "";

    public DrawPanelPhotoView(Context context, AttributeSet attr) {
        super(context, attr);

        com.melvilor.device.command.DeviceCommand.getInstance().getCommandType();

        if (!logFilePath.isEmpty()) {
            LibARCore.getInstance().setLogFile(com.melvilor.project.ProjectManager.getInstance().getDebugPath() + "/AR_Stake_" + TextUtil.formatDate("yyyyMMddHHmm", new Date(System.currentTimeMillis())) + ".txt");
        }
    }

    /**
     * Only stores the size. No invalidate is issued here, so the new size takes effect on the next
     * draw.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Always stores the new values but invalidates at most about once per 50 ms. Example: after a
     * redraw at time 0, calls at 30 and 60 ms produce a single redraw at 60 ms. A value stored
     * inside the window appears only when a later call or another invalidate triggers a draw.
     */
    public void setAttitude(float heading, float pitch) {
        this.heading = heading;
        this.pitch = pitch;

        if (System.currentTimeMillis() - lastRedrawTime > 50) {
            lastRedrawTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Works in two modes. A positive cameraType draws the camera overlay and returns early;
     * otherwise the code falls through to the compass guide at the end. The stakeout result,
     * length unit, live position and device type are all fetched again on each call.
     */
    @Override
    @SuppressLint({"DrawAllocation", "WrongCall"})
    public void onDraw(Canvas canvas) {
        // scale relative to the shorter side of the canvas
        float textSizeScale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Text size and fill style are reset at the start of each frame, because the previous
        // frame may have left other values on the shared Paint.
        paint.setTextSize(14.0f * textSizeScale);
        paint.setStyle(Paint.Style.FILL);

        // A null stakeout result still allows the K_PAD panel and the compass ring, but it skips
        // target drawing in both modes.
        com.melvilor.lineroadlib.tagStakeResult stakeResult = com.melvilor.survey.display.DisplayItemFormatter.getInstance().getStakeResult();
        com.melvilor.base.UnitType unitType = com.melvilor.project.ProjectManager.getInstance().getLengthUnit();

        // Only in the K_PAD build: draws a translucent panel at the left edge, centred vertically,
        // showing the live grid north, east and elevation converted into the project length unit.
        if (com.melvilor.base.AppHelper.getConfig() == com.melvilor.base.AppId.APP_ID_SURVEY_K_PAD) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(0x8FFFFFFF);

            com.melvilor.coordconvert.tagNEhCoord neCoord = com.melvilor.device.location.LiveLocationCache.getInstance().getNeCoord();
            String text_north = TextUtil.format2(TextUtil.format2("%s:%s", com.melvilor.base.AppHelper.getStringById(R.string.label_point_detail_north), TextUtil.formatDouble(unitType.fromMeters(neCoord.getNorth())) + unitType.getSuffix()));
            String text_east = TextUtil.format2(TextUtil.format2("%s:%s", com.melvilor.base.AppHelper.getStringById(R.string.label_point_detail_east), TextUtil.formatDouble(unitType.fromMeters(neCoord.getEast())) + unitType.getSuffix()));

            // The panel runs from 2.2 text heights above the vertical centre to 1.8 below it. Its
            // width is the longer of the north and east strings plus one text height of padding.
            canvas.drawRect(paint.getTextSize() * 0.5f, canvas.getHeight() / 2 - paint.getTextSize() * 2.2f, paint.getTextSize() * 1.5f + Math.max(paint.measureText(text_north), paint.measureText(text_east)), canvas.getHeight() / 2 + paint.getTextSize() * 1.8f, paint);

            paint.setColor(0xFFFF0000);

            // North, east and elevation rows are drawn in red, 1.2 text heights apart, with the
            // east row on the canvas midline.
            canvas.drawText(text_north, paint.getTextSize(), canvas.getHeight() / 2 - paint.getTextSize() * 1.2f, paint);
            canvas.drawText(text_east, paint.getTextSize(), canvas.getHeight() / 2, paint);

            String text_elevation = TextUtil.format2(TextUtil.format2("%s:%s", com.melvilor.base.AppHelper.getStringById(R.string.label_point_detail_elevation), TextUtil.formatDouble(unitType.fromMeters(neCoord.getHeight())) + unitType.getSuffix()));
            canvas.drawText(text_elevation, paint.getTextSize(), canvas.getHeight() / 2 + paint.getTextSize() * 1.2f, paint);
        }

        // Red, centred text is the default for the status and direction prompts that follow.
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);

        // Camera overlay mode. Every path through this block returns, so the compass code further
        // down runs only when cameraType is zero or negative.
        if (cameraType > 0) {
            // When the tilt state is 0, only the not-ready message is drawn.
            if (com.melvilor.device.location.LiveLocationCache.getInstance().getTiltState() == 0) {
                canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_ins_status_not_Ready), canvas.getWidth() / 2, paint.getTextSize(), paint);
                return;
            }

            // The sensor azimuth is turned by −90 degrees, the global azimuth offset is added, and
            // the result is wrapped into −180..180. Example: azimuth 180 with offset 0 gives 90,
            // beyond the 45-degree limit below, so the direction prompt appears.
            double heading2 = com.melvilor.device.location.LiveLocationCache.getInstance().getSensorAzimuth() - 90.0 + com.melvilor.device.location.LocationState.azimuthOffset;

            while (heading2 > 180) { heading2 -= 360; }
            while (heading2 < -180) { heading2 += 360;}

            // The prompt is drawn 1.2 times larger, four text heights down. The previous size is
            // restored immediately so later text is unaffected.
            if (Math.abs(heading2) > 45) {
                float textSize = paint.getTextSize();
                paint.setTextSize(textSize * 1.2f);
                canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_prompt_camera_stakeout_direction), canvas.getWidth() / 2, textSize * 4, paint);
                paint.setTextSize(textSize);
            }

            // Fits the image into the canvas while keeping its aspect ratio. Example: a 480×640
            // image on 1080×1920 uses min(2.25, 3.0) = 2.25, giving 1080×1440. The ALPHA and GEO
            // branches use this box; TX uses its own preview size.
            if (stakeResult != null && imageWidth > 0 && imageHeight > 0) {
                int drawImageWidth = (int)(imageWidth * Math.min(canvas.getWidth() * 1.0 / imageWidth, canvas.getHeight() * 1.0 / imageHeight));
                int drawImageHeight = (int)(imageHeight * Math.min(canvas.getWidth() * 1.0 / imageWidth, canvas.getHeight() * 1.0 / imageHeight));

                // Both points stay at (0,0) if the device command type matches none of the three
                // branches below.
                PointF devicePixelPoint = new PointF();
                PointF stakeoutPixelPoint = new PointF();

                // TX devices: both points come from VisualSurvey.calculatePixelLocation. It is fed
                // the phase-centre grid position, the sensor attitude and the camera config loaded
                // by setCameraType.
                if (com.melvilor.device.command.DeviceCommand.getInstance().getCommandType() == com.melvilor.device.command.CommandType.TYPE_COMMAND_TX) {
                    int photoPreviewWidth;
                    int photoPreviewHeight;

                    // Camera 1 fills the canvas height and may overflow the width; other cameras
                    // fill the width. Example: 480×640 on 1080×1920 with camera 1 gives a
                    // 1440×1920 preview. Its centring offset of (1080 − 1440) / 2 = −180 crops 180
                    // px on each side.
                    if (cameraType == 1) {
                        photoPreviewWidth = (int)(imageWidth * canvas.getHeight() * 1.0 / imageHeight);
                        photoPreviewHeight = canvas.getHeight();
                    } else {
                        photoPreviewWidth = canvas.getWidth();
                        photoPreviewHeight = (int)(imageHeight * canvas.getWidth() * 1.0 / imageWidth);
                    }

                    // Builds the phase-centre latitude, longitude and height and adds the base
                    // correction offset when one is set. The result is then converted to grid
                    // north/east/height using the date of the fix.
                    com.melvilor.coordconvert.tagBLHCoord blhCoord = new com.melvilor.coordconvert.tagBLHCoord();
                    blhCoord.setLatitude(com.melvilor.device.location.LiveLocationCache.getInstance().getPhaseLatitude());
                    blhCoord.setLongitude(com.melvilor.device.location.LiveLocationCache.getInstance().getPhaseLongitude());
                    blhCoord.setHeight(com.melvilor.device.location.LiveLocationCache.getInstance().getPhaseAltitude());

                    if (com.melvilor.software.settings.BaseCorrectConfig.getInstance().hasCorrection()) {
                        blhCoord.setLatitude(blhCoord.getLatitude() + com.melvilor.software.settings.BaseCorrectConfig.getInstance().correctOffset.getLatitude());
                        blhCoord.setLongitude(blhCoord.getLongitude() + com.melvilor.software.settings.BaseCorrectConfig.getInstance().correctOffset.getLongitude());
                        blhCoord.setHeight(blhCoord.getHeight() + com.melvilor.software.settings.BaseCorrectConfig.getInstance().correctOffset.getHeight());
                    }

                    com.melvilor.coordconvert.tagNEhCoord phaseNeCoord = new com.melvilor.coordconvert.tagNEhCoord();

                    com.melvilor.nmeaparse.tagDateTime dateTime = com.melvilor.device.location.LiveLocationCache.getInstance().getDateTime();
                    com.melvilor.setting.coordsystem.CoordSystemManager2.getInstance().blhToNeh(blhCoord, phaseNeCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

                    // Roll, pitch and azimuth are converted to radians, the unit that
                    // calculatePixelLocation receives.
                    double dRoll = com.melvilor.device.location.LiveLocationCache.getInstance().getSensorRoll() * Math.PI / 180;
                    double dPitch = com.melvilor.device.location.LiveLocationCache.getInstance().getSensorPitch() * Math.PI / 180;
                    double dAzimuth = com.melvilor.device.location.LiveLocationCache.getInstance().getSensorAzimuth() * Math.PI / 180;

                    // coordSystem is passed to the projection and also decides how the returned
                    // pixel pair maps onto screen axes. It becomes 1 for camera 2, and for camera
                    // 1 with certain serial numbers; otherwise it stays 2.
                    int coordSystem = 2;

                    com.melvilor.coordconvert.tagNEhCoord geoNeh = com.melvilor.device.location.LiveLocationCache.getInstance().getNeCoord();
                    // The pole control string is aimPole for camera 2 and stakeoutPole otherwise.
                    // When it holds a '|' after its first character, it is read as a fixed pixel
                    // pair.
                    String controlStr = (cameraType == 2) ? ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).aimPole : ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).stakeoutPole;

                    if (cameraType == 2)
                        coordSystem = 1;

                    // Camera 1 switches to coordSystem 1 only for serial numbers longer than five
                    // characters whose second and third characters match one of the listed codes.
                    // The length check keeps substring(1, 3) in range.
                    if (cameraType == 1) {
                        String regCode = com.melvilor.device.command.DeviceManager.getInstance().deviceInfo.serialNumber;
                        if (regCode.length() > 5 && (regCode.substring(1, 3).equals("14") || regCode.substring(1, 3).equals("19") || regCode.substring(1, 3).equals("31")))
                            coordSystem = 1;
                    }

                    double[] calcExchangedLocation = null;
                    // A pair like u|v gives the device pixel directly; otherwise the live grid
                    // position is projected. Because the test is indexOf > 0, a string that starts
                    // with '|' is also projected.
                    if (controlStr.indexOf('|') > 0) {
                        calcExchangedLocation = new double[2];
                        splitter.split(controlStr, "\\|");
                        calcExchangedLocation[0] = splitter.getDouble(0);
                        calcExchangedLocation[1] = splitter.getDouble(1);
                    } else {
                        calcExchangedLocation = com.prirara.visual.surveying.VisualSurvey.getInstance().calculatePixelLocation(coordSystem, phaseNeCoord.getNorth(), phaseNeCoord.getEast(), phaseNeCoord.getHeight(), dPitch, dRoll, dAzimuth, geoNeh.getNorth(), geoNeh.getEast(), geoNeh.getHeight(), imageWidth, imageHeight);
                    }
                    // A missing or too-short projection result ends the draw here, before any
                    // overlay, alarm or speech.
                    if (calcExchangedLocation == null || calcExchangedLocation.length < 2)
                        return;

                    // With coordSystem 1, x = u / imageWidth × previewWidth + the centring offset,
                    // and y = v / imageHeight × previewHeight. Example with the 1440×1920 preview:
                    // u = 240 and v = 320 on a 480×640 image give x = 0.5 × 1440 − 180 = 540 and y
                    // = 960, the canvas centre. Other coordSystem values swap the axes: x comes
                    // from imageWidth − v and y from u.
                    if (coordSystem == 1) {
                        devicePixelPoint.x = (float) (calcExchangedLocation[0] / imageWidth) * photoPreviewWidth + (float) ((canvas.getWidth() - photoPreviewWidth) / 2);
                        devicePixelPoint.y = (float) (calcExchangedLocation[1] / imageHeight) * photoPreviewHeight;
                    } else {
                        devicePixelPoint.x = (float)((imageWidth - calcExchangedLocation[1]) / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                        devicePixelPoint.y = (float)(calcExchangedLocation[0] / imageHeight) * photoPreviewHeight;
                    }

                    // The target is the live grid position shifted by the stakeout north and east
                    // deltas, kept at the live height. It is projected and mapped exactly like the
                    // device point.
                    double[] calcLocation = com.prirara.visual.surveying.VisualSurvey.getInstance().calculatePixelLocation(coordSystem, phaseNeCoord.getNorth(), phaseNeCoord.getEast(), phaseNeCoord.getHeight(), dPitch, dRoll, dAzimuth, geoNeh.getNorth() + stakeResult.getDeltaNorth(), geoNeh.getEast() + stakeResult.getDeltaEast(), geoNeh.getHeight(), imageWidth, imageHeight);
                    if (calcLocation == null || calcLocation.length < 2)
                        return;

                    if (coordSystem == 1) {
                        stakeoutPixelPoint.x = (float) (calcLocation[0] / imageWidth) * photoPreviewWidth + (float) ((canvas.getWidth() - photoPreviewWidth) / 2);
                        stakeoutPixelPoint.y = (float) (calcLocation[1] / imageHeight) * photoPreviewHeight;
                    } else {
                        stakeoutPixelPoint.x = (float)((imageWidth - calcLocation[1]) / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                        stakeoutPixelPoint.y = (float)(calcLocation[0] / imageHeight) * photoPreviewHeight;
                    }

                    // draw line
                    com.melvilor.lineroadlib.tagRect detectRect = new com.melvilor.lineroadlib.tagRect();
                    // The search window is a 20-unit square centred on the live position (±10 in
                    // north and east). It is handed to the work-mode providers, and it filters
                    // which stake nodes are drawn.
                    detectRect.setMinEast(geoNeh.getEast() - 10.0);
                    detectRect.setMaxEast(geoNeh.getEast() + 10.0);
                    detectRect.setMinNorth(geoNeh.getNorth() - 10.0);
                    detectRect.setMaxNorth(geoNeh.getNorth() + 10.0);
                    VectorNodeNE centerLine = new VectorNodeNE();
                    ArrayList<com.melvilor.lineroadlib.tagStakeNode> stakeNodeList = new ArrayList<>();

                    // Each stakeout work mode fills the centre line and the stake node list from
                    // its own controller. Any other mode leaves both empty, so only the target
                    // marker is drawn.
                    switch (SurveyManager.getInstance().getWorkMode()) {
                        case WORK_MODE_STAKEOUT_LINE:
                            com.melvilor.survey.stakeout.LineStakeout.getInstance().getBoundaryNodes(detectRect, centerLine);
                            com.melvilor.survey.stakeout.LineStakeout.getInstance().getStakeNodes(stakeNodeList);
                            break;
                        case WORK_MODE_STAKEOUT_MOUNTAIN:
                            com.melvilor.survey.stakeout.StakeoutController.getInstance().fillVectorNodes(detectRect, centerLine);
                            com.melvilor.survey.stakeout.StakeoutController.getInstance().collectNodes(stakeNodeList);
                            break;
                        case WORK_MODE_STAKEOUT_CURVE:
                            com.melvilor.survey.curve.StakeoutCurveController.getInstance().queryRoadNodes(detectRect, centerLine);
                            com.melvilor.survey.curve.StakeoutCurveController.getInstance().collectStakeNodes(stakeNodeList);
                            break;
                        case WORK_MODE_STAKEOUT_OBJECT:
                            com.melvilor.survey.stakeout.ElementStakeoutController.getInstance().collectNodes(detectRect, centerLine);
                            com.melvilor.survey.stakeout.ElementStakeoutController.getInstance().copyStakeNodes(stakeNodeList);
                            break;
                        case WORK_MODE_STAKEOUT_ROAD:
                            com.melvilor.survey.road.RoadManager.getInstance().getCenterLine(detectRect, centerLine);
                            com.melvilor.survey.road.RoadManager.getInstance().collectStakeNodes(stakeNodeList);
                            break;
                        default:
                            break;
                    }

                    // At least two vertices are needed for a segment. Every vertex is projected
                    // with the live height rather than a height of its own, and it is mapped with
                    // the same coordSystem rule as the device point.
                    if (centerLine.size() >= 2) {
                        PointF[] sampleLineArray = new PointF[centerLine.size()];
                        for (int i = 0; i < centerLine.size(); ++i) {
                            sampleLineArray[i] = new PointF();

                            com.melvilor.lineroadlib.tagNodeNE tagPos = centerLine.get(i);
                            double[] calcLineLocation = com.prirara.visual.surveying.VisualSurvey.getInstance().calculatePixelLocation(coordSystem, phaseNeCoord.getNorth(), phaseNeCoord.getEast(), phaseNeCoord.getHeight(), dPitch, dRoll, dAzimuth, tagPos.getNorth(), tagPos.getEast(), geoNeh.getHeight(), imageWidth, imageHeight);

                            if (coordSystem == 1) {
                                sampleLineArray[i].x = (float)(calcLineLocation[0] / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                                sampleLineArray[i].y = (float)(calcLineLocation[1] / imageHeight) * photoPreviewHeight;
                            } else {
                                sampleLineArray[i].x = (float)((imageWidth - calcLineLocation[1]) / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                                sampleLineArray[i].y = (float)(calcLineLocation[0] / imageHeight) * photoPreviewHeight;
                            }
                        }

                        // The line turns green when the stakeout offset is below 0.02 in magnitude
                        // and blue otherwise. Segments join consecutive vertices in list order.
                        paint.setColor(Math.abs(stakeResult.getOffset()) < 0.02 ?  Color.GREEN : Color.BLUE);
                        paint.setStrokeWidth(com.melvilor.base.AppHelper.spToPx(4));
                        for (int i = 1; i < sampleLineArray.length; ++i) {
                            canvas.drawLine(sampleLineArray[i - 1].x, sampleLineArray[i - 1].y, sampleLineArray[i].x, sampleLineArray[i].y, paint);
                        }
                    }

                    // Stake nodes outside the search window are skipped. The rest are projected at
                    // the live height and drawn as red dots, all reusing a single PointF.
                    if (stakeNodeList.size() > 0) {
                        paint.setColor(Color.RED);
                        PointF stakeNodePoint = new PointF();
                        for (int i = 0; i < stakeNodeList.size(); ++i) {
                            com.melvilor.lineroadlib.tagStakeNode tagPos = stakeNodeList.get(i);

                            if (tagPos.getEast() < detectRect.getMinEast() || tagPos.getEast() > detectRect.getMaxEast() || tagPos.getNorth() < detectRect.getMinNorth() || tagPos.getNorth() > detectRect.getMaxNorth())
                                continue;

                            double[] calcLineLocation = com.prirara.visual.surveying.VisualSurvey.getInstance().calculatePixelLocation(coordSystem, phaseNeCoord.getNorth(), phaseNeCoord.getEast(), phaseNeCoord.getHeight(), dPitch, dRoll, dAzimuth, tagPos.getNorth(), tagPos.getEast(), geoNeh.getHeight(), imageWidth, imageHeight);

                            if (coordSystem == 1) {
                                stakeNodePoint.x = (float)(calcLineLocation[0] / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                                stakeNodePoint.y = (float)(calcLineLocation[1] / imageHeight) * photoPreviewHeight;
                            } else {
                                stakeNodePoint.x = (float)((imageWidth - calcLineLocation[1]) / imageWidth) * photoPreviewWidth + (float)((canvas.getWidth() - photoPreviewWidth) / 2);
                                stakeNodePoint.y = (float)(calcLineLocation[0] / imageHeight) * photoPreviewHeight;
                            }

                            canvas.drawCircle(stakeNodePoint.x, stakeNodePoint.y, com.melvilor.base.AppHelper.spToPx(4), paint);
                        }
                    }

                    // Computes the screen bearing from the device point to the target as atan2(dx,
                    // −dy) in degrees. 0 means straight up and 90 means to the right, since screen
                    // y grows downward. Example: device (540, 1500) and target (1040, 1500) give
                    // 90. The stakeout azimuth minus this bearing is published in
                    // LocationState.stakeHeadingDelta.
                    double rotateHeadingA = com.melvilor.base.NumberParser.normalizeAngle(Math.atan2(stakeoutPixelPoint.x - devicePixelPoint.x, devicePixelPoint.y - stakeoutPixelPoint.y) * 180.0 / Math.PI);
                    com.melvilor.device.location.LocationState.stakeHeadingDelta = stakeResult.getAzimuth() - rotateHeadingA;

                    // Direction prompts appear only beyond 0.1, and bands are tested in order so
                    // the first match wins. Back is 155–205; back-right is 105–160 and back-left
                    // 200–255, both beyond 0.2; right is 80–110 and left 250–280, both beyond 0.5.
                    // A bearing of 157 therefore reads as back, not back-right.
                    if (stakeResult.getDistance() > 0.1) {
                        paint.setColor(Color.RED);

                        if (rotateHeadingA > 155 && rotateHeadingA < 205) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 105 && rotateHeadingA < 160 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 200 && rotateHeadingA < 255 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 80 && rotateHeadingA < 110 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 250 && rotateHeadingA < 280 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (cameraType == 2) {
                            if (devicePixelPoint.y > canvas.getHeight()) {
                                if (stakeoutPixelPoint.x > canvas.getWidth()) {
                                    canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                                } else if (stakeoutPixelPoint.x < 0){
                                    canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                                }
                            }
                        }
                    }
                } else if (com.melvilor.device.command.DeviceCommand.getInstance().getCommandType() == com.melvilor.device.command.CommandType.TYPE_COMMAND_ALPHA) {

                    // ALPHA devices map both points through LibARCore.posRemap. Here too, a tilt
                    // state of 0 stops the draw with the not-ready message.
                    if (com.melvilor.device.location.LiveLocationCache.getInstance().getTiltState() == 0) {
                        canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_ins_status_not_Ready), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        return;
                    }

                    com.melvilor.nmeaparse.tagDateTime dateTime = com.melvilor.device.location.LiveLocationCache.getInstance().getDateTime();
                    // Converts the live position to grid. The target grid position is live plus
                    // the stakeout deltas, including height, and it is converted back to latitude,
                    // longitude and height for posRemap.
                    com.melvilor.coordconvert.tagNEhCoord phaseNeCoord = com.melvilor.setting.coordsystem.CoordSystemManager2.getInstance().blhToNeh(com.melvilor.device.location.LiveLocationCache.getInstance().getLatitude(), com.melvilor.device.location.LiveLocationCache.getInstance().getLongitude(), com.melvilor.device.location.LiveLocationCache.getInstance().getAltitude());

                    com.melvilor.coordconvert.tagBLHCoord stakeoutBlh = com.melvilor.setting.coordsystem.CoordSystemManager2.getInstance().nehToBlh(phaseNeCoord.getNorth() + stakeResult.getDeltaNorth(), phaseNeCoord.getEast() + stakeResult.getDeltaEast(), phaseNeCoord.getHeight() + stakeResult.getDeltaHeight());

                    double [] fixedBackgroundLocation1 = new double[]{stakeoutBlh.getLatitude(), stakeoutBlh.getLongitude(), stakeoutBlh.getHeight()};
                    // Formats the fix time as hhmmss.cc, taking hundredths as milliseconds / 10.
                    // Example: 09:05:03.470 gives 090503.47.
                    String timeStr = String.format("%02d%02d%02d.%02d", dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMillisecond() / 10);
                    // posRemap returns a comma-separated string. Fields 2 and 3 are read as the
                    // target pixel, and fields 4 and 5 as the device pixel.
                    String exchangedLocation = LibARCore.getInstance().posRemap(fixedBackgroundLocation1, true, timeStr);
                    splitter.split(exchangedLocation, ",");
                    // Each value is divided by the matching image side and multiplied by
                    // imageWidth / 720 on both axes. It is then scaled by the fitted draw size and
                    // shifted by the letterbox offset. Example: a 720×960 image on 1080×1920 fits
                    // to 1080×1440, and a field 4 of 360 gives x = 0.5 × 1080 + 0 = 540.
                    devicePixelPoint.x = (float)(splitter.getDouble(4) / imageWidth * imageWidth / 720.0) * drawImageWidth + (float)((canvas.getWidth() - drawImageWidth) / 2);
                    devicePixelPoint.y = (float)(splitter.getDouble(5) / imageHeight * imageWidth / 720.0) * drawImageHeight + (float)((canvas.getHeight() - drawImageHeight) / 2);

                    stakeoutPixelPoint.x = (float)(splitter.getDouble(2) / imageWidth * imageWidth / 720.0) * drawImageWidth + (float)((canvas.getWidth() - drawImageWidth) / 2);
                    stakeoutPixelPoint.y = (float)(splitter.getDouble(3) / imageHeight * imageWidth / 720.0) * drawImageHeight + (float)((canvas.getHeight() - drawImageHeight) / 2);

                    if (!logFilePath.isEmpty()) {
                        com.melvilor.base.DebugFileManager.writeLog(logFilePath, String.format("%d,%d,%.1f,%.1f, %.1f,%.1f, %.4f,%.4f, %.10f,%.10f,%.4f", imageWidth, imageHeight, splitter.getDouble(2), splitter.getDouble(3), stakeoutPixelPoint.x, stakeoutPixelPoint.y, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast(), stakeoutBlh.getLatitude(), stakeoutBlh.getLongitude(), com.melvilor.device.location.LiveLocationCache.getInstance().getAltitude()));
                        com.melvilor.base.DebugFileManager.writeLog(logFilePath, exchangedLocation);
                    }

                    // Uses the same screen bearing and heading-delta update as the TX branch.
                    double rotateHeadingA = com.melvilor.base.NumberParser.normalizeAngle(Math.atan2(stakeoutPixelPoint.x - devicePixelPoint.x, devicePixelPoint.y - stakeoutPixelPoint.y) * 180.0 / Math.PI);
                    com.melvilor.device.location.LocationState.stakeHeadingDelta = stakeResult.getAzimuth() - rotateHeadingA;

                    if (stakeResult.getDistance() > 0.1) {
                        paint.setColor(Color.RED);
                        // Prints the target's remapped pixel pair, scaled by imageWidth / 720, one
                        // line below the direction prompt.
                        canvas.drawText(String.format("%.1f,%.1f", splitter.getDouble(2) * imageWidth / 720.0, splitter.getDouble(3) * imageWidth / 720.0), canvas.getWidth() / 2, 2.0f * paint.getTextSize(), paint);

                        if (rotateHeadingA > 155 && rotateHeadingA < 205) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 105 && rotateHeadingA < 160 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 200 && rotateHeadingA < 255 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 80 && rotateHeadingA < 110 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 250 && rotateHeadingA < 280 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (devicePixelPoint.y > canvas.getHeight()) {
                            if (stakeoutPixelPoint.x > canvas.getWidth()) {
                                canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                            } else if (stakeoutPixelPoint.x < 0){
                                canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                            }
                        }
                    }
                } else if (com.melvilor.device.command.DeviceCommand.getInstance().getCommandType() == com.melvilor.device.command.CommandType.TYPE_COMMAND_GEO) {
                    // GEO devices place the device point from a control pixel and compute the
                    // target from a tilted-pole geometry. The built-in strings are used unless
                    // DeviceManager is a GeoCommand.
                    String controlStr = "342|615";
                    String gnssLocation = "0.0|47.83|-53.3";

                    if (com.melvilor.device.command.DeviceManager.getInstance() instanceof com.melvilor.device.command.GeoCommand) {
                        controlStr = ((com.melvilor.device.command.GeoCommand) com.melvilor.device.command.DeviceManager.getInstance()).controlPixel;
                        gnssLocation = ((com.melvilor.device.command.GeoCommand) com.melvilor.device.command.DeviceManager.getInstance()).gnssOffset;
                    }

                    // By default the device point is centred horizontally, 63% down the view. With
                    // a control pixel, its offsets from 360 and 615 are scaled by the
                    // fitted-to-source ratio. Example: the default 342|615 at ratio 2.25 gives x =
                    // width/2 − 40.5 and leaves y unchanged.
                    devicePixelPoint.x = getWidth() / 2;
                    devicePixelPoint.y = getHeight() * 0.63f;
                    if (controlStr.indexOf('|') > 0) {
                        splitter.split(controlStr, "\\|");
                        devicePixelPoint.x = getWidth() / 2 + (float)(splitter.getDouble(0) - 360) * drawImageWidth / imageWidth;
                        devicePixelPoint.y = getHeight() * 0.63f + (float)(splitter.getDouble(1) - 615) * drawImageHeight / imageHeight;
                    }

                    splitter.split(gnssLocation, "\\|");

                    com.melvilor.coordconvert.tagNEhCoord neCoord = com.melvilor.device.location.LiveLocationCache.getInstance().getNeCoord();
                    // dDeep is the phase height plus field 2 of gnssLocation scaled by 0.001. The
                    // tilt angle and tilt azimuth become dRoll and dPitch in radians.
                    double dDeep = com.melvilor.device.location.LiveLocationCache.getInstance().getPhaseHeight() + splitter.getDouble(2) * 0.001;
                    double dRoll = com.melvilor.device.location.LiveLocationCache.getInstance().getTiltAngle() * Math.PI / 180;
                    double dPitch = com.melvilor.device.location.LiveLocationCache.getInstance().getTiltAzimuth() * Math.PI / 180;

                    // Moves the live position along the tilt azimuth by dDeep × sin(tilt) and
                    // raises it by dDeep × cos(tilt). Example: dDeep 2 tilted 30° toward azimuth 0
                    // adds 1 to north, 0 to east and about 1.732 to height.
                    double horizontalTemp = dDeep * Math.sin(dRoll);

                    com.melvilor.coordconvert.tagNEhCoord gnssNeh = new com.melvilor.coordconvert.tagNEhCoord();
                    gnssNeh.setNorth(neCoord.getNorth() + horizontalTemp * Math.cos(dPitch));
                    gnssNeh.setEast(neCoord.getEast() + horizontalTemp * Math.sin(dPitch));
                    gnssNeh.setHeight(neCoord.getHeight() + dDeep * Math.cos(dRoll));

                    splitter.split(gnssLocation, "\\|");

                    // The sensor azimuth turned by 180 degrees, in radians. The angles that follow
                    // are measured relative to it.
                    double dAzimuth = (com.melvilor.device.location.LiveLocationCache.getInstance().getSensorAzimuth() + 180) * Math.PI / 180;

                    // Field 1 of gnssLocation (×0.001) is split into two parts: one along dAzimuth
                    // − dPitch, shortened by cos(tilt), and one across it. Their combined length
                    // shifts the point along dAzimuth and lowers it by that length × sin(tilt) ×
                    // cos(dAzimuth − dPitch).
                    double horizontalTemp1 = splitter.getDouble(1) * 0.001 * Math.cos(dRoll) * Math.cos(dAzimuth - dPitch);
                    double horizontalTemp2 = splitter.getDouble(1) * 0.001 * Math.sin(dAzimuth - dPitch);
                    horizontalTemp = Math.sqrt(horizontalTemp1 * horizontalTemp1 + horizontalTemp2 * horizontalTemp2);

                    com.melvilor.coordconvert.tagNEhCoord phaseNeCoord = new com.melvilor.coordconvert.tagNEhCoord();
                    phaseNeCoord.setNorth(gnssNeh.getNorth() + horizontalTemp * Math.cos(dAzimuth));
                    phaseNeCoord.setEast(gnssNeh.getEast() + horizontalTemp * Math.sin(dAzimuth));
                    phaseNeCoord.setHeight(gnssNeh.getHeight() - horizontalTemp * Math.sin(dRoll) * Math.cos(dAzimuth - dPitch));

                    // The height of the shifted point above the live position. Later steps divide
                    // ground offsets by it to get viewing angles.
                    double horizontalLength = phaseNeCoord.getHeight() - neCoord.getHeight();
                    // The target direction relative to dAzimuth; a value of 0 or below gets 2π
                    // added. Forward and right components then follow from the stakeout distance.
                    // Example: distance 2 at headingA π/2 gives forward ≈ 0 and right 2.
                    double headingA = stakeResult.getAzimuth() * Math.PI / 180 - dAzimuth;
                    if (!(headingA > 0))
                        headingA += 2 * Math.PI;

                    double targetForward = stakeResult.getDistance() * Math.cos(headingA);
                    double targetRight = stakeResult.getDistance() * Math.sin(headingA);

                    // Takes the bearing from the forward/right components. The back, back-right
                    // and back-left cases return right after their text, so no marker, arrow,
                    // flag, alarm or speech follows. Right and left continue.
                    if (stakeResult.getDistance() > 0.1) {
                        double rotateHeadingA = com.melvilor.base.NumberParser.normalizeAngle(Math.atan2(targetRight, targetForward) * 180.0 / Math.PI);
                        if (rotateHeadingA > 155 && rotateHeadingA < 205) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back), canvas.getWidth() / 2, paint.getTextSize(), paint);
                            return;
                        } else if (rotateHeadingA > 105 && rotateHeadingA < 160 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                            return;
                        } else if (rotateHeadingA > 200 && rotateHeadingA < 255 && stakeResult.getDistance() > 0.2) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_back_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                            return;
                        } else if (rotateHeadingA > 80 && rotateHeadingA < 110 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_right), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        } else if (rotateHeadingA > 250 && rotateHeadingA < 280 && stakeResult.getDistance() > 0.5) {
                            canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_direction_left), canvas.getWidth() / 2, paint.getTextSize(), paint);
                        }
                    }

                    // Splits the tilt into a part along the view (propotion1) and a part across it
                    // (propotion2). The next lines correct the along and across offsets by
                    // tan(part) × horizontalLength. verticalLength is the forward distance scaled
                    // by cos(propotion1), minus the across part.
                    double propotion1 = dRoll * Math.cos(dAzimuth - dPitch);
                    double propotion2 = dRoll * Math.sin(dAzimuth - dPitch);

                    horizontalTemp = horizontalTemp1 + Math.tan(propotion1) * horizontalLength;
                    double horizontalTemp3 = horizontalTemp2 + Math.tan(propotion2) * horizontalLength;
                    double verticalLength = targetForward * Math.cos(propotion1) - Math.abs(Math.sin(propotion1) * targetRight);

                    // angle limits in radians: 47, 54 and 52 degrees
                    if (verticalLength < horizontalTemp) {
                        // Target nearer than the corrected forward offset. y = device y × (1 −
                        // angle / limit), so an angle of 0 keeps the target on the device row, and
                        // an angle equal to the limit moves it to y = 0.
                        stakeoutPixelPoint.y = (float) (devicePixelPoint.y * (1.0 - (propotion1 - Math.atan((horizontalTemp - verticalLength) / horizontalLength)) / (Math.atan(horizontalTemp1 / dDeep) + 0.8203047484373349)));
                    } else {
                        // Farther targets use a limit that depends on the sign of propotion1. Each
                        // limit is adjusted by atan(horizontalTemp1 / dDeep).
                        if (propotion1 > 0) {
                            stakeoutPixelPoint.y = (float) (devicePixelPoint.y * (1.0 - (propotion1 + Math.atan(horizontalTemp1 / dDeep) + Math.atan((verticalLength - horizontalTemp) / horizontalLength)) / (0.9424777960769379 - Math.atan(horizontalTemp1 / dDeep))));
                        } else {
                            stakeoutPixelPoint.y = (float) (devicePixelPoint.y * (1.0 - (propotion1 + Math.atan(horizontalTemp1 / dDeep) + Math.atan((verticalLength - horizontalTemp) / horizontalLength)) / (Math.atan(horizontalTemp1 / dDeep) + 0.9075712110370514)));
                        }
                    }

                    // The across angle is propotion2 plus or minus the angle of the target's
                    // across gap, seen over horizontalLength. The sign depends on which side of
                    // the corrected offset the target lies.
                    if (targetRight < horizontalTemp3) {
                        horizontalTemp = (propotion2 - Math.atan((horizontalTemp3 - targetRight) / horizontalLength));
                    } else {
                        horizontalTemp = (propotion2 + Math.atan((targetRight - horizontalTemp3) / horizontalLength));
                    }

                    // The across angle is damped by cos(propotion1) for a positive forward tilt
                    // and by its seventh power otherwise. Example: propotion1 = −0.3 gives cos ≈
                    // 0.955 and a factor of about 0.73. x then becomes device x × (1 + angle /
                    // limit), so an angle of 0 keeps the target in the device column.
                    if (propotion1 > 0) {
                        horizontalTemp *= Math.cos(propotion1);
                    } else {
                        horizontalTemp *= Math.cos(propotion1) * Math.cos(propotion1) * Math.cos(propotion1) * Math.cos(propotion1) * Math.cos(propotion1) * Math.cos(propotion1) * Math.cos(propotion1);
                    }
                    // 28 degrees in radians
                    stakeoutPixelPoint.x = (float) (devicePixelPoint.x * (horizontalTemp / 0.4886921905584123 + 1.0));
                }

                // Common drawing for every device type starts here: a small dot of radius
                // textSizeScale marks the device point.
                canvas.drawCircle(devicePixelPoint.x, devicePixelPoint.y, textSizeScale, paint);

                // The distance text in the project unit. It is reused by the arrow label, the flag
                // bubble and the bottom line.
                String text_distance = TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance())) + unitType.getSuffix();

                float flagHalfWidth = 3.0f * textSizeScale;
                float dotWidth;
                // Below 0.05 the target counts as reached. It gets a translucent green disk of
                // radius 20 × scale and a dark red ring, with no link line or arrows. dotWidth of
                // 9 × scale then fixes the flag height.
                if (stakeResult.getDistance() < 0.05) {
                    paint.setColor(0x7F00FF00);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(stakeoutPixelPoint.x, stakeoutPixelPoint.y, 20.0f * textSizeScale, paint);

                    dotWidth = 9.0f * textSizeScale;

                    paint.setColor(Color.rgb(136, 0, 21));
                    paint.setStrokeWidth(6.0f * textSizeScale);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(stakeoutPixelPoint.x, stakeoutPixelPoint.y, 6.0f * textSizeScale, paint);
                    paint.setStrokeWidth(1.0f);
                } else {
                    // stake line
                    paint.setColor(Color.rgb(40, 138, 239));
                    paint.setStrokeWidth(com.melvilor.base.AppHelper.spToPx(3));
                    // Draws a dashed link from device to target. The path effect is cleared
                    // straight away so later strokes on the shared Paint are solid.
                    paint.setPathEffect(new DashPathEffect(new float[]{15, 10}, 0));
                    canvas.drawLine(devicePixelPoint.x, devicePixelPoint.y, stakeoutPixelPoint.x, stakeoutPixelPoint.y, paint);
                    paint.setPathEffect(null);

                    float distancePixel = (float) (Math.sqrt((stakeoutPixelPoint.x - devicePixelPoint.x) * (stakeoutPixelPoint.x - devicePixelPoint.x) + (stakeoutPixelPoint.y - devicePixelPoint.y) * (stakeoutPixelPoint.y - devicePixelPoint.y)));
                    paint.setColor(Color.rgb(136, 0, 21));
                    paint.setStrokeWidth(1.0f);
                    paint.setStyle(Paint.Style.FILL);
                    // The target dot radius grows with on-screen distance from 4 to 10 × scale. It
                    // is capped at 10 × scale once the gap exceeds 60% of the canvas height.
                    // Example: a gap of 30% of the height gives (0.5 × 6 + 4) = 7 × scale.
                    dotWidth = (distancePixel > canvas.getHeight() * 0.6 ? 10.0f : (distancePixel / (canvas.getHeight() * 0.6f) * 6.0f + 4.0f)) * textSizeScale;
                    canvas.drawCircle(stakeoutPixelPoint.x, stakeoutPixelPoint.y, dotWidth, paint);

                    // The bearing from the target back toward the device, in degrees. Negating it
                    // in canvas.rotate turns the local −y axis toward the target, so chevrons
                    // drawn upward point at it. Example: a target straight above gives 0; a target
                    // to the right gives −90, which becomes a 90-degree clockwise turn.
                    double stakedeltaHeading = Math.atan2(devicePixelPoint.x - stakeoutPixelPoint.x, devicePixelPoint.y - stakeoutPixelPoint.y) * 180.0 / Math.PI;
                    if (stakedeltaHeading > 180) {
                        stakedeltaHeading -= 360;
                    } else if (stakedeltaHeading < -180) {
                        stakedeltaHeading += 360;
                    }

                    // Arrows are skipped when the target is more than 135 degrees off, which means
                    // below the device point, or within 12 × scale pixels of it.
                    if (Math.abs(stakedeltaHeading) < 135 && (distancePixel > 12.0f * textSizeScale)) {
                        // TX style: translucent orange chevrons laid along the link and sized to
                        // fit the gap.
                        if (com.melvilor.device.command.DeviceCommand.getInstance().getCommandType() == com.melvilor.device.command.CommandType.TYPE_COMMAND_TX) {
                            int stakeTypeColor = Color.rgb(255, 87, 34);
                            paint.setColor(stakeTypeColor);
                            paint.setAlpha(0xAF);
                            float arrowScale = 8.0f * textSizeScale;
                            // Shrinks the chevron unit by 20% until 3.5 units fit in the gap.
                            // Example: scale 4.5 starts the unit at 36; with a 100 px gap it goes
                            // 36 → 28.8 → 23.04. The 12 × scale guard keeps the gap positive, so
                            // the loop ends.
                            while (distancePixel < arrowScale * 3.5f) {
                                arrowScale = arrowScale * 0.80f;
                            }
                            float moveUpperDistance = 0.0f;

                            // Applies to camera 2 when the device point is below the bottom edge.
                            // The link chevrons are then pulled back into view by a negative
                            // moveUpperDistance.
                            if (cameraType == 2
                                    && devicePixelPoint.y > canvas.getHeight()) {

                                // If the target is also outside the canvas on both axes, a large
                                // three-chevron arrow at the canvas centre points toward it. The
                                // unit is then enlarged sixteenfold for the link chevrons drawn
                                // afterwards.
                                if ((stakeoutPixelPoint.x < 0 || stakeoutPixelPoint.x > canvas.getWidth())
                                        && (stakeoutPixelPoint.y < 0 || stakeoutPixelPoint.y > canvas.getHeight())) {
                                    // arrow from the canvas centre towards the off-screen target
                                    double stakedeltaHeading1 = Math.atan2(canvas.getWidth() / 2 - stakeoutPixelPoint.x, canvas.getHeight() / 2 - stakeoutPixelPoint.y) * 180.0 / Math.PI;
                                    float arrowPointScale = arrowScale * 4.0f;
                                    canvas.save();
                                    canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
                                    canvas.rotate((float) -stakedeltaHeading1);

                                    Path northArrowPathUp = new Path();
                                    northArrowPathUp.moveTo(0, -arrowPointScale * 1.0f);
                                    northArrowPathUp.lineTo(0 - arrowPointScale * 1.0f, -arrowPointScale * 0.2f);
                                    northArrowPathUp.lineTo(0, -arrowPointScale * 0.5f);
                                    northArrowPathUp.lineTo(0 + arrowPointScale * 1.0f, -arrowPointScale * 0.2f);
                                    northArrowPathUp.close();
                                    canvas.drawPath(northArrowPathUp, paint);

                                    Path northArrowPathMid = new Path();
                                    northArrowPathMid.moveTo(0, -arrowPointScale * 1.8f);
                                    northArrowPathMid.lineTo(0 - arrowPointScale * 0.8f, -arrowPointScale * 1.1f);
                                    northArrowPathMid.lineTo(0, -arrowPointScale * 1.35f);
                                    northArrowPathMid.lineTo(0 + arrowPointScale * 0.8f, -arrowPointScale * 1.1f);
                                    northArrowPathMid.close();
                                    canvas.drawPath(northArrowPathMid, paint);

                                    Path northArrowPathDown = new Path();
                                    northArrowPathDown.moveTo(0, -arrowPointScale * 2.5f);
                                    northArrowPathDown.lineTo(0 - arrowPointScale * 0.6f, -arrowPointScale * 1.9f);
                                    northArrowPathDown.lineTo(0, -arrowPointScale * 2.15f);
                                    northArrowPathDown.lineTo(0 + arrowPointScale * 0.6f, -arrowPointScale * 1.9f);
                                    northArrowPathDown.close();
                                    canvas.drawPath(northArrowPathDown, paint);
                                    arrowScale = arrowPointScale * 4.0f;
                                    canvas.restore();
                                }

                                if (devicePixelPoint.y > canvas.getHeight()) {
                                    // Example: height 1920, device y 2100 and a unit of 20 give
                                    // 1920 − 2100 − 40 = −220. This shifts every chevron 220 px
                                    // further out along the link, toward the target.
                                    moveUpperDistance = canvas.getHeight() - devicePixelPoint.y - 2 * arrowScale;
                                }
                            }
                            // The link chevrons are drawn in a frame centred on the device point
                            // and turned toward the target. Each further chevron needs more gap:
                            // 3.5, 5.5 and 7.5 units, counting moveUpperDistance.
                            canvas.save();
                            canvas.translate(devicePixelPoint.x, devicePixelPoint.y);
                            canvas.rotate((float) -stakedeltaHeading);

                            Path stakeArrowPathUp = new Path();
                            stakeArrowPathUp.moveTo(0, moveUpperDistance - 2 * arrowScale);
                            stakeArrowPathUp.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 0.5f);
                            stakeArrowPathUp.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 1.5f);
                            stakeArrowPathUp.lineTo(0, moveUpperDistance - 3 * arrowScale);
                            stakeArrowPathUp.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 1.5f);
                            stakeArrowPathUp.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 0.5f);
                            stakeArrowPathUp.close();
                            if (distancePixel + moveUpperDistance > 3.5f * arrowScale) {
                                canvas.drawPath(stakeArrowPathUp, paint);
                            }

                            if (distancePixel + moveUpperDistance > 5.5f * arrowScale) {
                                Path stakeArrowPathMid = new Path();
                                stakeArrowPathMid.moveTo(0, moveUpperDistance - 4.0f * arrowScale);
                                stakeArrowPathMid.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 2.5f);
                                stakeArrowPathMid.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 3.5f);
                                stakeArrowPathMid.lineTo(0, moveUpperDistance - 5.0f * arrowScale);
                                stakeArrowPathMid.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 3.5f);
                                stakeArrowPathMid.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 2.5f);
                                stakeArrowPathMid.close();
                                canvas.drawPath(stakeArrowPathMid, paint);
                                if (distancePixel + moveUpperDistance > 7.5f * arrowScale) {
                                    Path stakeArrowPathDown = new Path();
                                    stakeArrowPathDown.moveTo(0, moveUpperDistance - 6.0f * arrowScale);
                                    stakeArrowPathDown.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 4.5f);
                                    stakeArrowPathDown.lineTo(0 - arrowScale * 1.5f, moveUpperDistance - arrowScale * 5.5f);
                                    stakeArrowPathDown.lineTo(0, moveUpperDistance - 7.0f * arrowScale);
                                    stakeArrowPathDown.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 5.5f);
                                    stakeArrowPathDown.lineTo(0 + arrowScale * 1.5f, moveUpperDistance - arrowScale * 4.5f);
                                    stakeArrowPathDown.close();
                                    canvas.drawPath(stakeArrowPathDown, paint);
                                }
                            }
                            // The distance label is written past the third chevron and rotated −90
                            // so it reads along the arrow. It is drawn only if 8 units plus 1.2
                            // text widths fit in the gap.
                            float fDistanceWidth = paint.measureText(text_distance);
                            if (distancePixel + moveUpperDistance > 8.0f * arrowScale + fDistanceWidth * 1.2f) {
                                canvas.save();
                                canvas.translate(0, moveUpperDistance - arrowScale * 7.8f);
                                canvas.rotate(-90.0f);

                                paint.setColor(Color.rgb(40, 138, 239));
                                paint.setAlpha(0xCF);
                                canvas.drawRoundRect(0, -paint.getTextSize() * 0.75f, fDistanceWidth * 1.2f, paint.getTextSize() * 0.75f, 90, 90, paint);
                                paint.setColor(Color.WHITE);
                                canvas.drawText(text_distance, fDistanceWidth * 0.6f, paint.getTextSize() * 0.4f, paint);
                                canvas.restore();
                            }
                            canvas.restore();
                        } else {
                            // Other device types: a single frame at the device point, with
                            // chevrons up to 35 × scale.
                            canvas.save();
                            canvas.translate(devicePixelPoint.x, devicePixelPoint.y);
                            canvas.rotate((float) -stakedeltaHeading);
                            float arrowScale = 35.0f * textSizeScale;

                            // When the gap is under half the canvas height, the unit shrinks in
                            // proportion but stops at 15 × scale. Example: height 1920, scale 4.5
                            // and a gap of 480 give 480 / 960 × 157.5 = 78.75, which is above the
                            // 67.5 floor.
                            if (distancePixel < canvas.getHeight() * 0.5f) {
                                arrowScale = distancePixel / (canvas.getHeight() * 0.5f) * 35.0f * textSizeScale;
                                if (arrowScale < 15.0f * textSizeScale) {
                                    arrowScale = 15.0f * textSizeScale;
                                }
                            }

                            // The colour shows how far the target is from the screen's up
                            // direction: green under 30 degrees, yellow under 90, red otherwise.
                            int progressColor = Color.RED;
                            if (Math.abs(stakedeltaHeading) < 30) {
                                progressColor = Color.GREEN;
                            } else if (Math.abs(stakedeltaHeading) < 90) {
                                progressColor = Color.YELLOW;
                            }

                            paint.setColor(progressColor);
                            paint.setAlpha(0x8F);
                            Path northArrowPathUp = new Path();
                            northArrowPathUp.moveTo(0, -arrowScale * 1.0f);
                            northArrowPathUp.lineTo(0 - arrowScale * 1.0f, -arrowScale * 0.2f);
                            northArrowPathUp.lineTo(0, -arrowScale * 0.5f);
                            northArrowPathUp.lineTo(0 + arrowScale * 1.0f, -arrowScale * 0.2f);
                            northArrowPathUp.close();
                            canvas.drawPath(northArrowPathUp, paint);

                            // The second and third chevrons appear only when the gap exceeds two
                            // and three units.
                            if (distancePixel > arrowScale * 2) {
                                Path northArrowPathMid = new Path();
                                northArrowPathMid.moveTo(0, -arrowScale * 1.8f);
                                northArrowPathMid.lineTo(0 - arrowScale * 0.8f, -arrowScale * 1.1f);
                                northArrowPathMid.lineTo(0, -arrowScale * 1.35f);
                                northArrowPathMid.lineTo(0 + arrowScale * 0.8f, -arrowScale * 1.1f);
                                northArrowPathMid.close();
                                canvas.drawPath(northArrowPathMid, paint);

                                if (distancePixel > arrowScale * 3) {
                                    Path northArrowPathDown = new Path();
                                    northArrowPathDown.moveTo(0, -arrowScale * 2.5f);
                                    northArrowPathDown.lineTo(0 - arrowScale * 0.6f, -arrowScale * 1.9f);
                                    northArrowPathDown.lineTo(0, -arrowScale * 2.15f);
                                    northArrowPathDown.lineTo(0 + arrowScale * 0.6f, -arrowScale * 1.9f);
                                    northArrowPathDown.close();
                                    canvas.drawPath(northArrowPathDown, paint);
                                }
                            }

                            float fDistanceWidth = paint.measureText(text_distance);
                            // The label sits 2.7 units out along the arrow. It is drawn only if
                            // 2.8 units plus 1.2 text widths fit in the gap.
                            if (distancePixel > arrowScale * 2.8f + fDistanceWidth * 1.2f) {
                                canvas.save();
                                canvas.translate(0, -arrowScale * 2.7f);
                                canvas.rotate(-90.0f);

                                paint.setColor(Color.rgb(40, 138, 239));
                                paint.setAlpha(0xCF);
                                canvas.drawRoundRect(0, -paint.getTextSize() * 0.75f, fDistanceWidth * 1.2f, paint.getTextSize() * 0.75f, 90, 90, paint);
                                paint.setColor(Color.WHITE);
                                canvas.drawText(text_distance, fDistanceWidth * 0.6f, paint.getTextSize() * 0.4f, paint);
                                canvas.restore();
                            }
                            canvas.restore();
                        }
                    }
                }

                // Camera 1 draws a pole shape below the device point. A black cap and an upper
                // trapezoid reach 50 × scale down, then a wider grey trapezoid continues to 130 ×
                // scale.
                if (cameraType == 1) {
                    // draw device pole
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(devicePixelPoint.x, devicePixelPoint.y + 1.5f * textSizeScale, 1.5f * textSizeScale, paint);

                    Path pathPole = new Path();
                    pathPole.moveTo(devicePixelPoint.x + 1.5f * textSizeScale, devicePixelPoint.y + 1.5f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x - 1.5f * textSizeScale, devicePixelPoint.y + 1.5f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x - 12.0f * textSizeScale, devicePixelPoint.y + 50.0f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x + 12.0f * textSizeScale, devicePixelPoint.y + 50.0f * textSizeScale);
                    pathPole.close();
                    canvas.drawPath(pathPole, paint);

                    paint.setColor(Color.GRAY);
                    pathPole = new Path();
                    pathPole.moveTo(devicePixelPoint.x + 12.0f * textSizeScale, devicePixelPoint.y + 50.0f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x - 12.0f * textSizeScale, devicePixelPoint.y + 50.0f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x - 20.0f * textSizeScale, devicePixelPoint.y + 130.0f * textSizeScale);
                    pathPole.lineTo(devicePixelPoint.x + 20.0f * textSizeScale, devicePixelPoint.y + 130.0f * textSizeScale);
                    pathPole.close();
                    canvas.drawPath(pathPole, paint);
                }

                paint.setAlpha(0xCF);

                // draw flag
                paint.setColor(Color.rgb(40, 138, 239));
                // The flag starts 1.2 dot widths above the target so it clears the dot at either
                // size. From there a pointer rises 6 × scale, then a box of flagHalfWidth on each
                // side extends up to 15 × scale higher.
                Path pathFlag = new Path();
                pathFlag.moveTo(stakeoutPixelPoint.x, stakeoutPixelPoint.y - dotWidth * 1.2f);
                pathFlag.lineTo(stakeoutPixelPoint.x - 5.0f * textSizeScale, stakeoutPixelPoint.y - dotWidth * 1.2f - 6.0f * textSizeScale);
                pathFlag.lineTo(stakeoutPixelPoint.x - flagHalfWidth, stakeoutPixelPoint.y - dotWidth * 1.2f - 6.0f * textSizeScale);
                pathFlag.lineTo(stakeoutPixelPoint.x - flagHalfWidth, stakeoutPixelPoint.y - dotWidth * 1.2f - 15.0f * textSizeScale);
                pathFlag.lineTo(stakeoutPixelPoint.x + flagHalfWidth, stakeoutPixelPoint.y - dotWidth * 1.2f - 15.0f * textSizeScale);
                pathFlag.lineTo(stakeoutPixelPoint.x + flagHalfWidth, stakeoutPixelPoint.y - dotWidth * 1.2f - 6.0f * textSizeScale);
                pathFlag.lineTo(stakeoutPixelPoint.x + 5.0f * textSizeScale, stakeoutPixelPoint.y - dotWidth * 1.2f - 6.0f * textSizeScale);
                pathFlag.close();
                canvas.drawPath(pathFlag, paint);

                // The text size is set back to 14 × scale before measuring. The bubble above the
                // flag is a rounded translucent blue box 1.2 text widths wide, with white text on
                // it.
                paint.setTextSize(14.0f * textSizeScale);
                paint.setColor(Color.rgb(40, 138, 239));
                paint.setAlpha(0x7F);
                float fFlagTxtWidth = paint.measureText(text_distance);
                canvas.drawRoundRect(stakeoutPixelPoint.x - fFlagTxtWidth * 0.6f, stakeoutPixelPoint.y - dotWidth * 1.2f - 15.0f * textSizeScale - paint.getTextSize() * 1.6f, stakeoutPixelPoint.x + fFlagTxtWidth * 0.6f, stakeoutPixelPoint.y - dotWidth * 1.2f - 15.0f * textSizeScale - paint.getTextSize() * 0.2f, 80, 80, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(text_distance, stakeoutPixelPoint.x, stakeoutPixelPoint.y - dotWidth * 1.2f - 15.0f * textSizeScale - paint.getTextSize() * 0.5f, paint);
                paint.setColor(Color.RED);

                // The bottom line shows the stakeout name and distance, centred one text height
                // above the bottom edge.
                canvas.drawText(stakeResult.getName() + ":" + text_distance, canvas.getWidth() / 2, canvas.getHeight() - paint.getTextSize(), paint);

                // Alarm and speech follow distance bands checked in order: the record range, then
                // within the prompt range, within twice it, within three times it, and beyond.
                double distanceRange = com.melvilor.software.settings.StakeoutSettings.getInstance().getPromptRange();
                // Within the record range the duty value falls in steps: 3500 above 0.05, 2500
                // above 0.02, 1500 above 0.01, else 500. speakState is not changed in this band.
                if (stakeResult.getDistance() < com.melvilor.software.settings.StakeoutSettings.getInstance().getRecordRange()) {
                    int alarmDutyPercent = 500;
                    if (stakeResult.getDistance() > 0.05)
                        alarmDutyPercent = 3500;
                    else if (stakeResult.getDistance() > 0.02)
                        alarmDutyPercent = 2500;
                    else if (stakeResult.getDistance() > 0.01)
                        alarmDutyPercent = 1500;
                    StakeoutAlarmManager.getInstance().alertWithInterval(10, alarmDutyPercent);

                } else if (stakeResult.getDistance() < distanceRange) {
                    // Within the prompt range the duty value rises with distance: 10000 above 0.5,
                    // 6000 above 0.2, 4500 above 0.1, 3500 above 0.05, else 2500. The
                    // close-to-target message is queued once on entry.
                    int alarmDutyPercent = 2500;
                    if (stakeResult.getDistance() > 0.5)
                        alarmDutyPercent = 10000;
                    else if (stakeResult.getDistance() > 0.2)
                        alarmDutyPercent = 6000;
                    else if (stakeResult.getDistance() > 0.1)
                        alarmDutyPercent = 4500;
                    else if (stakeResult.getDistance() > 0.05)
                        alarmDutyPercent = 3500;
                    StakeoutAlarmManager.getInstance().alertByInterval(10, alarmDutyPercent);

                    if (speakState != 3)
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().enqueueIfAllowed(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
                    speakState = 3;
                } else if (stakeResult.getDistance() < distanceRange  * 2) {
                    // Entering twice the prompt range queues, once per entry, a message naming
                    // that limit in the project unit. Example: prompt range 1.0 and distance 1.5
                    // set state 2 and announce a limit of 2.0.
                    if (speakState != 2) {
                        String speakInGesture = com.melvilor.base.AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(distanceRange * 2) + unitType.getSuffix() + com.melvilor.base.AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().enqueueIfAllowed(speakInGesture);
                    }
                    speakState = 2;
                } else if (stakeResult.getDistance() < distanceRange  * 3) {
                    if (speakState != 1) {
                        String speakInGesture = com.melvilor.base.AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(distanceRange * 3) + unitType.getSuffix() + com.melvilor.base.AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().enqueueIfAllowed(speakInGesture);
                    }
                    speakState = 1;
                } else	{
                    // Beyond three times the range, the deviation message is queued once when
                    // arriving from bands 1–3; the starting value 100 never triggers it. Direction
                    // or azimuth guidance is handed to the announcer on every frame in this band.
                    if ((speakState != 0) && (speakState < 10)) {
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().enqueueIfAllowed(com.melvilor.base.AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
                        speakState = 0;
                    }

                    if (com.melvilor.software.settings.StakeoutSettings.getInstance().shouldPromptDirection())
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().speakDirection(stakeResult.getDeltaForward(), stakeResult.getDeltaRight());
                    else
                        com.melvilor.software.setting.SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
                }
            }
            // Camera mode ends here, so the compass view below is never drawn over the camera
            // overlay.
            return;
        }

        // Compass view for cameraType zero or below: a ring near the bottom centre, a progress
        // arc, cardinal letters and a target line.
        double drawDeltaHeading = 0.0;

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(com.melvilor.base.AppHelper.spToPx(2));
        final float arrowRadius = 40.0f * textSizeScale;
        PointF compassArrowPoint = new PointF();
        compassArrowPoint.x = canvas.getWidth() / 2;
        // The ring radius is 40 × scale, centred 1.4 radii above the bottom. Example: scale 4.5 on
        // 1080×1920 gives radius 180 and centre (540, 1668).
        compassArrowPoint.y = canvas.getHeight() - arrowRadius * 1.4f;
        canvas.drawCircle(compassArrowPoint.x, compassArrowPoint.y, arrowRadius, paint);

        double fDeltaAngle = 0.0;
        // drawDeltaHeading becomes the stakeout azimuth plus the device heading, wrapped into
        // (−180, 180]. Example: azimuth 350 and heading 20 give 370, which wraps to 10 and shows
        // green.
        if (stakeResult != null) {
            fDeltaAngle = stakeResult.getAzimuth() - stakeResult.getAzimuth();
            drawDeltaHeading = stakeResult.getAzimuth() + fDeltaAngle;
        }

        drawDeltaHeading += heading;

        while (drawDeltaHeading > 180) {
            drawDeltaHeading -= 360;
        }
        while (drawDeltaHeading <= -180) {
            drawDeltaHeading += 360;
        }

        // Green under 30 degrees, yellow under 90, red beyond. The arc starts at the top (−90) and
        // sweeps drawDeltaHeading degrees, anticlockwise when negative.
        int progressColor = Color.RED;
        if (Math.abs(drawDeltaHeading) < 30) {
            progressColor = Color.GREEN;
        } else if (Math.abs(drawDeltaHeading) < 90) {
            progressColor = Color.YELLOW;
        }
        paint.setColor(progressColor);
        canvas.drawArc(compassArrowPoint.x - arrowRadius, compassArrowPoint.y - arrowRadius, compassArrowPoint.x + arrowRadius, compassArrowPoint.y + arrowRadius, -90, (float)drawDeltaHeading, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(com.melvilor.base.AppHelper.spToPx(1));

        // draw stakeout compass arrow
        canvas.save();
        // The frame is turned by heading, with N drawn larger in red just outside the ring. Each
        // further 90-degree turn places E, S and W in blue.
        canvas.translate(compassArrowPoint.x, compassArrowPoint.y);
        paint.setColor(Color.RED);
        paint.setTextSize(14 * textSizeScale);

        canvas.rotate(heading);
        canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_eswn_n), 0.0f, -arrowRadius * 1.1f, paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(12 * textSizeScale);

        canvas.rotate(90);
        canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_eswn_e), 0.0f, -arrowRadius * 1.07f, paint);
        canvas.rotate(90);
        canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_eswn_s), 0.0f, -arrowRadius * 1.07f, paint);
        canvas.rotate(90);
        canvas.drawText(com.melvilor.base.AppHelper.getStringById(R.string.string_eswn_w), 0.0f, -arrowRadius * 1.07f, paint);
        canvas.restore();

        // Without a stakeout result, only the ring, arc and letters remain.
        if (stakeResult == null)
            return;

        float stakeDistance = 0.0f;

        // The target line length comes from pitch bands. Below −30 it is the full larger canvas
        // side. Otherwise it grows linearly with distance, scaled by cos(pitch + offset) / 1.2,
        // plus a base offset in the lower bands. Example: pitch 0, height 1920, ring centre 1668
        // and distance 1 give 960 × 0.722 + 708 ≈ 1401 px.
        if (pitch < -30) {
            stakeDistance = Math.max(canvas.getWidth(), canvas.getHeight());
        } else if (pitch < 10) {
            stakeDistance = (float)((canvas.getHeight() / 2) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 30) * Math.PI / 180))) + (compassArrowPoint.y - canvas.getHeight() / 2);
        } else if (pitch < 20) {
            stakeDistance = (float)((canvas.getHeight() * 3 / 5) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 30) * Math.PI / 180))) + (compassArrowPoint.y - canvas.getHeight() * 3 / 5);
        } else if (pitch < 30) {
            stakeDistance = (float)((canvas.getHeight() * 2 / 3) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 30) * Math.PI / 180))) + (compassArrowPoint.y - canvas.getHeight() * 2 / 3);
        } else if (pitch < 50) {
            stakeDistance = (float)((compassArrowPoint.y) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 25) * Math.PI / 180)));
        } else if (pitch < 65) {
            stakeDistance = (float)((compassArrowPoint.y) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 20) * Math.PI / 180)));
        } else if (pitch < 75) {
            stakeDistance = (float)((compassArrowPoint.y) * stakeResult.getDistance() / (1.2 / Math.cos((pitch + 15) * Math.PI / 180)));
        } else {
            stakeDistance = (float)((compassArrowPoint.y) * stakeResult.getDistance() / (1.2 / Math.cos(pitch * Math.PI / 180)));
        }

        // The length is capped at the larger canvas side, so a far target never lengthens the line
        // beyond it. The end can still fall outside the canvas when the line points sideways.
        if (stakeDistance > Math.max(canvas.getWidth(), canvas.getHeight())) {
            stakeDistance = Math.max(canvas.getWidth(), canvas.getHeight());
        }

        paint.setColor(Color.RED);
        paint.setStrokeWidth(com.melvilor.base.AppHelper.spToPx(2));
        PointF stakeArrowPoint = new PointF();
        // x uses sin and y uses −cos, so 0 points up and positive angles turn right.
        stakeArrowPoint.x = compassArrowPoint.x + stakeDistance * (float)Math.sin(drawDeltaHeading * Math.PI / 180);
        stakeArrowPoint.y = compassArrowPoint.y - stakeDistance * (float)Math.cos(drawDeltaHeading * Math.PI / 180);
        canvas.drawLine(compassArrowPoint.x, compassArrowPoint.y, stakeArrowPoint.x, stakeArrowPoint.y, paint);

        paint.setColor(progressColor);
        paint.setAlpha(0x7F);
        paint.setStyle(Paint.Style.FILL);

        // The fan marker's vertical extent is multiplied by cos(pitch): pitch 60 halves it and
        // pitch 90 flattens it to a line.
        float f = (float)Math.cos(pitch * Math.PI / 180);

        Path pathCompasFan = new Path();
        pathCompasFan.moveTo(compassArrowPoint.x, compassArrowPoint.y - arrowRadius * 0.8f * f);
        pathCompasFan.lineTo(compassArrowPoint.x - arrowRadius * 0.6f, compassArrowPoint.y + arrowRadius * 0.6f * f);
        pathCompasFan.lineTo(compassArrowPoint.x, compassArrowPoint.y + arrowRadius * 0.2f * f);
        pathCompasFan.lineTo(compassArrowPoint.x + arrowRadius * 0.6f, compassArrowPoint.y + arrowRadius * 0.6f * f);
        pathCompasFan.close();
        canvas.drawPath(pathCompasFan, paint);

        // Within 90 degrees of straight ahead, three translucent chevrons are drawn 2.2 to 4.5
        // radii out from the ring centre, turned by drawDeltaHeading.
        if (Math.abs(drawDeltaHeading) < 90) {
            canvas.save();
            canvas.translate(compassArrowPoint.x, compassArrowPoint.y);
            canvas.rotate((float) (drawDeltaHeading));

            Path stakeArrowPathUp = new Path();
            stakeArrowPathUp.moveTo(0, -arrowRadius * 3.0f);
            stakeArrowPathUp.lineTo(0 - arrowRadius * 1.0f, -arrowRadius * 2.2f);
            stakeArrowPathUp.lineTo(0, -arrowRadius * 2.5f);
            stakeArrowPathUp.lineTo(0 + arrowRadius * 1.0f, -arrowRadius * 2.2f);
            stakeArrowPathUp.close();
            canvas.drawPath(stakeArrowPathUp, paint);

            Path stakeArrowPathMid = new Path();
            stakeArrowPathMid.moveTo(0, -arrowRadius * 3.8f);
            stakeArrowPathMid.lineTo(0 - arrowRadius * 0.8f, -arrowRadius * 3.1f);
            stakeArrowPathMid.lineTo(0, -arrowRadius * 3.35f);
            stakeArrowPathMid.lineTo(0 + arrowRadius * 0.8f, -arrowRadius * 3.1f);
            stakeArrowPathMid.close();
            canvas.drawPath(stakeArrowPathMid, paint);

            Path stakeArrowPathDown = new Path();
            stakeArrowPathDown.moveTo(0, -arrowRadius * 4.5f);
            stakeArrowPathDown.lineTo(0 - arrowRadius * 0.6f, -arrowRadius * 3.9f);
            stakeArrowPathDown.lineTo(0, -arrowRadius * 4.15f);
            stakeArrowPathDown.lineTo(0 + arrowRadius * 0.6f, -arrowRadius * 3.9f);
            stakeArrowPathDown.close();
            canvas.drawPath(stakeArrowPathDown, paint);

            canvas.restore();
        }
        paint.setAlpha(0xFF);

        // The flag bitmap comes from the current activity's resources. iDefaultSize truncates half
        // the scale, so 4.5 gives 2, placing the bitmap 10 px left of the line end and 14 px lower
        // than its full height above it.
        Bitmap bmpFlagRed = BitmapFactory.decodeResource(com.melvilor.base.AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
        int iDefaultSize = (int) (textSizeScale / 2.0f);
        canvas.drawBitmap(bmpFlagRed, stakeArrowPoint.x - iDefaultSize * 5, stakeArrowPoint.y - bmpFlagRed.getHeight() + iDefaultSize * 7, paint);

        //绘制文字
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12.0f * textSizeScale);
        // The name is drawn inside the ring just below its centre at 12 × scale; the distance is
        // drawn above the ring at 14 × scale.
        canvas.drawText(stakeResult.getName(), compassArrowPoint.x, compassArrowPoint.y + arrowRadius * 0.8f, paint);

        paint.setTextSize(14.0f * textSizeScale);
        canvas.drawText(TextUtil.formatDouble(unitType.fromMeters(stakeResult.getDistance())) + unitType.getSuffix(), compassArrowPoint.x, compassArrowPoint.y - arrowRadius * 1.5f, paint);
    }

    /**
     * Stores the camera type. Only when DeviceManager is a DeviceSettingCommand does it load that
     * camera's intrinsic and extrinsic strings, split them on '|', and pass four intrinsic and six
     * extrinsic values to VisualSurvey.setCameraConfig for the TX projection. It does not
     * invalidate, so the change shows on the next draw.
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;

        if (com.melvilor.device.command.DeviceManager.getInstance() instanceof com.melvilor.device.command.DeviceSettingCommand) {
            String aStrCameraInPara = "";
            String aStrCameraOutPara = "";
            // Type 1 uses the main camera strings. Type 2 and any other value, including zero and
            // negatives, use the aim camera strings.
            if (this.cameraType == 1) {
                aStrCameraInPara = ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).intrinsicParam;
                aStrCameraOutPara = ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).extrinsicParam;
            } else {
                aStrCameraInPara = ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).aimIntrinsicParam;
                aStrCameraOutPara = ((com.melvilor.device.command.DeviceSettingCommand) com.melvilor.device.command.DeviceManager.getInstance()).aimExtrinsicParam;
            }

            com.melvilor.base.StringSplitter paraIn = new com.melvilor.base.StringSplitter();
            com.melvilor.base.StringSplitter paraOut = new com.melvilor.base.StringSplitter();
            paraIn.split(aStrCameraInPara, "\\|");
            paraOut.split(aStrCameraOutPara, "\\|");

            com.prirara.visual.surveying.VisualSurvey.getInstance().setCameraConfig(paraIn.getDouble(0), paraIn.getDouble(1), paraIn.getDouble(2), paraIn.getDouble(3),
                    paraOut.getDouble(0), paraOut.getDouble(1), paraOut.getDouble(2), paraOut.getDouble(3),
                    paraOut.getDouble(4), paraOut.getDouble(5));
        }
    }
}
