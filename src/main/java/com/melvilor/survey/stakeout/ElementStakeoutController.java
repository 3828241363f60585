/*
 * Keeps one shared stakeout state for a single drawable line and turns each measured position into
 * guidance toward a target, in point, conical-slope or cross-section stake types. Setters for the
 * line, layout mode, offset, interval, section and conical parameters rebuild the stake node lists
 * and then call refresh, which runs updateStakeTarget to pick the current target.
 * updateStakeTarget ends in notifyStakeChanged, which re-runs calcStakeResult with the last stored
 * station position, so every settings change updates the deltas at once. calcStakeResult fills one
 * reused tagStakeResult and, when the arrow setting is on, may switch the target and call itself
 * again. draw then renders the plan view or the cross-section view from that result and raises
 * alarms and speech prompts, while moveNext and movePrevious step the target through mileages,
 * node lists or conical segments.
 */
package com.melvilor.survey.stakeout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.CadStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.section.CrossSectionTemplate;
import com.melvilor.survey.triangle.StakeTriangleController;

import survey.geometry.SurveyMode;
import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.PolylineElement;
import app.cad.entity.Point3D;
import app.map.ColoredLayer;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * 放樣控制器：
 * - 以 DrawableElement 作為線路來源
 * - 放樣計算使用 calcStakeResult(Easting, Northing, Elevation)
 */
public class ElementStakeoutController {
    /**
     * Created on the first getInstance call and never replaced, so every caller reads and writes
     * the same fields below.
     */
    private static ElementStakeoutController instance = null;

    /**
     * Plan-view paint, created on the first draw that has a line and reused after that;
     * drawCrossSection builds its own Paint on each call instead.
     */
    private Paint paint = null;

    /**
     * Line being staked. It is null until setLineData, and calcStakeNode, getMaxDistance,
     * getMinDistance, calcStakeResult and draw all return early or return a neutral value while it
     * is null.
     */
    private DrawableElement	  lineData          = null;
    /**
     * Result of scaling the polyline by the signed conicalScale, with every vertex elevation set
     * to conicalStartValue. updateStakeTarget builds it only when lineData is a PolylineElement,
     * and calcStakeResult returns null in conical mode while it is null.
     */
    private PolylineElement		conicalNodes	  = null;

    /**
     * Rebuilt on each conical calcStakeResult by scaling conicalNodes by the height above the
     * start level, and set to null whenever that calculation fails. Index i here pairs with index
     * i of conicalNodes to form one radial segment.
     */
    private PolylineElement  adjustedConicalNodes  = null;
    /**
     * Transform used only by the cross-section view. draw creates it lazily as a ColoredLayer,
     * while plan drawing uses the transform passed into draw; moveMap, setMapScale,
     * fitMapToContent and related methods do nothing while it is null.
     */
    private MapTransform mapView = null;

    /**
     * Its meaning depends on mode: an index into pointStakeNodes in layout 2, into gridStakeNodes
     * in layouts 3 and 4, or a conical segment index. A value of -1 means nothing is selected, and
     * updateStakeTarget resets an out-of-range value to 0.
     */
    protected int                                  selectedIndex   = -1;

    /**
     * Key nodes copied from a BoundedEntity line; they are the targets of layout 2 and the key
     * points used when snapping in layout 1. The snapping loops stop at the first node past the
     * value, so they rely on the list being in ascending mileage.
     */
    private ArrayList<tagStakeNode>                pointStakeNodes = new ArrayList<>();

    /**
     * Nodes generated by applyInterval, at zero offset, for layout 3 (equal parts) or layout 4
     * (fixed pitch); they are cleared whenever the line, part count or pitch changes.
     */
    private ArrayList<tagStakeNode>                gridStakeNodes = new ArrayList<>();

    private RoadStakeType                          stakeType       = RoadStakeType.ROAD_STAKE_TYPE_POINT;
    /// <summary>
    /// 偏距計算方式（個別計算）/左(-)/右側(+)
    /// </summary>
    private int	offsetMode = 0;

    /**
     * Side multiplier of -1, 0 or +1 that getAdjustedOffset applies to offsetValue when offsetMode
     * is 3, so 0 puts the target on the line itself.
     */
    private int      selectedSide    = -1;
    /**
     * Direction of side stepping in offset mode 3: when true, moveNext walks the side upward and
     * movePrevious walks it downward, and each station change flips it, so the side order zig-zags
     * from station to station.
     */
    private boolean  sideToggle      = true;

    /**
     * Point-stake layout: 1 steps by mileage, 2 uses the line's key nodes, 3 uses equal divisions
     * and 4 uses a fixed pitch. Any other value leaves currentStakeNode null, and
     * getEffectiveLayoutMode maps values above 4 to 0.
     */
    private int	layoutMode = 0;

    /**
     * Last mileage that lies on the interval grid. Key points and line ends do not overwrite it,
     * so stepping resumes from the grid: with interval 20, cached 40 and a key point at 47, the
     * next step from 47 goes to 60.
     */
    private double					cachedDistance = 0.0;
    /**
     * Part count for layout 3. Callers zero it before passing the old value to applyInterval, so
     * the unchanged-value check there cannot skip rebuilding gridStakeNodes.
     */
    private int						divisionCount = 2;

    /**
     * Pitch for layout 4, zeroed by callers before applyInterval for the same reason as
     * divisionCount.
     */
    private double					intervalDistance = 2.0;
    /**
     * Target mileage in layout 1, set by applyInterval, moveNext, movePrevious and the arrow
     * auto-follow in calcStakeResult.
     */
    private double				stakeDistance = 0.0;

    /**
     * Unsigned offset distance from the line; getAdjustedOffset turns it into a signed design
     * offset according to offsetMode and selectedSide.
     */
    private double				offsetValue = 0.0;

    /**
     * Target built by updateStakeTarget in point mode. It is set to null in conical and
     * cross-section modes, in layout 0, and when layout 1 cannot place the mileage.
     */
    private tagStakeNode			  currentStakeNode	= null;

    /**
     * Reused result object; it is set to null when the line changes or a conical calculation
     * fails, and calcStakeResult allocates a new one on its next call.
     */
    private tagStakeResult				stakeResult = null;
    // current station coordinates (for instant redraw on pan/zoom)
    private double				stationE = 0.0;
    /**
     * Last measured position, stored by calcStakeResult before any check so refresh, section
     * picking and drawing can recompute without a new fix. Easting and northing both near zero are
     * taken as "no position yet" by getBounds and notifyStakeChanged.
     */
    private double				stationN = 0.0;
    private double				stationH = 0.0;
    /**
     * Speech band reached in the last draw: 3 inside the prompt range, 2 within twice it, 1 within
     * three times it, 0 beyond. updateStakeTarget and notifyStakeChanged reset it to 100, and a
     * phrase is spoken only when the band changes.
     */
    private int                   promptState          = 100;

    // 放樣到坡度
    private boolean                conicalReversed    = false;
    /**
     * Elevation where the cone starts. Measured heights at or below it make the conical
     * calculation return null.
     */
    private double                conicalStartValue  = 0.00;
    /**
     * Offset at which updateStakeTarget scales the polyline to get conicalNodes; draw also uses it
     * for the dashed outline.
     */
    private double                conicalScale       = 1.00;
    /**
     * Horizontal offset per unit of height above the start level: with start 100, ratio 0.5 and a
     * measured height of 104, the adjusted polyline is scaled by 2.0.
     */
    private double                conicalRatio       = 0.50;

    // 橫斷面
    private int                   sectionNodeIndex   = -1;
    /**
     * True when the pick in the section view hit a segment, with sectionNodeIndex naming the
     * segment's second node; false when the pick hit a node itself.
     */
    protected boolean              sectionSegmentHit  = false;
    /**
     * Only consulted in the cross-section stake type; isCrossSectionEnabled returns false in the
     * other types whatever this holds.
     */
    private boolean                crossSectionEnabled = true;

    /**
     * Template from which calcStakeResult builds crossSectionItem; setSection clears the cached
     * item and the picked node.
     */
    private CrossSectionTemplate section = null;
    /**
     * Section built for one mileage, side of the broken chain, line offset and design height, and
     * reused until isEqual reports a difference.
     */
    private tagCrossSectionItem    crossSectionItem = null;
    /**
     * Allocated on first use and refilled by stakeCalculate on each cross-section calculation;
     * drawCrossSection and fitMapToSection read its indices and deltas.
     */
    private tagSectionStakeResult  sectionStakeResult = null;


    public static ElementStakeoutController getInstance() {
        if (instance == null) {
            instance = new ElementStakeoutController();
        }

        return instance;
    }

    /**
     * Rounds a measured mileage to the nearest grid step from cachedDistance, or to a nearer key
     * point, or clamps it to the line ends. Example with interval 20 and cached 40, value 67: the
     * step becomes 60, since 80 is 13 away and 60 only 7; a key point at 65 is 2 away and wins.
     * Only grid results are written back to cachedDistance.
     */
    private double snapToStep(double rValue)
    {
        double	rStep		= cachedDistance;
        boolean   bstakeNode 	= false;

        // Values within 1 mm of either end clamp to that end and count as a node, so the grid
        // cache keeps its position.
        if (rValue < getMinDistance() + 0.001)
        {
            rStep = getMinDistance();
            bstakeNode = true;
        }
        else if (rValue > getMaxDistance() - 0.001)
        {
            rStep = getMaxDistance();
            bstakeNode = true;
        }
        else
        {
            // Walks forward when the value lies ahead of the cached step and backward otherwise;
            // each loop moves one interval at a time while the next step is closer to the value
            // than the current one.
            if (rStep < rValue)
            {
                // Stops once the step has reached or passed the value, because any further step
                // would only be farther away.
                while (Math.abs(rStep + CadStakeoutConfig.getInstance().getStakeInterval() - rValue) < Math.abs(rStep - rValue))
                {
                    rStep += CadStakeoutConfig.getInstance().getStakeInterval();
                    if (rStep < rValue)
                    {
                        continue;
                    }

                    break;
                }

                //key point
                if (CadStakeoutConfig.getInstance().isIncludeKeyPoint())
                {
                    // Scans key points in ascending order and stops after the first one beyond the
                    // value, since later ones are farther; a point replaces the grid step only
                    // when it is strictly closer.
                    for(int i = 0; i < pointStakeNodes.size(); ++i)
                    {
                        tagStakeNode nodeItem = pointStakeNodes.get(i);
                        if (Math.abs(nodeItem.getMileage() - rValue) < Math.abs(rStep - rValue))
                        {
                            rStep = nodeItem.getMileage();
                            bstakeNode = true;
                        }

                        if (nodeItem.getMileage() > rValue)
                        {
                            break;
                        }
                    }
                }
            }
            else
            {
                // Mirror of the forward walk, subtracting the interval while that brings the step
                // closer to the value.
                while (Math.abs(rStep - CadStakeoutConfig.getInstance().getStakeInterval() - rValue) < Math.abs(rStep - rValue))
                {
                    rStep -= CadStakeoutConfig.getInstance().getStakeInterval();
                    if (rStep > rValue)
                    {
                        continue;
                    }

                    break;
                }

                //key point
                if (CadStakeoutConfig.getInstance().isIncludeKeyPoint())
                {
                    // Scans key points from the end and stops after the first one below the value.
                    for(int i = pointStakeNodes.size() - 1; i >= 0; --i)
                    {
                        tagStakeNode nodeItem = pointStakeNodes.get(i);
                        if (Math.abs(nodeItem.getMileage() - rValue) < Math.abs(rStep - rValue))
                        {
                            rStep = nodeItem.getMileage();
                            bstakeNode = true;
                        }

                        if (nodeItem.getMileage() < rValue)
                        {
                            break;
                        }
                    }
                }
            }
        }

        // Key points and clamped ends leave cachedDistance alone, so later snapping still counts
        // from the interval grid.
        if (!bstakeNode)
        {
            cachedDistance = rStep;
        }

        return rStep;
    }

    /**
     * Returns false without a line; otherwise it returns whatever fillStakeNode reports after
     * filling the node at the given mileage and offset.
     */
    private boolean calcStakeNode(double distance, double offset, tagStakeNode stakeNode) {
        boolean ret = false;
        if (lineData == null) {
            return ret;
        }
        ret = lineData.fillStakeNode(distance, offset, stakeNode);

        return ret;
    }

    /**
     * Only point staking uses a design offset; other stake types get 0. Mode 1 gives -offsetValue,
     * mode 3 gives offsetValue times selectedSide, and any other nonzero mode gives +offsetValue.
     * Example: offsetValue 5 in mode 3 gives -5, 0 or 5 for sides -1, 0 and 1.
     */
    private double getAdjustedOffset()
    {
        double rDesignOffset = 0.0;

        switch(stakeType)
        {
            case ROAD_STAKE_TYPE_POINT:
            {
                if (offsetMode == 3)
                {
                    rDesignOffset = offsetValue * selectedSide;
                }
                else if (offsetMode != 0)
                {
                    rDesignOffset = offsetValue;
                    if (offsetMode == 1)
                    {
                        rDesignOffset = -offsetValue;
                    }
                }
            }
            break;

            default:
                break;
        }

        return rDesignOffset;
    }

    public double getConicalRatio()
    {
        return conicalRatio;
    }

    public double getConicalStartValue() {
        return this.conicalStartValue;
    }

    public double getConicalScale() {
        return conicalScale;
    }

    /**
     * Layout 2 needs at least two key nodes; with fewer, getEffectiveLayoutMode and setLineData
     * fall back to layout 0.
     */
    public boolean hasMultipleStakes() {
        return pointStakeNodes.size() > 1;
    }



    public MapTransform getMapView() {
        return this.mapView;
    }

    /**
     * Requires the cross-section stake type as well as the flag, so draw and selectSectionSegment
     * ignore a stale flag in other types.
     */
    public boolean isCrossSectionEnabled()
    {
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION)
        {
            return crossSectionEnabled;
        }

        return false;
    }

    /**
     * Hit-tests a screen tap in the cross-section view, where node height is compared with box
     * slots 0 and 2 and offset with slots 1 and 3. Nodes are tried before segments, and the first
     * hit in list order wins. Returns false when the view, section item or bounds are missing.
     */
    public boolean selectSectionSegment(PointF point)
    {
        if (!isCrossSectionEnabled())
        {
            return false;
        }

        if (crossSectionItem == null)
        {
            return false;
        }

        if (mapView == null || mapView.getViewBounds() == null)
        {
            return false;
        }

        float width = mapView.getSymbolSize();
        double[] pb = mapView.getSelectionBox(point.x, point.y, width);

        // The previous pick is cleared before testing, so a miss leaves nothing selected.
        sectionNodeIndex = -1;
        sectionSegmentHit = false;
        for (int index = 0; index < crossSectionItem.getSectionCount(); index++)
        {
            tagSectionNode node = crossSectionItem.getSectionNode(index);
            if (node.getHeight() < pb[0] || node.getHeight() > pb[2]
                    || node.getOffset() < pb[1] || node.getOffset() > pb[3])
            {
                continue;
            }

            sectionNodeIndex = index;
            // A node pick recomputes at once with the stored station position so the deltas refer
            // to that node; a segment pick returns without recomputing, and the new index takes
            // effect on the next calcStakeResult.
            calcStakeResult(stationE, stationN, stationH);
            return true;
        }

        for (int index = 1; index < crossSectionItem.getSectionCount(); index++)
        {
            tagSectionNode node1 = crossSectionItem.getSectionNode(index - 1);
            tagSectionNode node2 = crossSectionItem.getSectionNode(index);
            // Segments whose two nodes share an offset are skipped; the height interpolation in
            // calcStakeResult divides by that offset difference.
            if (Math.abs(node1.getOffset() - node2.getOffset()) < 0.0001)
            {
                continue;
            }

            // A segment counts as hit when it crosses either diagonal of the pick box; this test
            // uses one diagonal and the next uses the other.
            if (NumberParser.segmentsIntersect(node1.getHeight(), node1.getOffset(), node2.getHeight(), node2.getOffset(), pb[0], pb[1], pb[2], pb[3]))
            {
                sectionNodeIndex = index;
                sectionSegmentHit = true;
                return true;
            }

            if (NumberParser.segmentsIntersect(node1.getHeight(), node1.getOffset(), node2.getHeight(), node2.getOffset(), pb[2], pb[1], pb[0], pb[3]))
            {
                sectionNodeIndex = index;
                sectionSegmentHit = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Tap selection works only for point staking in layouts 2, 3 and 4; box slots 0 and 2 bound
     * getNorth and slots 1 and 3 bound getEast, both with strict comparisons. Tapping the node
     * that is already selected returns false and changes nothing.
     */
    public boolean selectStakeNode(PointF point, MapTransform mapView)
    {
        if (mapView == null || mapView.getViewBounds() == null)
        {
            return false;
        }

        if (stakeType != RoadStakeType.ROAD_STAKE_TYPE_POINT)
        {
            return false;
        }

        float width = mapView.getSymbolSize();
        double[] pb = mapView.getSelectionBox(point.x, point.y, width);

        if (layoutMode == 2)
        {
            for (int i = 0; i < pointStakeNodes.size(); ++i)
            {
                tagStakeNode node = pointStakeNodes.get(i);
                if (node.getNorth() > pb[0] && node.getNorth() < pb[2] && node.getEast() > pb[1] && node.getEast() < pb[3])
                {
                    // A new pick puts the side back at 0, so the target starts on the line itself
                    // before selectNode refreshes.
                    if (selectedIndex != i)
                    {
                        selectedSide = 0;
                        selectNode(i);
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }
        else if (layoutMode == 3 || layoutMode == 4)
        {
            for (int i = 0; i < gridStakeNodes.size(); ++i)
            {
                tagStakeNode node = gridStakeNodes.get(i);
                if (node.getNorth() > pb[0] && node.getNorth() < pb[2] && node.getEast() > pb[1] && node.getEast() < pb[3])
                {
                    if (selectedIndex != i)
                    {
                        selectedSide = 0;
                        selectNode(i);
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Clearing the cached item forces calcStakeResult to rebuild it from the new template at the
     * next position.
     */
    public void setSection(CrossSectionTemplate section)
    {
        this.section = section;
        sectionNodeIndex = -1;
        crossSectionItem = null;
        refresh();
    }

    /**
     * Both conical polylines are dropped: updateStakeTarget rebuilds conicalNodes from the new
     * scale, and adjustedConicalNodes waits for the next measurement.
     */
    public void setConicalParams(double rScale, double rRatio, double rStartLevel)
    {
       conicalScale = rScale;
       conicalStartValue = rStartLevel;
       conicalRatio = rRatio;
       conicalNodes = null;
       adjustedConicalNodes = null;

       updateStakeTarget(true);
    }

    public tagStakeResult getStakeResult() {
        return stakeResult;
    }

    public tagSectionStakeResult getSectionStakeResult()
    {
        return sectionStakeResult;
    }

    /**
     * Setting the current mode again does nothing. Each change restarts side stepping, and layouts
     * 3 and 4 regenerate their grid through applyInterval, which refreshes on its own.
     */
    public void setLayoutMode(int layoutMode) {
        if (this.layoutMode == layoutMode) {
            return;
        }

        this.layoutMode = layoutMode;
        this.selectedSide = -1;
        this.sideToggle = true;

        // The stored pitch is zeroed before it is passed back, so applyInterval sees a change and
        // rebuilds gridStakeNodes.
        if (layoutMode == 4)
        {
            double rInterval = intervalDistance;
            intervalDistance = 0.0;
            applyInterval(rInterval);
        }
        else if (layoutMode == 3)
        {
            int dInterval = divisionCount;
            divisionCount = 0;
            applyInterval(dInterval);
        }
        else
        {
            refresh();
        }

        FunctionDispatcher.getInstance().refreshMenu();
        FunctionDispatcher.getInstance().refreshDisplay();
    }

    /**
     * Only point staking restricts the stored mode: values above 4 and layout 2 with fewer than
     * two key nodes both read as 0. Other stake types return the stored value unchanged.
     */
    public int getEffectiveLayoutMode() {
        switch (stakeType) {
            case ROAD_STAKE_TYPE_POINT: {
                if (layoutMode > 4) {
                    return 0;
                }

                if (layoutMode == 2 && !hasMultipleStakes()) {
                    return 0;
                }
            }
            break;

            default:
                break;
        }

        return layoutMode;
    }

    /**
     * Clears the output first, then asks the line for nodes inside rect at the unsigned
     * offsetValue rather than the signed getAdjustedOffset; this method does not check lineData
     * for null.
     */
    public boolean collectNodes(tagRect rect, VectorNodeNE nodes) {
        nodes.clear();
        double rOffset = getOffsetValue();
        return lineData.hitTest(rect, -1, rOffset, nodes);
    }

    public DrawableElement getLineData() {
        return lineData;
    }

    /**
     * Replaces the caller's list with the current key nodes and returns true in every case.
     */
    public boolean copyStakeNodes(ArrayList<tagStakeNode> stakeNodes) {
        stakeNodes.clear();
        stakeNodes.addAll(pointStakeNodes);
        return true;
    }

    /**
     * Passing the current line again is ignored. Otherwise all targets, selections and conical
     * data are reset and key nodes are copied from a BoundedEntity; layouts 3 and 4 return after
     * applyInterval because it has already refreshed.
     */
    public void setLineData(DrawableElement lineData) {
        if (lineData == this.lineData) {
            return;
        }

        this.stakeResult = null;
        this.lineData = lineData;

        pointStakeNodes.clear();

        gridStakeNodes.clear();

        adjustedConicalNodes = null;
        conicalNodes = null;

        this.sideToggle   = true;
        this.selectedSide = 0;

        this.selectedIndex = -1;

        if (lineData instanceof BoundedEntity) {
            pointStakeNodes.addAll(((BoundedEntity) this.lineData).getStakeNodes());
        }

        // A line with fewer than two key nodes cannot keep layout 2, so the stored mode falls back
        // to 0.
        if (layoutMode == 2 && !hasMultipleStakes()) {
            layoutMode = 0;
        }

        if (layoutMode == 3)
        {
            int dInterval = divisionCount;
            divisionCount = 0;
            applyInterval(dInterval);
            return;
        }

        if (layoutMode == 4)
        {
            double rInterval = intervalDistance;
            intervalDistance = 0.0;
            applyInterval(rInterval);
            return;
        }

        refresh();
    }


    public int getOffsetMode() {
        return offsetMode;
    }

    /**
     * Setting the current mode again does nothing; a change puts the side at -1 with forward
     * stepping, so mode 3 starts from the left line.
     */
    public void setOffsetMode(int offsetMode) {
        if (this.offsetMode == offsetMode) {
            return;
        }

        this.offsetMode = offsetMode;
        this.selectedSide = -1;
        this.sideToggle = true;

        refresh();
    }


    /**
     * Reselecting the current index is ignored. The arrow setting is switched off first because,
     * while it is on, calcStakeResult replaces selectedIndex with the nearest node at every
     * measurement, which would undo a manual pick.
     */
    public void selectNode(int index)
    {
        if (selectedIndex == index)
        {
            return;
        }

        if (StakeoutSettings.getInstance().isArrowEnabled())
        {
            StakeoutSettings.getInstance().setArrowEnabled(false);
            FunctionDispatcher.getInstance().refreshMenu();
        }
        selectedIndex = index;
        refresh();
    }

    /**
     * Stores the flag and returns true only in the cross-section stake type; in other types it
     * returns false and stores nothing.
     */
    public boolean setCrossSectionEnabled(boolean enabled)
    {
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION)
        {
            crossSectionEnabled = enabled;
            return true;
        }

        return false;
    }


    /**
     * The value is a pitch in layout 4, a part count in layout 3 and a target mileage otherwise.
     * In the two grid layouts, a value equal to the current one returns without rebuilding;
     * without a line the grid stays empty and only refresh runs.
     */
    public void applyInterval(double value) {
        if (layoutMode == 4) {
            double rPitch = value;
            // A pitch under 0.1 mm is replaced by the pitch saved in CadStakeoutConfig, and the
            // accepted pitch is saved back to it.
            if (rPitch < 0.0001)
            {
                rPitch = CadStakeoutConfig.getInstance().getStakePileInterval();
            }

            if (Math.abs(intervalDistance - rPitch) < 0.0001)
            {
                return;
            }

            CadStakeoutConfig.getInstance().setStakePileInterval(rPitch);
            CadStakeoutConfig.getInstance().save();

            intervalDistance = rPitch;

            gridStakeNodes.clear();

            if (lineData == null)
            {
                refresh();
                return;
            }

            double rDist = lineData.getStartStation();
            double rEnd = rDist + lineData.getLength();

            // Places nodes from the start station every pitch and adds one node at the end.
            // Example: start 100, length 50, pitch 20 gives 100, 120, 140 and 150. With length 60
            // the loop stops at 140 because of the 0.1 mm margin, so 160 is added once.
            while(rDist < rEnd - 0.0001)
            {
                tagStakeNode nodeItem = new tagStakeNode();
                lineData.fillStakeNode(rDist, 0.0, nodeItem);
                gridStakeNodes.add(nodeItem);

                rDist += rPitch;
            }

            tagStakeNode nodeItem = new tagStakeNode();
            lineData.fillStakeNode(rEnd, 0.0, nodeItem);
            gridStakeNodes.add(nodeItem);


            refresh();
            return;
        }

        if (layoutMode == 3) {
            // The count is truncated to an int and raised to at least 1.
            int dPart = (int)value;
            if (dPart < 1)
            {
                dPart = 1;
            }

            if (divisionCount == dPart)
            {
                return;
            }

            divisionCount = dPart;
            gridStakeNodes.clear();
            if (lineData == null)
            {
                refresh();
                return;
            }
            double rPitch = lineData.getLength() / dPart;
            double rDist = lineData.getStartStation();

            // Creates parts + 1 nodes evenly spaced from start to end; length 50 in 4 parts gives
            // a node every 12.5.
            for(int i = 0; i <= dPart; ++i)
            {
                tagStakeNode nodeItem = new tagStakeNode();
                lineData.fillStakeNode(rDist + i * rPitch, 0.0, nodeItem);
                gridStakeNodes.add(nodeItem);
            }

            refresh();
            return;
        }

        // In layout 1 a change under 1 mm is ignored. Otherwise the arrow setting is switched off,
        // and both cachedDistance and stakeDistance take the value, so later stepping counts from
        // the typed mileage.
        if (Math.abs(stakeDistance - value) < 0.001)
        {
            return;
        }

        if (StakeoutSettings.getInstance().isArrowEnabled())                       {
            StakeoutSettings.getInstance().setArrowEnabled(false);
            FunctionDispatcher.getInstance().refreshMenu();
        }

        cachedDistance = value;
        stakeDistance  = value;

        refresh();
    }


    /**
     * Changes under 0.1 mm are ignored, which avoids a refresh for rounding noise.
     */
    public void setOffsetValue(double value) {
        if (Math.abs(offsetValue - value) < 0.0001) {
            return;
        }

        offsetValue = value;

        refresh();
    }

    /**
     * Stores the station before any check so later redraws can reuse it, then has locateStake fill
     * the reused result from the line. It returns null when there is no line or locating fails,
     * and also whenever the conical calculation fails.
     */
    public tagStakeResult calcStakeResult(double rEasting, double rNorthing, double rHeight) {
        stationE = rEasting;
        stationN = rNorthing;
        stationH = rHeight;
        if (lineData == null) {
            return null;
        }

        if (stakeResult == null) {
            stakeResult = new tagStakeResult();
        }

        if (!this.lineData.locateStake(rEasting, rNorthing, rHeight, stakeResult)) {
            return null;
        }

        // The raw fields keep the line-relative offset and deltas before the mode branches change
        // them; draw uses the raw deltas to place the offset point and the foot line.
        stakeResult.setRawOffset(stakeResult.getOffset());
        stakeResult.setRawDeltaN(stakeResult.getDeltaNorth());
        stakeResult.setRawDeltaE(stakeResult.getDeltaEast());


        switch (stakeType)
        {
            case ROAD_STAKE_TYPE_CROSS_SECTION:
                {
                    // In cross-section staking the target is the section at the measured mileage
                    // itself, so the mileage difference is 0 and the offset difference is the
                    // whole offset.
                    stakeResult.setOffsetDiff(stakeResult.getOffset());
                    stakeResult.setDeltaMileage(0.0);
                    if (section != null)
                    {
                        stakeResult.setName(section.name);
                        // The template lookup runs only when the cached item no longer matches the
                        // current mileage, side of the broken chain, line offset and design height.
                        if (crossSectionItem == null || !crossSectionItem.isEqual(stakeResult.getMileage(), stakeResult.isAfterMileage(), stakeResult.getOffset(), stakeResult.getDesignHeight()))
                        {
                            crossSectionItem = section.buildSection(stakeResult.getMileage(), stakeResult.isAfterMileage(), stakeResult.getOffset(), stakeResult.getDesignHeight());
                        }
                    }
                    else
                    {
                        stakeResult.setName("");
                        crossSectionItem = null;
                    }

                    if (crossSectionItem != null)
                    {
                        if (sectionStakeResult == null)
                        {
                            sectionStakeResult = new tagSectionStakeResult();
                        }
                        // stakeCalculate fills the section result from the measured offset and
                        // height; a picked node or segment then overrides the deltas.
                        crossSectionItem.stakeCalculate(stakeResult.getOffset(), rHeight, sectionStakeResult);

                        if (sectionNodeIndex >= 0 && sectionNodeIndex < crossSectionItem.getSectionCount())
                        {
                            if (sectionSegmentHit && sectionNodeIndex > 0)
                            {
                                tagSectionNode node1 = crossSectionItem.getSectionNode(sectionNodeIndex - 1);
                                tagSectionNode node2 = crossSectionItem.getSectionNode(sectionNodeIndex);

                                sectionStakeResult.setRightIndex(-1);
                                sectionStakeResult.setUpIndex(sectionNodeIndex);
                                // Design height is interpolated along the picked segment at the
                                // measured offset. Example: nodes at offset 2, height 10 and
                                // offset 6, height 12, measured offset 4 and height 10.5 give 10 +
                                // 2 × 2 / 4 = 11, so DetalH is 0.5.
                                sectionStakeResult.setDetalH(node1.getHeight() + (stakeResult.getOffset() - node1.getOffset()) * (node2.getHeight() - node1.getHeight()) / (node2.getOffset() - node1.getOffset()) - rHeight);

                                // For slope segments the perpendicular foot on the segment is
                                // found from angles taken with atan2(offset change, height
                                // change). Example: nodes at offset 2, height 10 and offset 4,
                                // height 12, with the point at offset 4, height 10: the angle is
                                // 45°, the along distance is 1.414 and the foot is at offset 3,
                                // height 11, so DetalR is -1 and DetalFill is 1.
                                if (node1.getOffset() < 0.0 && (node1.getNodeType() == SectionNodeType.TYPE_SLOPE) ||
                                        node2.getOffset() > 0.0 && (node2.getNodeType() == SectionNodeType.TYPE_SLOPE )
                                        )
                                {
                                    sectionStakeResult.setFillIndex(sectionNodeIndex);

                                    double rLine1 = Math.atan2(node2.getOffset() - node1.getOffset(), node2.getHeight() - node1.getHeight());
                                    double rLine2 = Math.atan2(stakeResult.getOffset() - node1.getOffset(), rHeight - node1.getHeight());
                                    double rAngle = rLine2 - rLine1;
                                    // The angle difference is moved into (0, 2π] so the cosine and
                                    // sine below keep a consistent sign convention.
                                    if (!(rAngle > 0.0))
                                    {
                                        rAngle += 2 * Math.PI;
                                    }

                                    double rSlopeDist = Math.sqrt((stakeResult.getOffset() - node1.getOffset()) * (stakeResult.getOffset() - node1.getOffset())
                                                                  + (rHeight - node1.getHeight()) * (rHeight - node1.getHeight()));

                                    double subDist = rSlopeDist * Math.cos(rAngle);

                                    sectionStakeResult.setSlopeDistance(rSlopeDist * Math.sin(rAngle));
                                    sectionStakeResult.setDetalR(node1.getOffset() + subDist * Math.sin(rLine1) - stakeResult.getOffset());
                                    sectionStakeResult.setDetalFill(node1.getHeight() + subDist * Math.cos(rLine1) - rHeight);

                                }
                                else
                                {
                                    sectionStakeResult.setFillIndex(-1);
                                }
                            } else
                            {
                                // For a picked node the deltas point straight at that node, and
                                // all three indices name it except the fill index.
                                tagSectionNode node1 = crossSectionItem.getSectionNode(sectionNodeIndex);

                                sectionStakeResult.setUpIndex(sectionNodeIndex);
                                sectionStakeResult.setRightIndex(sectionNodeIndex);
                                sectionStakeResult.setFillIndex(-1);

                                sectionStakeResult.setDetalH(node1.getHeight() - rHeight);
                                sectionStakeResult.setDetalRight(node1.getOffset() - stakeResult.getOffset());
                            }
                        }
                        else
                        {
                            // A picked index beyond the current section's node count is cleared,
                            // because the rebuilt section may have fewer nodes.
                            sectionNodeIndex = -1;
                        }

                        // The section result's design height replaces the one from the line, so
                        // the overall height difference refers to the section surface.
                        double z = sectionStakeResult.getDesignHeight();
                        stakeResult.setDesignHeight(z);
                        stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - rHeight);
                    }
                }
                break;

            case ROAD_STAKE_TYPE_CONICAL_SLOPE:
                {
                    // Needs conicalNodes and a measured height strictly above the start level; the
                    // negated comparison also rejects NaN. On failure both the adjusted polyline
                    // and the result are dropped, so draw and getBounds show no target.
                    if (conicalNodes == null || !(conicalStartValue < rHeight))
                    {
                        adjustedConicalNodes = null;
                        stakeResult = null;
                        return null;
                    }

                    // The scale grows with height: (height − start) × ratio, signed like
                    // conicalNodes; every adjusted vertex is then set to the measured height.
                    adjustedConicalNodes = (PolylineElement) conicalNodes.scale((rHeight - conicalStartValue) * conicalRatio * (this.conicalReversed ? -1 : 1));
                    for(int i = 0; i < adjustedConicalNodes.getElementCount(); ++i)
                    {
                        Point3D nodeItem = (Point3D)adjustedConicalNodes.getElement(i);
                        nodeItem.elevation = rHeight;
                    }

                    // While the arrow setting is on, the base vertex nearest the station by
                    // squared distance becomes the segment, searching all vertices but the last to
                    // match the bound check below.
                    if (StakeoutSettings.getInstance().isArrowEnabled())
                    {
                        selectedIndex = -1;

                        double rMinDist = 10000000000.0;
                        for(int i = 0; i < conicalNodes.getElementCount() - 1; ++i)
                        {
                            Point3D nodeItem = (Point3D)conicalNodes.getElement(i);

                            double ax = nodeItem.easting;
                            double ay = nodeItem.northing;

                            double rCurDist = Math.abs((ax - rEasting) * (ax - rEasting) + (ay - rNorthing) * (ay - rNorthing));
                            if (rMinDist > rCurDist)
                            {
                                rMinDist = rCurDist;
                                selectedIndex = i;
                            }
                        }
                    }


                    // Anything outside 0 … count − 2 falls back to the first segment.
                    if (selectedIndex < 0 || selectedIndex >= (conicalNodes.getElementCount() - 1))
                    {
                        selectedIndex = 0;
                    }

                    Point3D nodeItem1 = (Point3D)conicalNodes.getElement(selectedIndex);
                    Point3D nodeItem2 = (Point3D)adjustedConicalNodes.getElement(selectedIndex);

                    // Measures the station against the radial line from base vertex to adjusted
                    // vertex. Example: line azimuth 90°, station azimuth 120° at 10 m gives an
                    // angle of 30°, 8.66 along and 5 across; with a radial length of 6 the foot
                    // lies at the adjusted end and 6 − 8.66 = −2.66 remains.
                    double rAzimuth = NumberParser.calcAzimuth(nodeItem1.easting, nodeItem1.northing, nodeItem2.easting, nodeItem2.northing);
                    double rAngle = NumberParser.calcAzimuth(nodeItem1.easting, nodeItem1.northing, rEasting, rNorthing) - rAzimuth;
                    if (!(rAngle > 0.0))
                    {
                        rAngle = 360.0 + rAngle;
                    }

                    double rCurDist = nodeItem1.distanceTo(nodeItem2);

                    double dx = nodeItem1.easting;
                    double dy = nodeItem1.northing;
                    double rSlopeDist = Math.sqrt((dx - rEasting) * (dx - rEasting) + (dy - rNorthing) * (dy - rNorthing));
                    double rDx = rSlopeDist * Math.cos(rAngle * Math.PI / 180.0);
                    double rDy = rSlopeDist * Math.sin(rAngle * Math.PI / 180.0);

                    // A foot point is reported only when the along distance falls before the base
                    // vertex or past the adjusted vertex; between them there is none.
                    if (rDx < 0.0)
                    {
                        stakeResult.setHasFootPoint(true);
                        stakeResult.setFootNorth(nodeItem1.easting);
                        stakeResult.setFootEast(nodeItem1.northing);
                    }
                    else if (rDx > rCurDist)
                    {
                        stakeResult.setHasFootPoint(true);
                        stakeResult.setFootNorth(nodeItem2.easting);
                        stakeResult.setFootEast(nodeItem2.northing);
                    }
                    else
                    {
                        stakeResult.setHasFootPoint(false);
                    }

                    stakeResult.setAlongDistance(rDx);
                    stakeResult.setOffset(rDy);

                    // The deltas, distance and azimuth point from the station to the adjusted
                    // vertex, which is the point to stake.
                    stakeResult.setDeltaNorth(nodeItem2.easting - rEasting);
                    stakeResult.setDeltaEast(nodeItem2.northing - rNorthing);
                    stakeResult.setDistance(NumberParser.calcDistance(0, 0,  stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                    stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0,  stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

                    stakeResult.setDesignHeight(nodeItem1.elevation);
                    stakeResult.setDeltaHeight(nodeItem1.elevation - nodeItem2.elevation);	// cut

                    // The raw fields are copied again after the conical values replace offset and
                    // deltas, so drawing uses the conical values.
                    stakeResult.setRawOffset(stakeResult.getOffset());
                    stakeResult.setRawDeltaN(stakeResult.getDeltaNorth());
                    stakeResult.setRawDeltaE(stakeResult.getDeltaEast());

                    stakeResult.setRemainDistance(rCurDist - rDx);
                }
                break;

            case ROAD_STAKE_TYPE_POINT:
                {
                    // With the arrow setting on, the target follows the surveyor: each layout
                    // picks the nearest target, and when it differs from the stored one it updates
                    // the target and calls this method again. The repeat stops once the stored
                    // target matches.
                    if (StakeoutSettings.getInstance().isArrowEnabled())                               {
                        if (layoutMode == 1)
                        {
                            // In layout 1 the measured mileage is snapped to the grid or a key
                            // point; in offset mode 3 the side comes from the measured offset
                            // against half the offset value. With offsetValue 4, an offset of −3
                            // gives side −1, 1.5 gives 0 and 2.5 gives +1.
                            double rCurDist = snapToStep(stakeResult.getMileage());

                            int	iSelectedSide = selectedSide;
                            if (offsetMode == 3)
                            {
                                if (stakeResult.getOffset() < -offsetValue / 2.0)
                                {
                                    iSelectedSide = -1;
                                }
                                else if (stakeResult.getOffset() > offsetValue / 2.0)
                                {
                                    iSelectedSide = 1;
                                }
                                else
                                {
                                    iSelectedSide = 0;
                                }
                            }

                            // A new target is set only when the snapped mileage moves by more than
                            // 1 cm or the side changes.
                            if (Math.abs(stakeDistance - rCurDist) > 0.01 || selectedSide != iSelectedSide)
                            {
                                stakeDistance = rCurDist;
                                selectedSide  = iSelectedSide;
                                updateStakeTarget(true);
                                return calcStakeResult(rEasting, rNorthing, rHeight);
                            }
                        }
                        else if (layoutMode == 3 || layoutMode == 4)
                        {
                            // Layouts 3 and 4 take the nearest grid node by plan distance; layout
                            // 2 below does the same over the key nodes.
                            double rCurDist = 1000000000.0;
                            int    iSelect = -1;
                            for (int i = 0; i < gridStakeNodes.size(); ++i)
                            {
                                tagStakeNode nodeItem = gridStakeNodes.get(i);
                                double rDist = NumberParser.calcDistance(nodeItem.getNorth(), nodeItem.getEast(), rEasting, rNorthing);
                                if (rCurDist > rDist)
                                {
                                    rCurDist = rDist;
                                    iSelect  = i;
                                }
                            }

                            if (iSelect != selectedIndex)
                            {
                                selectedIndex = iSelect;
                                updateStakeTarget(true);
                                return calcStakeResult(rEasting, rNorthing, rHeight);
                            }
                        }
                        else if (layoutMode == 2)
                        {
                            double rCurDist = 1000000000.0;
                            int    iSelect = -1;
                            for(int i = 0; i < pointStakeNodes.size(); ++i)
                            {
                                tagStakeNode nodeItem = pointStakeNodes.get(i);
                                double rDist = NumberParser.calcDistance(nodeItem.getNorth(), nodeItem.getEast(), rEasting, rNorthing);
                                if (rCurDist > rDist)
                                {
                                    rCurDist = rDist;
                                    iSelect  = i;
                                }
                            }

                            if (iSelect != selectedIndex)
                            {
                                selectedIndex = iSelect;
                                updateStakeTarget(true);
                                return calcStakeResult(rEasting, rNorthing, rHeight);
                            }
                        }
                    }



                    // The measured offset is reported from the design offset line: a measured
                    // offset of 5.3 against a design offset of 5 reads 0.3.
                    double rDesignOffset = getAdjustedOffset();
                    stakeResult.setOffset(stakeResult.getOffset() - rDesignOffset);

                    tagStakeNode nodeItem = null;

                    //斜距
                    if (stakeResult.hasFootPoint() && Math.abs(rDesignOffset) > 0.0001)
                    {
                        // With a design offset the foot point moves sideways by that offset,
                        // perpendicular to the line azimuth: at azimuth 0 and offset 5,
                        // getFootNorth is unchanged and getFootEast grows by 5.
                        stakeResult.setFootNorth(stakeResult.getFootNorth() - Math.sin(stakeResult.getLineAzimuth() * Math.PI / 180.0) * rDesignOffset);
                        stakeResult.setFootEast(stakeResult.getFootEast() + Math.cos(stakeResult.getLineAzimuth() * Math.PI / 180.0) * rDesignOffset);

                        nodeItem = new tagStakeNode();
                        calcStakeNode(stakeResult.getMileage(), rDesignOffset, nodeItem);

                        // The raw deltas point to the offset point at the measured mileage, which
                        // draw connects to the station with a dashed line.
                        stakeResult.setRawDeltaN(nodeItem.getNorth() - rEasting);
                        stakeResult.setRawDeltaE(nodeItem.getEast() - rNorthing);
                    }

                    // With a target, the deltas, design height and line azimuth come from it.
                    // DeltaMileage is measured minus target and MileageRemain is the opposite:
                    // measured 118.2 against target 120 gives −1.8 and 1.8. The reported mileage
                    // then becomes the target's.
                    if (currentStakeNode != null)
                    {
                        stakeResult.setName(currentStakeNode.getName());

                        stakeResult.setDeltaNorth(currentStakeNode.getNorth() - rEasting);
                        stakeResult.setDeltaEast(currentStakeNode.getEast() - rNorthing);
                        stakeResult.setDesignHeight(currentStakeNode.getHeight());

                        stakeResult.setDeltaHeight(currentStakeNode.getHeight() - rHeight);

                        stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

                        stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));


                        stakeResult.setLineAzimuth(currentStakeNode.getAzimuth());

                        stakeResult.setOffsetDiff(stakeResult.getOffset() - currentStakeNode.getOffset());
                        stakeResult.setDeltaMileage(stakeResult.getMileage() - currentStakeNode.getMileage());
                        stakeResult.setMileageRemain(currentStakeNode.getMileage() - stakeResult.getMileage());

                        stakeResult.setMileage(currentStakeNode.getMileage());
                    }
                    else if (layoutMode != 0)
                    {
                        // In layouts 1 to 4 without a target, the name is cleared and the height
                        // and mileage fields are filled with 1e10 instead of computed differences.
                        stakeResult.setName("");
                        stakeResult.setDesignHeight(10000000000.0);
                        stakeResult.setDeltaHeight(10000000000.0);
                        stakeResult.setOffsetDiff(10000000000.0);
                        stakeResult.setDeltaMileage(10000000000.0);
                        stakeResult.setMileageRemain(10000000000.0);
                    }
                    else
                    {
                        // Layout 0 with a design offset stakes the offset point at the measured
                        // mileage; the node computed for the foot point is reused when it exists.
                        if (Math.abs(rDesignOffset) > 0.0001)
                        {
                            if (nodeItem == null)
                            {
                                nodeItem = new tagStakeNode();
                                calcStakeNode(stakeResult.getMileage(), rDesignOffset, nodeItem);
                            }

                            // With elevation control on, calcDeltaAt at the target position
                            // supplies the design height in place of the line's.
                            if (CadConfig.getInstance().isUsedElevationControl())
                            {
                                double dz = StakeTriangleController.getInstance().calcDeltaAt(nodeItem.getNorth(), nodeItem.getEast());
                                nodeItem.setHeight(dz);
                            }

                            stakeResult.setDeltaNorth(nodeItem.getNorth() - rEasting);
                            stakeResult.setDeltaEast(nodeItem.getEast() - rNorthing);
                            stakeResult.setDesignHeight(nodeItem.getHeight());

                            stakeResult.setDeltaHeight(nodeItem.getHeight() - rHeight);

                            stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));

                            stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                        }
                        else
                        {
                            // On the line itself the deltas from locateStake stay as they are;
                            // only the design height may be replaced under elevation control.
                            if (CadConfig.getInstance().isUsedElevationControl())
                            {
                                double d = StakeTriangleController.getInstance().calcDeltaAt(rEasting, rNorthing);
                                stakeResult.setDesignHeight(d);
                                stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - rHeight);
                            }

                        }

                    }

                }
                break;

            default:
                break;
        }

        //計算方位角
        if (stakeResult != null) {
            // Rotates the deltas by the coordinate system angle in radians and shifts the azimuth
            // by the same angle in degrees. Example: at 90° a delta of north 1, east 0 becomes
            // north 0, east −1.
            double crsRad = CoordSystemManager2.getInstance().getRotationAngle();
            stakeResult.setCorrectedDeltaNorth(Math.cos(crsRad) * stakeResult.getDeltaNorth() + Math.sin(crsRad) * stakeResult.getDeltaEast());
            stakeResult.setCorrectedDeltaEast(-Math.sin(crsRad) * stakeResult.getDeltaNorth() + Math.cos(crsRad) * stakeResult.getDeltaEast());

            double rValue = NumberParser.normalizeAngle(stakeResult.getAzimuth() - crsRad / Math.PI * 180.0);
            stakeResult.setCorrectedAzimuth(rValue);

            // The direction to the target is taken relative to the device azimuth, moved into (0,
            // 360], then split into forward and side parts. Example: 10 m at azimuth 100° with the
            // device at 70° gives 8.66 forward and 5 to the side.
            double t = DisplayItemFormatter.getInstance().getDeviceAzimuth();
            double rA = stakeResult.getAzimuth() - t;
            if (!(rA > 0.0)) {
                rA = 360.0 + rA;
            }

            double sPrism = 0.0000;

            //顯示轉換
            double rDisplayDist = stakeResult.getDistance();
            double rDisplayAzimuth = rA * Math.PI / 180.0 + sPrism;
            double dx = rDisplayDist * Math.cos(rDisplayAzimuth);
            double dy = rDisplayDist * Math.sin(rDisplayAzimuth);

            stakeResult.setDeltaForward(dx);
            stakeResult.setSideDistance(dy);
        }

        // With auto zoom on, every successful result also triggers the zoom-to-all-stakes
        // function.
        if (stakeResult != null && StakeoutSettings.getInstance().isAutoZoom())                       {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
        }

        return stakeResult;
    }

    public void refresh()
    {
        updateStakeTarget(true);
    }

    // 根據當前放樣狀態，計算/更新目標放樣點(currentStakeNode) 與 冗錐體點線（conicalNodes）
    private void updateStakeTarget(boolean updateUI) {
        // A new target restarts the speech bands, so the first band reached is announced again.
        promptState = 100;

        switch (stakeType)
        {
            case ROAD_STAKE_TYPE_POINT:
            {
                // Layout 1 places the target at stakeDistance with the signed design offset. When
                // fillStakeNode reports failure, the target becomes null and draw shows the
                // out-of-range text.
                if (layoutMode == 1)
                {
                    tagStakeNode stakeNode = new tagStakeNode();
                    if (calcStakeNode(stakeDistance, getAdjustedOffset(), stakeNode))
                    {
                        currentStakeNode = stakeNode;

                        if (CadConfig.getInstance().isUsedElevationControl())
                        {
                            double dz = StakeTriangleController.getInstance().calcDeltaAt(stakeNode.getNorth(), stakeNode.getEast());
                            currentStakeNode.setHeight(dz);
                        }
                        // Dispatches the target's mileage so the display shows where stepping has
                        // placed it.
                        FunctionDispatcher.getInstance().dispatchResult(currentStakeNode.getMileage(), "");
                    }
                    else
                    {
                        currentStakeNode = null;
                    }
                }
                else if (layoutMode == 2)
                {
                    // A selection outside the list falls back to the first node; an empty list
                    // leaves no valid index and clears the target.
                    if ((selectedIndex < 0 || selectedIndex >= pointStakeNodes.size()) && pointStakeNodes.size() > 0)
                    {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= 0 && selectedIndex < pointStakeNodes.size())
                    {
                        tagStakeNode nodeItem = pointStakeNodes.get(selectedIndex);

                        tagStakeNode stakeNode = new tagStakeNode();
                        if (calcStakeNode(nodeItem.getMileage(), getAdjustedOffset(), stakeNode))
                        {
                            // The source node's name is written onto the freshly computed node, so
                            // labels and results show the key node name.
                            stakeNode.setName(nodeItem.getName());
                            currentStakeNode = stakeNode;

                            if (CadConfig.getInstance().isUsedElevationControl())
                            {
                                double dz = StakeTriangleController.getInstance().calcDeltaAt(stakeNode.getNorth(), stakeNode.getEast());
                                currentStakeNode.setHeight(dz);
                            }

                            FunctionDispatcher.getInstance().dispatchResult(0.0, (currentStakeNode != null) ? currentStakeNode.getName() : "");
                        }
                    }
                    else
                    {
                        currentStakeNode = null;
                    }
                }
                else if (layoutMode == 3 || layoutMode == 4)
                {
                    if ((selectedIndex < 0 || selectedIndex >= gridStakeNodes.size()) && gridStakeNodes.size() > 0)
                    {
                        selectedIndex = 0;
                    }
                    if (selectedIndex >= 0 && selectedIndex < gridStakeNodes.size())
                    {
                        tagStakeNode nodeItem = gridStakeNodes.get(selectedIndex);

                        tagStakeNode stakeNode = new tagStakeNode();
                        if (calcStakeNode(nodeItem.getMileage(), getAdjustedOffset(), stakeNode))
                        {
                            stakeNode.setName(nodeItem.getName());
                            currentStakeNode = stakeNode;

                            if (CadConfig.getInstance().isUsedElevationControl())
                            {
                                double dz = StakeTriangleController.getInstance().calcDeltaAt(stakeNode.getNorth(), stakeNode.getEast());
                                currentStakeNode.setHeight(dz);
                            }

                            // Dispatches the part count in layout 3 and the pitch in layout 4,
                            // matching getStakeDistance.
                            FunctionDispatcher.getInstance().dispatchResult((layoutMode == 3) ? divisionCount : intervalDistance, "");
                        }
                    }
                    else
                    {
                        currentStakeNode = null;
                    }
                }
                else
                {
                    // Layout 0 and unknown layouts have no fixed target; calcStakeResult then
                    // works from the measured mileage.
                    currentStakeNode = null;
                }
            }
            break;

            case ROAD_STAKE_TYPE_CONICAL_SLOPE:
            {
                adjustedConicalNodes = null;
                currentStakeNode = null;

                // Only a PolylineElement line gets conical nodes; for any other line conicalNodes
                // keeps its value, which is null once setLineData has run.
                if (lineData instanceof PolylineElement) {
                    PolylineElement polylineElement = (PolylineElement) this.lineData;
                    double a = 0.0;
                    for (int i = 0; i < polylineElement.getElementCount(); ++i) {
                        Point3D nodeItem0 = (Point3D) polylineElement.getElement(i);
                        // Indices wrap with the modulo, so the last vertices pair with the first
                        // and the angle at every vertex is counted.
                        Point3D nodeItem1 = (Point3D) polylineElement.getElement((i + 1) % polylineElement.getElementCount());
                        Point3D nodeItem2 = (Point3D) polylineElement.getElement((i + 2) % polylineElement.getElementCount());

                        double rAzimuth1 = nodeItem1.azimuthTo(nodeItem0);
                        double rAzimuth2 = nodeItem1.azimuthTo(nodeItem2);
                        // Sums the turn angle at each vertex in one rotational sense. For a square
                        // this totals either 360 or 1080 depending on traversal direction, and
                        // comparing it with count × 180 (720) decides whether the scale sign must
                        // flip.
                        double rAngle = rAzimuth2 - rAzimuth1;
                        if (rAngle < 0.0) {
                            rAngle += 360.0;
                        }
                        a += rAngle;
                    }

                    this.conicalReversed = a > (polylineElement.getElementCount() * 180);

                    // Scales with the signed factor so the cone outline lands on the same side
                    // whatever the vertex order, then sets every elevation to the start level.
                    this.conicalNodes = (PolylineElement) polylineElement.scale(conicalScale * (this.conicalReversed ? -1 : 1));

                    for (int i = 0; i < conicalNodes.getElementCount(); ++i) {
                        Point3D nodeItem = (Point3D) conicalNodes.getElement(i);
                        nodeItem.elevation = conicalStartValue;
                    }
                }

                FunctionDispatcher.getInstance().dispatchResult(0.0, "");
            }
            break;

            case ROAD_STAKE_TYPE_CROSS_SECTION:
            {
                // Cross-section staking has no fixed target node; only the section name is
                // dispatched.
                FunctionDispatcher.getInstance().dispatchResult(0.0, section != null ? section.name : "");
                currentStakeNode = null;
            }
            break;

            default:
                break;
        }

        if (updateUI)
        {
            notifyStakeChanged();
            FunctionDispatcher.getInstance().refreshDisplay();
        }
    }
    /**
     * In offset mode 3 the side is stepped before the station. With forward stepping the sides go
     * −1, 0, +1, then the station advances and the direction flips, so the next station runs +1,
     * 0, −1.
     */
    public void moveNext() {

        switch (getStakeType()) {
            case ROAD_STAKE_TYPE_POINT: {
                if (offsetMode == 3 && offsetValue > 0.0001) {
                    if (this.sideToggle && selectedSide < 1) {
                        ++selectedSide;
                        refresh();
                        return;
                    }

                    if (!this.sideToggle && selectedSide > -1) {
                        --selectedSide;
                        refresh();
                        return;
                    }
                }

                // In layout 1 nothing happens once the target is within 1 mm of the line end.
                if (layoutMode == 1) {
                    if (stakeDistance > getMaxDistance() - 0.001) {
                        return;
                    }

                    if (offsetMode == 3) {
                        this.sideToggle = !this.sideToggle;
                    }

                    boolean bstakeNode = false;

                    // Adds intervals to the grid position until it passes the current target by
                    // more than 1 mm; with cache 40, target 47 and interval 20 the next value is
                    // 60.
                    double value = this.cachedDistance;
                    while (value < stakeDistance + 0.001) {
                        value += CadStakeoutConfig.getInstance().getStakeInterval();
                    }

                    // The first key point beyond the current target replaces the grid value when
                    // it comes earlier, and then counts as a node so the cache is left alone.
                    if (CadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
                        for (int i = 0; i < pointStakeNodes.size(); ++i) {
                            tagStakeNode nodeItem = pointStakeNodes.get(i);

                            if (stakeDistance < nodeItem.getMileage() - 0.001) {
                                if (value > nodeItem.getMileage()) {
                                    value = nodeItem.getMileage();
                                    bstakeNode = true;
                                }

                                break;
                            }
                        }
                    }

                    // Clamps to the end station, which also counts as a node and leaves the cache
                    // alone.
                    if (value > getMaxDistance() - 0.001) {
                        value = getMaxDistance();
                        bstakeNode = true;
                    }

                    if (!bstakeNode) {
                        cachedDistance = value;
                    }

                    stakeDistance = value;

                    refresh();
                    FunctionDispatcher.getInstance().dispatchResult(value, "");
                } else if (layoutMode == 2) {
                    // Layouts 2, 3 and 4 move one node forward while one exists; selectNode
                    // switches the arrow setting off.
                    if (selectedIndex + 1 < pointStakeNodes.size()) {
                        if (offsetMode == 3) {
                            this.sideToggle = !this.sideToggle;
                        }

                        selectNode(selectedIndex + 1);
                    }
                } else if (layoutMode == 3 || layoutMode == 4)
                {
                    if (selectedIndex + 1 < gridStakeNodes.size())
                    {
                        if (offsetMode == 3) {
                            this.sideToggle = !this.sideToggle;
                        }
                        selectNode(selectedIndex + 1);
                    }
                }
            }
            break;

            case ROAD_STAKE_TYPE_CONICAL_SLOPE: {
                // Conical stepping stays within count − 2, the last index that still starts a
                // segment.
                if (conicalNodes != null && selectedIndex < conicalNodes.getElementCount() - 1) {
                    selectNode(selectedIndex + 1);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Mirrors moveNext: with forward stepping the side first walks down toward −1, then the
     * station moves back and the direction flips.
     */
    public void movePrevious() {


        switch (getStakeType()) {
            case ROAD_STAKE_TYPE_POINT: {
                if (offsetMode == 3 && offsetValue > 0.0001) {
                    if (this.sideToggle && selectedSide > -1) {
                        --selectedSide;

                        refresh();
                        return;
                    }

                    if (!this.sideToggle && selectedSide < 1) {
                        ++selectedSide;

                        refresh();
                        return;
                    }
                }

                // In layout 1 nothing happens once the target is within 1 mm of the start station.
                if (layoutMode == 1) {
                    if (stakeDistance < (getMinDistance() + 0.001)) {
                        return;
                    }

                    if (offsetMode == 3) {
                        this.sideToggle = !this.sideToggle;
                    }

                    boolean bstakeNode = false;

                    // Subtracts intervals from the grid position until it lies more than 1 mm
                    // before the current target.
                    double value = cachedDistance;
                    while (value > stakeDistance - 0.001) {
                        value -= CadStakeoutConfig.getInstance().getStakeInterval();
                    }

                    // The nearest key point before the current target replaces the grid value when
                    // it lies closer, and then counts as a node.
                    if (CadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
                        for (int i = pointStakeNodes.size() - 1; i >= 0; --i) {
                            tagStakeNode nodeItem = pointStakeNodes.get(i);

                            if (stakeDistance > nodeItem.getMileage() + 0.001) {
                                if (value < nodeItem.getMileage()) {
                                    value = nodeItem.getMileage();
                                    bstakeNode = true;
                                }

                                break;
                            }
                        }
                    }

                    // Clamps to the start station, which also counts as a node.
                    if (value < getMinDistance() + 0.001) {
                        value = getMinDistance();
                        bstakeNode = true;
                    }

                    if (!bstakeNode) {
                        cachedDistance = value;
                    }

                    stakeDistance = value;

                    refresh();
                    FunctionDispatcher.getInstance().dispatchResult(value, "");
                } else if (layoutMode == 2) {
                    if (selectedIndex > 0) {
                        if (offsetMode == 3) {
                            this.sideToggle = !this.sideToggle;
                        }

                        selectNode(selectedIndex - 1);
                    }
                } else if (layoutMode == 3 || layoutMode == 4) {
                    if (selectedIndex > 0) {
                        if (offsetMode == 3) {
                            this.sideToggle = !this.sideToggle;
                        }

                        selectNode(selectedIndex - 1);
                    }
                }
            }
            break;

            case ROAD_STAKE_TYPE_CONICAL_SLOPE: {
                // Conical stepping back stops at the first segment.
                if (selectedIndex > 0) {
                    selectNode(selectedIndex - 1);
                }
            }
            break;

            default:
                break;
        }
    }

    public void reset() {

    }

    /**
     * 所有標準圓環
     */
    private void drawTargetCircles(Canvas canvas, float UNIT_LEN, Point ptCenter, final Paint paint)
    {
        paint.setStyle(Paint.Style.STROKE);

        // The radii are one, two and three times UNIT_LEN, matching the 1×, 2× and 3× prompt-range
        // bands in draw.
        canvas.drawCircle( ptCenter.x,  ptCenter.y, UNIT_LEN, paint);

        canvas.drawCircle( ptCenter.x,  ptCenter.y, UNIT_LEN * 2.0f, paint);

        canvas.drawCircle( ptCenter.x,  ptCenter.y, UNIT_LEN * 3.0f, paint);
    }

    /**
     * The end mileage is the start station plus the length; without a line both limits read 0.
     */
    public double getMaxDistance() {
        if (lineData == null) {
            return 0.0;
        }

        return lineData.getStartStation() + lineData.getLength();
    }

    public double getMinDistance() {
        if (lineData == null) {
            return 0.0;
        }

        return lineData.getStartStation();
    }

    /**
     * Returns the value the current layout is driven by: pitch in layout 4, part count in layout
     * 3, target mileage otherwise.
     */
    public double getStakeDistance()
    {
        if (layoutMode == 4)
        {
            return intervalDistance;
        }
        else if (layoutMode == 3)
        {
            return divisionCount;
        }
        else
        {
            return stakeDistance;
        }
    }

    public RoadStakeType getStakeType() {
        return stakeType;
    }

    public void	setStakeType(RoadStakeType stakeType) {
        if (this.stakeType == stakeType) {
            return;
        }

        this.stakeType = stakeType;
        // stakeType is assigned first because getEffectiveLayoutMode reads it, for example to drop
        // layout 2 when the line has too few key nodes.
        this.layoutMode = getEffectiveLayoutMode();
        refresh();

        FunctionDispatcher.getInstance().refreshMenu();
        FunctionDispatcher.getInstance().refreshDisplay();
    }

    /**
     * In conical mode a node is built on each call from the selected adjusted vertex, named with
     * its zero-based index; it is null before any valid measurement. Other modes return
     * currentStakeNode.
     */
    public tagStakeNode getCurrentStakeNode()
    {
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE)
        {
            if (adjustedConicalNodes != null && selectedIndex >= 0 && selectedIndex < adjustedConicalNodes.getElementCount())
            {
                Point3D nodeItem = (Point3D) adjustedConicalNodes.getElement(selectedIndex);
                tagStakeNode stakeNode = new tagStakeNode();
                stakeNode.setName(TextUtil.formatInt(selectedIndex));
                stakeNode.setNorth(nodeItem.easting);
                stakeNode.setEast(nodeItem.northing);
                stakeNode.setHeight(nodeItem.elevation);
                return stakeNode;
            }
        }
        else
        {
            return currentStakeNode;
        }

        return null;
    }

    public double getOffsetValue()
    {
        return offsetValue;
    }

    public boolean getBounds(
            double[] minX,
            double[] minY,
            double[] maxX,
            double[] maxY,
            boolean hasMinMax
    ) {

        if (this.lineData == null) {
            return hasMinMax;
        }

        boolean hasPoint = false;

        // With a stored station, the box covers both the station and the target (station plus
        // deltas); the line then clips or extends it through clipToRect.
        if (stakeResult != null && Math.abs(stationE)+Math.abs(stationN) > 0.01) {
            minX[0] = Math.min(stationE, stakeResult.getDeltaNorth() + stationE); maxX[0] = Math.max(stationE, stakeResult.getDeltaNorth() + stationE);
            minY[0] = Math.min(stationN, stakeResult.getDeltaEast() + stationN); maxY[0] = Math.max(stationN, stakeResult.getDeltaEast() + stationN);
            hasPoint = true;
        }

        return this.lineData.clipToRect(minX, maxX, minY, maxY, hasMinMax || hasPoint);
    }

    /**
     * 將目前狀態變更推送到 UI：
     * - 可選地刷新地圖顯示
     */
    public void notifyStakeChanged() {
        // In point mode the main map is centred on the target. TPS devices reset the point locator
        // instead of recomputing, while other devices recompute at once when a station is stored.
        promptState = 100;

        //點放樣，且當前目標存在
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
            tagStakeNode nodeItem = getCurrentStakeNode();

            if (nodeItem != null && !isCrossSectionEnabled() && nodeItem != null) {
                tagNEhCoord nehCoord = new tagNEhCoord();
                nehCoord.setNorth(nodeItem.getNorth());
                nehCoord.setEast(nodeItem.getEast());
                MapTransform.getInstance().updateCenter(nehCoord, true);
            }
        }
        if(AppHelper.isTpsDevice()){
            SurveyPointLocator.getInstance().reset();
        }else {
            if (Math.abs(stationE) + Math.abs(stationN) > 0.0001) {
                calcStakeResult(stationE, stationN, stationH);
            }
        }
    }

    //繪圖
    public void draw(Canvas canvas, MapTransform mapView, float fTextRatio) {
        // When the cross-section view is active it replaces the plan view. Its own transform is
        // created once, sized to the canvas clip and fitted, and takes the getPointDigits and
        // getLineDigits values from the plan transform on every draw.
        if (isCrossSectionEnabled())
        {
            if (this.mapView == null)
            {
                this.mapView = new ColoredLayer();
                this.mapView.setViewBounds(canvas.getClipBounds());
                fitMapToContent();
            }

            this.mapView.setPointDigits(mapView.getPointDigits());
            this.mapView.setLineDigits(mapView.getLineDigits());

            drawCrossSection(canvas, this.mapView);
            return;
        }

        // not ready
        if (lineData == null) {
            return;
        }

        // The plan paint is created once; its colour, style, text size and stroke are reset on
        // every draw because the steps below change them.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * fTextRatio);

        paint.setStrokeWidth(AppHelper.dpToPx(1));
        VectorNodeNE nodes = new VectorNodeNE();

        // The visible screen rectangle in map coordinates; slots 0 and 2 bound getNorth and slots
        // 1 and 3 bound getEast, both for hit testing and for the node culling below.
        double[] pt = mapView.rectToCoordBounds(canvas.getClipBounds());

        tagRect rect = new tagRect();
        rect.setMinNorth(pt[0]);
        rect.setMinEast(pt[1]);
        rect.setMaxNorth(pt[2]);
        rect.setMaxEast(pt[3]);

        double rDesignOffset = getAdjustedOffset();

        //左右線
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
        {

            // The design offset line is drawn red and dashed only when the signed offset is
            // nonzero.
            if (Math.abs(rDesignOffset) > 0.0001)
            {
                lineData.hitTest(rect, mapView.toMapLengthY(5), rDesignOffset, nodes);
                if (nodes.size() > 0)
                {
                    double[] aPt = new double[nodes.size() * 2];
                    int iIndex = 0;
                    for (int i = 0; i < nodes.size(); ++i)
                    {
                        tagNodeNE nodeItem = nodes.get(i);
                        aPt[iIndex++] = nodeItem.getNorth();
                        aPt[iIndex++] = nodeItem.getEast();
                    }
                    float[] floatPointList = mapView.coordsToScreen(aPt);

                    paint.setColor(Color.RED);
                    paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                    paint.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.moveTo(floatPointList[0], floatPointList[1]);
                    for (int i = 2; i < floatPointList.length; i += 2)
                    {
                        path.lineTo(floatPointList[i], floatPointList[i + 1]);
                    }
                    canvas.drawPath(path, paint);
                    paint.setPathEffect(null);
                    paint.setStyle(Paint.Style.FILL);
                }
            }

            // Layout 1 without a target shows the out-of-range string centred at the top of the
            // canvas.
            if (this.layoutMode == 1 && currentStakeNode == null)
            {
                paint.setTextSize((int)(14 * fTextRatio));
                paint.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(AppHelper.getStringById(R.string.string_range_over), canvas.getWidth() / 2, paint.getTextSize(), paint);
            }

            // In offset mode 3 the other guide lines are drawn: with side +1 and offset 5 the
            // active line at +5 is already red, so only −5 is added here. With side 0 both ±5 are
            // drawn.
            if (offsetMode == 3 && offsetValue > 0.0001)
            {
                ArrayList<Double> offsetList = new ArrayList<>();
                if (Math.abs(rDesignOffset) > 0)
                {
                    offsetList.add(-rDesignOffset);
                }
                else
                {
                    offsetList.add(-offsetValue);
                    offsetList.add(offsetValue);
                }

                paint.setColor(mapView.getLineDigits());
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                paint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < offsetList.size(); ++i)
                {
                    lineData.hitTest(rect, mapView.toMapLengthY(5), offsetList.get(i), nodes);
                    if (nodes.size() > 0)
                    {
                        double aPt[] = new double[nodes.size() * 2];
                        int iIndex = 0;
                        for (int j = 0; j < nodes.size(); ++j)
                        {
                            tagNodeNE nodeItem = nodes.get(j);
                            aPt[iIndex++] = nodeItem.getNorth();
                            aPt[iIndex++] = nodeItem.getEast();
                        }
                        float[] floatPointList = mapView.coordsToScreen(aPt);

                        Path path = new Path();
                        path.moveTo(floatPointList[0], floatPointList[1]);
                        for (int k = 2; k < floatPointList.length; k += 2)
                        {
                            path.lineTo(floatPointList[k], floatPointList[k + 1]);
                        }
                        canvas.drawPath(path, paint);
                    }
                }

                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        //标准线路
        lineData.hitTest(rect, mapView.toMapLengthY(5), 0.0, nodes);
        // The centre line is red in point mode and drawn at double width when staking directly on
        // it; in conical mode it takes the line colour.
        if (nodes.size() > 0)
        {
            float fLineWidth = paint.getStrokeWidth();
            paint.setColor(getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE ? mapView.getLineDigits() : Color.RED);
            if (Math.abs(rDesignOffset) < 0.0001 && getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
            {
                paint.setStrokeWidth(fLineWidth * 2.0f);
            }

            double[] aPt = new double[nodes.size() * 2];
            int iIndex = 0;
            for (int i = 0; i < nodes.size(); ++i)
            {
                tagNodeNE nodeItem = nodes.get(i);
                aPt[iIndex++] = nodeItem.getNorth();
                aPt[iIndex++] = nodeItem.getEast();
            }
            float[] floatPointList = mapView.coordsToScreen(aPt);

            for (int i = 2; i < floatPointList.length; i += 2)
            {
                canvas.drawLine(floatPointList[i - 2], floatPointList[i - 1], floatPointList[i + 0], floatPointList[i + 1], paint);
            }

            paint.setStrokeWidth(fLineWidth);
        }

        paint.setTextAlign(Paint.Align.LEFT);

        double[] pt1 = new double[] {0.0, 0.0};

        paint.setColor(mapView.getLineDigits());
        // Layouts 3 and 4 mark the grid nodes, all other cases the key nodes. A selected node on
        // the line itself is skipped because the target marker is drawn at the same place later,
        // and nodes outside the visible box are culled.
        if ((layoutMode == 3 || layoutMode == 4) && getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
        {
            for (int i = 0; i < gridStakeNodes.size(); ++i)
            {
                tagStakeNode node = gridStakeNodes.get(i);
                if (selectedIndex == i && Math.abs(getAdjustedOffset()) < 0.0001)
                {
                    continue;
                }
                pt1[0] = node.getNorth();
                pt1[1] = node.getEast();
                if (pt1[0] < pt[0]) continue;
                if (pt1[0] > pt[2]) continue;
                if (pt1[1] < pt[1]) continue;
                if (pt1[1] > pt[3]) continue;

                float[] fPoint = mapView.coordsToScreen(pt1);
                canvas.drawCircle(fPoint[0], fPoint[1], paint.getStrokeWidth() * 2.0f, paint);

                String strName = TextUtil.format2("%s", node.getName());

                canvas.drawText(strName, fPoint[0] + 2.0f * fTextRatio, fPoint[1] + 2.0f * fTextRatio, paint);
            }
        }
        else
        {
            for (int i = 0; i < pointStakeNodes.size(); ++i)
            {
                tagStakeNode node = pointStakeNodes.get(i);
                if (layoutMode == 2 && getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT && selectedIndex == i && Math.abs(getAdjustedOffset()) < 0.0001)
                {
                    continue;
                }
                pt1[0] = node.getNorth();
                pt1[1] = node.getEast();
                if (pt1[0] < pt[0]) continue;
                if (pt1[0] > pt[2]) continue;
                if (pt1[1] < pt[1]) continue;
                if (pt1[1] > pt[3]) continue;

                float[] fPoint = mapView.coordsToScreen(pt1);
                canvas.drawCircle(fPoint[0], fPoint[1], paint.getStrokeWidth() * 2.0f, paint);

                String strName = TextUtil.format2("%s", node.getName());

                canvas.drawText(strName, fPoint[0] + 2.0f * fTextRatio, fPoint[1] + 2.0f * fTextRatio, paint);
            }
        }



        // Conical mode draws the dashed outline at the signed conical scale, then a radial line
        // from each base vertex to its adjusted vertex, in red for the selected segment and blue
        // for the rest.
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE)
        {
            double temp = conicalScale * (conicalReversed ? -1 : 1);
            lineData.hitTest(rect, mapView.toMapLengthY(5), temp, nodes);
            if (nodes.size() > 0)
            {
                double[] aPt = new double[nodes.size() * 2];
                int iIndex = 0;
                for (int i = 0; i < nodes.size(); ++i)
                {
                    tagNodeNE nodeItem = nodes.get(i);
                    aPt[iIndex++] = nodeItem.getNorth();
                    aPt[iIndex++] = nodeItem.getEast();
                }
                float[] floatPointList = mapView.coordsToScreen(aPt);

                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                Path path = new Path();
                path.moveTo(floatPointList[0], floatPointList[1]);

                for (int i = 2; i < floatPointList.length; i += 2)
                {
                    path.lineTo(floatPointList[i], floatPointList[i + 1]);
                }
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
            }

            if (adjustedConicalNodes != null)
            {
                for(int i = 0; i < adjustedConicalNodes.getElementCount() - 1; ++i)
                {
                    paint.setColor((selectedIndex == i) ? Color.RED : Color.BLUE);
                    Point3D nodeItem1 = (Point3D) conicalNodes.getElement(i);
                    Point3D nodeItem2 = (Point3D) adjustedConicalNodes.getElement(i);

                    Point point1 = mapView.coordToScreen(nodeItem1.easting, nodeItem1.northing);
                    Point point2 = mapView.coordToScreen(nodeItem2.easting, nodeItem2.northing);

                    canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
                }
            }
        }

        //selected
        Point ptSelected = null;
        // The selected conical vertex is labelled with its elevation, which is the measured height
        // set in calcStakeResult.
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE && adjustedConicalNodes != null)
        {
            if (selectedIndex >= 0 && selectedIndex < adjustedConicalNodes.getElementCount())
            {
                Point3D point3D = (Point3D) adjustedConicalNodes.getElement(selectedIndex);
                ptSelected = mapView.coordToScreen(point3D.easting, point3D.northing);

                paint.setColor(mapView.getLineDigits());
                canvas.drawCircle(ptSelected.x, ptSelected.y, 3, paint);

                paint.setColor(Color.rgb(255, 0, 0));
                paint.setTextSize(10 * fTextRatio);
                String strName = TextUtil.formatInt(selectedIndex + 1);
                canvas.drawText(TextUtil.format2("[%.3f]", point3D.elevation), ptSelected.x + 8.0f * fTextRatio, ptSelected.y + 2.0f * fTextRatio, paint);
            }
        }
        else if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
        {
            // The point target is labelled with its name. A name starting with an uppercase ASCII
            // letter also gets the target mileage, and the measured mileage is appended in
            // brackets while the offset is below 1e9.
            tagStakeNode node = getCurrentStakeNode();
            if (node != null)
            {
                pt1[0] = node.getNorth(); pt1[1] = node.getEast();
                ptSelected = mapView.coordToScreen(pt1[0], pt1[1]);

                paint.setColor(mapView.getLineDigits());
                canvas.drawCircle(ptSelected.x, ptSelected.y, paint.getStrokeWidth() * 3.0f, paint);

                String strName = node.getName();

                paint.setColor(Color.rgb(255, 0, 0));
                paint.setTextSize(10 * fTextRatio);

                if (!strName.isEmpty()) {
                    char ch = strName.charAt(0);
                    if (ch >= 'A' && ch <= 'Z') {
                        strName = TextUtil.format2("%s(%s)", node.getName(), TextUtil.formatDoubleAuto(node.getMileage(), true));
                    }
                }
                if (stakeResult != null && stakeResult.getOffset() < 1000000000.0) {
                    strName = strName + TextUtil.format2("[%.3f]", stakeResult.getMileage());
                }

                canvas.drawText(strName, ptSelected.x + 6.0f * fTextRatio, ptSelected.y + 2.0f * fTextRatio, paint);
            }
        }

        // TPS devices show the angle difference text centred at the top whenever a target marker
        // was drawn.
        if(AppHelper.isTpsDevice() && ptSelected != null){
            String strName = DisplayItemFormatter.getInstance().getAngleDifferenceText();
            paint.setColor(mapView.getLineDigits());
            paint.setTextSize((int)(20 * fTextRatio));
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(strName, canvas.getWidth() / 2, paint.getTextSize(), paint);
        }

        //繪置目標標識
        if (stakeResult != null) {

            // The flag is placed at station plus deltas; its bitmap is decoded from resources on
            // every draw.
            pt1[0] = stationE + stakeResult.getDeltaNorth(); pt1[1] = stationN + stakeResult.getDeltaEast();
            Point ptItem = mapView.coordToScreen(pt1[0], pt1[1]);

            paint.setColor(Color.rgb(255, 0, 0));
            Bitmap bitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), R.drawable.stakeout_flag_red_48);

            int fOffset = (int)(fTextRatio / 2.0f);
            canvas.drawBitmap(bitmap, ptItem.x - 5 * fOffset, ptItem.y - bitmap.getHeight() + 7*fOffset, paint);

            // With a foot point, a dashed line joins the foot to the raw target computed earlier.
            if (stakeResult.hasFootPoint()) {
                pt1[0] = stationE + stakeResult.getRawDeltaN(); pt1[1] = stationN + stakeResult.getRawDeltaE();
                Point pt10 = mapView.coordToScreen(pt1[0], pt1[1]);
                if (pt10 != null) {
                    pt1[0] = stakeResult.getFootNorth(); pt1[1] = stakeResult.getFootEast();
                    Point pt20 = mapView.coordToScreen(pt1[0], pt1[1]);

                    paint.setColor(Color.RED);
                    paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
                    canvas.drawLine(pt20.x, pt20.y, pt10.x, pt10.y, paint);
                    paint.setPathEffect(null);
                }
            }

            // On TPS devices outside distance mode drawing stops after the flag, with no rubber
            // band and no prompts.
            if (AppHelper.isTpsDevice()) {
                if (SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
                    return;
                }
            }


            //以橡皮筋连接当前点与设计点
            paint.setColor(Color.rgb(255, 0, 255));

            // A magenta line joins the station to the target; in layouts 1 to 4 with a target, a
            // dashed line also joins it to the raw target at the measured mileage.
            pt1[0] = stationE; pt1[1] = stationN;
            Point ptSurvey = mapView.coordToScreen(pt1[0], pt1[1]);

            canvas.drawLine(ptSurvey.x, ptSurvey.y, ptItem.x, ptItem.y, paint);

            if (currentStakeNode != null && getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT && layoutMode != 0)
            {
                pt1[0] = stationE + stakeResult.getRawDeltaN(); pt1[1] = stationN + stakeResult.getRawDeltaE();
                Point pt10 = mapView.coordToScreen(pt1[0], pt1[1]);

                //以橡皮筋连接当前点与准点
                paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
                canvas.drawLine(ptSurvey.x, ptSurvey.y, pt10.x, pt10.y, paint);
                paint.setPathEffect(null);
            }

            // Cross-section results get no range prompts.
            if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION)
            {
                return;
            }

            paint.setColor(Color.rgb(0, 158, 219));

            double		rPromptTargetDistance = StakeoutSettings.getInstance().getPromptRange();

            //提示
            if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
                // Inside the record range the alarm repeats faster as the target nears: 3500 ms
                // above 5 cm, 2500 above 2 cm, 1500 above 1 cm, otherwise 500. At 3 cm the
                // interval is 2500 ms.
                int iDelay = 500;
                if (stakeResult.getDistance() > 0.05) {
                    iDelay = 3500;
                } else if (stakeResult.getDistance() > 0.02) {
                    iDelay = 2500;
                } else if (stakeResult.getDistance() > 0.01) {
                    iDelay = 1500;
                }

                StakeoutAlarmManager.getInstance().alertWithInterval(10, iDelay);

                //範圍內
                paint.setColor(Color.rgb(46, 204, 113));
                drawTargetCircles(canvas, mapView.toScreenLengthY(rPromptTargetDistance), ptItem, paint);
            } else {
                // Bands scale with the prompt range. With a range of 1.0: 0.7 m gives band 3 with
                // a 10000 ms alarm, 1.5 m gives band 2 and 2.5 m gives band 1, each announcing its
                // limit once, and beyond 3 m guidance is spoken on every draw.
                if (stakeResult.getDistance() < rPromptTargetDistance) {
                    int iDelay = 2500;
                    if (stakeResult.getDistance() > 0.5) {
                        iDelay = 10000;
                    } else if (stakeResult.getDistance() > 0.2) {
                        iDelay = 6000;
                    } else if (stakeResult.getDistance() > 0.1) {
                        iDelay = 4500;
                    } else if (stakeResult.getDistance() > 0.05) {
                        iDelay = 3500;
                    }

                    StakeoutAlarmManager.getInstance().alertWithInterval(10, iDelay);
                    if (promptState != 3) {
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
                    }

                    promptState = 3;

                    drawTargetCircles(canvas, mapView.toScreenLengthY(rPromptTargetDistance), ptItem, paint);
                } else if (stakeResult.getDistance() < 2 * rPromptTargetDistance) {
                    // The announced limit is converted to the project length unit, so a 1 m range
                    // reads as 2 m, or the same distance in the chosen unit.
                    if (promptState != 2) {
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

                        String strPrompt = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(2 * rPromptTargetDistance) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(strPrompt);
                    }

                    promptState = 2;

                    drawTargetCircles(canvas, mapView.toScreenLengthY(rPromptTargetDistance), ptItem, paint);
                } else if (stakeResult.getDistance() < 3 * rPromptTargetDistance) {
                    if (promptState != 1) {
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

                        String strPrompt = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(3 * rPromptTargetDistance) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
                        SpeechAnnouncer.getInstance().enqueueIfAllowed(strPrompt);
                    }

                    promptState = 1;

                    drawTargetCircles(canvas, mapView.toScreenLengthY(rPromptTargetDistance), ptItem, paint);
                } else {
                    // The deviate message is spoken only when leaving bands 1 to 3; after a reset
                    // to 100 the state stays at 100 while far away, so no message is given.
                    if (promptState != 0) {
                        if (promptState < 10) {
                            SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
                            promptState = 0;
                        }
                    }

                    // Depending on the setting, guidance is spoken as forward and side parts or as
                    // the plain deltas.
                    if (StakeoutSettings.getInstance().shouldPromptDirection()) {
                        SpeechAnnouncer.getInstance().speakDirection(stakeResult.getDeltaForward(), stakeResult.getSideDistance());
                    } else {
                        //提示dx,dy
                        SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
                    }

                }
            }
        }
    }

    /**
     * Panning, scaling and fitting act only on the cross-section transform, and only after draw
     * has created it.
     */
    public void moveMap(float fX, float fY) {
        if (mapView != null) {
            mapView.panBy(fX, fY);
        }
    }

    /**
     * The section view plots height in the north slot and offset in the east slot, so the centre
     * becomes the given height at the current measured offset; it returns false until both the
     * view and a result exist.
     */
    public boolean moveMapToCoord(tagNEhCoord coord, boolean bAnimation) {
        if (mapView == null || stakeResult == null) {
            return false;
        }

        tagNEhCoord coordCenter = new tagNEhCoord();

        coordCenter.setNorth(coord.getHeight());
        coordCenter.setEast(stakeResult.getOffset());

        return mapView.updateCenter(coordCenter, bAnimation);
    }

    public void setMapScale(double rScale)
    {
        if (mapView == null) {
            return;
        }

        mapView.zoomAtCenter(rScale);
    }

    public void rotateMap(float x, float y, double dAngle) {
        if (mapView != null) {
            mapView.zoomAt(x, y, dAngle);
        }
    }

    /**
     * Collects bounds over all section nodes when there are at least two, plus the measured point.
     * Its height is design height minus delta height (12 − 1.5 = 10.5), and the offset range is
     * widened to include 0 so the centre line stays in view.
     */
    public boolean fitMapToContent()
    {
        if (mapView == null) {
            return false;
        }

        boolean hasMinMax = false;

        double[] minX = new double[1]; double[] minY = new double[1]; double[] maxX = new double[1]; double[] maxY = new double[1];
        if (crossSectionItem != null && crossSectionItem.getSectionCount() >= 2)
        {
            for (int index = 0; index < crossSectionItem.getSectionCount(); ++index)
            {
                tagSectionNode sectionNode = crossSectionItem.getSectionNode(index);
                if (hasMinMax)
                {
                    minX[0] = Math.min(sectionNode.getHeight(), minX[0]); minY[0] = Math.min(sectionNode.getOffset(), minY[0]);
                    maxX[0] = Math.max(sectionNode.getHeight(), maxX[0]); maxY[0] = Math.max(sectionNode.getOffset(), maxY[0]);
                }
                else
                {
                    minX[0] = maxX[0] = sectionNode.getHeight();
                    minY[0] = maxY[0] = sectionNode.getOffset();
                    hasMinMax = true;
                }
            }
        }

        if (stakeResult != null)
        {
            if (hasMinMax)
            {
                minX[0] = Math.min(stakeResult.getDesignHeight() - stakeResult.getDeltaHeight(), minX[0]); maxX[0] = Math.max(stakeResult.getDesignHeight() - stakeResult.getDeltaHeight(), maxX[0]);
                minY[0] = Math.min(stakeResult.getOffset(), minY[0]); maxY[0] = Math.max(stakeResult.getOffset(), maxY[0]);
            }
            else
            {
                minX[0] = maxX[0] = stakeResult.getDesignHeight() - stakeResult.getDeltaHeight();
                minY[0] = maxY[0] = stakeResult.getOffset();
                hasMinMax = true;
            }

            minY[0] = Math.min(0.0, minY[0]);
            maxY[0] = Math.max(0.0, maxY[0]);

        }

        if (hasMinMax && mapView != null)
        {
            mapView.fitRangeWithMin(minX[0], maxX[0], minY[0], maxY[0], 0.8, false, 0.0005);
        }

        return hasMinMax;
    }

    /**
     * Frames the station and, at most, the two nodes at the ends of the index span taken from the
     * up, fill and right indices, each index also bringing in its predecessor. The margin factor
     * grows with the span: UpIndex 3 alone spans 2 to 3 and uses 0.5, a span of two uses 0.6, and
     * wider spans use 0.7.
     */
    public void fitMapToSection() {
        if (mapView == null) {
            return;
        }

        if (stakeResult == null || crossSectionItem == null || sectionStakeResult == null)
        {
            return;
        }

        double minX = stationH;
        double maxX = minX;
        double minY = stakeResult.getOffset();
        double maxY = minY;
        int    rightIndex = -1000;
        int    leftIndex = 1000;
        if (sectionStakeResult.getUpIndex() > 0)
        {
            rightIndex = Math.max(-1000, sectionStakeResult.getUpIndex());
            leftIndex = Math.min(1000, sectionStakeResult.getUpIndex() - 1);
        }

        if (sectionStakeResult.getFillIndex() > 0)
        {
            rightIndex = Math.max(rightIndex, sectionStakeResult.getFillIndex());
            leftIndex = Math.min(leftIndex, sectionStakeResult.getFillIndex() - 1);
        }

        if (sectionStakeResult.getRightIndex() > 0)
        {
            rightIndex = Math.max(rightIndex, sectionStakeResult.getRightIndex());
            leftIndex = Math.min(leftIndex, sectionStakeResult.getRightIndex() - 1);
        }

        if (leftIndex >= 0 && leftIndex < crossSectionItem.getSectionCount())
        {
            tagSectionNode sectionNode = crossSectionItem.getSectionNode(leftIndex);
            minX = Math.min(minX, sectionNode.getHeight()); maxX = Math.max(maxX, sectionNode.getHeight());
            minY = Math.min(minY, sectionNode.getOffset()); maxY = Math.max(maxY, sectionNode.getOffset());
        }

        if (rightIndex >= 0 && rightIndex < crossSectionItem.getSectionCount())
        {
            tagSectionNode sectionNode = crossSectionItem.getSectionNode(rightIndex);
            minX = Math.min(minX, sectionNode.getHeight()); maxX = Math.max(maxX, sectionNode.getHeight());
            minY = Math.min(minY, sectionNode.getOffset()); maxY = Math.max(maxY, sectionNode.getOffset());
        }

        mapView.fitRangeWithMin(minX, maxX, minY, maxY, rightIndex - leftIndex > 2 ? 0.7 : (rightIndex - leftIndex > 1 ? 0.6 : 0.5), false, 0.0005);
    }

    //横断图
    private void drawCrossSection(Canvas canvas, MapTransform mapView) {
        // Draws the section profile, its labels and the measured point's relation to it; nothing
        // is drawn without an active section item.
        if (!isCrossSectionEnabled() || mapView == null) {
            return;
        }

        if (crossSectionItem == null) {
            return;
        }

        // Both operands are int, so the ratio is a whole number: a 700-pixel short side gives 2.
        float fTextRatio = Math.min(canvas.getWidth(), canvas.getHeight()) / 240;

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * fTextRatio);

        tagSectionNode sectionNode;
        //标准线路
        if(crossSectionItem.getSectionCount() >= 2){
            double[] aPt = new double[crossSectionItem.getSectionCount() * 2];
            for (int i = 0; i < crossSectionItem.getSectionCount(); ++i) {
                sectionNode = crossSectionItem.getSectionNode(i);

                aPt[2 * i] = sectionNode.getHeight();
                aPt[2 * i + 1] = sectionNode.getOffset();
            }

            float[] floatPointList = mapView.coordsToScreen(aPt);

            //标尺
            paint.setStrokeWidth(1.0F);
            // A dashed green line runs the full canvas height through each node's screen x as a
            // ruler.
            paint.setColor(Color.GREEN);
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            for (int i = 0; i < floatPointList.length; i += 2) {
                canvas.drawLine(floatPointList[i + 0], 0.0F, floatPointList[i + 0], canvas.getHeight(), paint);
            }

            paint.setPathEffect(null);

            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            paint.setStrokeWidth(AppHelper.dpToPx(1));
            for (int i = 0; i < crossSectionItem.getSectionCount(); ++i) {
                sectionNode = crossSectionItem.getSectionNode(i);

                // Nodes at zero offset draw no segment; every other node is joined to its
                // neighbour toward the centre, i + 1 on the negative side and i − 1 on the
                // positive side, dashed for TYPE_NULL.
                if (Math.abs(sectionNode.getOffset()) < 0.0001) {
                    continue;
                }

                paint.setColor(mapView.getLineDigits());
                if (sectionNode.getNodeType() == SectionNodeType.TYPE_NULL) {
                    paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                } else {
                    //绘制坡度值
                    tagSectionNode sectionNode0 = null;
                    if (sectionNode.getOffset() < 0.0 && i < crossSectionItem.getSectionCount() - 1) {
                        sectionNode0 = crossSectionItem.getSectionNode(i + 1);
                    } else if (sectionNode.getOffset() > 0.0 && i > 0) {
                        sectionNode0 = crossSectionItem.getSectionNode(i - 1);
                    }

                    if (sectionNode0 != null)
                    {
                        String strSlopeName = "";
                        // TYPE_SLOPE labels read as 1:n with n = |offset change / height change|,
                        // TYPE_KERB labels show the height step in the project unit, and others
                        // show a percent grade. An offset change of 3 over a height change of 2
                        // reads 1:1.5 as a slope or 66.67% as a grade.
                        if (sectionNode.getNodeType() == SectionNodeType.TYPE_SLOPE) {
                            strSlopeName = "1:" + TextUtil.formatDoubleAuto(Math.abs((sectionNode.getOffset() - sectionNode0.getOffset()) / (sectionNode.getHeight() - sectionNode0.getHeight())), true);
                        } else {
                            if (sectionNode.getNodeType() == SectionNodeType.TYPE_KERB) {
                                strSlopeName = TextUtil.formatDoubleAuto((Math.abs(unitType.fromMeters(sectionNode.getHeight() - sectionNode0.getHeight()))), true) + unitType.getSuffix();
                            } else {
                                strSlopeName = TextUtil.formatDoubleAuto(Math.abs((sectionNode.getHeight() - sectionNode0.getHeight()) / (sectionNode.getOffset() - sectionNode0.getOffset()) * 100.), true) + "%";
                            }
                        }

                        Point ptSlope = mapView.coordToScreen((sectionNode.getHeight() + sectionNode0.getHeight()) / 2.0, (sectionNode.getOffset() + sectionNode0.getOffset()) / 2.0);
                        canvas.drawText(strSlopeName,
                                ptSlope.x,
                                ptSlope.y - fTextRatio,
                                paint);
                    }

                    // Segments on the side reported by getSide are drawn red.
                    if (sectionNode.getOffset() * crossSectionItem.getSide() > 0.0) {
                        paint.setColor(Color.RED);
                    }

                }

                if (sectionNode.getOffset() < 0.0 && i < crossSectionItem.getSectionCount() - 1) {
                    canvas.drawLine(floatPointList[2 * i + 0], floatPointList[2 * i + 1],
                            floatPointList[2 * i + 2], floatPointList[2 * i + 3],
                            paint);
                } else if (sectionNode.getOffset() > 0.0 && i > 0) {
                    canvas.drawLine(floatPointList[2 * i - 2], floatPointList[2 * i - 1],
                            floatPointList[2 * i + 0], floatPointList[2 * i + 1],
                            paint);
                }

                if (sectionNode.getNodeType() == SectionNodeType.TYPE_NULL) {
                    paint.setPathEffect(null);
                }
            }


            // Labels skip centre nodes, a negative-offset node whose node i − 1 is TYPE_NULL, and
            // a positive-offset node whose node i + 1 is TYPE_NULL.
            for (int i = 0; i < crossSectionItem.getSectionCount(); ++i) {
                sectionNode = crossSectionItem.getSectionNode(i);
                if (Math.abs(sectionNode.getOffset()) < 0.0001) {
                    continue;
                }

                if (sectionNode.getOffset() < 0.0 && i > 0 && crossSectionItem.getSectionNode(i - 1).getNodeType() == SectionNodeType.TYPE_NULL) {
                    continue;
                }

                if (sectionNode.getOffset() > 0.0 && i < crossSectionItem.getSectionCount() - 1 && crossSectionItem.getSectionNode(i + 1).getNodeType() == SectionNodeType.TYPE_NULL) {
                    continue;
                }

                //绘制坡宽(顶距)
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(mapView.getLineDigits());

                // The offset label sits along the top edge, and the name with its height is drawn
                // rotated 270° beside the node.
                String strName = TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getOffset()), true) + unitType.getSuffix();
                canvas.drawText(strName, floatPointList[2 * i + 0], paint.getTextSize() * 1.3F,
                        paint);

                paint.setColor(Color.BLUE);
                paint.setTextAlign(Paint.Align.LEFT);

                canvas.drawCircle(floatPointList[2 * i + 0], floatPointList[2 * i + 1],
                        AppHelper.dpToPx(2), paint);

                //绘制点名
                strName = TextUtil.format2("%s(%s)", sectionNode.getNodeName(), TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getHeight()), true) + unitType.getSuffix());

                // save and restore keep the rotation confined to this one label.
                canvas.save();
                canvas.rotate(270.0F, floatPointList[2 * i + 0], floatPointList[2 * i + 1]);
                canvas.drawText(strName, floatPointList[2 * i + 0] + AppHelper.dpToPx(6), floatPointList[2 * i + 1] + paint.getTextSize() * 0.3F, paint);

                canvas.restore();
            }
        }

        tagStakeResult result = this.stakeResult;
        if (result != null) {
            double[] aPt = new double[]{0.0, result.getOffset() - this.stakeResult.getOffset()};

            float[] floatPointList = mapView.coordsToScreen(aPt);

            //范围档距
            paint.setColor(mapView.getLineDigits());
            canvas.drawLine(floatPointList[0], 0.0F, floatPointList[0], canvas.getHeight(), paint);

            // The station height and the measured offset place the measured point in the section
            // view's coordinates.
            tagNEhCoord pLook = new tagNEhCoord();
            pLook.setNorth(this.stationH);
            pLook.setEast(this.stakeResult.getOffset());

            aPt[0] = pLook.getNorth();
            aPt[1] = pLook.getEast();
            float[] floatPointList1 = mapView.coordsToScreen(aPt);

            //标识当前点绘制
            paint.setColor(Color.GREEN);
            canvas.drawCircle(floatPointList1[0], floatPointList1[1], AppHelper.dpToPx(6), paint);

            paint.setColor(Color.RED);
            canvas.drawCircle(floatPointList1[0], floatPointList1[1], AppHelper.dpToPx(2), paint);

            //以橡皮筋连接根点与设计点
            paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
            canvas.drawLine(floatPointList1[0], 0.0F, floatPointList1[0], canvas.getHeight(), paint);
            paint.setPathEffect(null);

            paint.setTextSize(fTextRatio * 12);
            canvas.drawText(TextUtil.formatFixed(stakeResult.getOffset(), 3, true), floatPointList1[0], paint.getTextSize() * 2, paint);

            //绘制最近断面
            if (sectionStakeResult != null)
            {
                paint.setStrokeWidth(2.0f);
                // Without a valid pick, magenta lines show the computed right and up deltas. With
                // a segment pick, a dashed line runs to the interpolated height above or below the
                // station and the segment is thickened; with a node pick, a line runs to that
                // node.
                if (sectionNodeIndex < 0 || sectionNodeIndex >= crossSectionItem.getSectionCount())
                {
                    paint.setColor(Color.rgb(255, 0, 255));

                    if (sectionStakeResult.getRightIndex() > 0)
                    {
                        double[] aPt11 = new double[]{pLook.getNorth(), pLook.getEast() + sectionStakeResult.getDetalRight()};
                        float[] floatPointList11 = mapView.coordsToScreen(aPt11);

                        canvas.drawLine(floatPointList1[0], floatPointList1[1],
                                floatPointList11[0], floatPointList11[1],
                                paint);
                    }

                    if (sectionStakeResult.getUpIndex() > 0)
                    {
                        double[] aPt11 = new double[]{pLook.getNorth() + sectionStakeResult.getDetalH(), pLook.getEast()};
                        float[] floatPointList11 = mapView.coordsToScreen(aPt11);

                        canvas.drawLine(floatPointList1[0], floatPointList1[1],
                                floatPointList11[0], floatPointList11[1],
                                paint);
                    }
                }
                else
                {
                    float[] floatPointList11;
                    paint.setColor(Color.RED);
                    if (sectionSegmentHit)
                    {
                        sectionNode = crossSectionItem.getSectionNode(sectionNodeIndex);
                        tagSectionNode sectionNode1 = crossSectionItem.getSectionNode(sectionNodeIndex - 1);

                        aPt = new double[]{sectionNode1.getHeight(), sectionNode1.getOffset(), sectionNode.getHeight(), sectionNode.getOffset()};
                        float[] floatPointList2 = mapView.coordsToScreen(aPt);
                        double[] aPt11 = new double[]{pLook.getNorth() + sectionStakeResult.getDetalH(), pLook.getEast()};
                        floatPointList11 = mapView.coordsToScreen(aPt11);
                        paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                        canvas.drawLine(floatPointList2[0], floatPointList2[1], floatPointList11[0], floatPointList11[1], paint);
                        paint.setPathEffect(null);
                        float lineWidth = paint.getStrokeWidth();

                        paint.setStrokeWidth(AppHelper.spToPx(2));
                        canvas.drawLine(floatPointList2[0], floatPointList2[1],
                                        floatPointList2[2], floatPointList2[3],
                                        paint);

                        paint.setStrokeWidth(lineWidth);
                    }
                    else
                    {
                        aPt = new double[]{pLook.getNorth() + this.sectionStakeResult.getDetalH(), pLook.getEast() + this.sectionStakeResult.getDetalRight()};
                        floatPointList11 = mapView.coordsToScreen(aPt);
                    }

                    canvas.drawCircle(floatPointList11[0], floatPointList11[1], AppHelper.spToPx(2), paint);
                    paint.setColor(Color.rgb(255, 0, 255));
                    canvas.drawLine(floatPointList1[0], floatPointList1[1], floatPointList11[0], floatPointList11[1], paint);
                }

                paint.setColor(Color.rgb(255, 0, 255));
                // A positive fill index adds the line from the station to the perpendicular foot
                // on the slope.
                if (sectionStakeResult.getFillIndex() > 0) {
                    float[] floatPointList2 = mapView.coordsToScreen(new double[]{pLook.getNorth() + sectionStakeResult.getDetalFill(), pLook.getEast() + sectionStakeResult.getDetalR()});
                    canvas.drawLine(floatPointList1[0], floatPointList1[1], floatPointList2[0], floatPointList2[1], paint);
                }
            }
        }
    }

    /**
     * Sends the current mode's value to the dispatcher without recomputing anything: mileage, part
     * count, node name or pitch in point mode, the section name in cross-section mode and 0 in
     * conical mode.
     */
    public void updateStakeInfo() {
        switch (stakeType) {
            case ROAD_STAKE_TYPE_POINT: {
                int layoutView = getEffectiveLayoutMode();

                // Layout 1 falls back to the start station when there is no target.
                if (layoutView == 1)
                {
                    FunctionDispatcher.getInstance().dispatchResult((currentStakeNode != null) ? currentStakeNode.getMileage() : getMinDistance(), "");
                }
                else if (layoutView == 3)
                {
                    FunctionDispatcher.getInstance().dispatchResult(divisionCount, "");
                }
                else if (layoutView == 2)
                {
                    FunctionDispatcher.getInstance().dispatchResult(0.0, (currentStakeNode != null) ? currentStakeNode.getName() : "");
                }
                else if (layoutView == 4)
                {
                    FunctionDispatcher.getInstance().dispatchResult(intervalDistance, "");
                }
            }
            break;

            case ROAD_STAKE_TYPE_CROSS_SECTION:
            {
                FunctionDispatcher.getInstance().dispatchResult(0.0, section != null ? section.name : "");
            }
            break;

            case ROAD_STAKE_TYPE_CONICAL_SLOPE:
            {
                FunctionDispatcher.getInstance().dispatchResult(0, "");
            }
            break;

            default:
                break;
        }
    }



}
