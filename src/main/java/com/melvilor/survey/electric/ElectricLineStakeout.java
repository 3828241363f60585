/*
 * Drives stakeout of the segments running from one tower point to the points of its layout.
 * loadLine takes a point from StakeoutDisplay, finds or creates its ElectricStakeoutLayout, builds
 * it, and fills the inherited polyline list with one segment from the centre to each layout point.
 * currentIndex selects a segment, and updateCurrentItem resets the result and prompt state each
 * time it changes. calculateStakeResult projects a position onto the selected segment and stores
 * deltas, distances and device-relative offsets. draw uses those to paint the segments, guide line
 * and range bands and to sound alarms and spoken prompts. posX/posY/posH, stakeResult and
 * promptMode are shared across these calls.
 */
package com.melvilor.survey.electric;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.stakeout.PolylineStakeLineManage;

import survey.geometry.SurveyMode;
import app.cad.entity.PointEntity;
import app.map.MapTransform;

public class ElectricLineStakeout extends PolylineStakeLineManage {
    private static ElectricLineStakeout instance = null;

    /**
     * Centre point of the loaded layout; nextLine and previousLine use its position in
     * StakeoutDisplay.
     */
    private PointEntity currentLine = null;

    /**
     * Position of the selected segment in the inherited list; -1 means none selected.
     */
    private int currentIndex = -1;
    private tagPolylineItem itemStake = null;

    /**
     * Reused from one calculation to the next and set to null whenever the selection changes.
     */
    private tagStakeResult stakeResult = null;

    /**
     * Last position given to calculateStakeResult; a sum of absolute values near zero is read as
     * "no position yet".
     */
    private double posX = 0.0;
    private double posY = 0.0;
    private double posH = 0.0;
    /**
     * 100 means no prompt yet for this segment. draw speaks only when the band changes, and the
     * deviate message needs a previous mode from 1 to 3 (values under 10).
     */
    private int promptMode = 100;               // 0: 偏离设计线模式;   1: 提示3倍阀值模式;    2: 提示2倍阀值模式;      3: 提示1倍阀值模式;

    /**
     * Draws three line pairs parallel to start→end, offset 1×, 2× and 3× spacing to each side
     * along the perpendicular; e.g. spacing 5 gives offsets of 5, 10 and 15 px. Spacing under
     * 0.0001 would draw nothing visible, so it returns early.
     */
    private void drawParallelLines(Canvas canvas, float spacing, Point startPointScreen, Point endPointScreen, Paint paint) {
        if (spacing < 0.0001) {
            return;
        }

        // Screen-space direction of the segment. Adding and subtracting a right angle gives the
        // two perpendicular sides; e.g. a segment along +x gets bands along -y and +y.
        double angle = Math.atan2(
                endPointScreen.y - startPointScreen.y,
                endPointScreen.x - startPointScreen.x);

        double angle2 = angle - Math.PI * 0.5;
        double angle3 = angle + Math.PI * 0.5;
        for (int i = 0; i < 3; ++i) {
            canvas.drawLine(
                    (float) (startPointScreen.x + spacing * (i + 1) * Math.cos(angle2)),
                    (float) (startPointScreen.y + spacing * (i + 1) * Math.sin(angle2)),

                    (float) (endPointScreen.x + spacing * (i + 1) * Math.cos(angle2)),
                    (float) (endPointScreen.y + spacing * (i + 1) * Math.sin(angle2)),
                    paint);

            canvas.drawLine(
                    (float) (startPointScreen.x + spacing * (i + 1) * Math.cos(angle3)),
                    (float) (startPointScreen.y + spacing * (i + 1) * Math.sin(angle3)),

                    (float) (endPointScreen.x + spacing * (i + 1) * Math.cos(angle3)),
                    (float) (endPointScreen.y + spacing * (i + 1) * Math.sin(angle3)),
                    paint);
        }
    }

    /**
     * Created on first use; nothing is loaded until loadLine runs.
     */
    public static ElectricLineStakeout getInstance() {
        if (instance == null) {
            instance = new ElectricLineStakeout();
        }
        return instance;
    }

    private void updateCurrentItem() {
        // Every selection change passes through here. Resetting promptMode makes the first band
        // reached be announced again.
        promptMode = 100;
        stakeResult = null;
        // An out-of-range index leaves no selected segment, so draw paints nothing and
        // calculateStakeResult gives null.
        if (currentIndex < 0 || currentIndex >= size()) {
            itemStake = null;
            return;
        }

        itemStake = get(currentIndex);

        // TPS devices reset the locator instead. Other devices recompute only once a position is
        // known, so the initial (0, 0) is skipped.
        if (AppHelper.isTpsDevice()) {
            SurveyPointLocator.getInstance().reset();
        } else {
            double posDistance = Math.abs(posX) + Math.abs(posY);
            if (posDistance > 0.0001) {
                calculateStakeResult(posX, posY, posH);
            }
        }
    }

    private void loadLine(int index) {
        // If no point exists at the index, nothing changes.
        PointEntity line = StakeoutDisplay.getInstance().getPoint(index);
        if (line == null) {
            return;
        }

        ElectricStakeoutLayout stakeoutLayout = ElectricLineRegistry.getInstance().findLine(line);
        // With no stored layout, a new one takes spacing, offset and marks from the config; marks
        // are on only when the calculate type is 1.
        if (stakeoutLayout==null){
            stakeoutLayout = new ElectricStakeoutLayout();
            stakeoutLayout.setCenter(line);
            stakeoutLayout.setSpacing(ElectricLineStakeoutConfig.getInstance().getOptionLength());
            stakeoutLayout.setOffset(ElectricLineStakeoutConfig.getInstance().getOptionWidth());
            stakeoutLayout.setMarks(ElectricLineStakeoutConfig.getInstance().getCalculateType() == 1);
        }

        // Heading and rotation are refreshed from the display at this index even for a stored
        // layout.
        stakeoutLayout.setHeading(StakeoutDisplay.getInstance().getChainageAt(index));
        stakeoutLayout.setRotation(StakeoutDisplay.getInstance().getBisectorAngle(index));
        // If the build fails, the previous segments and tower stay loaded.
        if (!stakeoutLayout.buildLayout()) {
            return;
        }

        clear();
        currentLine = stakeoutLayout.getCenter();

        for (int i = 0; i < stakeoutLayout.getPointCount(); ++i) {
            PointEntity point = stakeoutLayout.getPoint(i);
            tagPolylineItem item = new tagPolylineItem();
            // Every segment starts at the tower centre with mileage 0, so mileage is measured from
            // the centre. Names read "<centre>-<point>".
            item.setMileage(0);
            item.setStartName(currentLine.name);
            item.setEndName(point.name);
            item.setName(TextUtil.format2("%s-%s", item.getStartName(), point.name));
            item.setStartNorth(currentLine.x);
            item.setStartEast(currentLine.y);
            item.setStartHeight(currentLine.z);
            item.setEndNorth(point.x);
            item.setEndEast(point.y);
            item.setEndHeight(point.z);
            add(item);
        }

        // The layout is stored or refreshed in the registry in memory only; saveToFile is not
        // called here.
        ElectricLineRegistry.getInstance().updateLine(stakeoutLayout);

        ElectricLineStakeoutConfig.getInstance().setTowerPoint(currentLine);


        // A still-valid currentIndex is kept for the new list, otherwise the first segment is
        // chosen. An empty list then leaves no selection.
        if (currentIndex < 0 || currentIndex >= size()) {
            currentIndex = 0;
        }

        updateCurrentItem();
    }

    /**
     * Only sets the reference; the segment list is not rebuilt.
     */
    public void setCurrentLine(PointEntity line) {
        currentLine = line;
    }

    public tagStakeResult calculateStakeResult(double posX, double posY, double posH) {
        // Gives null when no segment is selected.
        if (currentIndex < 0 || size() <= 0 || itemStake == null) {
            return null;
        }

        this.posX = posX;
        this.posY = posY;
        this.posH = posH;

        // 计算放样信息
        if (stakeResult == null) {
            stakeResult = new tagStakeResult();
        }

        this.posX = posX;
        this.posY = posY;
        this.posH = posH;

        stakeResult.setName(itemStake.getName());
        // Both azimuths are in degrees, with cos giving the north part and sin the east part (see
        // the target point below). Their difference is the angle between the segment and the line
        // from start to position.
        double azimuth1 = NumberParser.calcAzimuth(itemStake.getStartNorth(), itemStake.getStartEast(), itemStake.getEndNorth(), itemStake.getEndEast());
        double azimuth2 = NumberParser.calcAzimuth(itemStake.getStartNorth(), itemStake.getStartEast(), posX, posY);

        double fBetaDeg = azimuth2 - azimuth1;
        // Zero or negative differences get 360 added; e.g. -90 becomes 270, and 0 becomes 360 with
        // the same sine and cosine.
        if (!(fBetaDeg > 0)) {
            fBetaDeg += 360;
        }

        double fSide = Math.sqrt((itemStake.getStartNorth() - posX) * (itemStake.getStartNorth() - posX) + (itemStake.getStartEast() - posY) * (itemStake.getStartEast() - posY));
        double fBeta = fBetaDeg * Math.PI / 180.0;

        // Splits the start-to-position distance into a part along the segment (fMile) and a part
        // across it (fOffset). E.g. start (0,0), end (10,0), position (3,4): fSide 5, angle about
        // 53.13°, fMile 3, fOffset 4.
        double fMile = fSide * Math.cos(fBeta);
        double fOffset = fSide * Math.sin(fBeta);

        stakeResult.setMileage(itemStake.getMileage() + fMile);
        stakeResult.setOffset(fOffset);

        // Target height is always the segment's end height, not an interpolated value.
        double height = itemStake.getEndHeight();
        // Foot of the perpendicular on the segment's line. fMile is not clamped, so it may be
        // negative or beyond the end. In the example above it is (3,0).
        double north = itemStake.getStartNorth() + fMile * Math.cos(azimuth1 * Math.PI / 180.0);
        double east = itemStake.getStartEast() + fMile * Math.sin(azimuth1 * Math.PI / 180.0);


        stakeResult.setHeight(height);
        // Deltas are target minus position; in the example, north 0 and east -4.
        stakeResult.setDeltaNorth(north - posX);
        stakeResult.setDeltaEast(east - posY);
        stakeResult.setDeltaHeight(height - posH);

        // Distance and azimuth of the move from the position to the target.
        stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
        stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

        stakeResult.setStartDistance(NumberParser.calcDistance(posX, posY, itemStake.getStartNorth(), itemStake.getStartEast()));
        stakeResult.setEndDistance(NumberParser.calcDistance(posX, posY, itemStake.getEndNorth(), itemStake.getEndEast()));

        // With auto zoom on, every calculation triggers a zoom to the whole stakeout.
        if (StakeoutSettings.getInstance().isAutoZoom()) {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
        }

        if (stakeResult != null) {
            double dCoordAngle = CoordSystemManager2.getInstance().getRotationAngle();

            // X Y在当前朝向的位置
            stakeResult.setCorrectedDeltaNorth(Math.cos(dCoordAngle) * stakeResult.getDeltaNorth() + Math.sin(dCoordAngle) * stakeResult.getDeltaEast());
            stakeResult.setCorrectedDeltaEast(-Math.sin(dCoordAngle) * stakeResult.getDeltaNorth() + Math.cos(dCoordAngle) * stakeResult.getDeltaEast());

            double dHa = stakeResult.getAzimuth() - dCoordAngle / Math.PI * 180.0;
            double fAngle = NumberParser.normalizeAngle(dHa);
            stakeResult.setRelativeAngle(fAngle);

            // 计算坐标点相对当前方位角的坐标
            double deviceAzimuth = DisplayItemFormatter.getInstance().getDeviceAzimuth();

            // deviceAzimuth is taken as degrees and used as the reference direction. The result is
            // wrapped into (0, 360] as above.
            double fAzimuth = stakeResult.getAzimuth() - deviceAzimuth;
            if (!(fAzimuth > 0)) {
                fAzimuth += 360;
            }

            double fDistance = stakeResult.getDistance();

            fAzimuth = fAzimuth * Math.PI / 180.0 + 0 * Math.PI;
            // Splits the distance along and across the device azimuth; e.g. distance 2 at a
            // relative azimuth of 90° gives X about 0 and Y 2. draw passes these to
            // speakDirection.
            double fRelateiveX = fDistance * Math.cos(fAzimuth);
            double fRelateiveY = fDistance * Math.sin(fAzimuth);
            stakeResult.setRelativeX(fRelateiveX);
            stakeResult.setRelativeY(fRelateiveY);
        }

        return stakeResult;
    }

    public void moveNext() {
        // Stops at the last segment without wrapping.
        if (currentIndex >= (size() - 1)) {
            return;
        }

        ++currentIndex;

        updateCurrentItem();
    }

    public void nextLine() {
        // Loads the next point in display order; if the display gives no point there, loadLine
        // leaves everything as is.
        int index = StakeoutDisplay.getInstance().indexOfPoint(currentLine);
        loadLine(index + 1);
    }

    public void movePrevious() {
        // Stops at the first segment without wrapping.
        if (currentIndex <= 0) {
            return;
        }

        --currentIndex;

        updateCurrentItem();
    }

    public void previousLine() {
        int index = StakeoutDisplay.getInstance().indexOfPoint(currentLine);
        loadLine(index - 1);
    }

    @Override
    public boolean getMapRange(double[] dValueMinX, double[] dValueMinY, double[] dValueMaxX, double[] dValueMaxY, boolean bAnd) {
        // The arrays are one-element out-parameters. The base range is widened only when a result
        // exists and the position is non-zero.
        boolean bResult = super.getMapRange(dValueMinX, dValueMinY, dValueMaxX, dValueMaxY, bAnd);


        if (stakeResult == null) {
            return bResult;
        }

        double posDistance = Math.abs(posX) + Math.abs(posY);
        if (posDistance > 0.01) {
            if (bResult) {
                dValueMinX[0] = Math.min(dValueMinX[0], posX);
                dValueMaxX[0] = Math.max(dValueMaxX[0], posX);
                dValueMinY[0] = Math.min(dValueMinY[0], posY);
                dValueMaxY[0] = Math.max(dValueMaxY[0], posY);
            } else {
                bResult = true;
                dValueMinX[0] = Math.min(posX, posX + stakeResult.getDeltaNorth());

                dValueMaxX[0] = Math.max(posX, posX + stakeResult.getDeltaNorth());
                dValueMinY[0] = Math.min(posY, posY + stakeResult.getDeltaEast());
                dValueMaxY[0] = Math.max(posY, posY + stakeResult.getDeltaEast());
            }
        }

        return bResult;
    }

    @Override
    public void onLineSelected(int index) {
        // The index is taken as given; an out-of-range value leaves no selected segment.
        currentIndex = index;

        updateCurrentItem();
    }

    public tagStakeResult getStakeResult() {
        return stakeResult;
    }

    public tagPolylineItem getCurrentItem() {
        return itemStake;
    }

    public PointEntity getCurrentLine() {
        return currentLine;
    }

    public void draw(Canvas canvas, MapTransform transform, float business) {
        // Nothing is drawn without a selected segment.
        if (itemStake == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(business * 14.0f);

        // 绘制所有线段
        tagPolylineItem item = new tagPolylineItem();
        for (int i = 0; i < size(); ++i) {
            if (i == currentIndex) {
                continue;
            }
            // A failed getItem ends the whole draw, so the selected segment is not painted either.
            if (!getItem(i, item)) {
                return;
            }

            Point startPointScreen = transform.coordToScreen(item.getStartNorth(), item.getStartEast());
            Point endPointScreen = transform.coordToScreen(item.getEndNorth(), item.getEndEast());
            paint.setColor(Color.BLUE);
            canvas.drawLine(startPointScreen.x, startPointScreen.y, endPointScreen.x, endPointScreen.y, paint);

            String szText = TextUtil.format2("%s", item.getEndName());
            canvas.drawText(szText, endPointScreen.x + business * 2.0f, endPointScreen.y + business * 2.0f, paint);
        }

        // 绘制指定线段
        {
            Point startPointScreen = transform.coordToScreen(itemStake.getStartNorth(), itemStake.getStartEast());
            Point endPointScreen = transform.coordToScreen(itemStake.getEndNorth(), itemStake.getEndEast());

            // Endpoint markers use half the scale factor as a radius, but at least 2 px.
            int intRadius = (int) (business / 2.0f);
            if (intRadius < 2) intRadius = 2;

            canvas.drawCircle((float) startPointScreen.x, (float) startPointScreen.y, (float) intRadius, paint);
            canvas.drawCircle((float) endPointScreen.x, (float) endPointScreen.y, (float) intRadius, paint);

            paint.setStrokeWidth(2.0f);

            paint.setColor(Color.RED);
            canvas.drawLine(startPointScreen.x, startPointScreen.y, endPointScreen.x, endPointScreen.y, paint);

            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.FILL);

            String szText = TextUtil.format2("%s", itemStake.getEndName());
            canvas.drawText(szText, endPointScreen.x + business * 2.0f, endPointScreen.y + business * 2.0f, paint);

            // Magenta line from the position to its target point.
            if (stakeResult != null) {
                paint.setColor(Color.rgb(255, 0, 255));
                Point posPointScreen = transform.coordToScreen(posX + stakeResult.getDeltaNorth(), posY + stakeResult.getDeltaEast());
                Point basePointScreen = transform.coordToScreen(posX, posY);
                canvas.drawLine(basePointScreen.x, basePointScreen.y, posPointScreen.x, posPointScreen.y, paint);

                // On a TPS device outside distance mode, drawing stops before the alarms and
                // prompts.
                if (AppHelper.isTpsDevice() && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
                    return;
                }

                paint.setColor(Color.rgb(0, 158, 219));
                // Distance bands, checked in order: below the record range, below promptRange,
                // below 2×, below 3×, then beyond. E.g. promptRange 0.5 and distance 0.8 falls in
                // the 2× band and announces 1.0 m converted to the project unit.
                double promptRange = StakeoutSettings.getInstance().getPromptRange();

                if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
                    // Closer distances pick smaller values: above 0.05 gives 3500, above 0.02
                    // gives 2500, above 0.01 gives 1500, otherwise 500. E.g. 0.03 gives 2500.
                    int intFrequency = 500;
                    if (stakeResult.getDistance() > 0.05) {
                        intFrequency = 3500;
                    } else if (stakeResult.getDistance() > 0.02) {
                        intFrequency = 2500;
                    } else if (stakeResult.getDistance() > 0.01) {
                        intFrequency = 1500;
                    }
                    StakeoutAlarmManager.getInstance().alertWithInterval(10, intFrequency);

                    paint.setColor(Color.rgb(46, 204, 113));
                    // Bands are spaced one promptRange apart on screen in every band that draws
                    // them, not the band's own multiple.
                    drawParallelLines(canvas, transform.toScreenLengthY(promptRange), startPointScreen, endPointScreen, paint);
                } else if (stakeResult.getDistance() < promptRange) {
                    int intInterval = 2500;
                    {
                        // Interval by distance: above 0.5 gives 10000, above 0.2 gives 6000, above
                        // 0.1 gives 4500, above 0.05 gives 3500, otherwise 2500.
                        if (stakeResult.getDistance() > 0.5) {
                            intInterval = 10000;
                        } else if (stakeResult.getDistance() > 0.2) {
                            intInterval = 6000;
                        } else if (stakeResult.getDistance() > 0.1) {
                            intInterval = 4500;
                        } else if (stakeResult.getDistance() > 0.05) {
                            intInterval = 3500;
                        }

                        StakeoutAlarmManager.getInstance().alertByInterval(10, intInterval);
                    }

                    // Spoken only when entering this band; promptMode is set afterwards so later
                    // redraws stay silent.
                    if (promptMode != 3) {
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
                    }
                    promptMode = 3;

                    drawParallelLines(canvas, transform.toScreenLengthY(promptRange), startPointScreen, endPointScreen, paint);
                } else if (stakeResult.getDistance() < 2.0 * promptRange) {
                    if (promptMode != 2) {
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        String szPrompt = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(2.0 * promptRange) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);

                        SpeechAnnouncer.getInstance().enqueueIfAllowed(szPrompt);
                    }
                    promptMode = 2;

                    drawParallelLines(canvas, transform.toScreenLengthY(promptRange), startPointScreen, endPointScreen, paint);
                } else if (stakeResult.getDistance() < 3.0 * promptRange) {
                    if (promptMode != 1) {
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        String szPrompt = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(3.0 * promptRange) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(szPrompt);
                    }
                    promptMode = 1;

                    drawParallelLines(canvas, transform.toScreenLengthY(promptRange), startPointScreen, endPointScreen, paint);
                } else {
                    // The deviate message needs a previous mode from 1 to 3, so a fresh selection
                    // (100) stays silent. The direction or azimuth prompt below is queued on every
                    // redraw in this band.
                    if ((promptMode != 0) && (promptMode < 10)) {
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
                        promptMode = 0;
                    }

                    if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                        // 方向提示
                        SpeechAnnouncer.getInstance().speakDirection(stakeResult.getRelativeX(), stakeResult.getRelativeY());
                    } else {
                        // 距离指北角提示
                        SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
                    }

                }
            }
        }

    }
}
