/*
 * Draws the survey map and turns touches on it into map navigation, point picks and stakeout
 * choices. Touches reach the MapTouchListener installed in initView, which calls back into the
 * anonymous GestureHandler. Taps are dispatched by the current ScreenClickMode to click handlers;
 * these look up points or entities near the touch and report them through DrawPanelCallback or
 * through confirmation dialogs. Many branches first ask isStakeoutActive, and when it is true the
 * element or road controller's cross-section view receives pans, zooms and drawing instead of the
 * shared MapTransform. Click modes are kept on a history stack so they can be left and restored,
 * and the CAD catch flag is paused and re-checked around each switch. onDraw paints layers,
 * work-mode content, overlays and the position marker in a fixed order over the base map, whose
 * visibility refreshMapState decides.
 */
package com.melvilor.survey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.gis.activity.GisEntityItemDetailActivity;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.MapConvertConfig;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.project.config.SurveyRangeManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.map.MapController;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.railway.RailwayStakeManager;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.triangle.StakeTriangleController;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityRecord;
import app.cad.entity.Point3D;
import app.cad.entity.PointElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.cad.entity.PointHit;
import app.cad.entity.PolylineElement;
import app.cad.entity.TextElement;
import app.cad.tools.SelectionHistory;
import app.cad.tools.ToolManager;
import survey.geometry.SurveyMode;
import app.gis.layer.GisLayerManager;
import app.draw.feature.GeometryLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.MeasureOverlay;
import app.map.VisibilityListener;

import java.util.ArrayList;

/**
 * A custom View whose pan, zoom, rotation and view bounds live in the MapTransform singleton
 * returned by getScreenMapConvert, so any other code using that singleton sees the same map state;
 * this class itself keeps only touch, click-mode, catch and drawing state.
 */
public class DrawPanelView extends View 
{
    // Map controller instance, manages the base map
    private MapController baseMap = null;
    
    // Decorations drawn before and after the map content
    protected MapDecorator pathTool = new MapDecorator();
    
    // Touch listener that turns touch events into gestures
    protected MapTouchListener measureTool = new MapTouchListener();
    
    // Sensor-derived azimuth/heading in radians used for direction display
    protected double sensorAzimuth = -1.0;
    
    // False while the stakeout navigation marker is shown
    protected boolean pendingDraw = true;
    
    // Screen touch click mode
    protected ScreenClickMode screenClickMode = ScreenClickMode.MODE_CLICK_NULL;
    
    // Stores previous screen click modes so that they can be restored
    private ArrayList<ScreenClickMode> clickModeStack = new ArrayList<ScreenClickMode>();
    
    // Indicates whether screen clicks should snap to CAD points
    protected boolean screenCatchCadPoint = false;

    // Prevents touch interactions when held
    private boolean holdPosition = false;
    
    // Indicates the user can choose a node stake
    private boolean selectNodeStake = false;
    
    /**
     * Only stored by setMergeToLastPoint and read back by isMergeToLastPoint; what merging means
     * is up to the callers of that getter.
     */
    private boolean mergeToLastPoint = false;   // Merge into the previous selected point
    
    // Tracks the last time the sensor heading was updated
    private long lastSensorUpdate = 0L;
    
    /**
     * Created lazily the first time onDraw has a selection rectangle to draw, then reused: a red,
     * non-antialiased stroke with an 8 px dash and 8 px gap.
     */
    protected Paint dashPaint = null;
    /**
     * Re-entrancy guard for onDraw: set on entry and cleared on each of its three return paths
     * (cross-section view, piling mode, normal map), so a nested onDraw call while it is true
     * returns without drawing.
     */
    protected boolean drawing = false;
    
    /**
     * Initialised here; drawDemoText sets its colour, alignment and text size before every use, so
     * no state carries over between frames.
     */
    private Paint textPaint = new Paint();
    
    // Listener for changes of the map view
    protected VisibilityListener mapChangeListener = new VisibilityListener() {
        // Map view changed; update rotation and base map, then redraw
        @Override
        public void onShow() {
            // The rotation and base-map state must be updated before the redraw is queued, so the
            // next onDraw uses the new rotation and background.
            refreshMapState();
            // invalidate only schedules onDraw on the UI thread; the drawing itself happens later.
            invalidate();
        }

        // Redraw only
        @Override
        public void onHide() {
            // Unlike onShow, no rotation, reference point or base-map update is made here; only a
            // redraw is requested.
            invalidate();
        }
    };
    
    // User action callback
    protected DrawPanelCallback callback = null;
    
    // Time of the last map drag
    protected long lastClickTime = 0L;
    
    // Screen selection rectangle area
    protected RectF selectionRect = null;
    
    // Gesture callbacks from the touch listener
    protected GestureHandler touchListener = new GestureHandler() {
        // Screen position where a rectangle selection started
        PointF selectStart = null;

        // Tap handler. The checks run in a fixed priority: a held position blocks everything, the
        // cross-section view swallows every tap, an object-stakeout node hit comes next, and only
        // then does the current click mode choose a handler. The return value tells the touch
        // listener whether the tap was handled.
        @Override
        public boolean isHit(float x, float y)
        {
            // While the position is held no tap has any effect, and reporting false leaves the tap
            // unhandled.
            if (holdPosition)
            {
                return false;
            }
            
            // In the cross-section view the tap can only pick a section segment or node; the click
            // modes never see it.
            if (isStakeoutActive())
            {
                switch (SurveyManager.getInstance().getWorkMode())
                {
                case WORK_MODE_STAKEOUT_OBJECT:
                case WORK_MODE_STAKEOUT_SLOPE:
                    // Only a changed selection triggers a redraw, which avoids repainting on taps
                    // that hit nothing.
                    if (ElementStakeoutController.getInstance().selectSectionSegment(new PointF(x, y)))
                    {
                        invalidate();
                    }
                    break;
                    
                case WORK_MODE_STAKEOUT_ROAD:
                    if (RoadManager.getInstance().selectSectionNode(new PointF(x, y)))
                    {
                        invalidate();
                    }
                    break;
                    
                default:
                    break;
                }
                // Returned for every cross-section tap, whether or not anything was selected, and
                // also for work modes that have no case above.
                return true;
            }
            
            // In object stakeout on the plain map, a hit on a stake node is given precedence over
            // the click mode's own handling.
            if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT
                    && ElementStakeoutController.getInstance().selectStakeNode(new PointF(x, y), getScreenMapConvert()))
            {
                invalidate();
                return true;
            }
            
            // Each click mode has its own handler; most return true when they found something to
            // offer the user, even if the user later cancels the chooser or dialog.
            switch (getScreenClickMode())
            {
            case MODE_CLICK_SCREEN_POINT:
                return clickScreenPoint(x, y);
            case MODE_CLICK_STAKE_POINT_SELECT:
                return clickStakePointSelect(x, y);
            case MODE_CLICK_STAKE_LINE_SELECT:
                return clickStakeLine(x, y);
            case MODE_CLICK_STAKE_OBJECT_SELECT:
                return clickStakeObject(x, y);
            case MODE_CLICK_TOOLS_SELECT_ENTITY:
                return clickToolsSelectEntity(x, y);
            case MODE_CLICK_SCREEN_SELECT_POINT:
                return clickSelectPoint(x, y);
            case MODE_CLICK_SCREEN_NAVIGATION_POINT:
                return clickNavigationPoint(x, y);
            case MODE_CLICK_SCREEN_CAD_TEXT:
                return clickCadText(x, y);
            case MODE_CLICK_TOOLS_AREA_MEASURE:
                return clickAreaMeasure(x, y);
            case MODE_CLICK_TOOLS_DISTANCE_MEASURE:
                return clickDistanceMeasure(x, y);
            case MODE_CLICK_TOOLS_ANGLE_MEASURE:
                return clickAngleMeasure(x, y);
            case MODE_CLICK_SCREEN_SELECT_ENTITY:
                // With catching on, select-entity taps are treated like stake-point catching, so
                // the catch cursor picks a point to stake instead of an entity.
                if (isScreenCatchCadPoint())
                {
                    return clickCatchStakePoint(x, y);
                }
                return clickSelectEntity(x, y);
            case MODE_CLICK_MX_CAD_CATCH_STAKE_POINT:
                return clickCatchStakePoint(x, y);
            case MODE_CLICK_GIS_SELECT_ENTITY:
                return clickGisEntity(x, y);
            // Modes without a handler here, such as MODE_CLICK_NULL and
            // MODE_CLICK_SCREEN_MULTI_SELECT, report the tap as unhandled.
            default:
                return false;
            }
        }

        // No map movement happens here; panning is done in isInRect. This only tells the callback
        // that the touch finished.
        @Override
        public void onDrag(float x, float y)
        {
            if (holdPosition)
            {
                return;
            }
            
            if (callback != null)
            {
                callback.onTouchFinished();
            }
        }

        // Press handler. A press either resets the catch cursor, starts a rectangle selection, or
        // is left unhandled so the touch listener's default behaviour applies.
        @Override
        public boolean onDown(float x, float y)
        {
            if (holdPosition)
            {
                return false;
            }
            
            if (isScreenCatchCadPoint())
            {
                // Resets the catch cursor state; onUp only clicks at the cursor when isMoved
                // reports it moved again during this gesture.
                NavigationMarkerDrawer.clearMoved();
                invalidate();
                return true;
            }
            
            // Each new press discards any rectangle left from an earlier gesture, so a stale
            // dashed rectangle is not drawn.
            selectionRect = null;
            // In multi-select mode the press point is kept as one corner of the rectangle; later
            // moves in isInRect stretch it and onUp selects inside it.
            if (getScreenClickMode() == ScreenClickMode.MODE_CLICK_SCREEN_MULTI_SELECT)
            {
                // Start a rectangle selection
                selectStart = new PointF(x, y);
                return true;
            }
            
            return false;
        }

        // Move handler, given the current position and the delta since the last move. Priority: a
        // held position consumes the move without effect, catching moves the catch cursor instead
        // of the map, an active rectangle selection is stretched, and otherwise the map or
        // cross-section is panned.
        @Override
        public boolean isInRect(float x, float y, float dx, float dy)
        {
            if (holdPosition)
            {
                return true;
            }
            
            if (isScreenCatchCadPoint())
            {
                // The map stays still while the catch cursor slides by the drag delta, so the user
                // can place the cursor precisely over a point.
                NavigationMarkerDrawer.moveCenter(dx, dy);
                invalidate();
                return true;
            }
            
            if (selectStart != null)
            {
                // Drag the selection rectangle
                if (selectionRect == null)
                {
                    selectionRect = new RectF();
                }
                // The rectangle is normalised so left <= right and top <= bottom whatever the drag
                // direction; e.g. start (100, 50) and finger at (40, 80) give left 40, top 50,
                // right 100, bottom 80.
                selectionRect.left = Math.min(selectStart.x, x);
                selectionRect.top = Math.min(selectStart.y, y);
                selectionRect.right = Math.max(selectStart.x, x);
                selectionRect.bottom = Math.max(selectStart.y, y);
                invalidate();
                return true;
            }
            
            // Only panning drags are timed; updateLocationIfIdle then skips following the current
            // position for one second so it does not snap the map back while the user drags.
            recordClickTime();
            
            // In the cross-section view the controller pans its own view; the shared MapTransform
            // is not moved.
            if (isStakeoutActive())
            {
                switch (SurveyManager.getInstance().getWorkMode())
                {
                case WORK_MODE_STAKEOUT_OBJECT:
                case WORK_MODE_STAKEOUT_SLOPE:
                    ElementStakeoutController.getInstance().moveMap(dx, dy);
                    break;
                    
                case WORK_MODE_STAKEOUT_ROAD:
                    RoadManager.getInstance().moveBy(dx, dy);
                    break;
                    
                default:
                    break;
                }
            }
            else
            {
                SurveyManager.getInstance().getWorkMode();
                WorkMode pilingMode = WorkMode.WORK_MODE_STAKEOUT_PILING;
                // Plain map view: the shared MapTransform is moved by the drag delta, which other
                // code using the singleton then sees as well.
                getScreenMapConvert().panBy(dx, dy);
            }
            return true;
        }

        // Release handler; it completes a catch-cursor click or a rectangle selection, and clears
        // the selection rectangle otherwise.
        @Override
        public boolean onUp(float x, float y)
        {
            if (holdPosition)
            {
                return false;
            }
            
            // Releasing after moving the catch cursor acts as a tap at the cursor's screen
            // position, routed through isHit so it follows the same click-mode dispatch as a
            // finger tap.
            if (isScreenCatchCadPoint() && NavigationMarkerDrawer.isMoved())
            {
                // Click at the position of the catch cursor
                PointF catchPoint = NavigationMarkerDrawer.getPointerPosition();
                if (catchPoint != null)
                {
                    isHit(catchPoint.x, catchPoint.y);
                }
                return true;
            }
            
            if (selectStart != null)
            {
                // The press point and release point are the two rectangle corners; adjustPinch
                // selects everything inside them, and both fields are then cleared so onDraw stops
                // drawing the dashed rectangle.
                adjustPinch(selectStart.x, selectStart.y, x, y);
                selectStart = null;
                selectionRect = null;
                return true;
            }
            
            selectionRect = null;
            return false;
        }

        // Pinch handler; scale is the pinch ratio. With a base map the zoom moves in fixed steps,
        // otherwise the map zooms continuously about the pinch centre. Catching mode ignores
        // pinches so the catch cursor stays put.
        @Override
        public boolean isInCircle(float x, float y, float scale)
        {
            if (holdPosition)
            {
                return false;
            }
            
            if (isScreenCatchCadPoint())
            {
                return false;
            }
            
            if (baseMap != null)
            {
                // With a base map zoom in fixed steps
                double fScale = scale;
                // Stepped zoom: a ratio below 0.7 calls zoomOut (factor 0.5) and above 1.5 calls
                // zoomIn (factor 2.0). For example a ratio of 0.6 halves the scale once, while
                // ratios from 0.7 to 1.5 change nothing and return false.
                if (fScale < 0.7)
                {
                    zoomOut();
                    return true;
                }
                if (fScale > 1.5)
                {
                    zoomIn();
                    return true;
                }
                return false;
            }
            
            // A manual zoom first runs FUNCTION_TYPE_ZOOM_STAKE_AUTO when auto zoom is on; zoomIn,
            // zoomOut and locateTarget do the same before changing the view.
            if (StakeoutSettings.getInstance().isAutoZoom())
            {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
            }
            
            if (isStakeoutActive())
            {
                switch (SurveyManager.getInstance().getWorkMode())
                {
                case WORK_MODE_STAKEOUT_OBJECT:
                case WORK_MODE_STAKEOUT_SLOPE:
                    // In the cross-section view the pinch centre and ratio go to the controller's
                    // rotateMap, not to the shared MapTransform.
                    ElementStakeoutController.getInstance().rotateMap(x, y, scale);
                    break;
                    
                case WORK_MODE_STAKEOUT_ROAD:
                    RoadManager.getInstance().zoomAt(x, y, scale);
                    break;
                    
                default:
                    break;
                }
            }
            else
            {
                // Zooms the shared MapTransform about the pinch centre, so the point under the
                // fingers stays in place.
                getScreenMapConvert().zoomAt(x, y, scale);
            }
            return true;
        }
    };
    
    // Stake the picked point without asking again
    private boolean noStakePrompt = false;
    
    /**
     * Callback interface for the results of user actions on the drawing panel.
     */
    public interface DrawPanelCallback 
    {
        /**
         * Called when a data point was picked on the screen.
         *
         * @param pointId    Identifier of the data point.
         * @param pointName  Name of the data point.
         * @param x          X coordinate.
         * @param y          Y coordinate.
         * @param z          Elevation.
         */
        void onDataPointEdited(long pointId, String pointName, double x, double y, double z);
        
        /**
         * Called when a position on the screen was clicked.
         *
         * @param x   X coordinate.
         * @param y   Y coordinate.
         * @param h   Height.
         */
        void onCoordClicked(double x, double y, double h);
        
        /**
         * Called with the entity hit at a screen position. The entity is null when a CAD tool
         * takes the tap (clickSelectPoint, clickToolsSelectEntity) and also when clickSelectEntity
         * finds nothing.
         */
        void onEntityClicked(EntityRecord entityItem, float screenX, float screenY);
        
        /**
         * Called when a point was picked as navigation target.
         *
         * @param name  Name of the navigation point.
         * @param x     X coordinate of the navigation point.
         * @param y     Y coordinate of the navigation point.
         * @param h     Height of the navigation point.
         */
        void onNavigationTarget(String name, double x, double y, double h);
        
        /**
         * Called when a point was picked while catching stake points.
         *
         * @param pointEntity  Selected point entity.
         */
        void onPointSelectedForStake(PointEntity pointEntity);
        
        /**
         * Called when a point was picked for stakeout.
         *
         * @param pointEntity  Selected stakeout point entity.
         */
        void onStakeoutPoint(PointEntity pointEntity);
        
        /**
         * Called from the drag handler on every drag while the position is not held.
         */
        void onTouchFinished();
    }
    
    /**
     * Constructor.
     *
     * @param context The context of the view.
     * @param attrs   Attribute set for the view.
     */
    public DrawPanelView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // Runs after the View superclass is built, so setLayerType, setOnTouchListener and
        // setBackgroundColor act on a constructed view.
        initView();
    }

    /**
     * Initializes the view and adjusts for hardware acceleration if needed.
     */
    protected void initView() 
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Use software rendering below Android 6.0
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // Reset the CAD catch cursor
        NavigationMarkerDrawer.clearMoved();
        
        // Hooks mapChangeListener to the shared MapTransform, so map view changes update rotation
        // and base map here and trigger a redraw.
        registerMapListener();
        
        // Initialize touch callback for map interaction
        measureTool.setListener(touchListener);
        // The listener is given the gesture callbacks before it is installed, so the first touch
        // event already reaches touchListener.
        setOnTouchListener(measureTool);
        
        // The configured background is opaque until refreshMapState switches to colour 0 when the
        // base map should show through.
        setBackgroundColor(getBackgroundColor());
    }
    
    /**
     * Registers the map change listener.
     */
    public void registerMapListener() 
    {
        // Can be called again to attach this panel's mapChangeListener to the MapTransform
        // singleton.
        getScreenMapConvert().setListener(mapChangeListener);
    }
    
    // Initialize map center using last saved or device location
    protected void initMapCenter() 
    {
        // The centre only counts as set when north or east is at least 0.01 from zero; e.g.
        // (0.005, -0.003) is treated as unset, (0.02, 0) is kept. Only an unset centre is
        // replaced.
        tagNEhCoord mapCenterCoord = getScreenMapConvert().getCenter();
        if (Math.abs(mapCenterCoord.getNorth()) < 0.01 && Math.abs(mapCenterCoord.getEast()) < 0.01)
        {
            // Try to reuse the map center saved from the last session
            mapCenterCoord = MapConvertConfig.getInstance().getCenterCoord();

            // The same near-zero test is applied to the centre saved in MapConvertConfig before
            // falling back to a live position.
            if (Math.abs(mapCenterCoord.getNorth()) < 0.01 && Math.abs(mapCenterCoord.getEast()) < 0.01)
            {
                // Cleared so that only one of the position sources below can fill it, and the
                // final null check can detect when none did.
                mapCenterCoord = null;
                
                if (AppHelper.isTpsDevice())
                {
                    // TPS mode
                    new tagNEhCoord();
                    mapCenterCoord = TpsOrientationSettings.getInstance().getCoord();
                }
                else
                {
                    // A GNSS position is used only when the fix is recent and its solution type is
                    // not invalid; otherwise the fallback below applies.
                    if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
                    {
                        // GNSS mode
                        mapCenterCoord = LiveLocationCache.getInstance().getRawCoord();
                    }
                }
                
                // Reached when no saved centre and no usable live position exist, including a null
                // TPS coordinate. Auto-move-center is set to mode 1, and a fixed
                // latitude/longitude at height 0 is converted to a plane coordinate with blhToNeh.
                if (mapCenterCoord == null)
                {
                    SystemConfig.getInstance().setAutoMoveCenter(1);
                    
                    // No usable location detected; fall back to default coordinates
                    mapCenterCoord = CoordSystemManager2.getInstance().blhToNeh(23.1, 113.27, 0.0);
                }
            }
            
            // Center the map at the determined coordinate
            getScreenMapConvert().setCenter(mapCenterCoord);
        }
        
        // A vertical scale below 0.0001 is treated as unset and replaced by the scale saved in
        // MapConvertConfig, so the map never starts at a zero scale.
        if (getScreenMapConvert().getScaleY() < 0.0001)
        {
            // Invalid or missing map scale; reset to saved value
            getScreenMapConvert().setScale(MapConvertConfig.getInstance().getMapScale());
        }
    }

    // Base map data initialization
    public void setMap(MapController mapBase) 
    {
        // A null argument switches the base map off. A non-null one is bound to the shared
        // MapTransform so it follows pan and zoom. initMapCenter runs in both cases.
        baseMap = mapBase;
        // The map follows this panel's view.
        if (baseMap != null)
        {
            baseMap.setMapTransform(getScreenMapConvert());
        }
        
        initMapCenter();
    }
    
    public MapController getMapBase() 
    {
        return baseMap;
    }
    
    /**
     * After release the reference is dropped, so refreshMapState and the pinch handler take their
     * no-base-map paths.
     */
    public void releaseBaseMap() 
    {
        if (baseMap != null)
        {
            baseMap.release();
            baseMap = null;
        }
    }
    
    // Leave the given click mode and go back to the previous one
    public void pushClickMode(ScreenClickMode clickMode)
    {
        // Store the current click mode on the stack
        if (screenClickMode != ScreenClickMode.MODE_CLICK_NULL)
        {
            // The current mode is moved to the top of the history, removing any older copy first.
            // Then the given mode is erased and popClickMode restores the top. Net effect: if the
            // given mode is the current one it is left and the previous mode returns; otherwise
            // the current mode stays and the given mode is only removed from history. E.g. stack
            // [A], current B: pushClickMode(B) gives current A, stack []; pushClickMode(A) gives
            // current B, stack [].
            if (clickModeStack.contains(screenClickMode))
            {
                clickModeStack.remove(screenClickMode);
            }
            
            clickModeStack.add(screenClickMode);
        }

        clickModeStack.remove(clickMode);
        
        popClickMode();
    }

    // Handles single entity selection
    public boolean clickSelectEntity(final float screenX, final float screenY)
    {
        // Stakeout points near the tap are offered first, but only when no CAD object is selected;
        // with a selection, taps go straight to CAD and layer lookup.
        if (CadDataManager.getInstance().getSelectedObject() == null)
        {
            // Find data points near the clicked location
            final ArrayList<PointEntity> pointItemList = StakeoutPointManager.getInstance().findPointsNear(new PointF(screenX, screenY), getScreenMapConvert());
            if (pointItemList != null && pointItemList.size() > 0)
            {
                showItemChooser(pointItemList, new CustomInputActivity.ResultListener() 
                {
                    @Override
                    public void onResult(String value, int index) 
                    {
                        // The point is wrapped in an EntityRecord with the point as bounds and
                        // StakeoutPointManager as geometry, so the callback receives the same
                        // record type as for CAD hits.
                        PointEntity pointEntity = pointItemList.get(index);
                        
                        EntityRecord entityItem = new EntityRecord();
                        entityItem.bounds = pointEntity;
                        entityItem.geometry = StakeoutPointManager.getInstance();
                        
                        if (callback != null)
                        {
                            callback.onEntityClicked(entityItem, screenX, screenY);
                        }
                    }
                });
                
                // True is returned at once; with several candidates the choice arrives later
                // through the chooser listener.
                return true;
            }
        }
    
        // Look up CAD data first, then the layers
        EntityRecord entityItem = CadDataManager.getInstance().findSnapPoint(new PointF(screenX, screenY), getScreenMapConvert());
        if (entityItem == null)
        {
            entityItem = CadDataManager.getInstance().findEntityRecordAt(new PointF(screenX, screenY), getScreenMapConvert());
        }
        
        if (entityItem == null)
        {
            entityItem = LayerManager.getInstance().findLayerAt(new PointF(screenX, screenY), getScreenMapConvert());
        }
        
        // The callback is also called with null when nothing was hit.
        if (callback != null)
        {
            callback.onEntityClicked(entityItem, screenX, screenY);
        }
        
        // When nothing was hit but a polyline record is selected, containsRect is called with a
        // selection box of symbol size around the tap, and the tap is reported as handled.
        if (entityItem == null && CadDataManager.getInstance().getSelectedPoint() != null)
        {
            EntityRecord lastUsedEntityItem = CadDataManager.getInstance().getSelectedPoint();
            if (lastUsedEntityItem != null && lastUsedEntityItem.bounds instanceof PolylineElement)
            {
                float searchMaxDistance = getScreenMapConvert().getSymbolSize();
                double[] searchMaxDistanceRange = getScreenMapConvert().getSelectionBox(screenX, screenY, searchMaxDistance);
                lastUsedEntityItem.bounds.containsRect(searchMaxDistanceRange[0], searchMaxDistanceRange[2], searchMaxDistanceRange[1], searchMaxDistanceRange[3]);
                return true;
            }
        }

        return false;
    }
    
    // Switches the click mode; returns false when it is already active
    public boolean setClickMode(ScreenClickMode clickMode)
    {
        // Remember whether CAD point catching was on
        boolean bNeedReset = isScreenCatchCadPoint();
        // Catching is switched off while the mode changes and requested again afterwards, so
        // setScreenCatchCadPoint re-checks its allowed-mode list against the new mode and may
        // leave catching off.
        if (bNeedReset)
        {
            // Turn catching off while the mode changes
            setScreenCatchCadPoint(false);
        }

        // Choosing the active mode again changes no history, restores catching and returns false.
        if (clickMode == screenClickMode)
        {
            if (bNeedReset)
            {
                // Turn catching on again
                setScreenCatchCadPoint(true);
            }
            return false;
        }
        
        // The outgoing mode is pushed, and the incoming mode is removed from history so it is not
        // restored on top of itself later. E.g. current A, stack [B], setClickMode(B): stack [B,
        // A], then B removed gives [A], current B.
        if (screenClickMode != ScreenClickMode.MODE_CLICK_NULL)
        {
            // Remember the current click mode on the navigation stack
            clickModeStack.add(screenClickMode);
            
            if (clickModeStack.contains(clickMode))
            {
                clickModeStack.remove(clickMode);
            }
        }
        else
        {
            // Leaving MODE_CLICK_NULL starts a fresh history, dropping any modes kept from before.
            clickModeStack.clear();
        }
        
        screenClickMode = clickMode;
        
        // MeasureOverlay receives every mode change, so the measurement tools know which
        // measurement (if any) is active.
        MeasureOverlay.getInstance().setMode(screenClickMode);
        
        // Calibration mode asks for catching even when it was off. The request still fails when a
        // CAD point is selected.
        if (bNeedReset || clickMode == ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION)
        {
            // Turn catching on again
            setScreenCatchCadPoint(true);
        }
        return true;
    }
    
    // Return to the previously stored click mode
    public void popClickMode()
    {
        // Remember whether CAD point catching was on
        boolean bNeedReset = isScreenCatchCadPoint();
        // Same pause-and-restore of catching as setClickMode, so the restored mode is checked
        // against the allowed-mode list.
        if (bNeedReset)
        {
            // Pause catching while the active click mode is changing
            setScreenCatchCadPoint(false);
        }
        
        // The top entry is taken and removed; with an empty history the panel falls back to
        // MODE_CLICK_NULL.
        if (clickModeStack.size() > 0)
        {
            // Restore the last saved click mode
            screenClickMode = clickModeStack.get(clickModeStack.size() - 1);
            clickModeStack.remove(clickModeStack.size() - 1);
        }
        else
        {
            // Reset to default when nothing is stored
            screenClickMode = ScreenClickMode.MODE_CLICK_NULL;
        }
        
        // Catching is not re-enabled when returning to MODE_CLICK_MX_CAD_CATCH_STAKE_POINT; taps
        // in that mode go to clickCatchStakePoint whether catching is on or not.
        if (bNeedReset && screenClickMode != ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT)
        {
            // Re-enable catching once navigation completes
            setScreenCatchCadPoint(true);
        }
    }
    
    public ScreenClickMode getScreenClickMode()
    {
        return screenClickMode;
    }
    
    // Whether screen clicks catch CAD points
    public boolean isScreenCatchCadPoint()
    {
        return screenCatchCadPoint;
    }
    
    // Enables or disables catching CAD points; only some click modes allow it
    public void setScreenCatchCadPoint(boolean selectCadPoint)
    {
        // An unchanged value returns early, so no cursor reset or menu refresh happens.
        if (screenCatchCadPoint == selectCadPoint)
        {
            return;
        }

        // Catching cannot be turned on while a CAD point is selected.
        if (selectCadPoint && CadDataManager.getInstance().getSelectedPoint() != null)
        {
            return;
        }

        // The starting value is kept so the menu is refreshed only when the flag really flips.
        boolean bOrginal = screenCatchCadPoint;

        screenCatchCadPoint = selectCadPoint;
        if (selectCadPoint)
        {
            // Catching is allowed only in these nine click modes; in any other mode the request is
            // turned back off. E.g. requesting it in MODE_CLICK_STAKE_LINE_SELECT leaves the flag
            // false.
            if (screenClickMode != ScreenClickMode.MODE_CLICK_SCREEN_POINT
                    && screenClickMode != ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT
                    && screenClickMode != ScreenClickMode.MODE_CLICK_SCREEN_CAD_TEXT
                    && screenClickMode != ScreenClickMode.MODE_CLICK_TOOLS_CAD_CALIBRATION
                    && screenClickMode != ScreenClickMode.MODE_CLICK_TOOLS_AREA_MEASURE
                    && screenClickMode != ScreenClickMode.MODE_CLICK_TOOLS_DISTANCE_MEASURE
                    && screenClickMode != ScreenClickMode.MODE_CLICK_TOOLS_ANGLE_MEASURE
                    && screenClickMode != ScreenClickMode.MODE_CLICK_SCREEN_SELECT_ENTITY
                    && screenClickMode != ScreenClickMode.MODE_CLICK_MX_CAD_CATCH_STAKE_POINT)
            {
                screenCatchCadPoint = false;
            }
        }

        // Whenever catching ends up off, whether switched off or refused, the catch cursor is
        // reset.
        if (!screenCatchCadPoint)
        {
            NavigationMarkerDrawer.clearMoved();
        }
        
        // E.g. a request that the mode list refuses leaves the flag as it was, so no menu refresh
        // happens.
        if (bOrginal != screenCatchCadPoint)
        {
            FunctionDispatcher.getInstance().refreshMenu();
        }
    }

    // Set panel callback
    public void setPanelCallback(DrawPanelCallback callback)
    {
        this.callback = callback;
    }
    
    // Move the map to the current position
    public void updateLocation()
    {
        // Stays null when the GNSS fix is stale or invalid; moveToCoord then does nothing, so the
        // map is not moved to a bad position.
        tagNEhCoord currentCoord = null;
        if (AppHelper.isTpsDevice())
        {
            // TPS mode
            currentCoord = TpsOrientationSettings.getInstance().getCoord();
        }
        else
        {
            if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
            {
                // GNSS mode
                currentCoord = LiveLocationCache.getInstance().getRawCoord();
            }
        }
        
        moveToCoord(currentCoord);
    }
    
    /**
     * Null coordinates are ignored. In the cross-section view the controller recentres its own
     * view; otherwise the shared MapTransform is recentred through updateCenter.
     */
    public void moveToCoord(tagNEhCoord coord)
    {
        if (coord == null)
        {
            return;
        }
        
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                ElementStakeoutController.getInstance().moveMapToCoord(coord, true);
                break;

            case WORK_MODE_STAKEOUT_ROAD:
                RoadManager.getInstance().moveToCoord(coord, true);
                break;

            default:
                break;
            }
            return;
        }
        
        getScreenMapConvert().updateCenter(coord, true);
    }
    
    public void showAddTextDialog(final double pointX, final double pointY, final double pointZ)
    {
        // The dialog is inflated against AppHelper.currentActivity, so a current activity is
        // needed when this runs.
        View inputDialogView = LayoutInflater.from(AppHelper.currentActivity).inflate(R.layout.layout_input_name, null, false);
        
        final CustomEditTextLayout textName = (CustomEditTextLayout) inputDialogView.findViewById(R.id.editText_Name);
        textName.setLabel(AppHelper.getStringById(R.string.cad_element_type_text_content));
        
        MessageDialog textDialog = new MessageDialog(AppHelper.currentActivity, inputDialogView, 
                AppHelper.getStringById(R.string.label_function_cad_text),
                AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel)
                );
        
        textDialog.setListener(new MessageDialog.OnButtonClickListener() {
            
            @Override
            public void onPositiveClick(View dialogView, DialogInterface dialog, int which) 
            {
                String textString = textName.getText().toString();
                // Empty text creates nothing; the entity is only built from non-empty input.
                if (textString.isEmpty())
                {
                    return;
                }

                // A text entity is made of a TextElement holding the label and height, followed by
                // a Point3D giving its position.
                BoundedEntity cadItem = new CadTextEntity();

                TextElement cadTextItem = new TextElement();

                cadTextItem.label = textString;
                // The text height is 14 dp converted to map length at the current scale, so the
                // label is 14 dp tall when created and then scales with the map like other
                // geometry.
                cadTextItem.height = getScreenMapConvert().toMapLengthY(AppHelper.dpToPx(14));
                cadItem.addElement(cadTextItem);
                
                Point3D pointItem = new Point3D();
                
                // pointX and pointY are the picked point's x and y, stored as easting and
                // northing.
                pointItem.easting = pointX;
                pointItem.northing = pointY;
                pointItem.elevation = pointZ;
                
                cadItem.addElement(pointItem);
                
                // The new entity goes into the CAD data manager's current layer.
                CadDataManager.getInstance().getCurrentLayer().addEntity(cadItem);
            }
            
            @Override
            public void onNegativeClick(View dialogView, DialogInterface dialog, int which) {
            }
        });
        
        textDialog.show();
    }
    
    // Add a text label at the clicked position
    protected boolean clickCadText(float screenX, float screenY)
    {
        // With line samples included findPointAt never returns null (it falls back to the touched
        // position), so this handler opens the text dialog for every tap.
        PointEntity pointEntity = findPointNear(new PointF(screenX, screenY), false, true, true);
        if (pointEntity != null)
        {
            showAddTextDialog(pointEntity.x, pointEntity.y, pointEntity.z);
            return true;
        }
        
        return false;
    }
    
    // On-screen navigation handling
    protected boolean clickNavigationPoint(float screenX, float screenY)
    {
        // Retrieve nearby points
        final ArrayList<PointEntity> itemList = findItemsAt(new PointF(screenX, screenY), true, true);
        if (itemList != null && itemList.size() > 0)
        {
            showItemChooser(itemList, new CustomInputActivity.ResultListener() {

                @Override
                public void onResult(String result, int value) 
                {
                    PointEntity pointEntity = itemList.get(value);
                    
                    // The callback is told the target before FUNCTION_TYPE_SCREEN_NAVIGATION_POINT
                    // is executed.
                    onNavigationPicked(pointEntity);
                }});

            return true;
        }
        
        return false;
    }
    
    // On-screen clicking of coordinate points
    protected boolean clickScreenPoint(float screenX, float screenY)
    {
        // As in clickCadText, line samples are included, so a point is always found and the
        // callback gets the tapped or snapped coordinate.
        PointEntity pointEntity = findPointNear(new PointF(screenX, screenY), false, true, true);
        if (pointEntity != null)
        {
            if (callback != null)
            {
                callback.onCoordClicked(pointEntity.x, pointEntity.y, pointEntity.z);
            }
            
            return true;
        }
        
        return false;
    }
    
    // Records the time of the latest map drag
    public void recordClickTime()
    {
        // Read by updateLocationIfIdle to suppress position following right after a pan.
        lastClickTime = System.currentTimeMillis();
    }
    
    // Follow the current position unless the map was dragged recently
    public void updateLocationIfIdle()
    {
        // Only refresh when the map has been idle for over 1 second
         if (System.currentTimeMillis() - lastClickTime < 1000)
         {
             // E.g. a pan at time t makes a call at t+600 ms return here, while a call at t+1200
             // ms moves the map to the current position.
             return;
         }
         
         // While catching, the map must not follow the position, or the point under the catch
         // cursor would drift away.
         if (isScreenCatchCadPoint())
         {
             return;
         }
         
         // updateLocation ignores a missing position, so an idle map without a fix stays where it
         // is.
         updateLocation();
    }
    
    // Pick a point on the screen
    public boolean clickSelectPoint(float screenX, float screenY)
    {
        // A CAD tool that is incomplete or waiting for more input takes the tap itself; the
        // callback gets a null entity with the screen position.
        if (ToolManager.getInstance().hasTool() && (ToolManager.getInstance().isIncomplete() || ToolManager.getInstance().needsExtraInput()))
        {
            if (callback != null)
            {
                callback.onEntityClicked(null, screenX, screenY);
            }
            
            return true;
        }
        
        // CAD and layer points are included unless the work mode hides overlays; the touched
        // position is a fallback only while a CAD entity exists or a tool is active.
        final ArrayList<PointEntity> pointItemList = findItemsAt(
                new PointF(screenX, screenY), 
                !SurveyManager.getInstance().getWorkMode().isOverlayHidden(), 
                CadDataManager.getInstance().hasEntity() || ToolManager.getInstance().hasTool()
                );
        
        if (pointItemList != null && pointItemList.size() > 0)
        {
            showItemChooser(pointItemList, new CustomInputActivity.ResultListener() 
            {
                @Override
                public void onResult(String value, int index) 
                {
                    PointEntity pointEntity = pointItemList.get(index);
                    // The chosen point goes to onCoordClicked, which reports it as
                    // onDataPointEdited.
                    onCoordClicked(pointEntity);
                }
            });
            
            return true;
        }
        
        // Only in the map point range or list selection modes does a tap without a point fall back
        // to a CAD entity, then a layer entity.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST)
        {
            EntityRecord entityItem = CadDataManager.getInstance().findEntityRecordAt(new PointF(screenX, screenY), getScreenMapConvert());
            if (entityItem == null)
            {
                entityItem = LayerManager.getInstance().findLayerAt(new PointF(screenX, screenY), getScreenMapConvert());
            }
            
            // Only a real hit is reported, and only then is the tap counted as handled.
            if (callback != null && entityItem != null)
            {
                callback.onEntityClicked(entityItem, screenX, screenY);
                return true;
            }
        }
        
        return false;
    }
    
    /** A CAD entity is being drawn or edited on the panel. */
    public boolean isEditing()
    {
        return CadDataManager.getInstance().hasEntity();
    }
    
    /**
     * Passes the point's entity id, name and coordinates unchanged; nothing happens without a
     * callback.
     */
    public void onCoordClicked(PointEntity pointEntity)
    {
        if (callback != null)
        {
            callback.onDataPointEdited(pointEntity.getEntityId(), pointEntity.name,
                    pointEntity.x,
                    pointEntity.y,
                    pointEntity.z);
        }
    }
    
    private void onNavigationPicked(PointEntity linePoint)
    {
        if (callback != null)
        {
            callback.onNavigationTarget(linePoint.name,
                    linePoint.x,
                    linePoint.y,
                    linePoint.z);
        }
        
        // Runs after the callback, so the target is already known when the navigation function
        // starts.
        FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SCREEN_NAVIGATION_POINT.getId());
    }
    
    private ArrayList<PointEntity> findItemsAt(PointF screenPoint, boolean includeCadPoints, boolean includeLineSamples)
    {
        ArrayList<PointEntity> pointEntityList = null;
        
        // With a SELECT_SOL tool active, or in catch-point stakeout mode, stakeout points are left
        // out and the list starts empty so only the fallback point can be offered.
        if (ToolManager.getInstance().hasTool() && ToolManager.getInstance().getElementType() == ElementType.ELEMENT_TYPE_SELECT_SOL)
        {
            pointEntityList = new ArrayList<PointEntity>();
        }
        else
        {
            if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
            {
                // Stakeout points have the highest priority
                pointEntityList = StakeoutPointManager.getInstance().findPointsNear(screenPoint, getScreenMapConvert());
            }
            else
            {
                pointEntityList = new ArrayList<PointEntity>();
            }
        }
        
        // The fallback adds at most one point, and only when the list is empty; a null list from
        // findPointsNear is returned as null.
        if (pointEntityList != null && pointEntityList.size() <= 0)
        {
            PointEntity pointEntity = findPointNear(screenPoint, false, includeCadPoints, includeLineSamples);
            if (pointEntity != null)
            {
                pointEntityList.add(pointEntity);
            }
        }
        
        return pointEntityList;
    }
    
    private boolean clickStakeObject(float screenX, float screenY)
    {
        // In catch-point stakeout only editable CAD entities are considered, and their snap point
        // is offered as the new stake point.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
        {
            EntityRecord entityItem = CadDataManager.getInstance().findEntityRecordAt(new PointF(screenX, screenY), getScreenMapConvert());
            
            // Point currently being staked out
            PointEntity stakePoint = StakeoutManager.getInstance().getStakePoint();

            if (entityItem != null && entityItem.bounds != null && entityItem.bounds.isEditable())
            {
                PointEntity catchCadPoint = entityItem.bounds.getSnapper();

                // No prompt when nothing is being staked, the entity has no snap point, or the
                // snap point lies within 0.0001 of the current stake point; e.g. stake (100, 200)
                // and snap (100.00005, 200) are 0.00005 apart, so nothing is asked.
                if (stakePoint == null || catchCadPoint == null || stakePoint.distance2d(catchCadPoint) <= 0.0001)
                {
                    // Don't prompt if the point matches
                    return false;
                }
                
                // The entity is highlighted as the selected point while the dialog is open; both
                // buttons clear that selection again.
                CadDataManager.getInstance().setSelectedPoint(entityItem);

                invalidate();

                MessageDialog messageDialog = new MessageDialog(
                        AppHelper.currentActivity,
                        R.string.string_prompt,
                        R.string.dialog_message_stakeout_this_object,
                        R.string.button_ok,
                        R.string.button_cancel
                        );

                // The dialog cannot be dismissed by back or outside touch, so one of the two
                // buttons always runs and removes the highlight.
                messageDialog.setCancelable(false);
                
                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which)
                    {
                        // The selection is read again at confirm time; if it was cleared meanwhile
                        // nothing is staked.
                        EntityRecord selectedItem = CadDataManager.getInstance().getSelectedPoint();
                        if (selectedItem == null)
                        {
                            return;
                        }

                        CadDataManager.getInstance().clearSelection();

                        // The selection is cleared first and the stake point is taken from the
                        // snap point of the confirmed entity.
                        StakeoutManager.getInstance().setStakePoint(selectedItem.bounds.getSnapper());
                        
                        invalidate();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which)
                    {
                        CadDataManager.getInstance().clearSelection();
                        
                        invalidate();
                    }
                });

                messageDialog.show();
                
                return true;
            }
        }
        else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT
                && ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
        {
            EntityRecord entityItem = CadDataManager.getInstance().findEntityRecordAt(new PointF(screenX, screenY), getScreenMapConvert());

            // In object stakeout of points, only non-editable entities that are not already the
            // line data being staked are offered.
            if (entityItem != null && entityItem.bounds != null && !entityItem.bounds.isEditable() && entityItem.bounds != ElementStakeoutController.getInstance().getLineData())
            {
                // Highlight the entity while asking
                CadDataManager.getInstance().setSelectedPoint(entityItem);

                invalidate();

                MessageDialog messageDialog = new MessageDialog(
                        AppHelper.currentActivity,
                        R.string.string_prompt,
                        R.string.dialog_message_stakeout_this_object,
                        R.string.button_ok,
                        R.string.button_cancel
                        );

                messageDialog.setCancelable(false);
                messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which)
                    {
                        EntityRecord selectedItem = CadDataManager.getInstance().getSelectedPoint();
                        if (selectedItem == null)
                        {
                            return;
                        }

                        CadDataManager.getInstance().clearSelection();

                        // The confirmed entity becomes the element controller's line data.
                        ElementStakeoutController.getInstance().setLineData(selectedItem.bounds);
                        
                        invalidate();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which)
                    {
                        CadDataManager.getInstance().clearSelection();
                        
                        invalidate();
                    }
                });

                messageDialog.show();
                
                return true;
            }
        }
        
        return false;
    }
    
    // Triggered when a point was picked while catching stake points
    private void onStakeoutObjectSelected(final PointEntity pointEntity)
    {
        // With no work mode, or while catching, the point is handed straight to the callback with
        // no dialog.
        if (SurveyManager.getInstance().getWorkMode() == null || isScreenCatchCadPoint())
        {
            if (callback != null)
            {
                callback.onPointSelectedForStake(pointEntity);
            }
            
            return;
        }

        // Skip the prompt if the chosen point is the same
        PointEntity stakePoint = StakeoutManager.getInstance().getStakePoint();
        // No dialog when nothing is being staked yet or when the picked point is within 0.0001 in
        // 2D of the current stake point.
        if (stakePoint == null || pointEntity == null || stakePoint.distance2d(pointEntity) <= 0.0001)
        {
            return;
        }

        MessageDialog messageDialog = new MessageDialog(
                AppHelper.currentActivity,
                R.string.string_prompt,
                R.string.dialog_message_stakeout_this_object,
                R.string.button_ok,
                R.string.button_cancel
                );

        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

            @Override
            public void onPositiveClick(View view, DialogInterface dialog, int which)
            {
                // The stake point changes only on OK; Cancel leaves the current stake point in
                // place.
                StakeoutManager.getInstance().setStakePoint(pointEntity);
                
                invalidate();
            }

            @Override
            public void onNegativeClick(View view, DialogInterface dialog, int which)
            {
            }
        });

        messageDialog.show();
    }
    
    
    private boolean clickStakeLine(float screenX, float screenY)
    {
        final int iLineIndex = LineStakeout.getInstance().findCrossingIndex(new PointF(screenX, screenY));
        // -1 means no line under the touch; touching the line already being staked is ignored too,
        // so the prompt only appears for another line.
        if (iLineIndex != -1 && iLineIndex != LineStakeout.getInstance().getIndex())
        {
            // Line under the touch that is not the current one
            final tagPolylineItem lineItem = LineStakeout.getInstance().get(iLineIndex);
            
            String objectString = TextUtil.format2(AppHelper.getStringById(R.string.dialog_message_stakeout_object), lineItem.getName());
            
            MessageDialog messageDialog = new MessageDialog(
                    AppHelper.currentActivity, 
                    AppHelper.getStringById(R.string.string_prompt), 
                    objectString, 
                    AppHelper.getStringById(R.string.button_ok), 
                    AppHelper.getStringById(R.string.button_cancel)
                    );
            
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which) 
                {
                    // The line is selected first, so the interval nodes and the extra node below
                    // are added to the new line.
                    LineStakeout.getInstance().onLineSelected(iLineIndex);
                    
                    if (LineStakeout.getInstance().isNodeMode())
                    {
                        // Generate stake points at set intervals
                        MakeType interval_Make = LineStakeoutConfig.getInstance().getMakeType();
                        // The make type and interval both come from LineStakeoutConfig, so
                        // changing the config changes how the next selected line is divided.
                        double intervalLength = LineStakeoutConfig.getInstance().getStakeInterval();
                        LineStakeout.getInstance().addNodesAtInterval(interval_Make, intervalLength);
                        
                        // Without auto entry into the stake compass, one more stake node is added
                        // at the line's mileage with 0.0 as the second argument.
                        if (!StakeoutSettings.getInstance().isAutoEnterStakeCompass())
                        {
                            final tagPolylineItem lineItem = LineStakeout.getInstance().get(iLineIndex);
                            LineStakeout.getInstance().addStakeNode(lineItem.getMileage(), 0.0);
                        }
                    }
                }
                
                @Override
                public void onNegativeClick(View dialogView, DialogInterface dialog, int which) 
                {
                }
            });
            
            messageDialog.show();
            
            return true;
        }
        
        return false;
    }
    
    // Select a stakeout point, or a piling point in piling mode
    private boolean clickStakePointSelect(float screenX, float screenY)
    {
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_PILING)
        {
            // Piling points near the tap are offered, and the chosen one goes through the piling
            // confirmation in onPointSelectedForStake.
            final ArrayList<PointEntity> pileList = PilingStakeoutManager.getInstance().findPointsNear(new PointF(screenX, screenY), getScreenMapConvert());
            if (pileList != null && pileList.size() > 0)
            {
                showItemChooser(pileList, new CustomInputActivity.ResultListener() 
                {
                    @Override
                    public void onResult(String value, int index) 
                    {
                        PointEntity pointEntity = pileList.get(index);
                        onPointSelectedForStake(pointEntity);
                    }
                });
                
                return true;
            }
        }
        else
        {
            // With both flags false the fallback in findItemsAt adds nothing, so only stakeout
            // points near the tap can be picked.
            final ArrayList<PointEntity> pointItemList = findItemsAt(new PointF(screenX, screenY), false, false);
            if (pointItemList != null && pointItemList.size() > 0)
            {
                showItemChooser(pointItemList, new CustomInputActivity.ResultListener() 
                {
                    @Override
                    public void onResult(String value, int index) 
                    {
                        PointEntity pointEntity = pointItemList.get(index);
                        onDataPointPicked(pointEntity);
                    }
                });
                
                return true;
            }
        }
        
        return false;
    }
    
    // Entity selection while a CAD tool is active
    private boolean clickToolsSelectEntity(float screenX, float screenY)
    {
        // An incomplete CAD tool receives the entity under the tap, if any; the tap is reported
        // handled either way.
        if (ToolManager.getInstance().isIncomplete())
        {
            EntityRecord entityItem = CadDataManager.getInstance().findEntityRecordAt(new PointF(screenX, screenY), getScreenMapConvert());
            if (callback != null && entityItem != null)
            {
                callback.onEntityClicked(entityItem, screenX, screenY);
            }
        }
        else if (ToolManager.getInstance().needsExtraInput() == false)
        {
            // Without a tool needing extra input, the tap is treated like a normal point pick.
            return clickSelectPoint(screenX, screenY);
        }
        else
        {
            // A tool that needs more input takes the tap itself, then the callback gets a null
            // entity with the position.
            ToolManager.getInstance().handleTap(new PointF(screenX, screenY), getScreenMapConvert());
            
            if (callback != null)
            {
                callback.onEntityClicked(null, screenX, screenY);
            }
        }
        return true;
    }
    
    // Select all entities inside the dragged rectangle
    public void adjustPinch(float screenX1, float screenY1, float screenX2, float screenY2)
    {
        // CAD entities and stakeout points inside the rectangle are collected as their bounds
        // elements and replace the selection through SelectionHistory.selectList.
        ArrayList<DrawableElement> selectedEntities = new ArrayList<DrawableElement>();
        
        // Capture entity selections
        ArrayList<EntityRecord> list = CadDataManager.getInstance().findEntitiesInRect(new PointF(screenX1, screenY1), new PointF(screenX2, screenY2), getScreenMapConvert());
        list.addAll(StakeoutPointManager.getInstance().findPointsInArea(new PointF(screenX1, screenY1), new PointF(screenX2, screenY2), getScreenMapConvert()));
        for (EntityRecord item : list)
        {
            selectedEntities.add(item.bounds);
        }

        SelectionHistory.getInstance().selectList(selectedEntities);

        invalidate();
    }
    
    // Distance-based measurement operation
    private boolean clickDistanceMeasure(final float screenX, final float screenY)
    {
        // Retrieve surveyed points along with layer points
        final ArrayList<PointEntity> itemList = findItemsAt(new PointF(screenX, screenY), true, false);
        // Unlike the angle and area handlers, this one returns true even when no point was found.
        if (itemList != null && itemList.size() > 0)
        {
            showItemChooser(itemList, new CustomInputActivity.ResultListener()
            {
                @Override
                public void onResult(String value, int index)
                {
                    // Each picked point is added to MeasureOverlay, which draws the measurement on
                    // the next frame.
                    onPointPicked(itemList.get(index));
                }
            });
        }

        return true;
    }
    
    private boolean clickAngleMeasure(final float screenX, final float screenY)
    {
        // Retrieve surveyed points along with layer points
        final ArrayList<PointEntity> pointList = findItemsAt(new PointF(screenX, screenY), true, false);
        // CAD and layer points are included but not line samples, so a tap away from any point
        // adds nothing and returns false.
        final ArrayList<PointEntity> itemList = pointList;

        if (itemList != null && itemList.size() > 0)
        {
            showItemChooser(itemList, new CustomInputActivity.ResultListener() {

                @Override
                public void onResult(String result, int value)
                {
                    PointEntity pointEntity = itemList.get(value);
                    
                    onPointPicked(pointEntity);
                }
            });
            
            return true;
        }

        return false;
    }
    
    private boolean clickAreaMeasure(final float screenX, final float screenY)
    {
        // Retrieve surveyed points along with layer points
        final ArrayList<PointEntity> pointList = findItemsAt(new PointF(screenX, screenY), true, true);
        final ArrayList<PointEntity> itemList = pointList;

        if (itemList != null && itemList.size() > 0)
        {
            showItemChooser(itemList, new CustomInputActivity.ResultListener() {

                @Override
                public void onResult(String result, int value)
                {
                    PointEntity pointEntity = itemList.get(value);
                    
                    onPointPicked(pointEntity);
                }
            });
            
            return true;
        }

        return false;
    }
    
    /**
     * Picks the elevation source from the work mode: the triangle model in triangle stakeout, the
     * road design in road stakeout, and the triangle model in the four CAD and object modes only
     * when elevation control is on. In any other case the given height is kept.
     */
    private double adjustElevation(double startE, double startN, double startH)
    {
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_TRIANGLE)
        {
            // Elevation from the triangle model
            startH = StakeTriangleController.getInstance().calcDeltaAt(startE, startN);
        }
        else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD)
        {
            // Elevation from the road design
            startH = RoadManager.getInstance().getHeightAt(startE, startN);
        }
        else if ((SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
                && CadConfig.getInstance().isUsedElevationControl())
        {
            // Elevation from the triangle model
            startH = StakeTriangleController.getInstance().calcDeltaAt(startE, startN);
        }
        
        return startH;
    }
    
    private PointEntity findPointNear(PointF screenPoint, boolean includeBreakPoints, boolean includeCadPoints, boolean includeLineSamples)
    {
        // Same as findPointAt with a default elevation of 0.0.
        return findPointAt(screenPoint, 0.0, includeBreakPoints, includeCadPoints, includeLineSamples);
    }
    
    /**
     * Returns the first point found in this order: stakeout break points, a CAD entity, a layer
     * item, a measure overlay point, then the touched position. Each source is tried only when its
     * flag is set.
     */
    public PointEntity findPointAt(PointF screenPoint, double defaultElevation, boolean includeBreakPoints, boolean includeCadPoints, boolean includeLineSamples)
    {
        PointEntity pointItem = null;
        
        if (includeBreakPoints)
        {
            pointItem = StakeoutPointManager.getInstance().findPointAt(screenPoint, getScreenMapConvert());
        }
        
        if (includeCadPoints && pointItem == null)
        {
            Point3D cadItem = CadDataManager.getInstance().findEntityAt(screenPoint, getScreenMapConvert());
            if (cadItem == null)
            {
                // Then the layers
                cadItem = LayerManager.getInstance().findLayerItemAt(screenPoint, getScreenMapConvert());
            }
            
            if (cadItem != null)
            {
                pointItem = new PointEntity();
                
                // Only PointHit results carry a name; other CAD or layer hits give an unnamed
                // point.
                if (cadItem instanceof PointHit)
                {
                    pointItem.name = ((PointHit)cadItem).name;
                }
                
                pointItem.x = cadItem.easting;
                pointItem.y = cadItem.northing;
                // The CAD or layer elevation may be replaced by a work-mode elevation in
                // adjustElevation.
                pointItem.z = adjustElevation(pointItem.x, pointItem.y, cadItem.elevation);
            }
        }
        
        if (includeLineSamples && pointItem == null)
        {
            // Point already picked by the measure tool, else the touched position
            PointEntity cadPoint = MeasureOverlay.getInstance().findPointAt(screenPoint, getScreenMapConvert());
            if (cadPoint != null)
            {
                return cadPoint;
            }
            
            pointItem = new PointEntity();

            // The touched screen position is converted to a map coordinate through the shared
            // MapTransform.
            tagNEhCoord neCoord = getScreenMapConvert().toCoord(screenPoint.x, screenPoint.y);
            pointItem.x = neCoord.getNorth();
            pointItem.y = neCoord.getEast();
            // With nothing under the touch the elevation is defaultElevation (0.0 through
            // findPointNear) unless the work mode supplies one.
            pointItem.z = adjustElevation(pointItem.x, pointItem.y, defaultElevation);
        }

        return pointItem;
    }
    
    // Let the user choose one of several points; a single point is taken directly
    public void showItemChooser(ArrayList<PointEntity> list, CustomInputActivity.ResultListener listener)
    {
        // A null list does nothing. Callers check for an empty list before calling.
        if (list == null)
        {
            return;
        }
        
        // One candidate is taken at once: the listener runs synchronously with index 0, before
        // this method returns.
        if (list.size() == 1)
        {
            if (listener != null)
            {
                listener.onResult(list.get(0).name, 0);
            }
            
            return;
        }
        
        ArrayList<String> pointNameList =  new ArrayList<String>();
        // Names are added in list order, so the index the chooser returns indexes the original
        // point list.
        for (int i=0; i < list.size(); ++i)
        {
            pointNameList.add(list.get(i).name);
        }
        
        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        
        builder.title(AppHelper.getStringById(R.string.cad_element_type_select_point));

        builder.mode(2);
        
        builder.valueList(pointNameList);
        
        builder.listener(listener);
        
        builder.show();
    }
    
    private void onPointPicked(PointEntity pointEntity)
    {
        // Added points accumulate in MeasureOverlay; the redraw shows the updated measurement.
        MeasureOverlay.getInstance().addPoint(pointEntity);
        
        invalidate();
    }
    
    // Updates map rotation and the base map after the map view changed
    protected void refreshMapState()
    {
        // Rotation applies only in auto-move-center mode 2; otherwise it is 0. On a TPS device the
        // record's total height is used; otherwise it is the GNSS heading minus twice the
        // convergence angle. E.g. heading 90 and convergence 1.5 give 87. The result is truncated
        // to int.
        int iMapAngle = SystemConfig.getInstance().getAutoMoveCenter() == 2
                ? (int) (AppHelper.isTpsDevice()
                        ? SurveyPointLocator.getInstance().getRecord().getTotalHeight()
                        : LiveLocationCache.getInstance().getHeading()
                        - CoordSystemManager2.getInstance().getConvergenceAngle() * 2.0)
                : 0;
        
        // The coordinate system's reference point follows the map centre on every call, converted
        // from plane to geographic coordinates.
        tagNEhCoord coord = getScreenMapConvert().getCenter();
        tagBLHCoord bl = CoordSystemManager2.getInstance().nehToBlh(coord.getNorth(), coord.getEast(), coord.getHeight());
        CoordSystemManager2.getInstance().setReferencePoint(bl.getLatitude(), bl.getLongitude());
        
        // The angle is normalised before it is stored as the map rotation.
        getScreenMapConvert().setRotation((int) NumberParser.normalizeAngle(iMapAngle));
        
        // Without a base map, or in the cross-section view, the configured opaque background is
        // used and nothing more is done.
        if (baseMap == null)
        {
            setBackgroundColor(getBackgroundColor());
            return;
        }
        
        if (isStakeoutActive())
        {
            setBackgroundColor(getBackgroundColor());
            return;
        }
        
        double mapScale = getScreenMapConvert().getScaleY();
        tagNEhCoord centerCoord = getScreenMapConvert().getCenter();
        tagBLHCoord centerBl = CoordSystemManager2.getInstance().nehToBlh(centerCoord.getNorth(), centerCoord.getEast(), centerCoord.getHeight());
        // A centre converting to latitude and longitude both near zero (sum below 1e-8) turns the
        // network map type off and clears the base map reference.
        if (Math.abs(centerBl.getLatitude()) + Math.abs(centerBl.getLongitude()) < 1e-08)
        {
            // No valid geographic position; switch the base map off
            SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_NULL);
            setBackgroundColor(getBackgroundColor());
            baseMap = null;
            return;
        }
        
        if (baseMap != null)
        {
            // Exceptions from moveCenter are swallowed so the scale check and background update
            // below still run.
            try
            {
                baseMap.moveCenter(centerBl.getLatitude(), centerBl.getLongitude());
            }
            catch (Exception e)
            {
            }
        }
        
        // The base map shows only when the map scale is at least 0.9 of the move ratio; e.g. ratio
        // 2.0 and scale 1.7 (below 1.8) keep the opaque background, scale 1.9 shows the base map.
        double baseMapScale = getScreenMapConvert().getMoveRatio();
        if (mapScale < 0.9 * baseMapScale)
        {
            // Base map hidden at this scale
            setBackgroundColor(getBackgroundColor());
            return;
        }
        
        // Transparent background so that the base map shows through
        setBackgroundColor(0);
        // The base map's zoom level is derived from the map scale and the move ratio, then it is
        // moved to the current centre at that level.
        if (baseMap != null)
        {
            float zoomLevel = baseMap.calcZoomLevel(mapScale, baseMapScale);
            baseMap.moveTo(getScreenMapConvert().getCenter(), zoomLevel);
        }
    }
    
    /**
     * Draws either the cross-section view or the map. Map layers are painted bottom to top:
     * background decoration, data layers and CAD, stakeout points, work-mode content, CAD overlay,
     * measurement and tools, the position or compass marker, selection rectangle, catch cursor,
     * then unrotated text and foreground.
     */
    @Override
    @SuppressLint({"DrawAllocation", "WrongCall"})
    public void onDraw(Canvas canvas)
    {
        if (drawing)
        {
            return;
        }
        
        drawing = true;
        
        // Symbol size scales with the shorter canvas side; e.g. a 1080 x 2160 canvas gives 1080 /
        // 240 = 4.5.
        float symbolScale = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);

        // In the cross-section view the controller draws everything, and the foreground decoration
        // uses the controller's own transform instead of the shared MapTransform.
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                // Cross-section view
                ElementStakeoutController.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
                pathTool.drawForeground(canvas, ElementStakeoutController.getInstance().getMapView());
                break;

            case WORK_MODE_STAKEOUT_ROAD:
                // Cross-section view
                RoadManager.getInstance().drawStakeout(canvas, getScreenMapConvert(), symbolScale);
                pathTool.drawForeground(canvas, RoadManager.getInstance().getCanvasTransform());
                break;
                
            default:
                break;
            }
    
            if (pendingDraw)
            {
                // Cleared here, which makes isPendingDraw false; shouldShowFooter still returns
                // false in this view through its own isStakeoutActive check.
                pendingDraw = false;
            }
    
            drawDemoText(canvas);
            
            drawing = false;
            
            return;
        }
        
        // Reset each map frame before drawing.
        NavigationMarkerDrawer.showCompass = false;
        
        Rect clipBounds = canvas.getClipBounds();
        // The current clip bounds become the view bounds of the shared MapTransform, which
        // zoomToResult later uses for its margins.
        getScreenMapConvert().setViewBounds(clipBounds);
        
        pathTool.drawBackground(canvas, getScreenMapConvert());
        
        // Piling mode draws only the piling data between background and foreground, skipping
        // layers, rotation and position markers.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_PILING)
        {
            PilingStakeoutManager.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);

            pathTool.drawForeground(canvas, getScreenMapConvert());
            
            drawDemoText(canvas);
            
            drawing = false;
            
            return;
        }
        
        // Screen rotation angle
        int iMapAngle = getScreenMapConvert().getRotation();
        // A non-zero map angle rotates the canvas about the current position's screen point;
        // canvas.save here is paired with canvas.restore further down under the same condition.
        if (Math.abs(iMapAngle) > 0.000001)
        {
            tagNEhCoord currentCoord;
            if (AppHelper.isTpsDevice())
            {
                // TPS mode
                currentCoord = TpsOrientationSettings.getInstance().getCoord();
            }
            else
            {
                currentCoord = LiveLocationCache.getInstance().getRawCoord();
            }
            
            Point screenPoint = getScreenMapConvert().coordToScreen(currentCoord.getNorth(), currentCoord.getEast());
            
            canvas.save();
            // The canvas is rotated by the negative of the map angle.
            canvas.rotate(-iMapAngle, screenPoint.x, screenPoint.y);
        }
        
        // Data Layer
        if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SELECT_POINT)
        {
            // Data layers and CAD are skipped in WORK_MODE_SELECT_POINT; otherwise they are drawn
            // beneath the stakeout points.
            LayerManager.getInstance().drawLayers(canvas, getScreenMapConvert(), symbolScale);
            CadDataManager.getInstance().drawLayers(canvas, getScreenMapConvert(), symbolScale);
        }
        
        // Stakeout points
        StakeoutPointManager.getInstance().drawPoints(canvas, getScreenMapConvert(), symbolScale);

        // Indicates screen guidance mode
        boolean bStakingMode = false;
        
        // Direction to the stake point and its corrected value
        double fStakeAzimuth = 0.0;
        double fStakeDelta = 0.0;

        // Each work mode draws its own content. Staking modes also set bStakingMode and the stake
        // azimuth, which choose the compass marker instead of the plain position marker further
        // down.
        switch (SurveyManager.getInstance().getWorkMode())
        {
        case WORK_MODE_SURVEY_GIS:
        case WORK_MODE_SURVEY_POLYLINE:
        case WORK_MODE_SURVEY_POLYGON:
        case WORK_MODE_CUSTOM_FUNCTION:
            GisLayerManager.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_STAKEOUT_CATCH_POINT:
            if (CadConfig.getInstance().isUsedElevationControl() && !CadConfig.getInstance().isHideAllTriangle())
            {
                StakeTriangleController.getInstance().drawTriangle(canvas, getScreenMapConvert());
            }
            
            StakeoutManager.getInstance().drawStakeout(canvas, getScreenMapConvert());

            {
                tagStakeResult stakeResult = StakeoutManager.getInstance().getStakeResult();
                if (stakeResult != null)
                {
                    // With corrected azimuth on, the delta is azimuth minus its offset; e.g.
                    // azimuth 45 and offset 3 give 42. With it off, the delta stays 0.
                    fStakeAzimuth = stakeResult.getAzimuth();
                    if (StakeoutSettings.getInstance().isCorrectedAzimuth())
                    {
                        // Corrected azimuth
                        fStakeDelta = fStakeAzimuth - stakeResult.getAzimuthOffset();
                    }
                }
                bStakingMode = true;
            }
            break;

        case WORK_MODE_STAKEOUT_OBJECT:
            if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT &&
                    CadConfig.getInstance().isUsedElevationControl() && !CadConfig.getInstance().isHideAllTriangle())
            {
                StakeTriangleController.getInstance().drawTriangle(canvas, getScreenMapConvert());
            }
            
            ElementStakeoutController.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);

            {
                // Object stakeout shows the compass only for point stakeout with a current node;
                // other stake types draw the elements without it.
                if (ElementStakeoutController.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT && ElementStakeoutController.getInstance().getCurrentStakeNode() != null)
                {
                    tagStakeResult stakeResult = ElementStakeoutController.getInstance().getStakeResult();
                    if (stakeResult != null)
                    {
                        fStakeAzimuth = stakeResult.getAzimuth();
                        if (StakeoutSettings.getInstance().isCorrectedAzimuth())
                        {
                            // Corrected azimuth
                            fStakeDelta = fStakeAzimuth - stakeResult.getAzimuthOffset();
                        }
                    }
                    bStakingMode = true;
                }
            }
            break;

        case WORK_MODE_STAKEOUT_SLOPE:
            ElementStakeoutController.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_ELECTRIC_SURVEY:
            StakeoutDisplay.getInstance().drawOn(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_STAKEOUT_ROAD:
            RoadManager.getInstance().drawStakeout(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_STAKEOUT_TOWER:
            StakeoutDisplay.getInstance().drawOn(canvas, getScreenMapConvert(), symbolScale);
            ElectricLineStakeout.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_STAKEOUT_POINT:
            tagStakeResult stakeResult = StakeoutPointManager.getInstance().getStakeResult();
            if (stakeResult != null)
            {
                fStakeAzimuth = stakeResult.getAzimuth();
                if (StakeoutSettings.getInstance().isCorrectedAzimuth())
                {
                    // Corrected azimuth
                    fStakeDelta = fStakeAzimuth - stakeResult.getAzimuthOffset();
                }
            }
            bStakingMode = true;
            break;
            
        case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
            StakeoutDisplay.getInstance().drawOn(canvas, getScreenMapConvert(), symbolScale);
            ElectricStakeout.getInstance().drawStakeout(canvas, getScreenMapConvert());
            break;
            
        case WORK_MODE_STAKEOUT_LINE:
            LineStakeout.getInstance().drawStake(canvas, getScreenMapConvert(), symbolScale);
            
            // Line stakeout shows the compass only in node mode.
            if (LineStakeout.getInstance().isNodeMode())
            {
                tagStakeResult stakeLineResult = LineStakeout.getInstance().getStakeResult();
                if (stakeLineResult != null)
                {
                    fStakeAzimuth = stakeLineResult.getAzimuth();
                    if (StakeoutSettings.getInstance().isCorrectedAzimuth())
                    {
                        // Corrected azimuth
                        fStakeDelta = fStakeAzimuth - stakeLineResult.getAzimuthOffset();
                    }
                }
                bStakingMode = true;
            }
            
            break;
                
        case WORK_MODE_STAKEOUT_TRIANGLE:
            StakeTriangleController.getInstance().drawTriangle(canvas, getScreenMapConvert());
            break;
            
        case WORK_MODE_CAD_EDIT:
            if (CadConfig.getInstance().isUsedElevationControl() && !CadConfig.getInstance().isHideAllTriangle())
            {
                StakeTriangleController.getInstance().drawTriangle(canvas, getScreenMapConvert());
            }
            break;
            
        case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
            ElementStakeoutController.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
            break;
            
        case WORK_MODE_STAKEOUT_CURVE:
            // Stakeout curve
            StakeoutCurveController.getInstance().draw(canvas, getScreenMapConvert(), symbolScale);
            // Curve stakeout shows the compass only while its controller is active.
            if (StakeoutCurveController.getInstance().isActive())
            {
                tagStakeResult stakeResult_Curve = StakeoutCurveController.getInstance().getStakeResult();
                if (stakeResult_Curve != null)
                {
                    fStakeAzimuth = stakeResult_Curve.getAzimuth();
                    if (StakeoutSettings.getInstance().isCorrectedAzimuth())
                    {
                        // Corrected azimuth
                        fStakeDelta = fStakeAzimuth - stakeResult_Curve.getAzimuthOffset();
                    }
                }
                bStakingMode = true;
            }
            break;
            
        default:
            break;
        }
        
        // The CAD overlay is drawn above all work-mode content, again except in point-selection
        // mode.
        if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SELECT_POINT)
        {
            CadDataManager.getInstance().drawOverlay(canvas, getScreenMapConvert(), symbolScale);
        }
        
        // Work modes that hide overlays also hide the survey range, the measurements and the tool
        // preview.
        if (!SurveyManager.getInstance().getWorkMode().isOverlayHidden())
        {
            SurveyRangeManager.getInstance().draw(canvas, getScreenMapConvert());
            
            // Draw the results of the measurement tools
            MeasureOverlay.getInstance().drawMeasurement(canvas, getScreenMapConvert());
            
            ToolManager.getInstance().draw(canvas, getScreenMapConvert());
        }
        
        // A TPS device always gets the target marker, shown only when overlays are visible and CAD
        // editing allows surveying. Staking mode is forced off, so the compass is never drawn and
        // pendingDraw becomes true.
        if (AppHelper.isTpsDevice())
        {
            if (!SurveyManager.getInstance().getWorkMode().isOverlayHidden()
                    && (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT || CadConfig.getInstance().isEnableSurvey()))
            {
                tagNEhCoord currentCoord = TpsOrientationSettings.getInstance().getCoord();

                NavigationMarkerDrawer.drawTargetMarker(canvas, getScreenMapConvert(),
                        currentCoord,
                        SurveyPointLocator.getInstance().getCoord(),
                        SurveyPointLocator.getInstance().getMode() == SurveyMode.MODE_SURVEY_DISTANCE);
            }
            
            bStakingMode = false;
        }
        else if (bStakingMode)
        {
            // The stake azimuth is converted from degrees to radians (90 becomes pi/2), while
            // sensorAzimuth is already in radians and fStakeDelta is passed unchanged.
            NavigationMarkerDrawer.drawCompassRose(
                    canvas, getScreenMapConvert(), 
                    LiveLocationCache.getInstance().getRawCoord(),
                    LiveLocationCache.getInstance().offsetCoord,
                    sensorAzimuth,
                    Math.PI * fStakeAzimuth / 180.0,
                    fStakeDelta);
        }
        else
        {
            // Without staking, the plain position marker is drawn with the map angle, under the
            // same overlay and CAD-edit conditions as the TPS marker.
            if (!SurveyManager.getInstance().getWorkMode().isOverlayHidden()
                    && (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT || CadConfig.getInstance().isEnableSurvey()))
            {
                // Draw the current position
                NavigationMarkerDrawer.drawNavigationWithAngle(
                        canvas, getScreenMapConvert(), 
                        LiveLocationCache.getInstance().getRawCoord(),
                        LiveLocationCache.getInstance().offsetCoord,
                        iMapAngle);
            }
        }
        
        // pendingDraw becomes false only in frames that drew the stakeout compass;
        // shouldShowFooter reads it.
        pendingDraw = !bStakingMode;
        
        // Draw the selection rectangle
        if (selectionRect != null)
        {
            if (dashPaint == null)
            {
                dashPaint = new Paint();
                dashPaint.setAntiAlias(false);
                dashPaint.setColor(Color.RED);
                dashPaint.setStyle(Paint.Style.STROKE);
                
                // Set Dash Path Effect Object
                PathEffect effects = new DashPathEffect(new float[] {8,8}, 0);
                dashPaint.setPathEffect(effects);
            }
            
            canvas.drawRect(selectionRect, dashPaint);
        }
        
        // The catch cross is drawn before the canvas is restored, so it is part of the rotated
        // layer.
        if (isScreenCatchCadPoint())
        {
            // Draw the catch cursor
            NavigationMarkerDrawer.drawCenterCross(canvas);
        }
        
        // Same condition as the save above, so every save is matched by exactly one restore.
        if (Math.abs(iMapAngle) > 0.000001)
        {
            canvas.restore();
        }
        
        // Drawn after the restore, so the text and foreground decoration stay unrotated.
        drawDemoText(canvas);
        
        pathTool.drawForeground(canvas, getScreenMapConvert());
        
        drawing = false;
    }

    /**
     * Demo connection text takes precedence over the offset-correction notice. Either one is drawn
     * in red, centred at half the canvas width, with the baseline at twice the text size; e.g. 32
     * sp at 3 px per sp is 96 px, so the baseline is at 192 px.
     */
    protected void drawDemoText(Canvas canvas)
    {
        // DEMO Mark Text
        if (DeviceLinkManager.getInstance().getConnectionType().isDemo())
        {
            if (textPaint == null)
            {
                textPaint = new Paint();
                textPaint.setStyle(Paint.Style.FILL);
            }
            
            textPaint.setColor(Color.RED);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(AppHelper.spToPx(32));
            canvas.drawText(AppHelper.getStringById(R.string.title_demo_mode), 
                    canvas.getWidth() / 2, 
                    textPaint.getTextSize() * 2, 
                    textPaint);
        }
        else if (OffsetPointCorrectConfig.getInstance().isValid())
        {
            if (textPaint == null)
            {
                textPaint = new Paint();
                textPaint.setStyle(Paint.Style.FILL);
            }
            
            textPaint.setColor(Color.RED);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(AppHelper.spToPx(32));
            canvas.drawText(AppHelper.getStringById(R.string.main_menu_adjust_offset_point), 
                    canvas.getWidth() / 2, 
                    textPaint.getTextSize() * 2, 
                    textPaint);
        }
    }
    
    /**
     * Stores the latest heading sensor reading and refreshes at most every 50 ms.
     * @param fAzimuth the heading in degrees.
     */
    public void setSensorAzimuth(float fAzimuth)
    {
        // Brings the heading into [0, 360): e.g. -30 becomes 330 and 725 becomes 5, before
        // conversion to radians.
        while (fAzimuth >= 360)
        {
            fAzimuth -= 360;
        }
        while (fAzimuth < 0)
        {
            fAzimuth += 360;
        }
        
        sensorAzimuth = Math.PI * fAzimuth / 180;
        // The stored azimuth changes on every call, but rotation and redraw happen at most once
        // per 50 ms, so fast sensor updates do not flood the UI with redraws.
        if (System.currentTimeMillis() - lastSensorUpdate > 50)
        {
            // Same rotation rule as refreshMapState: only in auto-move-center mode 2, from the TPS
            // record height or from the GNSS heading minus twice the convergence angle.
            if (SystemConfig.getInstance().getAutoMoveCenter() == 2)
            {
                int iMapAngle = (int)(
                        AppHelper.isTpsDevice() ? 
                                SurveyPointLocator.getInstance().getRecord().getTotalHeight() : 
                                    LiveLocationCache.getInstance().getHeading()
                        - CoordSystemManager2.getInstance().getConvergenceAngle() *2
                        );
                
                tagNEhCoord coord = getScreenMapConvert().getCenter();
                tagBLHCoord bl = CoordSystemManager2.getInstance().nehToBlh(coord.getNorth(), coord.getEast(), coord.getHeight());
                CoordSystemManager2.getInstance().setReferencePoint(bl.getLatitude(), bl.getLongitude());
                
                getScreenMapConvert().setRotation((int) NumberParser.normalizeAngle(iMapAngle));
            }
            
            // The time is recorded only when a refresh ran, so the next refresh needs another 50
            // ms.
            lastSensorUpdate = System.currentTimeMillis();
            invalidate();
        }
    }
    
    // Hold the current position
    public void setHoldPosition(boolean bHoldPosition)
    {
        // While true every gesture handler returns at its first check, so taps, drags, presses,
        // releases and pinches have no effect.
        holdPosition = bHoldPosition;
    }
    
    // Select stake point
    public void setSelectNodeStake(boolean bSetStake)
    {
        // Only stored here and read back through isSelectNodeStake.
        selectNodeStake = bSetStake;
    }
    
    public boolean isSelectNodeStake()
    {
        return selectNodeStake;
    }
    
    /**
     * Zooms the map so that the current position and the stake target fit on the screen.
     */
    public void zoomToResult()
    {
        // In the cross-section view the controller fits its section, and any auto-move-center is
        // cancelled so the fitted view is not moved away.
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                ElementStakeoutController.getInstance().fitMapToSection();
                break;

            case WORK_MODE_STAKEOUT_ROAD:
                RoadManager.getInstance().fitMapToSection();
                break;
                
            default:
                break;
            }
            
            if (SystemConfig.getInstance().isAutoMoveCenter())
            {
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
            }
            return;
        }

        // Without a stake result there is no target to fit, so the view stays unchanged.
        tagStakeResult stakeResult = DisplayItemFormatter.getInstance().getStakeResult();
        if (stakeResult == null)
        {
            return;
        }
        
        // Current position
        tagNEhCoord currentCoord = null;
        // On a TPS device the surveyed point is preferred and the orientation coordinate is the
        // fallback; elsewhere only a recent, valid GNSS fix counts.
        if (AppHelper.isTpsDevice())
        {
            // TPS mode
            currentCoord = SurveyPointLocator.getInstance().getCoord();
            if (currentCoord == null)
            {
                currentCoord = TpsOrientationSettings.getInstance().getCoord();
            }
        }
        else
        {
            if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
            {
                // GNSS mode
                currentCoord = LiveLocationCache.getInstance().getRawCoord();
            }
        }
        
        if (currentCoord == null)
        {
            return;
        }
        
        // The box spans the current position and the target (current position plus the stake
        // delta), one min/max pair for north and one for east.
        double startE = Math.min(currentCoord.getNorth(), currentCoord.getNorth() + stakeResult.getDeltaNorth());
        double endE = Math.max(currentCoord.getNorth(), currentCoord.getNorth() + stakeResult.getDeltaNorth());
        
        double startN = Math.min(currentCoord.getEast(), currentCoord.getEast() + stakeResult.getDeltaEast());
        double endN = Math.max(currentCoord.getEast(), currentCoord.getEast() + stakeResult.getDeltaEast());
        
        // Keep a margin around both points
        Rect screenRect = getScreenMapConvert().getViewBounds();
        // Each extent is the span divided by 40% of the matching view side, and the larger one
        // wins. E.g. east span 20 over width 1000 gives 20/400 = 0.05; north span 10 over height
        // 2000 gives 10/800 = 0.0125; 0.05 is kept.
        double extentN = (endN - startN) / (0.4F *screenRect.width());
        double extentE = (endE - startE) / (0.4F * screenRect.height());
        extentN = extentN < extentE ? extentE : extentN;
        
        // When both points coincide the extent is about 0 and nothing is zoomed, which also keeps
        // the division below away from zero.
        if (extentN < 0.000001)
        {
            return;
        }
        
        Point targetScreenPoint = getScreenMapConvert().coordToScreen(currentCoord.getNorth() + stakeResult.getDeltaNorth(), currentCoord.getEast() + stakeResult.getDeltaEast());
        
        // Zooms about the target's screen point by the current vertical scale divided by the
        // extent; e.g. scale 2 and extent 0.05 give 40.
        getScreenMapConvert().zoomAt(targetScreenPoint.x, targetScreenPoint.y, getScreenMapConvert().getScaleY() / extentN);
    }
    
    /**
     * Zooms the map to the extent of the current work.
     */
    public void locateTarget()
    {
        // Auto-move-center is cancelled first so the fitted view is not moved back to the current
        // position.
        if (SystemConfig.getInstance().isAutoMoveCenter())
        {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MOVE_CENTER_CANCEL.getId());
        }
        
        if (StakeoutSettings.getInstance().isAutoZoom())
        {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }
        
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                ElementStakeoutController.getInstance().fitMapToContent();
                break;

            case WORK_MODE_STAKEOUT_ROAD:
                RoadManager.getInstance().fitMapToContent();
                break;
                
            default:
                break;
            }
            return;
        }
        
        // One-element arrays act as output parameters that each work-mode helper fills with the
        // extent.
        double[] minX = new double[1];
        double[] maxX = new double[1];
        double[] minY = new double[1];
        double[] maxY = new double[1];
        
        WorkMode workMode = SurveyManager.getInstance().getWorkMode();
        
        // Extent of the active work, selected by the work mode
        boolean layerInitialized;
        // The helpers take the arrays in two orders: most take minX, maxX, minY, maxY, while
        // StakeoutDisplay.expandBounds, PilingStakeoutManager.expandBounds,
        // GisLayerManager.applyFilter and LayerManager.filterLayers take minX, minY, maxX, maxY. A
        // new case must match its helper's order.
        switch (workMode)
        {
        case WORK_MODE_STAKEOUT_OBJECT:
        case WORK_MODE_STAKEOUT_SLOPE:
        case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
            layerInitialized = ElementStakeoutController.getInstance().getBounds(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_ROAD:
            layerInitialized = RoadManager.getInstance().getMapRange(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_CAD_EDIT:
        case WORK_MODE_CAD_FUNCTION:
            if (CadConfig.getInstance().isUsedElevationControl() && !CadConfig.getInstance().isHideAllTriangle())
            {
                layerInitialized = StakeTriangleController.getInstance().computeExtent(minX, maxX, minY, maxY, false);
            }
            else
            {
                layerInitialized = false;
            }
            break;
            
        case WORK_MODE_STAKEOUT_TRIANGLE:
            layerInitialized = StakeTriangleController.getInstance().computeExtent(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_LINE:
            layerInitialized = LineStakeout.getInstance().getMapRange(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_CURVE:
            layerInitialized = StakeoutCurveController.getInstance().queryBoundary(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_ELECTRIC_SURVEY:
            layerInitialized = StakeoutDisplay.getInstance().expandBounds(minX, minY, maxX, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_TOWER:
            layerInitialized = ElectricLineStakeout.getInstance().getMapRange(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
            layerInitialized = ElectricStakeout.getInstance().updateBounds(minX, maxX, minY, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_PILING:
            layerInitialized = PilingStakeoutManager.getInstance().expandBounds(minX, minY, maxX, maxY, false);
            break;
            
        case WORK_MODE_STAKEOUT_RAILWAY:
            layerInitialized = RailwayStakeManager.getInstance().getMapRange(minX, maxX, minY, maxY, false);
            break;
            
        default:
            layerInitialized = false;
            break;
        }
        
        if (layerInitialized)
        {
            // A work-mode extent is fitted with a factor of 0.8 and the other data is not
            // considered.
            getScreenMapConvert().fitRange(minX[0], minY[0], maxX[0], maxY[0], 0.8, false);
            return;
        }
        
        // Otherwise show all data
        boolean bPoints = StakeoutPointManager.getInstance().intersectsBox(minX, maxX, minY, maxY, layerInitialized);
        // The result of each source is handed to the next as its last argument; GIS layers count
        // only in GIS work modes. fitRangeDefault runs only when the final LayerManager call
        // returns true.
        boolean bGis = workMode.isGisMode() ? GisLayerManager.getInstance().applyFilter(minX, minY, maxX, maxY, bPoints) : bPoints;
        boolean bCad = CadDataManager.getInstance().mergeExtent(minX, maxX, minY, maxY, bGis);
        if (LayerManager.getInstance().filterLayers(minX, minY, maxX, maxY, bCad))
        {
            getScreenMapConvert().fitRangeDefault(minX[0], minY[0], maxX[0], maxY[0], false);
        }
    }

    // Magnify the scene
    public void zoomIn()
    {
        // Doubles the scale: the cross-section controllers get 2.0, and otherwise the shared map
        // zooms by 2.0 about the view centre.
        if (StakeoutSettings.getInstance().isAutoZoom())
        {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }
        
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                ElementStakeoutController.getInstance().setMapScale(2.0);
                break;
                
            case WORK_MODE_STAKEOUT_ROAD:
                RoadManager.getInstance().zoomToScale(2.0);
                break;
                
            default:
                break;
            }
            return;
        }
        
        getScreenMapConvert().zoomAtCenter(2.0);
    }
    
    // Reduce
    public void zoomOut()
    {
        // Halves the scale, mirroring zoomIn with a factor of 0.5.
        if (StakeoutSettings.getInstance().isAutoZoom())
        {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_AUTO.getId());
        }
        
        if (isStakeoutActive())
        {
            switch (SurveyManager.getInstance().getWorkMode())
            {
            case WORK_MODE_STAKEOUT_OBJECT:
            case WORK_MODE_STAKEOUT_SLOPE:
                ElementStakeoutController.getInstance().setMapScale(0.5);
                break;
                
            case WORK_MODE_STAKEOUT_ROAD:
                RoadManager.getInstance().zoomToScale(0.5);
                break;
                
            default:
                break;
            }
            return;
        }
        
        getScreenMapConvert().zoomAtCenter(0.5);
    }
    
    // Whether the stakeout cross-section view is shown instead of the map
    public boolean isStakeoutActive()
    {
        // Only object and slope stakeout with the cross-section enabled, or road stakeout with its
        // manager active, replace the map; all other work modes draw the plain map.
        switch (SurveyManager.getInstance().getWorkMode())
        {
        case WORK_MODE_STAKEOUT_OBJECT:
        case WORK_MODE_STAKEOUT_SLOPE:
            return ElementStakeoutController.getInstance().isCrossSectionEnabled();
            
        case WORK_MODE_STAKEOUT_ROAD:
            return RoadManager.getInstance().isActive();
            
        default:
            break;
        }
        
        return false;
    }
    
    // True while the stakeout navigation marker is shown on the map
    public boolean shouldShowFooter()
    {
        // False on TPS devices and in the cross-section view; otherwise true after a map frame
        // drew the stakeout compass, because onDraw cleared pendingDraw.
        if (AppHelper.isTpsDevice())
        {
            return false;
        }
        
        if (isStakeoutActive())
        {
            return false;
        }
        
        return !pendingDraw;
    }
    
    // Get the screen conversion parameters
    public MapTransform getScreenMapConvert()
    {
        // Every call returns the MapTransform singleton, so pan, zoom and rotation are shared with
        // any other user of it.
        return MapTransform.getInstance();
    }
    
    protected int getBackgroundColor()
    {
        // Read fresh from SystemConfig on each call, so a changed setting applies at the next
        // background update.
        return SystemConfig.getInstance().getBackgroundColor();
    }

    
    /**
     * Sets whether a new point is merged into the previous point.
     * @param bMergeToLastPoint Whether to merge into the previous point.
     */
    public void setMergeToLastPoint(boolean bMergeToLastPoint)
    {
        mergeToLastPoint = bMergeToLastPoint;
    }
    
    /**
     * Returns whether a new point is merged into the previous point.
     * @return Whether to merge into the previous point.
     */
    public boolean isMergeToLastPoint()
    {
        return mergeToLastPoint;
    }
    
    public boolean isPendingDraw()
    {
        return pendingDraw;
    }
    
    public boolean isHoldPosition()
    {
        return holdPosition;
    }
    
    // Click on a point to stake out
    public boolean clickCatchStakePoint(final float screenX, final float screenY)
    {
        // CAD and layer points are included but not line samples, and in catch-point stakeout the
        // stakeout points are left out by findItemsAt.
        final ArrayList<PointEntity> staList = findItemsAt(new PointF(screenX, screenY), true, false);
        if (staList != null && staList.size() > 0)
        {
            showItemChooser(staList, new CustomInputActivity.ResultListener()
            {
                @Override
                public void onResult(String result, int index)
                {
                    PointEntity pointItem = staList.get(index);
                    // The chosen point either goes to the callback or asks whether to stake it,
                    // depending on work mode and catching.
                    onStakeoutObjectSelected(pointItem);
                }
            });
            
            return true;
        }
        
        return false;
    }
    
    // Show the details of the GIS entity under the touch
    private boolean clickGisEntity(float screenX, float screenY)
    {
        // A hit whose geometry is a GeometryLayer opens the detail activity. The extras give the
        // layer's index in GisLayerManager and the item's index in that layer, and the request
        // code is the GIS entity library function id.
        EntityRecord geoLineItem = GisLayerManager.getInstance().hitTestEntry(new PointF(screenX, screenY), getScreenMapConvert());
        if (geoLineItem != null && geoLineItem.bounds != null)
        {
            GeometryLayer shpFile = (GeometryLayer) geoLineItem.geometry;
            if (shpFile != null)
            {
                Intent intent = new Intent(AppHelper.currentActivity, GisEntityItemDetailActivity.class);
                
                intent.putExtra("IndexDetailEntity", GisLayerManager.getInstance().indexOfEntry(shpFile));
                intent.putExtra("IndexDetailShpObject", shpFile.indexOfItem(geoLineItem.bounds));
                intent.putExtra("SimpleDetail", true);
                
                AppHelper.startActivityForResult(intent, FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getId());
                
                return true;
            }
        }
        
        // A tap without such a hit only redraws and still counts as handled.
        invalidate();
        
        return true;
    }
    
    // Asks before staking out the picked piling point
    public void onPointSelectedForStake(final PointEntity pointItem)
    {
        PointElement currentLineNode = PilingStakeoutManager.getInstance().getCurrentPoint();

        // A null pick, or the piling point already current (same entity id), does nothing.
        if (pointItem == null || (currentLineNode != null && pointItem.getEntityId() == currentLineNode.getEntityId()))
        {
            return;
        }

        // The mask keeps bits 0x20 and 0x40, and the check holds when 0x20 is set and 0x40 is
        // clear; e.g. flags 0x21 give 0x20 and block the switch, while 0x61 give 0x60 and allow
        // it.
        if (currentLineNode != null && (currentLineNode.flags & 0x60) == 32)
        {
            // The current piling point has to be finished first
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_finish_current_piling));
            return;
        }

        String objectString = TextUtil.format2(AppHelper.getStringById(R.string.dialog_message_stakeout_object), pointItem.getName());

        MessageDialog messageDialog = new MessageDialog(
                AppHelper.currentActivity, 
                AppHelper.getStringById(R.string.string_prompt), 
                objectString, 
                AppHelper.getStringById(R.string.button_ok), 
                AppHelper.getStringById(R.string.button_cancel)
                );

        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

            @Override
            public void onPositiveClick(View view, DialogInterface dialog, int which) 
            {
                // Only the entity id is passed on; PilingStakeoutManager switches to that point on
                // OK.
                PilingStakeoutManager.getInstance().selectPoint(pointItem.getEntityId());
            }

            @Override
            public void onNegativeClick(View view, DialogInterface dialog, int which) 
            {
            }
        });

        messageDialog.show();
    }
    
    // Asks before staking out the picked point, unless the user chose not to be asked again
    private void onDataPointPicked(final PointEntity pointItem)
    {
        PointEntity2 currentPoint = StakeoutPointManager.getInstance().getSelectedPoint();
        // Identity, not coordinates, is compared: only the very same object as the selected point
        // is skipped.
        if (currentPoint != null && pointItem == currentPoint)
        {
            return;
        }
        
        // Once the user ticked the no-prompt box, later picks go straight to onStakeoutPoint for
        // the lifetime of this view.
        if (noStakePrompt)
        {
            callback.onStakeoutPoint(pointItem);
            return;
        }
        
        String objectString = TextUtil.format2(AppHelper.getStringById(R.string.dialog_message_stakeout_object), pointItem.getName());
        
        LinearLayout dialogLayout = (LinearLayout) AppHelper.currentActivity.getLayoutInflater()
                .inflate(R.layout.layout_custom_affirm_dialog, null);
        final CheckBox checkNoPrompt = (CheckBox) dialogLayout.findViewById(R.id.checkBox_Affirm);
        checkNoPrompt.setText(AppHelper.getStringById(R.string.string_no_prompt));
        ((TextView) dialogLayout.findViewById(R.id.textView_Message)).setText(objectString);
        
        MessageDialog messageDialog = new MessageDialog(
                AppHelper.currentActivity, 
                dialogLayout,
                AppHelper.getStringById(R.string.string_prompt), 
                AppHelper.getStringById(R.string.button_ok), 
                AppHelper.getStringById(R.string.button_cancel)
                );
        
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {

            @Override
            public void onPositiveClick(View view, DialogInterface dialog, int which) 
            {
                // The checkbox state is stored only on OK; Cancel neither stakes nor changes the
                // prompt setting.
                noStakePrompt = checkNoPrompt.isChecked();
                callback.onStakeoutPoint(pointItem);
            }
            
            @Override
            public void onNegativeClick(View dialogView, DialogInterface dialog, int which) 
            {
            }
        });
        
        messageDialog.show();
    }
}
