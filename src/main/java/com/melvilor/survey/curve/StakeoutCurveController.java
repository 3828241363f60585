/*
 * Stakes out one curve, chosen by index from the curves in CurveStakeoutBase, through a singleton
 * controller. Changing the index makes refreshStake build a CStakeCurveManage for that curve. When
 * stakeout is active, refreshStake also fills stakeNodes with the design nodes. calculateResult
 * runs each measured position through the manager, or through the selected node, into a reused
 * tagStakeResult, and stores the position. draw then uses that position and result to paint the
 * curve, key points, target flag and proximity rings, and to drive beeps and speech. The index,
 * manager, node list, result and last position are shared state across all these methods.
 */
package com.melvilor.survey.curve;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.CStakeCurveManage;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.VectorNodeText;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagNodeText;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CurveStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.stakeout.StakeoutDrawer;
import survey.geometry.SurveyMode;
import app.map.MapTransform;

import java.util.ArrayList;

public class StakeoutCurveController extends CurveStakeoutBase {

    /**
     * Created lazily on the first getInstance call.
     */
    private  static StakeoutCurveController   InstanceStakeoutCurve = null ;
    /**
     * A value of -1 means no curve is selected, and calculateResult returns null until a valid
     * index is set.
     */
    private int index = -1;
    // 3: close to target, 2/1: within two/three prompt ranges, 0: away from target
    private int promptLevel = 100;

    private CurveDesign currentCurve = null;

    private CStakeCurveManage   roadManager = null;
    /**
     * Holds nodes only after loadStakeNodes has run while stakeout is active. Otherwise it stays
     * empty after each refresh.
     */
    private StakeoutDrawer stakeNodes = new StakeoutDrawer();
    private tagStakeResult      stakeResult = null;

    /**
     * The last position given to calculateResult. refreshStake uses it to reselect the nearest
     * node and redo the result, and draw uses it as the observer's map position.
     */
    private double              pointX = 0.0;
    private double              pointY = 0.0;
    private double              pointZ = 0.0;

    public boolean isActive() {
        return stakeoutActive;
    }

    private boolean             stakeoutActive = false;


    /**
     * Draws circles at one, two and three ring widths around the target. It leaves the paint in
     * STROKE style.
     */
    private void drawRings(Canvas canvas, float ringWidth, Point center, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center.x, center.y, ringWidth, paint);
        canvas.drawCircle(center.x, center.y, 2 * ringWidth, paint);
        canvas.drawCircle(center.x, center.y, 3 * ringWidth, paint);
    }


    public static StakeoutCurveController getInstance() {
        if (InstanceStakeoutCurve == null) {
            InstanceStakeoutCurve = new StakeoutCurveController();
        }
        return InstanceStakeoutCurve;
    }

    /**
     * Rebuilds everything that depends on the selected curve. The old result, nodes and manager
     * are dropped first, so an out-of-range index leaves the controller with no curve and no
     * result.
     */
    private void refreshStake() {
        stakeResult = null;
        stakeNodes.reset();
        roadManager = null ;

        if (index < 0 || index >= getCurveCount()) {
            currentCurve = null;
        }
        else {

            currentCurve = getCurve(index);
            roadManager = CurveStakeoutBase.createStakeManage(currentCurve);

            // Nodes load here only if stakeout is already active. setActive just sets the flag, so
            // activating without a later refresh leaves the node list empty.
            if (isActive()) {
                loadStakeNodes();
                int i = stakeNodes.getLatestIndex(pointX, pointY);
                stakeNodes.selectPoint(i);
            }

            // On a total-station device the point locator is reset instead of recomputing from the
            // stored position.
            if (AppHelper.isTpsDevice()) {
                SurveyPointLocator.getInstance().reset();

            } else {
                // A stored position of (0, 0) counts as "no position yet", so no result is
                // computed for it.
                if (Math.abs(pointX) + Math.abs(pointY) > 0.0001) {
                    calculateResult(pointX, pointY, pointZ);
                }
            }
        }
    }


    public void setIndex(int i)
    {
        // Setting the current index again does not rebuild, even after setActive has changed.
        if(index == i) {
            return;
        }

        index = i;
        refreshStake();
    }

    public void addNode(double station, double offset) {
        addNamedNode("", station, offset);
    }

    /**
     * Adds a stake node at a station and offset, or selects an existing one, keeping the list in
     * station order. It does nothing until a curve manager exists.
     */
    public void addNamedNode(String name, double station, double offset) {
        if (roadManager == null) {
            return;
        }

        // A station outside the curve's start–end range adds no node and selects the first node
        // instead.
        if (station < roadManager.getStartMileage()) {
            stakeNodes.selectPoint(0);
            return;
        }

        if (station > roadManager.getEndMileage()) {
            stakeNodes.selectPoint(0);
            return;
        }

        tagStakeNode node = new tagStakeNode();
        for (int i = 0; i < stakeNodes.size(); i++) {
            stakeNodes.getItem(i, node);

            // A node within 0.0001 of both station and offset counts as a duplicate, so it is
            // selected rather than inserted again.
            if (Math.abs(node.getMileage() - station) < 0.0001 && Math.abs(node.getOffset() - offset) < 0.0001) {
                stakeNodes.selectPoint(i);
                break;
            }

            // insert the new node before the first node lying beyond the station
            if (station < node.getMileage()) {
                tagStakeNode newNode = new tagStakeNode();

                roadManager.getNodeFormMileage(station, false, offset, 90.0, newNode);

                if (!name.isEmpty()) {
                    newNode.setName(name);
                } else {
                    // The default name is the station in the project length unit with two
                    // decimals. For example, 1234.5 m shown in metres becomes "1234.50".
                    UnitType unitType  = ProjectManager.getInstance().getLengthUnit();
                    double m           = unitType.fromMeters(station);
                    newNode.setName(TextUtil.format2("%.2f", m));
                }
                stakeNodes.insert(newNode, i);
                stakeNodes.selectPoint(i);
                break;
            }
        }
    }

    public void setActive(boolean bActive)
    {
        stakeoutActive = bActive;
    }

    /**
     * Returns null when no curve is selected. Otherwise it fills and returns the same
     * tagStakeResult object on every call, so callers that keep the returned reference see later
     * results.
     */
    public tagStakeResult calculateResult(double x, double y, double z) {
        if (index < 0 || getCurveCount() <= 0 || roadManager == null) {
            return null;
        }

        pointX = x;
        pointY = y;
        pointZ = z;

        if (stakeResult == null) {
            stakeResult = new tagStakeResult();
        }

        // With stakeout inactive and a non-zero configured offset, the position is staked against
        // the offset line. In every other case it is staked against the curve itself with zero
        // offset.
        if (!isActive() && Math.abs(CurveStakeoutConfig.getInstance().getStakeOffset()) > 0.0001) {
            roadManager.setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD, 0.0, false, 90.0, -1, CurveStakeoutConfig.getInstance().getStakeOffset());
        } else {
            roadManager.setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_WAY, 0.0, false, 90.0, -1, 0.0);
        }

        roadManager.stakeCalculate(x, y, z, stakeResult);
        // The curve name is the default label. Active node stakeout replaces it with the node's
        // name just below.
        stakeResult.setName(currentCurve.name);

        if (isActive()) {
            // With the arrow setting on, the nearest node is selected again on each position
            // update.
            if (StakeoutSettings.getInstance().isArrowEnabled()) {
                int i = stakeNodes.getLatestIndex(x, y);
                stakeNodes.selectPoint(i);
            }

            // Name, deltas, station difference and distance are taken from the selected node.
            // Azimuth and foot point are left as the curve calculation set them.
            tagStakeResult remainResult = stakeNodes.calculateStakeResult(x, y, z);
            if (remainResult != null) {
                stakeResult.setName(remainResult.getName());
                stakeResult.setDeltaNorth(remainResult.getDeltaNorth());
                stakeResult.setDeltaEast(remainResult.getDeltaEast());
                stakeResult.setDeltaHeight(remainResult.getDeltaHeight());
                stakeResult.setDeltaMileage(remainResult.getDeltaMileage());
                stakeResult.setDistance(remainResult.getDistance());
            }
        } else {
            if(StakeoutSettings.getInstance().isAutoZoom()) {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
            }
        }

        // stakeResult was created above if missing, so this block always runs.
        if(stakeResult != null) {
            // rotate the deltas into the coordinate system's grid
            double y0 = CoordSystemManager2.getInstance().getRotationAngle();
            stakeResult.setCorrectedDeltaNorth(Math.cos(y0) * stakeResult.getDeltaNorth() + Math.sin(y0) * stakeResult.getDeltaEast());
            stakeResult.setCorrectedDeltaEast(-Math.sin(y0) * stakeResult.getDeltaNorth() + Math.cos(y0) * stakeResult.getDeltaEast());

            y0 = NumberParser.normalizeAngle(stakeResult.getAzimuth() - y0 / Math.PI * 180.0);
            stakeResult.setCorrectedAzimuth(y0);

            // The corrected deltas are then replaced by the distance split along the target
            // azimuth measured from the device heading, so the grid-rotated values above do not
            // survive.
            y0 = DisplayItemFormatter.getInstance().getDeviceAzimuth();
            y0 = stakeResult.getAzimuth() - y0;
            // A difference of 0 or below is wrapped by adding 360. For example, target azimuth 30
            // with device azimuth 90 gives -60, then 300. With distance 10 that yields about 5.0
            // north and -8.66 east.
            if (!(y0 > 0)) {
                y0 += 360.0;
            }

            double l = stakeResult.getDistance();
            y0 = y0 * Math.PI / 180.0 + 0.0;
            double dx = l * Math.cos(y0);
            double dy = l * Math.sin(y0);

            stakeResult.setCorrectedDeltaNorth(dx);
            stakeResult.setCorrectedDeltaEast(dy);
        }

        return stakeResult;
    }

    public void nextIndex() {
        // Stops at the last curve. From -1, nextIndex selects curve 0.
        if (index >= getCurveCount() - 1) {
            return;
        }

        index++;
        refreshStake();
    }

    /**
     * When inactive this steps between curves, and when active it steps between nodes of the
     * current curve.
     */
    public void nextStep() {
        if (!isActive()) {
            nextIndex();
        } else {
            stakeNodes.selectNext();
        }
    }

    public void previousIndex() {
        // Stops at the first curve. At -1 nothing changes.
        if (index <= 0) {
            return;
        }

        index--;
        refreshStake();
    }

    public void previousStep() {
        if (!isActive()) {
            previousIndex();
        } else {
            stakeNodes.selectPrevious();
        }
    }

    /**
     * Requires roadManager to be non-null. Nodes are appended, so the list must have been reset
     * first, as refreshStake does. Interval, offset and node kind come from the curve stakeout
     * config.
     */
    public void loadStakeNodes() {

        roadManager.designCalculate(CurveStakeoutConfig.getInstance().getMakeType(), CurveStakeoutConfig.getInstance().getStakeInterval(), CurveStakeoutConfig.getInstance().getStakeOffset());

        for(int i = 0; i < roadManager.getRoadNodeCount(); i++) {
            tagStakeNode node = new tagStakeNode();

            roadManager.getRoadNodeItem(i, node);

            stakeNodes.add(node);
        }

    }

    public double getEndStation() {
        return roadManager != null ? roadManager.getEndMileage() : 0.0;
    }

    public boolean queryBoundary( double[] station_x, double[] station_y, double[] minOffset, double[] maxOffset , boolean bIETransform) {
        if (roadManager == null) {
            return bIETransform;
        }

        return roadManager.getMapRange(station_x, station_y, minOffset, maxOffset, bIETransform);
    }

    public boolean queryStakeNode(double station, double offset, tagStakeNode node) {
        if (roadManager == null) {
            return false;
        }

        return roadManager.getNodeFormMileage(station, false, offset, 90.0, node);
    }

    public boolean queryRoadNodes(tagRect rect, VectorNodeNE vectorNodeNE) {
        // The output is cleared first, so a false return always leaves it empty.
        vectorNodeNE.clear();

        if (roadManager == null || roadManager.getRoadNodeCount() < 2) {
            return false;
        }

        // A non-zero configured offset returns the offset line instead of the curve centre line.
        // 0.2 is passed as the spacing tolerance.
        if (Math.abs(CurveStakeoutConfig.getInstance().getStakeOffset()) > 0.0001) {
            roadManager.getAssistRoadNodeList(rect, false, -1, CurveStakeoutConfig.getInstance().getStakeOffset(), 0.2, vectorNodeNE);
        } else {
            roadManager.getNodeListInRect(rect, 0.2, vectorNodeNE);
        }

        return true;
    }

    public tagStakeNode getCurrentStakeNode() {
        if (!isActive()) {
            return null;
        } else {
            // Only active stakeout has a current node.
            return stakeNodes.getSelectedNode();
        }
    }

    public tagStakeResult getStakeResult() {
        return stakeResult;
    }



    public double getStartStation() {
        return roadManager != null ? roadManager.getStartMileage() : 0.0;
    }

    public CurveDesign getCurrentDesign() {
        return currentCurve;
    }

    /**
     * Fills the list with the items from stakeNodes.get and returns true only while active. When
     * inactive it returns false with the list empty.
     */
    public boolean collectStakeNodes(ArrayList<tagStakeNode> cloneNodes) {
        cloneNodes.clear();

        if (isActive()) {
            for (int i = 0; i < stakeNodes.size(); i++) {
                cloneNodes.add(stakeNodes.get(i));
            }

            return true;
        }

        return false;
    }

    public void draw(Canvas canvas, MapTransform mapTransform, float textSize)
    {
        // Nothing is drawn until the manager has at least two nodes.
        if (roadManager == null || roadManager.getRoadNodeCount() < 2) {
            return;
        }

        Paint paintElement = new Paint();
        paintElement.setColor(Color.RED);
        paintElement.setAntiAlias(true);
        paintElement.setStyle(Paint.Style.FILL);
        paintElement.setTextSize(8 * textSize);

        // The bounds are read in the order minNorth, minEast, maxNorth, maxEast, matching the rect
        // set below and the key-point filter later.
        double[] worldBox = mapTransform.rectToCoordBounds(canvas.getClipBounds());

        tagRect rect = new tagRect();
        rect.setMinNorth(worldBox[0]);
        rect.setMinEast(worldBox[1]);
        rect.setMaxNorth(worldBox[2]);
        rect.setMaxEast(worldBox[3]);


        VectorNodeNE vectorNodeNE = new VectorNodeNE();
        roadManager.getNodeListInRect(rect, mapTransform.toMapLengthY(5), vectorNodeNE);

        if (vectorNodeNE.size() > 0) {
            // The curve is red when there is no offset line. Otherwise it uses the map's line
            // colour, and the offset line below is drawn in red.
            if (Math.abs(CurveStakeoutConfig.getInstance().getStakeOffset()) < 0.0001) {
                paintElement.setColor( Color.RED);
            }
            else {
                paintElement.setColor(mapTransform.getLineDigits());
            }

            // Points are packed as north, east pairs. Each segment joins pair i-2,i-1 to pair
            // i,i+1, so n points give n-1 lines.
            double[] aryPoint = new double[vectorNodeNE.size() * 2];

            for(int i = 0, j = 0; i < vectorNodeNE.size(); i++) {
                tagNodeNE nodeNE = vectorNodeNE.get(i);
                aryPoint[j++] = nodeNE.getNorth();
                aryPoint[j++] = nodeNE.getEast();
            }

            float[] aryScreenPoint = mapTransform.coordsToScreen(aryPoint);

            for(int i = 2; i < aryScreenPoint.length; i+=2) {
                canvas.drawLine(aryScreenPoint[i-2], aryScreenPoint[i-1], aryScreenPoint[i], aryScreenPoint[i+1], paintElement);
            }
        }

        if (Math.abs(CurveStakeoutConfig.getInstance().getStakeOffset()) > 0.0001) {
            paintElement.setColor(Color.RED);
            roadManager.getAssistRoadNodeList(rect, false, -1, CurveStakeoutConfig.getInstance().getStakeOffset(), mapTransform.toMapLengthY(5), vectorNodeNE);

            if (vectorNodeNE.size() > 0) {
                double[] aryPoint = new double[vectorNodeNE.size() * 2];

                for(int i = 0, j = 0; i < vectorNodeNE.size(); i++) {
                    tagNodeNE nodeNE = vectorNodeNE.get(i);
                    aryPoint[j++] = nodeNE.getNorth();
                    aryPoint[j++] = nodeNE.getEast();
                }

                float[] aryScreenPoint = mapTransform.coordsToScreen(aryPoint);

                for(int i = 2; i < aryScreenPoint.length; i+=2) {
                    canvas.drawLine(aryScreenPoint[i-2], aryScreenPoint[i-1], aryScreenPoint[i], aryScreenPoint[i+1], paintElement);
                }
            }
        }

        // Active stakeout draws its node list. Otherwise key points, the target flag and the
        // proximity guidance are drawn.
        if (isActive()) {
            stakeNodes.drawStakeout(canvas, textSize);
        } else {
            paintElement.setColor(mapTransform.getLineDigits());

            double[] aryPoint = new double[2];
            VectorNodeText vectorKeyPoints = new VectorNodeText();
            roadManager.getNodeTextList(vectorKeyPoints, true, false, false);
            for (int i = 0; i < vectorKeyPoints.size(); ++i) {
                tagNodeText nodeText = vectorKeyPoints.get(i);
                aryPoint[0] = nodeText.getNorth();
                aryPoint[1] = nodeText.getEast();
                // Key points outside the visible world box are skipped before projection.
                if (aryPoint[0] < worldBox[0] || aryPoint[0] > worldBox[2] || aryPoint[1] < worldBox[1] || aryPoint[1] > worldBox[3]) {
                    continue;
                }

                float[] aryScreenPoint = mapTransform.coordsToScreen(aryPoint);
                canvas.drawCircle(aryScreenPoint[0], aryScreenPoint[1], 2, paintElement);
                canvas.drawText(TextUtil.format2("%s", nodeText.getText()), aryScreenPoint[0] + 2 * textSize,
                        aryScreenPoint[1] + 2 * textSize, paintElement);
            }

            if (stakeResult != null) {
                paintElement.setColor(Color.rgb(255, 0, 0));

                // The target lies at the observer's position plus the stake deltas.
                Point pt = mapTransform.coordToScreen(pointX + stakeResult.getDeltaNorth(), pointY + stakeResult.getDeltaEast());

                // A dashed line joins the foot point on the curve to the target.
                if (stakeResult.hasFootPoint()) {
                    Point pt0 = mapTransform.coordToScreen(stakeResult.getFootNorth(), stakeResult.getFootEast());

                    paintElement.setColor(Color.RED);
                    paintElement.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                    canvas.drawLine(pt0.x, pt0.y, pt.x, pt.y, paintElement);
                    paintElement.setPathEffect(null);
                }

                Bitmap bitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);
                // The flag is shifted by multiples of half the text size so that its pole sits on
                // the target point.
                int nFlagOffSet = (int)(textSize/2);
                canvas.drawBitmap(bitmap, pt.x - nFlagOffSet * 5, pt.y - bitmap.getHeight() + nFlagOffSet * 7, paintElement);

                if(AppHelper.isTpsDevice()) {
                    // On a total station outside distance mode, only the flag is drawn, with no
                    // guide line, rings or sounds.
                    if (SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
                        return;
                    }
                }

                paintElement.setColor(Color.rgb(255, 0, 255));
                Point pt0 = mapTransform.coordToScreen(pointX, pointY);
                canvas.drawLine(pt0.x, pt0.y, pt.x, pt.y, paintElement);


                paintElement.setColor(Color.rgb(0, 158, 219));
                double promptRange = StakeoutSettings.getInstance().getPromptRange();

                // The record range is tested before the prompt ranges, so inside it the closer
                // beep intervals apply and promptLevel stays unchanged. Intervals drop from 3500
                // ms above 0.05 to 500 ms at 0.01 or below.
                if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
                    int beepTimeSpace = 3500;
                    if (stakeResult.getDistance() > 0.05) {
                        beepTimeSpace = 3500;
                    } else if (stakeResult.getDistance() > 0.02) {
                        beepTimeSpace = 2500;
                    } else if (stakeResult.getDistance() > 0.01) {
                        beepTimeSpace = 1500;
                    } else {
                        beepTimeSpace = 500;
                    }

                    StakeoutAlarmManager.getInstance().alertWithInterval(10, beepTimeSpace);


                    paintElement.setColor(Color.rgb(46, 204, 113));
                    // Every ring set uses promptRange as its width, so the circles mark one, two
                    // and three prompt ranges, matching the tiers tested here.
                    drawRings(canvas, mapTransform.toScreenLengthY(promptRange), pt, paintElement);
                } else if (stakeResult.getDistance() < promptRange) {
                    int beepTimeSpace = 3500;
                    if (stakeResult.getDistance() > 0.5) {
                        beepTimeSpace = 10000;
                    } else if (stakeResult.getDistance() > 0.2) {
                        beepTimeSpace = 6000;
                    } else if (stakeResult.getDistance() > 0.1) {
                        beepTimeSpace = 4500;
                    } else if (stakeResult.getDistance() > 0.05) {
                        beepTimeSpace = 3500;
                    } else {
                        beepTimeSpace = 2500;
                    }

                    StakeoutAlarmManager.getInstance().alertByInterval(10, beepTimeSpace);
                    // Each spoken prompt plays once on entering its level, because promptLevel
                    // remembers the last level reached.
                    if (promptLevel != 3) {
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(
                                AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
                    }
                    promptLevel = 3;

                    drawRings(canvas, mapTransform.toScreenLengthY(promptRange), pt, paintElement);
                } else if (stakeResult.getDistance() < promptRange * 2) {
                    if (promptLevel != 2) {
                        // With a 1.0 m prompt range and a distance of 1.5, this tier announces the
                        // 2.0 m range in the project length unit.
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        SpeechAnnouncer.getInstance()
                                .enqueueIfAllowed(AppHelper.getStringById(R.string.string_speak_stakeout_into)
                                        + unitType.fromMeters(promptRange * 2) + unitType.getSuffix()
                                        + AppHelper.getStringById(R.string.string_stakeout_prompt_range));
                    }
                    promptLevel = 2;

                    drawRings(canvas, mapTransform.toScreenLengthY(promptRange), pt, paintElement);

                } else if (stakeResult.getDistance() < promptRange * 3) {
                    if (promptLevel != 1) {
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                        SpeechAnnouncer.getInstance()
                                .enqueueIfAllowed(AppHelper.getStringById(R.string.string_speak_stakeout_into)
                                        + unitType.fromMeters(promptRange * 3) + unitType.getSuffix()
                                        + AppHelper.getStringById(R.string.string_stakeout_prompt_range));
                    }
                    promptLevel = 1;
                    drawRings(canvas, mapTransform.toScreenLengthY(promptRange), pt, paintElement);
                } else {
                    if (promptLevel != 0) {
                        // The deviate prompt is spoken only after a real level 1–3 has been
                        // reached. The initial 100 keeps it silent on the first far result.
                        if (promptLevel < 10) {
                            SpeechAnnouncer.getInstance().enqueueIfAllowed(
                                    AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
                            promptLevel = 0;
                        }
                    }

                    // Beyond three prompt ranges, direction or azimuth guidance is requested on
                    // every draw.
                    if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                        SpeechAnnouncer.getInstance().speakDirection(stakeResult.getDeltaForward(), stakeResult.getDeltaRight());
                    } else {
                        SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
                    }
                }
            }
        }
    }
}
