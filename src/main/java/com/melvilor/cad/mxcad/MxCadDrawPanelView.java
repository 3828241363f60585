/*
 * Draws the survey map over a CAD engine view and sends map navigation either to the base
 * DrawPanelView or to MxFunction CAD commands. When isStakeoutActive is true, location, centring,
 * target and zoom calls fall through to the base panel; otherwise they issue CAD command codes,
 * and where a method checks CadSettings.initialized it does nothing before that is set. The static
 * CadSettings transform and the static range fields (zoomBounds, savedRange, pendingRange,
 * rotationAngle) are shared by every instance and by the static helpers, so values written by
 * locateTarget, updateViewFromSelection and onDraw are what those helpers later read. onDraw
 * refreshes the transform's view bounds on each frame, then layers map content in a fixed order
 * and picks a heading or compass marker from the work mode.
 */
package com.melvilor.cad.mxcad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.cad.entity.PointEntity;
import app.cad.tools.ToolManager;
import app.gis.layer.GisLayerManager;
import survey.geometry.SurveyMode;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.MeasureOverlay;
import com.MxDraw.MrxDbgSelSet;
import com.MxDraw.MxFunction;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.layer.LayerManager;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.SurveyRangeManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.DrawPanelView;
import com.melvilor.survey.ScreenClickMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.triangle.StakeTriangleController;

/**
 * CAD 绘图面板视图
 * 
 * 继承自 DrawPanelView，扩展了额外的 CAD 专用操作：
 *   - moveToCoord()：在 CAD 命令模式下定位地图中心
 *   - zoomIn()/zoomOut()：通过 CAD 命令栈执行缩放
 *   - onDraw()：支持 CAD 渲染和模式切换
 */
public class MxCadDrawPanelView extends DrawPanelView
{
    public MxCadDrawPanelView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void initView()
    {
        // Below Android 6.0 (API 23) this view is drawn in software rather than with hardware
        // acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // No touch listener exists at start, and passing the null clears any listener; onDraw and
        // setHoldPosition create one when stakeout, point picking or hold-position needs it.
        measureTool = null;
        getScreenMapConvert().setListener(mapChangeListener);
        setOnTouchListener(measureTool);

        initMapCenter();

        // A stored auto-move-centre value of 2 makes onDraw rotate the view to the device heading;
        // a new view demotes it to 1, so that rotation is not resumed on creation.
        if (SystemConfig.getInstance()
                .getAutoMoveCenter() == 2)
        {
            SystemConfig.getInstance()
                    .setAutoMoveCenter(1);
        }
    }

    @Override
    protected int getBackgroundColor()
    {
        return Color.TRANSPARENT;
    }

    /**
     * Pinch adjustments from the base class are ignored by this view.
     */
    @Override
    public void adjustPinch(float left, float top, float right, float bottom)
    {
    }

    /**
     * Coordinate stored by moveToCoord before it issues the CAD move command; moveToPendingCoord
     * centres on it once and clears it.
     */
    private tagNEhCoord mCadPendingCoord = null;

    // 缓存地图转换，CAD 模式使用
    private static CadSettings screenMapConvert = new CadSettings();

    /**
     * Always returns the one static transform, so every instance and the static range helpers work
     * on the same view state.
     */
    @Override
    public MapTransform getScreenMapConvert()
    {
        return screenMapConvert;
    }

    /**
     * Visible range saved by updateViewFromSelection, laid out as [xMin, yMin, xMax, yMax]; while
     * set, locateTarget restores it instead of computing bounds from data, and clearSavedRange
     * resets it to null.
     */
    public static double[] savedRange = null;
    /**
     * One-shot range captured by getLastRange and applied once by applyPendingRange.
     */
    private static double[] pendingRange = null;

    /**
     * Converts the transform's current view bounds to coordinates, so it reflects whatever onDraw
     * last stored through setViewBounds.
     */
    public static void getLastRange()
    {
        pendingRange = screenMapConvert.rectToCoordBounds(screenMapConvert.getViewBounds());
    }

    /**
     * Zoom target in the same [xMin, yMin, xMax, yMax] order, filled by locateTarget and
     * updateViewFromSelection and read by zoomToRange.
     */
    private static double[] zoomBounds = new double[4];

    /**
     * fitRangeDefault takes the x pair and then the y pair, hence the index order 0, 2, 1, 3.
     */
    public static void zoomToRange()
    {
        screenMapConvert.fitRangeDefault(zoomBounds[0], zoomBounds[2], zoomBounds[1], zoomBounds[3], true);
    }

    /**
     * Moves each side inwards by a quarter of the range, halving width and height around the same
     * centre: x 0..100 becomes 25..75.
     */
    public static void zoomInRange()
    {
        double[] bounds = screenMapConvert.rectToCoordBounds(screenMapConvert.getViewBounds());

        screenMapConvert.fitRangeDefault(
                bounds[0] + (bounds[2] - bounds[0]) / 4,
                bounds[2] - (bounds[2] - bounds[0]) / 4,
                bounds[1] + (bounds[3] - bounds[1]) / 4,
                bounds[3] - (bounds[3] - bounds[1]) / 4,
                true);
    }

    /**
     * Returns true only when a captured range existed and was applied; because it is cleared, a
     * second call returns false until getLastRange runs again.
     */
    public static boolean applyPendingRange()
    {
        if (pendingRange != null)
        {
            screenMapConvert.fitRangeDefault(pendingRange[0], pendingRange[2], pendingRange[1], pendingRange[3], true);
            pendingRange = null;
            return true;
        }

        return false;
    }

    /**
     * Moves each side outwards by a quarter of the range, so width and height become 1.5 times as
     * large: x 0..100 becomes -25..125.
     */
    public static void zoomOutRange()
    {
        double[] bounds = screenMapConvert.rectToCoordBounds(screenMapConvert.getViewBounds());

        screenMapConvert.fitRangeDefault(
                bounds[0] - (bounds[2] - bounds[0]) / 4,
                bounds[2] + (bounds[2] - bounds[0]) / 4,
                bounds[1] - (bounds[3] - bounds[1]) / 4,
                bounds[3] + (bounds[3] - bounds[1]) / 4,
                true);
    }

    /**
     * Extra view rotation in radians written by onDraw: the normalised heading in auto-move mode
     * 2, otherwise 0.
     */
    private static double rotationAngle = 0;

    /**
     * Rotates the CAD view by the gap between the wanted angle (rotationAngle plus
     * CadSettings.rotation) and the current view angle, and returns whether it did. With no extra
     * rotation, any gap above 1e-6 is closed so the view comes back exactly to the base angle;
     * while following a heading only gaps above 0.02 are acted on, so a 0.01 gap is left alone and
     * a 0.05 gap is rotated away.
     */
    public static boolean alignRotation()
    {
        double viewRotation = rotationAngle + CadSettings.rotation - MxFunction.getViewAngle();

        if ((Math.abs(rotationAngle) < 0.0001 && Math.abs(viewRotation) > 1e-6) || (Math.abs(viewRotation) > 0.02))
        {
            MxFunction.zoomRotation(viewRotation);
            return true;
        }

        return false;
    }

    /**
     * Keeps the given height unchanged; the measurement overlay draws the point on the redraw that
     * invalidate requests.
     */
    public void addPoint(final double x, final double y, final double z)
    {
        PointEntity point = new PointEntity();
        point.x = x;
        point.y = y;
        point.z = z;
        MeasureOverlay.getInstance()
                .addPoint(point);
        invalidate();
    }

    /**
     * With elevation control on, the given z is replaced by the value StakeTriangleController
     * computes at (x, y).
     */
    public void addPointSnapped(final double x, final double y, final double z)
    {
        PointEntity point = new PointEntity();
        point.x = x;
        point.y = y;
        point.z = z;
        if (CadConfig.getInstance()
                .isUsedElevationControl())
        {
            point.z = StakeTriangleController.getInstance()
                    .calcDeltaAt(x, y);
        }

        MeasureOverlay.getInstance()
                .addPoint(point);
        invalidate();
    }

    /**
     * Same steps as addPointSnapped: the height comes from the triangle controller when elevation
     * control is on.
     */
    public void addPointSnappedMirror(final double x, final double y, final double z)
    {
        PointEntity point = new PointEntity();
        point.x = x;
        point.y = y;
        point.z = z;
        if (CadConfig.getInstance()
                .isUsedElevationControl())
        {
            point.z = StakeTriangleController.getInstance()
                    .calcDeltaAt(x, y);
        }

        MeasureOverlay.getInstance()
                .addPoint(point);
        invalidate();
    }

    @Override
    public void updateLocation()
    {
        // During stakeout the base panel handles location; otherwise the CAD move-centre command
        // runs, but only once the CAD side is initialised.
        if (isStakeoutActive())
        {
            super.updateLocation();
            return;
        }

        if (!CadSettings.initialized)
        {
            return;
        }

        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_MOVE_CENTER.getCode());
    }

    @Override
    public void moveToCoord(tagNEhCoord coord)
    {
        if (isStakeoutActive())
        {
            super.moveToCoord(coord);
            return;
        }

        if (!CadSettings.initialized)
        {
            return;
        }

        // The coordinate is kept in a field because the CAD command passes only a code.
        mCadPendingCoord = coord;
        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_MOVE_NEH.getCode());
    }

    @Override
    public void locateTarget()
    {
        // Sets the view to cover the data of interest. A saved selection range wins; otherwise the
        // bounds come from piling data in piling stakeout, or from stakeout points merged with CAD
        // data, and a zero-sized extent is widened before the zoom-all command runs.
        if (isStakeoutActive())
        {
            super.locateTarget();
            return;
        }

        // 如果没有在CAD环境下，则不执行定位操作
        if (!CadSettings.initialized)
        {
            return;
        }

        if (savedRange != null)
        {
            // The saved range is copied into zoomBounds and zoomAll is called directly, while the
            // computed branch goes through the CAD zoom-all command instead.
            zoomBounds[0] = savedRange[0];
            zoomBounds[1] = savedRange[1];
            zoomBounds[2] = savedRange[2];
            zoomBounds[3] = savedRange[3];
            MxFunction.zoomAll();
            invalidate();
        }
        else
        {
            // Single-element arrays serve as output parameters that the managers fill in.
            double[] xMin = new double[1];
            double[] xMax = new double[1];
            double[] yMin = new double[1];
            double[] yMax = new double[1];

            boolean bBounds = false;
            if (SurveyManager.getInstance()
                    .getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_PILING)
            {
                bBounds = PilingStakeoutManager.getInstance()
                        .expandBounds(xMin, yMin, xMax, yMax, false);
            }
            else
            {
                // bBounds is threaded through: each call receives the previous result and returns
                // the updated flag. Note that mergeExtent takes x-min, x-max, y-min, y-max, unlike
                // intersectsBox, which takes x-min, y-min, x-max, y-max.
                bBounds = StakeoutPointManager.getInstance()
                        .intersectsBox(xMin, yMin, xMax, yMax, bBounds);
                bBounds = CadDataManager.getInstance()
                        .mergeExtent(xMin, xMax, yMin, yMax, bBounds);
            }

            if (bBounds)
            {
                // An extent narrower than 0.0001 is widened by 1 on each side so the fitted range
                // has a size; a single point at x = 500 gives 499..501.
                if (xMax[0] - xMin[0] < 0.0001)
                {
                    xMax[0] += 1;
                    xMin[0] -= 1;
                }

                if (yMax[0] - yMin[0] < 0.0001)
                {
                    yMax[0] += 1;
                    yMin[0] -= 1;
                }

                // Stored for zoomToRange; when no manager reported bounds, nothing is zoomed.
                zoomBounds[0] = xMin[0];
                zoomBounds[1] = yMin[0];
                zoomBounds[2] = xMax[0];
                zoomBounds[3] = yMax[0];

                MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ALL.getCode());
            }
        }

        // These follow-up functions run after either branch, even when no bounds were found.
        if (SystemConfig.getInstance()
                .isAutoMoveCenter())
        {
            FunctionDispatcher.getInstance()
                    .executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
        }

        if (StakeoutSettings.getInstance()
                .isAutoZoom())
        {
            FunctionDispatcher.getInstance()
                    .executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }
    }

    @Override
    public void zoomIn()
    {
        // During stakeout the base panel zooms; otherwise the auto-zoom function runs first when
        // enabled, then the CAD zoom-in command.
        if (isStakeoutActive())
        {
            super.zoomIn();
            return;
        }

        if (StakeoutSettings.getInstance()
                .isAutoZoom())
        {
            FunctionDispatcher.getInstance()
                    .executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }

        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_IN.getCode());
    }

    @Override
    public void zoomOut()
    {
        // Mirror of zoomIn, ending with the CAD zoom-out command.
        if (isStakeoutActive())
        {
            super.zoomOut();
            return;
        }

        if (StakeoutSettings.getInstance()
                .isAutoZoom())
        {
            FunctionDispatcher.getInstance()
                    .executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }

        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_OUT.getCode());
    }

    private Paint fillPaint = null;

    /** ================= Draw ================= */
    @Override
    public void onDraw(Canvas canvas)
    {
        // View bounds are updated before the guards, so the static range helpers see the current
        // canvas size even on frames that draw nothing.
        getScreenMapConvert().setViewBounds(canvas.getClipBounds());

        // drawing guards against re-entry; each of the three exits after it is set resets it to
        // false.
        if (drawing)
        {
            return;
        }

        if (!CadSettings.initialized)
        {
            return;
        }

        drawing = true;

        // Size scale passed to the drawers, one unit per 240 pixels of the shorter side: a
        // 720x1280 canvas gives 3.0.
        float xRatio = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        // The stakeout map needs touch panning, and the map selection screen picks its points by
        // touch. The listener is created once and reused on later frames.
        WorkMode workMode = SurveyManager.getInstance()
                .getWorkMode();
        boolean pickPoints = workMode == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST || workMode == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE;
        // The touch listener is installed only when stakeout or point picking needs it and none
        // exists, so later frames reuse it.
        if ((isStakeoutActive() || pickPoints) && measureTool == null)
        {
            measureTool = new MapTouchListener();
            measureTool.setListener(touchListener);
            setOnTouchListener(measureTool);
        }

        // In element or road stakeout the CAD layers are skipped; only that stakeout's drawing and
        // the foreground, using the controller's own transform, are painted.
        if (isStakeoutActive())
        {
            canvas.drawColor(getScreenMapConvert().getPointDigits());

            switch (SurveyManager.getInstance()
                    .getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            {
                ElementStakeoutController.getInstance()
                        .draw(canvas, getScreenMapConvert(), xRatio);
                pathTool.drawForeground(canvas, ElementStakeoutController.getInstance()
                        .getMapView());
            }
            break;

            case WORK_MODE_STAKEOUT_ROAD:
            {
                RoadManager.getInstance()
                        .drawStakeout(canvas, getScreenMapConvert(), xRatio);
                pathTool.drawForeground(canvas, RoadManager.getInstance()
                        .getCanvasTransform());
            }
            break;

            default:
                break;
            }

            // pendingDraw is cleared here, while the non-stakeout path sets it from whether a
            // compass rose was due.
            if (pendingDraw)
            {
                pendingDraw = false;
            }

            drawDemoText(canvas);

            drawing = false;
            return;
        }

        // Leaving stakeout drops the map touch listener unless hold-position or point picking needs
        // it.
        if (measureTool != null && !isHoldPosition() && !pickPoints)
        {
            measureTool = null;
            setOnTouchListener(null);
        }

        // 绘制CAD环境CAD图形层
        pathTool.drawBackground(canvas, getScreenMapConvert());

        // Piling stakeout draws over the CAD background and returns before rotation, layers and
        // markers.
        if (SurveyManager.getInstance()
                .getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_PILING)
        {
            PilingStakeoutManager.getInstance()
                    .draw(canvas, getScreenMapConvert(), xRatio);
            pathTool.drawForeground(canvas, getScreenMapConvert());
            drawDemoText(canvas);

            drawing = false;
            return;
        }

        canvas.drawColor(getBackgroundColor());

        if (fillPaint == null)
        {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(false);
            fillPaint.setColor(Color.GREEN);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        // Mode 2 turns the view to the heading. A TPS device takes getTotalHeight of the locator
        // record, converted from degrees; other devices take LiveLocationCache's heading minus the
        // convergence angle, both in radians.
        if (SystemConfig.getInstance()
                .getAutoMoveCenter() == 2)
        {
            double heading = 0;
            if (AppHelper.isTpsDevice())
            {
                heading = SurveyPointLocator.getInstance()
                        .getRecord()
                        .getTotalHeight() * Math.PI / 180;
            }
            else
            {
                heading = LiveLocationCache.getInstance()
                        .getHeading() * Math.PI / 180 - Math.toRadians(CoordSystemManager2.getInstance()
                        .getConvergenceAngle());
            }
            // Brings the heading into 0..2π: -0.5 becomes about 5.78.
            while (heading < 0)
            {
                heading += 2 * Math.PI;
            }
            while (heading > 2 * Math.PI)
            {
                heading -= 2 * Math.PI;
            }

            // Stored in the static rotationAngle, which alignRotation adds to
            // CadSettings.rotation.
            rotationAngle = heading;
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getCode());
        }
        else if (Math.abs(MxFunction.getViewAngle() - CadSettings.rotation) > 0.0001)
        {
            // Outside mode 2, a view angle that drifted more than 0.0001 from CadSettings.rotation
            // is turned back with no extra rotation.
            rotationAngle = 0;
            MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getCode());
        }

        // The drawing order sets the stacking: survey range, background layers, CAD data layers,
        // mode content, stakeout points, measurements, overlay, tools, markers, selection box and
        // foreground, each painted over the previous.
        SurveyRangeManager.getInstance()
                .draw(canvas, getScreenMapConvert());

        // The background layers (SHP, DXF, WFS...) under the CAD layers, as on the plain panel.
        if (SurveyManager.getInstance()
                .getWorkMode() != WorkMode.WORK_MODE_SELECT_POINT)
        {
            LayerManager.getInstance()
                    .drawLayers(canvas, getScreenMapConvert(), xRatio);
        }

        // CAD data layers are left out in mountain stakeout.
        if (SurveyManager.getInstance()
                .getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
        {
            CadDataManager.getInstance()
                    .drawLayers(canvas, getScreenMapConvert(), xRatio);
        }

        // Result azimuth in degrees, the corrected value (azimuth minus correction) when corrected
        // azimuth is on, and whether the compass rose replaces the navigation marker.
        double screenAzimuth = 0;
        double rtkAzimuth = 0;
        boolean bAzimuthValid = false;
        switch (SurveyManager.getInstance()
                .getWorkMode())
        {
        case WORK_MODE_SURVEY_GIS:
        case WORK_MODE_SURVEY_POLYLINE:
        case WORK_MODE_SURVEY_POLYGON:
        case WORK_MODE_CUSTOM_FUNCTION:
        {
            // The GIS layers' features and the feature being measured.
            GisLayerManager.getInstance()
                    .draw(canvas, getScreenMapConvert(), xRatio);
        }
        break;

        case WORK_MODE_CAD_FUNCTION:
        {
            if (CadConfig.getInstance()
                    .isUsedElevationControl() && !CadConfig.getInstance()
                    .isHideAllTriangle())
            {
                StakeTriangleController.getInstance()
                        .drawTriangle(canvas, getScreenMapConvert());
            }
        }
        break;

        case WORK_MODE_STAKEOUT_OBJECT:
        {
            RoadStakeType roadStakeType = ElementStakeoutController.getInstance()
                    .getStakeType();
            // Triangles are drawn here only for point stakeout with elevation control on and
            // triangles not hidden.
            if (roadStakeType == RoadStakeType.ROAD_STAKE_TYPE_POINT && CadConfig.getInstance()
                    .isUsedElevationControl() && !CadConfig.getInstance()
                            .isHideAllTriangle())
            {
                // 绘制三角形
                StakeTriangleController.getInstance()
                        .drawTriangle(canvas, getScreenMapConvert());
            }

            ElementStakeoutController.getInstance()
                    .draw(canvas, getScreenMapConvert(), xRatio);

            // The compass rose is enabled once a stake node is current, with or without a result;
            // without one, both azimuths stay 0.
            if (ElementStakeoutController.getInstance()
                    .getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
            {
                if (ElementStakeoutController.getInstance()
                        .getCurrentStakeNode() != null)
                {
                    tagStakeResult stakeoutResult = ElementStakeoutController.getInstance()
                            .getStakeResult();

                    if (stakeoutResult != null)
                    {
                        screenAzimuth = stakeoutResult.getAzimuth();
                        if (StakeoutSettings.getInstance()
                                .isCorrectedAzimuth())
                        {
                            rtkAzimuth = screenAzimuth - stakeoutResult.getCorrection();
                        }

                        bAzimuthValid = true;
                    }
                    else
                    {
                        bAzimuthValid = true;
                    }
                }
            }
        }
        break;

        case WORK_MODE_STAKEOUT_MOUNTAIN:
        {
            StakeoutController.getInstance()
                    .draw(canvas, getScreenMapConvert(), xRatio);

            tagStakeResult stakeoutResult = StakeoutController.getInstance()
                    .getResult();

            // In mountain stakeout the rose needs either a result or a current node.
            if (stakeoutResult != null)
            {
                screenAzimuth = stakeoutResult.getAzimuth();
                if (StakeoutSettings.getInstance()
                        .isCorrectedAzimuth())
                {
                    rtkAzimuth = screenAzimuth - stakeoutResult.getCorrection();
                }

                bAzimuthValid = true;
            }
            else if (StakeoutController.getInstance()
                    .getCurrentNode() != null)
            {
                bAzimuthValid = true;
            }
        }
        break;

        case WORK_MODE_STAKEOUT_CATCH_POINT:
        {
            if (CadConfig.getInstance()
                    .isUsedElevationControl() && !CadConfig.getInstance()
                            .isHideAllTriangle())
            {
                StakeTriangleController.getInstance()
                        .drawTriangle(canvas, getScreenMapConvert());
            }

            StakeoutManager.getInstance()
                    .drawStakeout(canvas, getScreenMapConvert());

            tagStakeResult stakeoutResult = StakeoutManager.getInstance()
                    .getStakeResult();

            // Catch-point stakeout, like point stakeout below, enables the rose even when there is
            // no result.
            if (stakeoutResult != null)
            {
                screenAzimuth = stakeoutResult.getAzimuth();
                if (StakeoutSettings.getInstance()
                        .isCorrectedAzimuth())
                {
                    rtkAzimuth = screenAzimuth - stakeoutResult.getCorrection();
                }

                bAzimuthValid = true;
            }
            else
            {
                bAzimuthValid = true;
            }
        }
        break;

        case WORK_MODE_STAKEOUT_POINT:
        {
            tagStakeResult stakeoutResult = StakeoutPointManager.getInstance()
                    .getStakeResult();

            if (stakeoutResult != null)
            {
                screenAzimuth = stakeoutResult.getAzimuth();
                if (StakeoutSettings.getInstance()
                        .isCorrectedAzimuth())
                {
                    rtkAzimuth = screenAzimuth - stakeoutResult.getCorrection();
                }

                bAzimuthValid = true;
            }
            else
            {
                bAzimuthValid = true;
            }
        }
        break;

        default:
            break;
        }

        StakeoutPointManager.getInstance()
                .drawPoints(canvas, getScreenMapConvert(), xRatio);
        MeasureOverlay.getInstance()
                .drawMeasurement(canvas, getScreenMapConvert());

        CadDataManager.getInstance()
                .drawOverlay(canvas, getScreenMapConvert(), xRatio);
        ToolManager.getInstance()
                .draw(canvas, getScreenMapConvert());

        // TPS devices draw a target marker outside stakeout modes, and in CAD edit only when
        // survey is enabled; the last argument is whether the locator is in distance-survey mode.
        if (AppHelper.isTpsDevice())
        {
            if (!SurveyManager.getInstance()
                    .getWorkMode()
                    .isStakeoutMode() && (SurveyManager.getInstance()
                            .getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT || CadConfig.getInstance()
                                    .isEnableSurvey()))
            {
                NavigationMarkerDrawer.drawTargetMarker(canvas, getScreenMapConvert(),
                        TpsOrientationSettings.getInstance()
                                .getCoord(),
                        SurveyPointLocator.getInstance()
                                .getCoord(),
                        SurveyPointLocator.getInstance()
                                .getMode() == SurveyMode.MODE_SURVEY_DISTANCE);
            }
        }
        else
        {
            if (bAzimuthValid)
            {
                // screenAzimuth is converted from degrees to radians here, while rtkAzimuth is
                // passed as computed.
                NavigationMarkerDrawer.drawCompassRose(canvas, getScreenMapConvert(), LiveLocationCache.getInstance()
                        .getRawCoord(),
                        LiveLocationCache.getInstance().offsetCoord,
                        sensorAzimuth,
                        screenAzimuth * Math.PI / 180,
                        rtkAzimuth);
            }
            else if (!SurveyManager.getInstance()
                    .getWorkMode()
                    .isStakeoutMode() && (SurveyManager.getInstance()
                            .getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT || CadConfig.getInstance()
                                    .isEnableSurvey()))
            {
                // The marker angle is the view's turn away from the base rotation, converted from
                // radians to degrees.
                NavigationMarkerDrawer.drawNavigationWithAngle(canvas, getScreenMapConvert(), LiveLocationCache.getInstance()
                        .getRawCoord(), LiveLocationCache.getInstance().offsetCoord,
                        (float) ((MxFunction.getViewAngle() - CadSettings.rotation) * 180 / Math.PI));
            }
        }

        // pendingDraw is true exactly when no compass rose was due on this frame.
        pendingDraw = !bAzimuthValid;

        if (selectionRect != null)
        {
            // Created once as a red dashed stroke, 8 units on and 8 off, and reused on later
            // frames.
            if (dashPaint == null)
            {
                dashPaint = new Paint();
                dashPaint.setAntiAlias(false);
                dashPaint.setColor(Color.RED);
                dashPaint.setStyle(Paint.Style.STROKE);
                dashPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
            }

            canvas.drawRect(selectionRect, dashPaint);
        }

        pathTool.drawForeground(canvas, getScreenMapConvert());
        drawDemoText(canvas);

        drawing = false;
    }

    /**
     * 根据CAD选择集范围要素更新绘图视图参数
     */
    public void updateViewFromSelection()
    {
        // 清除保存范围的范围框
        clearSavedRange();

        // 如果没有在CAD环境下，则不执行定位操作
        if (!CadSettings.initialized)
        {
            return;
        }

        // When allSelect leaves entities in the set, the current view and its UCS rotation are
        // recorded; otherwise rotation is reset and locateTarget picks the range.
        MrxDbgSelSet mxDbgSelSet = new MrxDbgSelSet();
        mxDbgSelSet.allSelect();

        if (mxDbgSelSet.size() > 0)
        {
            // 得到当前视野范围DOC坐标
            double leftTopX = 0;
            // Only the top edge of the screen is sampled, using its two corners.
            double leftTopY = 0;
            double rightTopX = getWidth();
            double rightTopY = 0;

            double[] docp1 = MxFunction.viewToDoc(leftTopX, leftTopY);
            double[] docp2 = MxFunction.viewToDoc(rightTopX, rightTopY);
            // Both corners are converted to the UCS so they can be compared with their document
            // values; a summed x plus y difference above 0.0001 at either corner marks the view as
            // changed.
            double[] ucsp1 = MxFunction.wcsToUcs(docp1[0], docp1[1], 0);
            double[] ucsp2 = MxFunction.wcsToUcs(docp2[0], docp2[1], 0);

            //如果用户坐标系发生变化
            CadSettings.viewChanged = Math.abs(ucsp1[0] - docp1[0]) + Math.abs(ucsp1[1] - docp1[1]) > 0.0001
                    || Math.abs(ucsp2[0] - docp2[0]) + Math.abs(ucsp2[1] - docp2[1]) > 0.0001;

            CadSettings.rotationLocked = false;

            //设置视图角度
            CadSettings.rotation = NumberParser.normalizeAngle(NumberParser.calcAzimuth(docp1[1], docp1[0], docp2[1], docp2[0]) - NumberParser.calcAzimuth(ucsp1[1], ucsp1[0], ucsp2[1], ucsp2[0])) * Math.PI / 180;
            // The rotation just set is the angle, in radians, between the top edge in document and
            // UCS coordinates, so identical systems give 0.
            MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getCode());

            // The current visible range becomes both the saved range and the zoom target, so later
            // locateTarget calls restore this view.
            savedRange = getScreenMapConvert().rectToCoordBounds(getScreenMapConvert().getViewBounds());
            zoomBounds[0] = savedRange[0];
            zoomBounds[1] = savedRange[1];
            zoomBounds[2] = savedRange[2];
            zoomBounds[3] = savedRange[3];
        }
        else
        {
            CadSettings.viewChanged = false;
            CadSettings.rotationLocked = false;

            // The rotation command is sent only when a non-zero rotation is being cleared.
            if (Math.abs(CadSettings.rotation) > 1e-6)
            {
                CadSettings.rotation = 0;
                MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_ZOOM_ROTATION.getCode());
            }
            // savedRange was cleared at the start, so locateTarget computes its bounds from
            // stakeout and CAD data.
            locateTarget();
        }
    }

    /**
     * 清除保存范围的范围框
     */
    public void clearSavedRange()
    {
        // With savedRange null, the next locateTarget recomputes the bounds instead of restoring a
        // view.
        CadSettings.viewChanged = false;
        savedRange = null;
    }

    public void moveToCurrentLocation()
    {
        // TPS devices use the located point and fall back to the orientation coordinate; other
        // devices use the raw fix only when it is recent and not invalid; with no coordinate the
        // view stays where it is.
        tagNEhCoord coord = null;
        if (AppHelper.isTpsDevice())
        {
            coord = SurveyPointLocator.getInstance()
                    .getCoord();

            if (coord == null)
            {
                coord = TpsOrientationSettings.getInstance()
                        .getCoord();
            }
        }
        else if (LiveLocationCache.getInstance()
                .isFixRecent() && LiveLocationCache.getInstance()
                        .getSolutionType() != FixType.FIX_TYPE_INVALID)
        {
            coord = LiveLocationCache.getInstance()
                    .getRawCoord();
        }

        if (coord == null)
        {
            return;
        }

        getScreenMapConvert().updateCenter(coord, true);
    }

    public void moveToPendingCoord()
    {
        if (mCadPendingCoord == null)
        {
            return;
        }

        getScreenMapConvert().updateCenter(mCadPendingCoord, true);
        // Cleared so that a second call does nothing until moveToCoord stores a new target.
        mCadPendingCoord = null;
    }

    @Override
    protected void refreshMapState()
    {
        // The CAD view turns on its own; a base map, when the screen has handed one, follows the
        // view as on the plain panel, on the UI thread (the CAD engine reports view changes from
        // its own thread).
        if (getMapBase() != null)
        {
            // Without a base map nothing is done; the qualified MxCadDrawPanelView.super is needed
            // to reach the base implementation from inside the anonymous Runnable.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    MxCadDrawPanelView.super.refreshMapState();
                }
            });
        }
    }

    @Override
    public void setHoldPosition(boolean bEnable)
    {
        super.setHoldPosition(bEnable);
        // A listener is dropped only when disabling while one exists; every other call, including
        // disabling when none exists, installs a fresh listener, and the result, which may be
        // null, becomes the view's touch listener.
        if (measureTool != null && !bEnable)
        {
            measureTool = null;
        }
        else
        {
            measureTool = new MapTouchListener();
            measureTool.setListener(touchListener);
        }

        setOnTouchListener(measureTool);
    }

    @Override
    public void setScreenCatchCadPoint(boolean catchCadPoint)
    {
        // No-op when the state is unchanged, or when turning on while a CAD point is already selected.
        if (screenCatchCadPoint == catchCadPoint)
        {
            return;
        }

        // 如果当前已经选中CAD点，则不允许再选中CAD点
        if (catchCadPoint && CadDataManager.getInstance().getSelectedPoint() != null)
        {
            return;
        }

        // The old value is kept so the menu is refreshed only on a real change; an unsupported
        // click mode resets the flag to false, so switching on from false in such a mode leaves it
        // false and skips the refresh.
        boolean bSelect = screenCatchCadPoint;
        screenCatchCadPoint = catchCadPoint;

        // Without an initialised CAD side only the flag changes and no command is sent.
        if (CadSettings.initialized)
        {
            if (catchCadPoint)
            {
                if (screenClickMode == ScreenClickMode.MODE_CLICK_SCREEN_POINT)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_SCREEN_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT)
                {
                    // The select-point click mode and the CAD-calibration tool both start the same
                    // calibration point pick.
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_SCREEN_NAVIGATION_POINT)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_NAVIGATION_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_CAD_TEXT_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_AREA_MEASURE_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_CALIBRATION_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_DISTANCE_MEASURE_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_ANGLE_MEASURE_POINT.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_STAKE_POINT_SELECT)
                {
                    MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE.getCode());
                }
                else if (screenClickMode == ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT)
                {
                    // Catching a stake point starts only in the CAD function, mountain, piling and
                    // catch-point work modes; in any other mode the flag is reverted.
                    if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
                            || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
                            || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_PILING
                            || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
                    {
                        // 启动捕捉选点
                        MxFunction.doThreadCommand(CadCommandType.COMMAND_TYPE_CAD_SELECT_POINT_STAKE.getCode());
                    }
                    else
                    {
                        screenCatchCadPoint = false;
                    }
                }
                else
                {
                    screenCatchCadPoint = false;
                }
            }
            else
            {
                // 结束CAD选点
                MxFunction.sendStringToExecute("");
            }
        }

        if (bSelect != screenCatchCadPoint)
        {
            FunctionDispatcher.getInstance().refreshMenu();
        }
    }

    public void navigateToPoint(String CAD_ID, double x, double y, double z)
    {
        // The callback, when set, is told about the target first; the screen-navigation function
        // then runs in either case.
        if (callback != null)
        {
            callback.onNavigationTarget(CAD_ID, x, y, z);
        }
        FunctionDispatcher fDispatcher = FunctionDispatcher.getInstance();
        fDispatcher.executeFunction(FunctionType.FUNCTION_TYPE_SCREEN_NAVIGATION_POINT
                .getId());
    }

    public void selectCatchPoint(double x, double y, double z)
    {
        // 三角网高程控制
        if (CadConfig.getInstance()
                .isUsedElevationControl())
        {
            z = StakeTriangleController.getInstance()
                    .calcDeltaAt(x, y);
        }

        if (callback != null)
        {
            callback.onCoordClicked(x, y, z);
        }
    }
}
