/*
 * Stakes out straight design lines held in the inherited line list, through one shared instance.
 * Every line selection (by index, nearest, next or previous) ends in refreshStake, which may build
 * a parallel line shifted by offset, rebuilds the node list in node mode, and recomputes the
 * result for the last position. computeStakeResult projects a position onto the active line to get
 * mileage, offset, deltas and design height. drawStake renders the lines, nodes and target flag,
 * and drives alarms and speech from the distance in that result. selectedIndex, baseLine,
 * adjustedLine, stakeResult and the last position posX/posY/posZ are shared by all of these
 * methods.
 */
package com.melvilor.survey.stakeout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import app.map.MapTransform;
import survey.geometry.SurveyMode;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.MileageType;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.SpeechAnnouncer;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton stake-out manager; size(), get(i) and getItem come from the inherited line list, which
 * loadFile fills and saveFile writes.
 */
public class LineStakeout extends PolylineStakeLineManage
{
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LineStakeout instance = null;

    /**
     * Created lazily by drawStake and reused across draws, so its color and path effect carry over
     * from one drawing step to the next.
     */
    private Paint paint = null;

    /**
     * -1 means no line is selected; refreshStake treats any value outside [0, size) the same way
     * and clears both lines.
     */
    private int selectedIndex = -1;

    // 语音提示
    private int speakState = 100;

    /**
     * The selected list entry itself, taken from get(selectedIndex); mileage, node insertion and
     * the slope factor in addStakeNodeNamed are measured on it.
     */
    private tagPolylineItem baseLine = null;

    /**
     * Copy of baseLine shifted sideways by offset; null when |offset| is at most 0.0001. When set,
     * it replaces baseLine for drawing, nodes and results.
     */
    private tagPolylineItem adjustedLine = null;

    /**
     * Last result from computeStakeResult; refreshStake and reset clear it, and drawStake and
     * getMapRange skip their target drawing while it is null.
     */
    private tagStakeResult stakeResult = null;

    /**
     * Last position given to computeStakeResult; posX is always paired with north values and posY
     * with east values, and (0,0) is treated as having no position yet.
     */
    private double posX = 0.0;
    private double posY = 0.0;
    private double posZ = 0.0;

    /**
     * Nodes of the active line in node mode; addNodesAtInterval rebuilds it, and its selection
     * moves with moveNext, movePrevious and nearest-node lookups.
     */
    private StakeoutDrawer stakeNodes = new StakeoutDrawer();
    /**
     * Changed only by setNodeMode; the node list follows the change only when refreshStake or
     * addNodesAtInterval next runs.
     */
    private boolean nodeMode = false;

    /**
     * Sideways distance of the parallel line, measured at azimuth + 90°, so a positive value
     * shifts the line to the right of its start-to-end direction.
     */
    private double offset = 0;

    /**
     * Height change per unit of sideways distance; it raises the parallel line's endpoints and
     * adds dy × slope to the design height in computeStakeResult.
     */
    private double slope = 0;

    /**
     * Draws three lines parallel to pt1–pt2 on each side, at 1, 2 and 3 times interval in screen
     * pixels, to mark the prompt-range bands; for example, interval 20 gives lines at 20, 40 and
     * 60 px on both sides. An interval below 0.0001 px draws nothing.
     */
    private void drawTicks(Canvas canvas, float interval, Point pt1, Point pt2, Paint paint) {
        if (interval < 0.0001) {
            return;
        }

        double dx = pt2.x - pt1.x;
        double dy = pt2.y - pt1.y;
        double baseAngle = Math.atan2(dy, dx);

        // Subtracting and adding π/2 to the segment's screen angle gives the two perpendicular
        // directions in which the copies are offset.
        double leftAngle = baseAngle - Math.PI / 2;
        double rightAngle = baseAngle + Math.PI / 2;

        for (int i = 1; i <= 3; i++) {
            double length = interval * i;

            canvas.drawLine((float) (pt1.x + Math.cos(leftAngle) * length), (float) (pt1.y + Math.sin(leftAngle) * length), (float) (pt2.x + Math.cos(leftAngle) * length), (float) (pt2.y + Math.sin(leftAngle) * length), paint);
            canvas.drawLine((float) (pt1.x + Math.cos(rightAngle) * length), (float) (pt1.y + Math.sin(rightAngle) * length), (float) (pt2.x + Math.cos(rightAngle) * length), (float) (pt2.y + Math.sin(rightAngle) * length), paint);
        }
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static LineStakeout getInstance()
    {
        if (null == instance)
        {
            instance = new LineStakeout();
        }

        return instance;
    }

    /**
     * Rebuilds everything that depends on selectedIndex, offset, slope, node mode and the stake
     * settings. The order matters: lines first, then nodes built from the active line, then the
     * nearest-node selection, then the result for the last position.
     */
    private void refreshStake() {
        stakeResult = null;
        stakeNodes.reset();

        if (selectedIndex < 0 || selectedIndex >= this.size()) {
            baseLine = null;
            adjustedLine = null;
            return;
        }

        // The entry is held by reference, so later calls read the list's current values.
        baseLine = this.get(selectedIndex);

        // 计算平行线
        if (Math.abs(this.offset) > 0.0001) {
            // Example: azimuth 0° and offset 2 give angle 90°, so north is unchanged, east grows
            // by 2, and both heights grow by 2 × slope.
            this.adjustedLine = new tagPolylineItem();
            adjustedLine.setName(baseLine.getName());
            adjustedLine.setMileage(baseLine.getMileage());

            // 计算垂直于方位角的方向
            double angle = baseLine.getAzimuth() * Math.PI / 180 + Math.PI / 2;

            adjustedLine.setInputType(baseLine.getInputType());
            adjustedLine.setAzimuth(baseLine.getAzimuth());

            adjustedLine.setStartName(baseLine.getStartName());
            adjustedLine.setStartNorth(baseLine.getStartNorth() + offset * Math.cos(angle));
            adjustedLine.setStartEast(baseLine.getStartEast() + offset * Math.sin(angle));
            adjustedLine.setStartHeight(baseLine.getStartHeight() + offset * slope);

            adjustedLine.setEndName(baseLine.getEndName());
            adjustedLine.setEndNorth(baseLine.getEndNorth() + offset * Math.cos(angle));
            adjustedLine.setEndEast(baseLine.getEndEast() + offset * Math.sin(angle));
            adjustedLine.setEndHeight(baseLine.getEndHeight() + offset * slope);
        } else {
            adjustedLine = null;
        }

        // Runs after adjustedLine is set so that the nodes follow the shifted line when there is
        // one.
        addNodesAtInterval(LineStakeoutConfig.getInstance().getMakeType(), LineStakeoutConfig.getInstance().getStakeInterval());

        // Selects the node nearest the last position, so stepping between lines keeps the operator
        // on the closest node.
        if (isNodeMode()) {
            int nIndex = stakeNodes.getLatestIndex(posX, posY);
            stakeNodes.selectPoint(nIndex);
        }

        // When AppHelper.isTpsDevice() is true, the locator is reset instead. Otherwise the result
        // is recomputed only when a position has been stored, that is |posX| + |posY| > 0.0001.
        if (AppHelper.isTpsDevice()) {
            SurveyPointLocator.getInstance().reset();
        } else {
            if (Math.abs(posX) + Math.abs(posY) > 0.0001) {
                computeStakeResult(posX, posY, posZ);
            }
        }
    }

    /**
     * Returns -1 while no line is selected.
     */
    public int getIndex()
    {
        return selectedIndex;
    }

    public double getOffset()
    {
        return this.offset;
    }

    public tagStakeResult getStakeResult()
    {
        return stakeResult;
    }

    /**
     * Offset line when one exists, otherwise the selected line; null when nothing is selected.
     */
    public tagPolylineItem getActiveLine() {
        if (adjustedLine != null) {
            return adjustedLine;
        } else {
            return baseLine;
        }
    }

    /**
     * Clears the caller's list first and then fills it with the node objects, so the list is left
     * empty when false is returned outside node mode.
     */
    public boolean getStakeNodes(ArrayList<tagStakeNode> stakeoutNodes) {
        stakeoutNodes.clear();
        if (isNodeMode()) {
            for (int i = 0; i < stakeNodes.size(); ++i) {
                stakeoutNodes.add(stakeNodes.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * 是否节点放样模式
     */
    public boolean isNodeMode()
    {
        return nodeMode;
    }

    /**
     * 加载记录
     */
    public void loadFromFile()
    {
        // reset runs before loading so that no selection or result refers to the old list; after
        // loading, nothing is selected until a selection call.
        String strPrjECLibrary = ProjectManager.getInstance().getProjectDataPath() + "/LineLibrary.csv";

        reset();

        loadFile(strPrjECLibrary);
    }

    /**
     * Draws nothing until a line is selected. Steps: optionally every line, then the active
     * segment and its endpoints, then either the nodes or the mileage labels, the flag, the
     * guidance line, and the alarms and speech.
     */
    public void drawStake(Canvas canvas, MapTransform mapTransform, float fScale) {
        if (baseLine == null) {
            return;
        }

        if (null == paint) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        // Text size scales with fScale, like the label offsets of 2 × fScale below.
        paint.setTextSize(10 * fScale);

        MileageType stakeMileageType = SystemConfig.getInstance().getMileageType();

        // 绘制所有线
        if (LineStakeoutConfig.getInstance().isDisplayAllLine()) {
            tagPolylineItem polylineItem = new tagPolylineItem();
            for (int i = 0; i < this.size(); ++i) {
                // The selected line is skipped only when it is drawn in red below; with an offset,
                // the base line stays visible here as a reference.
                if (i == selectedIndex && adjustedLine == null) {
                    continue;
                }

                // A failed getItem ends the whole draw, so the active line is not drawn either.
                if (!getItem(i, polylineItem)) {
                    return;
                }

                Point pt1 = mapTransform.coordToScreen(polylineItem.getStartNorth(), polylineItem.getStartEast());
                Point pt2 = mapTransform.coordToScreen(polylineItem.getEndNorth(), polylineItem.getEndEast());

                // getLineDigits is used as the paint color, so the endpoint circles below also
                // take this color whenever at least one line was drawn in this loop.
                paint.setColor(mapTransform.getLineDigits());
                canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);

                String strPointName = TextUtil.format2("%s", polylineItem.getStartName());
                canvas.drawText(strPointName, pt1.x + 2 * fScale, pt1.y + 2 * fScale, paint);

                strPointName = TextUtil.format2("%s", polylineItem.getEndName());
                canvas.drawText(strPointName, pt2.x + 2 * fScale, pt2.y + 2 * fScale, paint);
            }
        }

        // 绘制起终点
        tagPolylineItem polylineItem = baseLine;
        if (adjustedLine != null) {
            polylineItem = adjustedLine;
        }
        Point pt11 = mapTransform.coordToScreen(polylineItem.getStartNorth(), polylineItem.getStartEast());
        Point pt21 = mapTransform.coordToScreen(polylineItem.getEndNorth(), polylineItem.getEndEast());

        // The endpoint radius is half the scale but at least 4 px; fScale 3 gives iHalfScale 1 and
        // a radius of 4. The unclamped iHalfScale also places the flag.
        int iHalfScale = (int) (fScale / 2);
        int iPointSize = iHalfScale;
        if (iPointSize < 4) {
            iPointSize = 4;
        }
        canvas.drawCircle(pt11.x, pt11.y, iPointSize, paint);
        canvas.drawCircle(pt21.x, pt21.y, iPointSize, paint);

        paint.setColor(Color.RED);
        canvas.drawLine(pt11.x, pt11.y, pt21.x, pt21.y, paint);

        if (isNodeMode()) {
            stakeNodes.drawStakeout(canvas, fScale);
        } else {
            // Start label shows the start mileage, and end label shows start mileage + line
            // length, both formatted with the system mileage type.
            String strPointName =
                    TextUtil.format2("%s(%s)", polylineItem.getStartName(), stakeMileageType.format(polylineItem.getMileage()));
            canvas.drawText(strPointName, pt11.x + 2 * fScale, pt11.y + 2 * fScale, paint);

            strPointName =
                    TextUtil.format2("%s(%s)", polylineItem.getEndName(), stakeMileageType.format(polylineItem.getMileage() + polylineItem.getLengthValue()));
            canvas.drawText(strPointName, pt21.x + 2 * fScale, pt21.y + 2 * fScale, paint);

            if (stakeResult != null) {
                paint.setColor(Color.rgb(255, 0, 0));

                // Target point = last position + delta; outside node mode this is the foot of the
                // perpendicular on the active line.
                Point pt3 = mapTransform.coordToScreen(posX + stakeResult.getDeltaNorth(), posY + stakeResult.getDeltaEast());

                // When the projection falls before the start or past the end, a dashed line joins
                // the nearer endpoint to the target.
                if (stakeResult.isEndpoint()) {
                    Point ptEnd = mapTransform.coordToScreen(stakeResult.getEndNorth(), stakeResult.getEndEast());

                    paint.setColor(Color.RED);
                    paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

                    canvas.drawLine(ptEnd.x, ptEnd.y, pt3.x, pt3.y, paint);

                    // Clearing the dash keeps the later guidance line and ticks solid.
                    paint.setPathEffect(null);
                }

                Bitmap bmpStakeoutFlag =
                        BitmapFactory.decodeResource(AppHelper.appContext.getResources(), R.drawable.stakeout_flag_red_48);

                // 旗标偏移按未限幅的尺寸计算
                canvas.drawBitmap(bmpStakeoutFlag, pt3.x - iHalfScale * 5, pt3.y - bmpStakeoutFlag.getHeight() + iHalfScale * 7, paint);

                // The magenta position-to-target line, the alarms and the speech run on every
                // device except a total station whose locator is not in distance mode.
                boolean bDrawDesignPointLine = true;
                if (AppHelper.isTpsDevice()) {
                    if (SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
                        bDrawDesignPointLine = false;
                    }
                }

                if (bDrawDesignPointLine) {
                    paint.setColor(Color.rgb(255, 0, 255));
                    Point pt4 = mapTransform.coordToScreen(posX, posY);
                    canvas.drawLine(pt4.x, pt4.y, pt3.x, pt3.y, paint);

                    paint.setColor(Color.rgb(0, 158, 219));
                    double promptRange = StakeoutSettings.getInstance().getPromptRange();

                    // Bands by distance to target: inside the record range, then the prompt range,
                    // then 2× and 3× the prompt range, then beyond. Only the first band skips
                    // speech.
                    if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
                        // A closer target gives a shorter alarm interval: distance 0.03 gives
                        // 2500, 0.015 gives 1500, 0.005 gives 500, and anything above 0.05 keeps
                        // 3500.
                        int nInterval = 3500;
                        if (stakeResult.getDistance() > 0.05) {

                        } else if (stakeResult.getDistance() > 0.02) {
                            nInterval = 2500;
                        } else if (stakeResult.getDistance() > 0.01) {
                            nInterval = 1500;
                        } else {
                            nInterval = 500;
                        }

                        // speakState is left as it is in this band, so no announcement is repeated
                        // or triggered here.
                        StakeoutAlarmManager.getInstance().alertWithInterval(10, nInterval);

                        paint.setColor(Color.rgb(46, 204, 113));
                        drawTicks(canvas, mapTransform.toScreenLengthY(promptRange), pt11, pt21, paint);
                    } else if (stakeResult.getDistance() < promptRange) {
                        // This band is reached only at or beyond the record range. Above 0.5 gives
                        // 10000, above 0.2 gives 6000, above 0.1 gives 4500, above 0.05 keeps
                        // 3500, and otherwise 2500.
                        int nInterval = 3500;
                        if (stakeResult.getDistance() > 0.5) {
                            nInterval = 10000;
                        } else if (stakeResult.getDistance() > 0.2) {
                            nInterval = 6000;
                        } else if (stakeResult.getDistance() > 0.1) {
                            nInterval = 4500;
                        } else if (stakeResult.getDistance() > 0.05) {

                        } else {
                            nInterval = 2500;
                        }

                        StakeoutAlarmManager.getInstance().alertByInterval(10, nInterval);

                        // speakState holds the band last announced (3, 2, 1, or 0 after deviating,
                        // starting at 100), so each message is spoken once on entering its band,
                        // not on every redraw.
                        if (this.speakState != 3) {
                            SpeechAnnouncer.getInstance()
                                    .enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
                        }
                        this.speakState = 3;

                        drawTicks(canvas, mapTransform.toScreenLengthY(promptRange), pt11, pt21, paint);
                    } else if (stakeResult.getDistance() < 2 * promptRange) {
                        if (this.speakState != 2) {
                            UnitType unit = ProjectManager.getInstance().getLengthUnit();

                            // The spoken distance is 2 × promptRange converted from meters into
                            // the project length unit, followed by that unit's suffix.
                            String strSpeakInfo = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unit.fromMeters(2 * promptRange)
                                    + unit.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                            SpeechAnnouncer.getInstance().enqueueIfAllowed(strSpeakInfo);
                        }
                        this.speakState = 2;

                        drawTicks(canvas, mapTransform.toScreenLengthY(promptRange), pt11, pt21, paint);
                    } else if (stakeResult.getDistance() < 3 * promptRange) {
                        if (this.speakState != 1) {
                            UnitType unit = ProjectManager.getInstance().getLengthUnit();

                            String strSpeakInfo = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unit.fromMeters(3 * promptRange)
                                    + unit.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                            SpeechAnnouncer.getInstance().enqueueIfAllowed(strSpeakInfo);
                        }
                        this.speakState = 1;

                        drawTicks(canvas, mapTransform.toScreenLengthY(promptRange), pt11, pt21, paint);
                    } else {
                        // The deviation message is spoken only when leaving a band 1–3; the
                        // initial value 100 keeps it silent before any band has been entered.
                        if (this.speakState != 0 && this.speakState < 10) {
                            SpeechAnnouncer.getInstance()
                                    .enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
                            this.speakState = 0;
                        }

                        // Direction or azimuth guidance is requested on every draw while farther
                        // than 3× the prompt range; the direction variant uses the deltas rotated
                        // in computeStakeResult.
                        if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                            SpeechAnnouncer.getInstance().speakDirection(stakeResult.getCorrectedDeltaNorth(), stakeResult.getCorrectedDeltaEast());
                        } else {
                            SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes effect at once for the design height in computeStakeResult, but adjustedLine's heights
     * change only at the next refreshStake.
     */
    public void setSlope(double slope) {
        this.slope = slope;
    }

    /**
     * Same as addStakeNodeNamed with an empty name, so the node is named after its mileage.
     */
    public void addStakeNode(double mileage, double offset) {
        addStakeNodeNamed("", mileage, offset);
    }

    /**
     * Inserts a custom node into the current node list, which is empty outside node mode, so
     * nothing is added there. An existing node with the same mileage and offset (within 0.0001) is
     * selected instead of duplicated; otherwise the node goes before the first node with a greater
     * mileage, and if none is greater, nothing is added.
     */
    public void addStakeNodeNamed(String name, double mileage, double offset) {
        if (this.baseLine == null) {
            return;
        }

        // With slope distance enabled, the factor is horizontal length / slope length, and mileage
        // runs along the slope. Example: horizontal 4 and height difference 3 give 0.8, so the
        // mileage span is 4 / 0.8 = 5.
        double slope = 1.0;
        double lineLength = baseLine.getLengthValue();
        if (LineStakeoutConfig.getInstance().isSlopeDistance()) {
            slope = lineLength / Math.sqrt(lineLength * lineLength + baseLine.getHeightDiffValue() * baseLine.getHeightDiffValue());
        }

        // A mileage outside the line's span selects the first node and adds nothing.
        if (mileage < baseLine.getMileage() || mileage > baseLine.getMileage() + lineLength / slope) {
            stakeNodes.selectPoint(0);
            return;
        }

        tagStakeNode node = new tagStakeNode();
        for (int i = 0; i < stakeNodes.size(); ++i) {
            stakeNodes.getItem(i, node);

            if (Math.abs(node.getMileage() - mileage) < 0.0001 && Math.abs(node.getOffset() - offset) < 0.0001) {
                stakeNodes.selectPoint(i);
                break;
            }

            if (mileage < node.getMileage()) {
                double angle = baseLine.getAzimuth() * Math.PI / 180;
                // Distance along the line in mileage units; multiplying by slope converts it to
                // horizontal distance for the position and the height interpolation.
                double dLength = mileage - this.baseLine.getMileage();

                tagStakeNode newNode = new tagStakeNode();
                newNode.setMileage(mileage);
                newNode.setOffset(offset);
                newNode.setAzimuth(this.baseLine.getAzimuth());
                newNode.setEast(baseLine.getStartNorth() + dLength * slope * Math.cos(angle) + offset * Math.cos(angle + Math.PI / 2));
                newNode.setNorth(baseLine.getStartEast() + dLength * slope * Math.sin(angle) + offset * Math.sin(angle + Math.PI / 2));
                // Height is interpolated linearly by the horizontal fraction of the line covered.
                newNode.setHeight(baseLine.getStartHeight() +
                    (baseLine.getEndHeight() - baseLine.getStartHeight()) * dLength * slope / lineLength);
                
                if (!name.isEmpty()) {
                    newNode.setName(name);
                } else {
                    // The default name is the mileage in the project length unit with two
                    // decimals, matching the generated nodes.
                    newNode.setName(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(newNode.getMileage())));
                }

                stakeNodes.insert(newNode, i);
                stakeNodes.selectPoint(i);
                break;
            }
        }
    }

    /**
     * The parallel line is rebuilt only at the next refreshStake, for example through a selection
     * call.
     */
    public void setOffset(double offset)
    {
        this.offset = offset;
    }

    /**
     * The node list is built or cleared only at the next refreshStake or addNodesAtInterval.
     */
    public void setNodeMode(boolean bNodeMode) {
        nodeMode = bNodeMode;
    }

    /**
     * Stores the position, then fills a result; returns null when no line is selected or the list
     * is empty. In node mode, deltas and height come from the selected node, while mileage, offset
     * and endpoint flags are always taken from the projection onto the active line.
     */
    public tagStakeResult computeStakeResult(double x, double y, double z) {
        if (selectedIndex < 0 || size() <= 0) {
            return null;
        }

        posX = x;
        posY = y;
        posZ = z;

        if (isNodeMode()) {
            // With auto zoom enabled, the nearest node is selected before the result is computed,
            // so the target follows the operator.
            if (StakeoutSettings.getInstance().isAutoZoom()) {
                int nIndex = stakeNodes.getLatestIndex(x, y);
                stakeNodes.selectPoint(nIndex);
            }

            // The node list may return null, which skips all the line-based fields below.
            stakeResult = stakeNodes.calculateStakeResult(x, y, z);
        } else {
            stakeResult = new tagStakeResult();

            stakeResult.setName((baseLine != null) ? baseLine.getName() : "?");
        }

        if (stakeResult != null && baseLine != null) {
            tagPolylineItem polylineItem = baseLine;
            if (adjustedLine != null) {
                polylineItem = adjustedLine;
            }

            // 计算方位角
            double azimuth =
                    NumberParser.calcAzimuth(polylineItem.getStartNorth(), polylineItem.getStartEast(), polylineItem.getEndNorth(), polylineItem.getEndEast());
            // Angle from the line direction to the position, shifted into (0, 360] so that the
            // trigonometry below works on a positive angle.
            double azimuthDiff = NumberParser.calcAzimuth(polylineItem.getStartNorth(), polylineItem.getStartEast(), x, y) - azimuth;
            if (!(azimuthDiff > 0)) {
                azimuthDiff += 360;
            }

            double length = polylineItem.getLengthValue();

            // 计算投影距离
            final double distance =
                    Math.sqrt((polylineItem.getStartNorth() - x) * (polylineItem.getStartNorth() - x) + (polylineItem.getStartEast() - y) * (polylineItem.getStartEast() - y));
            // Splits the start-to-position distance into dx along the line and dy across it;
            // distance 5 at azimuthDiff 53.13° gives dx 3 and dy 4.
            double dx = distance * Math.cos(azimuthDiff * Math.PI / 180);
            double dy = distance * Math.sin(azimuthDiff * Math.PI / 180);

            // dx < 0 lies before the start and dx > length lies past the end; the nearer endpoint
            // is stored for drawStake's dashed line.
            if (dx < 0) {
                stakeResult.setEndpoint(true);
                stakeResult.setEndNorth(polylineItem.getStartNorth());
                stakeResult.setEndEast(polylineItem.getStartEast());
            } else if (dx > length) {
                stakeResult.setEndpoint(true);
                stakeResult.setEndNorth(polylineItem.getEndNorth());
                stakeResult.setEndEast(polylineItem.getEndEast());
            } else {
                stakeResult.setEndpoint(false);
            }

            // Mileage is start mileage + dx, a horizontal distance, unlike the slope-based
            // mileages of the nodes.
            stakeResult.setMileage(polylineItem.getMileage() + dx);

            stakeResult.setOffset(dy);

            // Outside node mode, the target is the foot of the perpendicular from the position
            // onto the line, so the deltas point straight across it.
            if (!isNodeMode()) {
                double lineX = polylineItem.getStartNorth() + dx * Math.cos(azimuth * Math.PI / 180);
                double lineY = polylineItem.getStartEast() + dx * Math.sin(azimuth * Math.PI / 180);
                double lineZ = polylineItem.getStartHeight();
                // A zero-length line keeps the start height and avoids dividing by zero.
                if (Math.abs(length) > 0.0001) {
                    lineZ = lineZ
                            + (polylineItem.getEndHeight() - polylineItem.getStartHeight()) * dx / length;
                }

                stakeResult.setDeltaNorth(lineX - x);
                stakeResult.setDeltaEast(lineY - y);
                stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                // Design height adds cross slope × offset: lineZ 10, dy 2 and slope 0.02 give
                // 10.04. deltaHeight is the design height minus the measured z.
                stakeResult.setHeight(lineZ + dy * this.slope);
                stakeResult.setDeltaHeight(lineZ + dy * this.slope - z);
            }

            stakeResult.setStartDistance(NumberParser.calcDistance(x, y, polylineItem.getStartNorth(), polylineItem.getStartEast()));
            stakeResult.setEndDistance(NumberParser.calcDistance(x, y, polylineItem.getEndNorth(), polylineItem.getEndEast()));

            // With the stake compass shown, a zoom to the whole stake area is triggered on every
            // computation.
            if (StakeoutSettings.getInstance().isDisplayStakeCompass()) {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL
                        .getId());
            }
        }

        if (stakeResult != null) {
            // The rotation angle is used in radians here and converted to degrees for the azimuth
            // difference.
            double dInitAngle = CoordSystemManager2.getInstance().getRotationAngle();

            // Rotates the delta vector by the coordinate-system rotation angle to get the
            // corrected deltas that drawStake uses for direction prompts.
            stakeResult.setCorrectedDeltaNorth(
                    Math.cos(dInitAngle) * stakeResult.getDeltaNorth() + Math.sin(dInitAngle) * stakeResult.getDeltaEast());
            stakeResult.setCorrectedDeltaEast(
                    -Math.sin(dInitAngle) * stakeResult.getDeltaNorth() + Math.cos(dInitAngle) * stakeResult.getDeltaEast());

            double dAzimuthStake = NumberParser.normalizeAngle(stakeResult.getAzimuth() - dInitAngle / Math.PI * 180);

            stakeResult.setAzimuthDiff(dAzimuthStake);

            // 计算极坐标
            double dAzimuth = DisplayItemFormatter.getInstance().getDeviceAzimuth();
            // Bearing of the target relative to the device azimuth, shifted into (0, 360], then
            // split into x and y components of the target distance.
            double dpolarDelta = stakeResult.getAzimuth() - dAzimuth;
            if (!(dpolarDelta > 0)) {
                dpolarDelta += 360;
            }

            // 计算目标点坐标
            final double distance = stakeResult.getDistance();
            double polarx = Math.cos((dpolarDelta) * Math.PI / 180) * distance;
            double polary = Math.sin((dpolarDelta) * Math.PI / 180) * distance;

            stakeResult.setRelativeX(polarx);
            stakeResult.setRelativeY(polary);
        }

        return stakeResult;
    }

    /**
     * 选择距离点最近的线
     */
    public void selectNearestLine()
    {
        // 查询最近放样线
        double distanceMin = 1e10;
        // Distance to each segment is |dy| inside its span, and otherwise the distance to the
        // nearer endpoint: dx -3 and dy 4 give 5. The strict comparison keeps the first line on
        // ties. The stored position is used, so without a fix the line nearest (0,0) is chosen.
        for (int i = 0; i < this.size(); i++) {
            tagPolylineItem polylineItem = this.get(i);

            double azimuth = NumberParser.calcAzimuth(polylineItem.getStartNorth(), polylineItem.getStartEast(),
                    polylineItem.getEndNorth(), polylineItem.getEndEast());
            double azimuthDif = NumberParser.calcAzimuth(polylineItem.getStartNorth(), polylineItem.getStartEast(), posX, posY)
                    - azimuth;
            if (!(azimuthDif > 0)) {
                azimuthDif += 360;
            }

            double length = polylineItem.getLengthValue();

            // 计算投影距离
            final double distance = Math.sqrt((polylineItem.getStartNorth() - posX) * (polylineItem.getStartNorth() - posX)
                    + (polylineItem.getStartEast() - posY) * (polylineItem.getStartEast() - posY));
            double dx = distance * Math.cos(azimuthDif * Math.PI / 180);
            double dy = distance * Math.sin(azimuthDif * Math.PI / 180);

            double dDistance = Math.abs(dy);
            if (dx < 0) {
                dDistance = Math.sqrt(dx * dx + dDistance * dDistance);
            } else if (dx >= length) {
                dDistance = Math.sqrt((dx - length) * (dx - length) + dy * dy);
            }

            if (Math.abs(distanceMin) > Math.abs(dDistance)) {
                this.selectedIndex = i;
                distanceMin = dDistance;
            }
        }

        // Runs even when the index did not change or the list is empty, so the nodes and result
        // are always rebuilt.
        refreshStake();
    }

    /**
     * 选择下一条线
     */
    public void selectNext()
    {
        // Stops at the last line; from -1 (nothing selected) it selects the first line.
        if (selectedIndex >= (this.size() - 1))
        {
            return;
        }

        selectedIndex++;

        refreshStake();
    }

    /**
     * Steps to the next line outside node mode, otherwise to the next node on the same line.
     */
    public void moveNext() {
        if (!isNodeMode()) {
            selectNext();
            return;
        }

        this.stakeNodes.selectNext();
    }

    /**
     * 选择上一条线
     */
    public void selectPrevious()
    {
        // Stops at the first line; with nothing selected (-1), the selection stays empty.
        if (selectedIndex <= 0)
        {
            return;
        }

        selectedIndex--;

        refreshStake();
    }

    public void movePrevious() {
        if (!isNodeMode()) {
            selectPrevious();
            return;
        }

        this.stakeNodes.selectPrevious();
    }

    /**
     * 获取放样范围
     */
    @Override
    public boolean getMapRange(double[] dLeft, double[] dBottom, double[] dRight, double[] dTop, boolean bAutoExtent)
    {
        // Without a result or a stored position, the inherited range is used. Otherwise the box
        // covers the position, the target and both ends of the base and offset lines; the
        // left/right values come from north and the bottom/top values from east.
        if (this.stakeResult==null || !(Math.abs(posX) + Math.abs(posY) > 0.01))
        {
            return super.getMapRange(dLeft, dBottom, dRight, dTop, bAutoExtent);
        }

        dLeft[0] = Math.min(posX, posX + stakeResult.getDeltaNorth());
        dRight[0] = Math.max(posX, posX + stakeResult.getDeltaNorth());
        dBottom[0] = Math.min(posY, posY + stakeResult.getDeltaEast());
        dTop[0] = Math.max(posY, posY + stakeResult.getDeltaEast());

        if (baseLine != null) {
            dLeft[0] = Math.min(dLeft[0], baseLine.getStartNorth());
            dRight[0] = Math.max(dRight[0], baseLine.getStartNorth());
            dBottom[0] = Math.min(dBottom[0], baseLine.getStartEast());
            dTop[0] = Math.max(dTop[0], baseLine.getStartEast());

            dLeft[0] = Math.min(dLeft[0], baseLine.getEndNorth());
            dRight[0] = Math.max(dRight[0], baseLine.getEndNorth());
            dBottom[0] = Math.min(dBottom[0], baseLine.getEndEast());
            dTop[0] = Math.max(dTop[0], baseLine.getEndEast());
        }

        if (adjustedLine != null) {
            dLeft[0] = Math.min(dLeft[0], adjustedLine.getStartNorth());
            dRight[0] = Math.max(dRight[0], adjustedLine.getStartNorth());
            dBottom[0] = Math.min(dBottom[0], adjustedLine.getStartEast());
            dTop[0] = Math.max(dTop[0], adjustedLine.getStartEast());

            dLeft[0] = Math.min(dLeft[0], adjustedLine.getEndNorth());
            dRight[0] = Math.max(dRight[0], adjustedLine.getEndNorth());
            dBottom[0] = Math.min(dBottom[0], adjustedLine.getEndEast());
            dTop[0] = Math.max(dTop[0], adjustedLine.getEndEast());
        }

        return true;
    }

    @Override
    public void onReset()
    {
        // Rewrites the project's line library from the current list: an existing file is deleted
        // first, then saveFile writes it again.
        String strFileName = ProjectManager.getInstance().getProjectDataPath() + "/LineLibrary.csv";

        File oFile = new File(strFileName);
        if (oFile.exists())
        {
            oFile.delete();
        }

        saveFile(strFileName);
    }

    @Override
    public void onLineSelected(int index)
    {
        // Reselecting the current index returns early, so the nodes and result are not rebuilt.
        if (selectedIndex == index)
        {
            return;
        }

        this.selectedIndex = index;

        refreshStake();
    }

    /**
     * Always clears the nodes; only in node mode does it add a start node, nodes every interval
     * along the active line, and an end node carrying the exact end coordinates and height.
     */
    public void addNodesAtInterval(MakeType makeType, double interval) {
        stakeNodes.reset();

        if (baseLine == null) {
            return;
        }

        // 添加节点
        if (isNodeMode()) {
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            tagPolylineItem polylineItem = baseLine;
            if (adjustedLine != null) {
                polylineItem = adjustedLine;
            }

            tagStakeNode firstNode = new tagStakeNode();
            firstNode.setMileage(polylineItem.getMileage());
            firstNode.setAzimuth(polylineItem.getAzimuth());
            firstNode.setEast(polylineItem.getStartNorth());
            firstNode.setNorth(polylineItem.getStartEast());
            firstNode.setHeight(polylineItem.getStartHeight());
            firstNode.setName(TextUtil.format2("%.2f", unitType.fromMeters(firstNode.getMileage())));

            stakeNodes.add(firstNode);

            double firstMileage = interval;

            // Integral marks place the first intermediate node at the next whole multiple of
            // interval above the start mileage: start 1234.5 with interval 20 reaches 1240, giving
            // an offset of 5.5 along the line.
            if (makeType == MakeType.MAKE_TYPE_INTEGRAL_MARK) {
                firstMileage = 0;
                while (interval < firstMileage) {
                    firstMileage -= interval;
                }

                while (firstMileage <= polylineItem.getMileage()) {
                    firstMileage += interval;
                }

                firstMileage -= polylineItem.getMileage();
            }

            double lineLength = polylineItem.getLengthValue();
            double slope = 1.0;
            if (LineStakeoutConfig.getInstance().isSlopeDistance()) {
                // Same slope factor as in addStakeNodeNamed, so nodes and custom nodes share one
                // mileage scale.
                slope = lineLength / Math.sqrt(lineLength * lineLength + polylineItem.getHeightDiffValue() * polylineItem.getHeightDiffValue());
            }

            double angle = polylineItem.getAzimuth() * Math.PI / 180;
            // Stops 0.0001 short of the line's mileage length so that the last intermediate node
            // does not land on the end node added below.
            for (double dLength = firstMileage; dLength < lineLength / slope - 0.0001; dLength += interval) {
                tagStakeNode newNode = new tagStakeNode();

                newNode.setMileage(polylineItem.getMileage() + dLength);
                newNode.setAzimuth(polylineItem.getAzimuth());
                newNode.setEast(polylineItem.getStartNorth() + dLength * slope * Math.cos(angle));
                newNode.setNorth(polylineItem.getStartEast() + dLength * slope * Math.sin(angle));
                newNode.setHeight(polylineItem.getStartHeight() +
                 (polylineItem.getEndHeight() - polylineItem.getStartHeight()) * dLength * slope / lineLength);
                newNode.setName(TextUtil.format2("%.2f", unitType.fromMeters(newNode.getMileage())));

                stakeNodes.add(newNode);
            }

            tagStakeNode lastNode = new tagStakeNode();
            // End mileage is the start mileage + lineLength / slope, which is the full length when
            // slope distance is off.
            lastNode.setMileage(polylineItem.getMileage() + lineLength / slope);
            lastNode.setAzimuth(polylineItem.getAzimuth());
            lastNode.setEast(polylineItem.getEndNorth());
            lastNode.setNorth(polylineItem.getEndEast());
            lastNode.setHeight(polylineItem.getEndHeight());
            lastNode.setName(TextUtil.format2("%.2f", unitType.fromMeters(lastNode.getMileage())));

            stakeNodes.add(lastNode);
        }
    }

    /**
     * Clears the selection, lines and result, but keeps the nodes, offset, slope, node mode and
     * last position.
     */
    public void reset() {
        selectedIndex = -1;
        this.baseLine = null;
        this.adjustedLine = null;
        this.stakeResult = null;
    }

    public double getSlope() {
        return slope;
    }

    /**
     * Fills the list with the two endpoints of the active line; returns false and leaves it empty
     * when no line is selected.
     */
    public boolean getBoundaryNodes(tagRect rect, VectorNodeNE adjustVectorNodes) {
        adjustVectorNodes.clear();

        tagPolylineItem polylineItem = getActiveLine();
        if (polylineItem != null) {
            tagNodeNE startNode = new tagNodeNE();
            startNode.setEast(polylineItem.getStartNorth());
            startNode.setNorth(polylineItem.getStartEast());
    
            adjustVectorNodes.add(startNode);

            tagNodeNE endNode = new tagNodeNE();
            endNode.setEast(polylineItem.getEndNorth());
            endNode.setNorth(polylineItem.getEndEast());
    
            adjustVectorNodes.add(endNode);

            return true;
        }

        return false;
    }

    /**
     * Returns null outside node mode; otherwise whichever node the node list has selected.
     */
    public tagStakeNode getCurrentNode() {
        if (!isNodeMode()) {
            return null;
        }

        return stakeNodes.getSelectedNode();
    }
}
