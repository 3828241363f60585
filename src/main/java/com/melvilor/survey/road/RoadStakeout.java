/*
 * Runs road stakeout on top of RoadManager. It keeps the stake type, a stage number, side-pile
 * settings and a station, and turns them into one target (stakePoint) or a cross-section. It
 * measures each position against that target and draws either the map view or the section view,
 * with distance-based alarms and speech. Setters and moveNext/movePrevious change the selection
 * and call refreshStake, which runs updateStakeItems to rebuild the target and then
 * updateNavigation to recompute the result. calculateStakeResult fills the shared stakeResult and
 * sectionStakeResult, which drawStakeout and drawSection then read.
 */
package com.melvilor.survey.road;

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
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.VectorNodeText;
import com.melvilor.lineroadlib.tagConicalSlopeItem;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagNodeText;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagRoadBridgeItem;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.railway.RailwayManager;
import com.melvilor.survey.section.CrossSectionTemplate;
import com.melvilor.survey.triangle.TriangleNetModel;

import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.map.ColoredLayer;
import app.map.MapTransform;
import survey.geometry.SurveyMode;

import java.util.ArrayList;

/**
 * Adds the stakeout state machine to RoadManager: the stage and side fields below decide which
 * point is staked, and the inherited list indices (pointIndex, transectIndex, sectionIndex,
 * roadIndex, slopeIndex) pick entries from the road's lists.
 */
public class RoadStakeout extends RoadManager {

  /**
   * Starts as point stakeout. setStakeType changes it and saves it to RoadStakeoutConfig; loadRoad
   * and reset put it back to point stakeout.
   */
  private RoadStakeType stakeType = RoadStakeType.ROAD_STAKE_TYPE_POINT;

  /**
   * Sub-mode of the stake type, as read by updateStakeItems. Stage 0 builds no target, stage 1
   * builds it from station, stage 2 takes it from a list entry, and stage 3 is the cross-section
   * template mode. resolveStakeMode picks a valid value when the type changes.
   */
  private int stage = 0;

  /**
   * Side-pile mode. 0 means no side pile. 1 negates offsets and uses the false side of
   * getSectionWidth and getAssistRoadNodeList, and 2 uses the true side. 3 sweeps sideIndex across
   * both sides of the centre line.
   */
  private int sideMode = 0;

  /**
   * Signed lateral position in sideMode 3. 0 is the centre line, +n is the n-th side line on the
   * true side and -n the n-th on the false side. Without side lines it stays within -1..1 and is
   * multiplied by offsetDistance.
   */
  private int sideIndex = -1;

  /**
   * Sweep direction of sideIndex in sideMode 3. moveNext and movePrevious flip it each time the
   * station changes, so one station is swept outward one way and the next station the other way.
   */
  private boolean forward = true;

  /**
   * Anchor of the pile-interval grid. Stepping and snapping count whole intervals from it. It is
   * not moved when a result lands on a key point or a road end, so later steps stay on the
   * original grid. setStation re-anchors it.
   */
  private double lastStation = 0.0;

  /**
   * Target mileage for stage 1. moveNext, movePrevious and setStation change it, and so does
   * calculateStakeResult when following is on.
   */
  private double station = 0.0;
  
  /**
   * Passed as the reversed flag to getNodeFormMileage and getSectionWidth for the station target.
   */
  private boolean reversed = false;

  /**
   * Side pile choice outside sideMode 3. 0 uses the typed offsetDistance, and n > 0 uses side line
   * n-1 of the side chosen by sideMode.
   */
  private int offsetIndex = 0;

  /**
   * Typed lateral distance for side piles. setOffsetDistance ignores changes under 0.0001.
   */
  private double offsetDistance = 0.0;

  /**
   * Library entry of the loaded road, set by loadRoad and cleared by reset. getRoadName reads its
   * name from it.
   */
  RoadFileItem currentRoad = null;

  /**
   * File path of the loaded road. loadRoad compares it case-insensitively to skip reloading the
   * same road.
   */
  private String roadName = "";

  // 绘图
  private Paint paint = null;
  
  // 当前放样的点
  private RoadSectionItem stakePoint = null;
  
  /**
   * Reused holder filled from getRoadBridgeItem(roadIndex) in updateStakeItems. It is null when
   * roadIndex is out of range, and drawing and the bridge result depend on that null.
   */
  private tagRoadBridgeItem bridgeItem = null;
  
  /**
   * Reused holder for the conical slope at slopeIndex. It is null when no valid slope is selected.
   */
  private tagConicalSlopeItem conicalItem = null;

  /**
   * Polyline through the cone's curve nodes, rebuilt on each cone refresh. calculateStakeResult
   * locates the position on it, and drawStakeout draws it.
   */
  private PolylineElement slopeCurve = null;
  
  // 节点列表
  private AbstractSectionList stakeNodeList = new ProfileSectionList();

  /**
   * Picks the stake station nearest to a measured mileage. Results within 0.001 of an end snap to
   * that end. Otherwise the method steps from lastStation by the pile interval toward the mileage,
   * as long as each step gets closer. It then lets a closer key point win if key points are
   * enabled. Example: lastStation 100, interval 20, mileage 147 steps to 120, then 140, and stops
   * because 160 would be 13 away, not under 7. A key node at 145 then wins with a distance of 2.
   */
  private double snapStation(double station) {
    double resultStation = lastStation;

    boolean bSnap = false;

    // A tolerance of 0.001 treats mileages at or just inside the ends as the ends themselves, so
    // the grid is never stepped past the road limits.
    if (station < getStartMileage() + 0.001) {
      resultStation = getStartMileage();
      bSnap = true;
    } else if (station > getEndMileage() - 0.001) {
      resultStation = getEndMileage();
      bSnap = true;
    } else {
      // 行走 向前
      if (resultStation < station) {
        // Each step must strictly reduce the distance, and the break stops once the mileage is
        // reached or passed. A zero interval fails the test at once, so the result stays at
        // lastStation.
        while (Math.abs(RoadStakeoutConfig.getInstance().getRoadPileInterval() + resultStation - station)
            < Math.abs(resultStation - station)) {
          resultStation += RoadStakeoutConfig.getInstance().getRoadPileInterval();
          if (resultStation >= station)
             break;
        }
        
        // Scans road nodes in index order and stops after the first node beyond the mileage. When
        // nodes are in ascending mileage, this considers the nearest key point on each side. A key
        // point only wins if it is strictly closer than the grid result.
        if (RoadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
          tagStakeNode stakeNode = new tagStakeNode();
          for ( int i = 0; i < getRoadNodeCount(); i++) {
            getRoadNodeItem(i, stakeNode);

            if (Math.abs(stakeNode.getMileage() - station) < Math.abs(resultStation - station)) {
              resultStation = stakeNode.getMileage();
              bSnap = true;
            }

            if (stakeNode.getMileage() > station) {
              break;
            }
          }
        }

      } else {
        // Mirror of the forward case for a mileage behind lastStation. It steps down by the
        // interval while each step gets closer and breaks on reaching or passing the mileage.
        while (Math.abs(resultStation - RoadStakeoutConfig.getInstance().getRoadPileInterval() - station)
            < Math.abs(resultStation - station)) {
          resultStation -= RoadStakeoutConfig.getInstance().getRoadPileInterval();
          if (resultStation <= station)
            break;
        }

        if (RoadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
          tagStakeNode stakeNode = new tagStakeNode();
          // Scans from the last node downward and stops after the first node below the mileage.
          for (int i = getRoadNodeCount() - 1; i >= 0; i--) {
            getRoadNodeItem(i, stakeNode);

            if (Math.abs(stakeNode.getMileage() - station) < Math.abs(resultStation - station)) {
              resultStation = stakeNode.getMileage();
              bSnap = true;
            }

            if (stakeNode.getMileage() < station) {
              break;
            }
          }
        }
      }
    }

    // Only a pure grid result becomes the new anchor. Key-point and end snaps leave lastStation
    // where it was.
    if (!bSnap) {
      lastStation = resultStation;
    }

    return resultStation;
  }

  // 更新单个放样点
  private void updateStakeItems(boolean updateSection) {
    // Rebuilds stakePoint from stakeType and stage. For bridge and cone types it also rebuilds
    // bridgeItem, or conicalItem, slopeCurve and stakeNodeList. It hands side-pile settings to
    // setStakeMode. With updateSection it also reruns navigation and refreshes the display.
    // speakState 100 blocks the deviation announcement in drawStakeout and makes the next distance
    // band announce again.
    speakState = 100;
    
    // These two values are what setStakeMode receives. offset_scale is a side line number, and
    // lateralOffset is sent only when that number is 0.
    double lateralOffset = 0.0;
    int offset_scale = 0;
    
    switch (stakeType) {
      case ROAD_STAKE_TYPE_POINT: {
        switch (stage) {
          // Stage 0 stakes no point. Only the typed side offset is worked out, so setStakeMode
          // still gets the side settings.
          case 0:
            // 侧桩的边桩标识

            if (sideMode != 0) {
              offset_scale = offsetIndex;
              // With a side line chosen (offsetIndex > 0), the lateral offset stays 0 because the
              // line is passed by number instead.
              lateralOffset = offsetIndex == 0 ? offsetDistance : 0.0;

              if (sideMode == 1) {
                lateralOffset = -lateralOffset;
              }
            }

            stakePoint = null;
            break;
          // Stage 1 builds the target at station, shifted sideways by the side-pile settings.
          case 1: {
            if (sideMode == 3) {
              // 绕中线
              if (getSideLineCount() > 0) {
                // The absolute sideIndex is the side line number and the sign chooses the side.
                // Example: sideIndex -2 reads getSectionWidth(false, 1, ...) and negates it.
                // sideIndex 0 leaves the centre line with offset 0.
                offset_scale = Math.abs(sideIndex);

                if (offset_scale > 0) {
                  lateralOffset = getSectionWidth(sideIndex > 0, offset_scale - 1, station, reversed);

                  if (sideIndex < 0) {
                    lateralOffset = -lateralOffset;
                  }
                }
              } else {
                // Without side lines the sweep uses the typed distance. With offsetDistance 5,
                // sideIndex -1 gives -5, 0 gives 0 and 1 gives 5.
                lateralOffset = sideIndex * offsetDistance;
              }
            } else {
              // 侧桩的边桩标识
              if (sideMode != 0) {
                offset_scale = offsetIndex;

                // offsetIndex 0 uses the typed distance. offsetIndex n uses width n-1 on the side
                // chosen by sideMode == 2, at the current station.
                lateralOffset = offsetIndex == 0 ? offsetDistance : getSectionWidth(sideMode == 2, offsetIndex - 1, station, reversed);
                
                // sideMode 1 mirrors the distance to the negative side, whether it came from the
                // typed value or from a section width.
                if (sideMode == 1) {
                  lateralOffset = -lateralOffset;
                }
              }
            }

            tagStakeNode stakeNode = new tagStakeNode();
            // A failed lookup sets stakePoint to null. drawStakeout shows that case in stage 1
            // with the range-over message.
            if (getNodeFormMileage(station, reversed, lateralOffset, 90.0, stakeNode)) {
              if (stakePoint == null) {
                stakePoint = new RoadSectionItem();
              }

              stakePoint.setNode(stakeNode);

              // With elevation control on, the design height is replaced by the terrain model
              // value at the staked north/east.
              if (RoadStakeoutConfig.getInstance().isUsedElevationControl()) {
                stakePoint.height = terrainModel.calcDeltaAt(stakeNode.getNorth(), stakeNode.getEast());
              }

              // Sends the new mileage to the display layer.
              FunctionDispatcher.getInstance().dispatchResult(stakePoint.mileage, "");

            } else {
              stakePoint = null;
            }
          }
          break;
          
          case 2: {
            // Stage 2 stakes the entry at pointIndex. A null entry, for example with the -1 set by
            // loadRoad, clears the target.
            RoadSectionItem point = pointList.getSection(pointIndex);
            if (point != null) {
              // The entry's leftOffset goes to setStakeMode as the lateral offset. offset_scale
              // stays 0 in this stage.
              lateralOffset = point.leftOffset;
              
              // 设计点坐标
              if (stakePoint == null) {
                stakePoint = new RoadSectionItem();
              }

              stakePoint.copy(point);

              // The elevation override reads the terrain at the entry's own x/y, not at a computed
              // road node.
              if (RoadStakeoutConfig.getInstance().isUsedElevationControl()) {
                stakePoint.height = terrainModel.calcDeltaAt(point.x, point.y);
              }

            } else {
              stakePoint = null;
              lateralOffset = 0.0;
            }
            
            // Sends the entry name, or an empty string when nothing is picked, so the display
            // shows the current list point.
            FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);
          }
          break;
          // Unknown stages stake nothing.
          default:
            stakePoint = null;
            break;
        }
        
        // In sweep mode the road type is WAY on the centre line or when there are no side lines,
        // since offset_scale stays 0 then. Otherwise it is ASSIST_ROAD with the signed line
        // number. Example: sideIndex -2 with side lines gives ASSIST_ROAD, -2 and offset 0.0.
        if (sideMode == 3) {
          setStakeMode(offset_scale == 0 ? RoadStakeType.ROAD_STAKE_TYPE_WAY : RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD, 0.0, false, 90.0, (sideIndex < 0 ? -1 : 1) * offset_scale, offset_scale == 0 ? lateralOffset : 0.0);
        } else {
          setStakeMode(sideMode != 0 && stage != 2 ? RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD : RoadStakeType.ROAD_STAKE_TYPE_WAY, 0.0, false, 90.0, (sideMode == 1 ? -1 : 1) * offset_scale, offset_scale == 0 ? lateralOffset : 0.0);
        }
      }
      break;
      
      // Transect and cross-section stakeout share the target logic. They differ only in which list
      // stage 2 reads and in the template stage 3.
      case ROAD_STAKE_TYPE_TRANSECT:
      case ROAD_STAKE_TYPE_CROSS_SECTION: {
        switch (stage) {
          case 1: {
            // Stage 1 puts the target on the centre line at station with no lateral shift.
            tagStakeNode stakeNode = new tagStakeNode();
            if (getNodeFormMileage(station, reversed, 0.0, 90.0, stakeNode)) {
              if (stakePoint == null) {
                stakePoint = new RoadSectionItem();
              }

              stakePoint.setNode(stakeNode);

              // stakePoint has just been set here, so the mileage is always the value dispatched.
              FunctionDispatcher.getInstance().dispatchResult(stakePoint == null ? getStartMileage() : stakePoint.mileage, "");

            } else {
              stakePoint = null;
            }
          }
          break;
          
          case 2: {
            // Stage 2 reads transectList for transects and sectionList for cross-sections, each
            // with its own index.
            if (stakeType == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
                RoadSectionItem point = transectList.getSection(transectIndex);
                if (point != null) {
                  if (stakePoint == null) {
                    stakePoint = new RoadSectionItem();
                  }

                  stakePoint.copy(point);

                  FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);

                } else {
                  stakePoint = null;
                }
            } else {
              RoadSectionItem point = sectionList.getSection(sectionIndex);
              if (point != null) {
                if (stakePoint == null) {
                  stakePoint = new RoadSectionItem();
                }

                stakePoint.copy(point);

                FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);

              } else {
                stakePoint = null;
              }
            }
          }
          break;

          // Stage 3 has no single target. Cross-sections dispatch the template name instead.
          case 3:
            if (stakeType == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
              FunctionDispatcher.getInstance().dispatchResult(0.0, sectionTemplate == null ? "" : sectionTemplate.name);
            }
            stakePoint = null;
            break;
          
          default:
            stakePoint = null;
            break;
         }
        // With a target, setStakeMode gets TRANSECT with the target's mileage and reversed flag.
        // Without one it gets WAY with zeros.
        setStakeMode(stakePoint != null ? RoadStakeType.ROAD_STAKE_TYPE_TRANSECT : RoadStakeType.ROAD_STAKE_TYPE_WAY, stakePoint == null ? 0.0 : stakePoint.mileage, stakePoint == null ? false : stakePoint.reversed, 90.0, 0, 0.0);
        }
        break;
        
        // Skew bridge: the road mode is always plain WAY, and the target is a bridge node picked
        // by bridgeNodeIndex.
        case ROAD_STAKE_TYPE_SKEW_BRIDGE: {
          setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_WAY, 0.0, false, 90.0, 0, 0.0);
          
          if (roadIndex >= 0 && roadIndex < getRoadBridgeCount()) {
            if (bridgeItem == null) {
              bridgeItem = new tagRoadBridgeItem();
            }
            
            getRoadBridgeItem(roadIndex, bridgeItem);
            
            // When no azimuth was entered, the bridge's road position and azimuth are computed
            // from its mileage on the road. They are stored in the item before any node is read,
            // so the nodes are built from that position.
            if (!bridgeItem.getInputAzimuth()) {
              // 主线前进方向断链号转换
              tagStakeNode roadStakeNode = new tagStakeNode();
              if (getNodeFormMileage(bridgeItem.getMileage(), bridgeItem.getAfterMileage(), 0.0, 90.0, roadStakeNode)) {
                bridgeItem.setRoadNorth(roadStakeNode.getNorth());
                bridgeItem.setRoadEast(roadStakeNode.getEast());
                bridgeItem.setRoadAzimuth(roadStakeNode.getAzimuth());
              }
            }
            
            // Only indices 0..5 name a single node. Indices 6..8 stand for the lines between node
            // i-6 and node i-3, as drawStakeout and drawArrowMarks show, so they leave stakePoint
            // null.
            if (bridgeNodeIndex >= 0 && bridgeNodeIndex < 6) {
              tagNodeNE bridgeNode = new tagNodeNE();
              bridgeItem.getNode(bridgeNodeIndex, bridgeNode);
              
              if (stakePoint == null) {
                stakePoint = new RoadSectionItem();
              }
              
              stakePoint.x = bridgeNode.getNorth();
              stakePoint.y = bridgeNode.getEast();
              // Nodes 0..2 sit below the road elevation by centre distance times cross slope, and
              // nodes 3..5 sit above it. Example: elevation 100, centre distance 6, slope 0.02
              // gives 99.88 and 100.12.
              if (bridgeNodeIndex < 3) {
                stakePoint.height = bridgeItem.getRoadElevation() - bridgeItem.getCenterDistance() * bridgeItem.getCrossSlope();
              } else {
                stakePoint.height = bridgeItem.getRoadElevation() + bridgeItem.getCenterDistance() * bridgeItem.getCrossSlope();
              }
              
            } else {
              stakePoint = null;
            }
          } else {
            bridgeItem = null;
          }
        }
        break;
      
        // Conical slope: the road mode is WAY, and the target is one node of a list rebuilt from
        // the slope's curve.
        case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_WAY, 0.0, false, 90.0, 0, 0.0);
          
          if (slopeIndex >= 0 && slopeIndex < getConicalSlopeCount()) {
            if (conicalItem == null) {
              conicalItem = new tagConicalSlopeItem();
            }
            
            getConicalSlopeItem(slopeIndex, conicalItem);
            
            // As for bridges, a slope not already positioned on the road gets its road north, east
            // and azimuth from its mileage before the curve nodes are read.
            if (!conicalItem.isRoadPositioned()) {
              // 主线前进方向断链号转换
              tagStakeNode roadStakeNode = new tagStakeNode();
              if (getNodeFormMileage(conicalItem.getMileage(), conicalItem.isMileageBack(), 0.0, 90.0, roadStakeNode)) {
                conicalItem.setRoadNorth(roadStakeNode.getNorth());
                conicalItem.setRoadEast(roadStakeNode.getEast());
                conicalItem.setRoadAzimuth(roadStakeNode.getAzimuth());
              }
            }
            
            VectorNodeNE nodes = new VectorNodeNE();
            
            conicalItem.getCurveNodes(nodes);
              
            // The curve is rebuilt from scratch each refresh. onElementsChanged runs once all
            // points are in, before the curve is measured and sampled below.
            slopeCurve = new PolylineElement();
            for (int i = 0; i < nodes.size(); i++) {
              tagNodeNE node = nodes.get(i);
              Point3D slopePoint = new Point3D();
              slopePoint.easting = node.getNorth();
              slopePoint.northing = node.getEast();
              
              slopeCurve.addElement(slopePoint);
            }
            
            slopeCurve.onElementsChanged();
            
            // 设置配置节点
            // 清空原数据
            stakeNodeList.clearSections();

            // 逐渐进行设置
            tagNodeNE pointO = conicalItem.getCenter();
            
            // The node list is ordered O (centre, at top height), A (curve start), intermediate
            // nodes, then B (curve end). All curve nodes get top height minus slope height.
            // moveNext and movePrevious rely on this order, and drawStakeout draws lines from
            // entry 0.
            RoadSectionItem stakeNodeO = new RoadSectionItem();
            stakeNodeO.name = "O";
            stakeNodeO.x = pointO.getNorth();
            stakeNodeO.y = pointO.getEast();
            stakeNodeO.height = conicalItem.getTopHeight();
            stakeNodeList.appendSection(stakeNodeO);
            
            final double totalLength = slopeCurve.getTotalLength();
            tagStakeNode tempNodeStake = new tagStakeNode();
            slopeCurve.fillStakeNode(0.0, 0.0, tempNodeStake);
            
            RoadSectionItem stakeNodeA = new RoadSectionItem();
            stakeNodeA.name = "A";
            stakeNodeA.x = tempNodeStake.getNorth();
            stakeNodeA.y = tempNodeStake.getEast();
            stakeNodeA.height = conicalItem.getTopHeight() - conicalItem.getHeight();
            stakeNodeList.appendSection(stakeNodeA);
            
            // Intermediate nodes are placed every configured interval and named by their distance
            // along the curve. The 0.01 margin drops a node that would sit on B. Example: length
            // 10.5 and interval 2 give 2, 4, 6, 8, 10. Length 10.005 stops after 8.
            for (double mile = RoadStakeoutConfig.getInstance().getConicalSlopeInterval(); mile < totalLength - 0.01; mile += RoadStakeoutConfig.getInstance().getConicalSlopeInterval()) {
              slopeCurve.fillStakeNode(mile, 0.0, tempNodeStake);
              
              RoadSectionItem stakeNodeI = new RoadSectionItem();
              stakeNodeI.name = TextUtil.formatDoubleAuto(mile, true);
              stakeNodeI.x = tempNodeStake.getNorth();
              stakeNodeI.y = tempNodeStake.getEast();
              stakeNodeI.height = conicalItem.getTopHeight() - conicalItem.getHeight();
              stakeNodeList.appendSection(stakeNodeI);
            }
            
            slopeCurve.fillStakeNode(totalLength, 0.0, tempNodeStake);
            
            RoadSectionItem stakeNodeB = new RoadSectionItem();
            stakeNodeB.name = "B";
            stakeNodeB.x = tempNodeStake.getNorth();
            stakeNodeB.y = tempNodeStake.getEast();
            stakeNodeB.height = conicalItem.getTopHeight() - conicalItem.getHeight();
            stakeNodeList.appendSection(stakeNodeB);
            
            // Keeps the previous node if it is still inside the new list, and uses 0 otherwise.
            int nodeIndex = 0;
            if (slopeNodeIndex >= 0 && slopeNodeIndex < stakeNodeList.getSectionCount()) {
              nodeIndex = slopeNodeIndex;
            }
            // setSlopeNode returns early for an unchanged index. Forcing -1 first makes it rebuild
            // stakePoint from the freshly built list.
            slopeNodeIndex = -1;
            setSlopeNode(nodeIndex);

            
          } else {
            // An invalid slope index clears the list, curve and item, so drawing and extendBounds
            // skip the cone.
            stakeNodeList.clearSections();
            slopeCurve = null;
            conicalItem = null;
          }
          break;
      
      default:
        break;
    }
    
    // updateNavigation recentres the map and recomputes the result for the new target.
    // calculateStakeResult passes false here when it calls this method itself.
    if (updateSection) {
      updateNavigation();
  
      FunctionDispatcher.getInstance().refreshDisplay();
    }
  }
  
  // 绘图函数
  protected void drawTargetRings(Canvas canvas, float innerRadius, Point center, Paint paint) {
    // Draws three circles at one, two and three times innerRadius around the target, e.g. 20, 40
    // and 60 px for 20. It leaves the paint in STROKE style.
    paint.setStyle(Paint.Style.STROKE);

    canvas.drawCircle(center.x, center.y, innerRadius, paint);

    canvas.drawCircle(center.x, center.y, innerRadius * 2, paint);

    canvas.drawCircle(center.x, center.y, innerRadius * 3, paint);
  }

  /**
   * Advances the target one step. Bridge and cone types cycle through their nodes, stage 2 moves
   * to the next list entry without wrapping, and stage 1 first sweeps sideways (sideMode 3), then
   * moves station to the next pile or key point.
   */
  public void moveNext() {
    // Bridge indices 0..5 (nodes) and 6..8 (lines) cycle inside their own group. Example: 5 goes
    // to 0 and 8 goes to 6. A reset value of -1 goes to 0, and anything of 9 or more goes to 6.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      // 切换测量节点
      if (bridgeNodeIndex < 6) {
        if (bridgeNodeIndex + 1 < 6) {
          setBridgeNodeIndex(bridgeNodeIndex + 1);
        } else {
          setBridgeNodeIndex(0);
        }
      } else {
        if (bridgeNodeIndex + 1 < 9) {
          setBridgeNodeIndex(bridgeNodeIndex + 1);
        } else {
          setBridgeNodeIndex(6);
        }
      }
      
      FunctionDispatcher.getInstance().dispatchResult(0.0, "");
      
      return;
    }
    
    // Cone nodes wrap from the last entry back to O at index 0.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
      // 切换测量节点
      if (slopeNodeIndex + 1 < stakeNodeList.getSectionCount()) {
        setSlopeNode(slopeNodeIndex + 1);
      } else {
        setSlopeNode(0);
      }
      
      return;
    }
    
    // List stages stop at the last entry instead of wrapping.
    if (stage == 2) {
      switch (getStakeType()) {
        case ROAD_STAKE_TYPE_POINT:
          if (pointIndex + 1 < pointList.getSectionCount()) {
            setPointIndex(pointIndex + 1);
          }
          break;
        case ROAD_STAKE_TYPE_TRANSECT:
          if (transectIndex + 1 < transectList.getSectionCount()) {
            setTransectIndex(transectIndex + 1);
          }
          break;
        case ROAD_STAKE_TYPE_CROSS_SECTION:
          if (sectionIndex + 1 < sectionList.getSectionCount()) {
            setSectionIndex(sectionIndex + 1);
          }
          break;
        default:
          break;
      }
    } else if (stage == 1) {
      // The sweep first moves sideIndex toward the outer line in the current direction. Only when
      // it is already outermost does the code fall through to change station.
      if (sideMode == 3) {
        // 绕中线
        if (getSideLineCount() > 0) {
          if (forward && sideIndex < getRoadSectionCountOnSide(true)) {
            sideIndex++;
  
            refreshStake();
            return;
          }
  
          if (!forward && sideIndex > -getRoadSectionCountOnSide(false)) {
            sideIndex--;
  
            refreshStake();
            return;
          }
        } else {
          // Without side lines the sweep covers -1, 0 and 1. It only runs when a typed distance
          // larger than 0.0001 exists.
          if (offsetDistance > 0.0001) {
  
  
            if (forward && sideIndex < 1) {
              sideIndex++;
              refreshStake();
              return;
            }
  
            if (!forward && sideIndex > -1) {
              sideIndex--;
              refreshStake();
              return;
            }
          }
        }
      }
  
      // Within 0.001 of the road end there is nothing further to move to.
      if (station > getEndMileage() - 0.001) {
        return;
      }
  
      // Flipping the direction makes the sweep at the next station run back the other way.
      if (sideMode == 3) {
        forward = !forward;
      }
  
      // Counts whole intervals from lastStation until more than 0.001 past station. Example:
      // lastStation 100, station 140, interval 20 goes to 120, 140, then 160.
      double mile = lastStation;
      boolean bSnap = false;
      while (mile < station + 0.001) {
        mile += RoadStakeoutConfig.getInstance().getRoadPileInterval();
      }
  
      // The first key node ahead of station replaces the interval pile if it comes before it, so
      // key points are never skipped. The loop stops after that first node.
      if (RoadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
        tagStakeNode stakeNode = new tagStakeNode();
        for (int i = 0; i < getRoadNodeCount(); i++) {
          getRoadNodeItem(i, stakeNode);
          if (station < stakeNode.getMileage() - 0.001) {
            if (mile > stakeNode.getMileage()) {
              bSnap = true;
              mile = stakeNode.getMileage();
            }
            break;
          }
        }
      }
  
      // A step past the end is clamped to the end mileage and counts as a snap.
      if (mile > getEndMileage() - 0.001) {
        mile = getEndMileage();
        bSnap = true;
      }
  
      // Clamped and key-point results keep the grid anchor unchanged, so later steps return to the
      // interval grid.
      if (!bSnap) {
        lastStation = mile;
      }
  
      station = mile;
  
      refreshStake();
  
      FunctionDispatcher.getInstance().dispatchResult(station, "");
    }
  }
  
  /**
   * Mirror of moveNext. It steps bridge and cone nodes backward with wrap, steps list stages back
   * to 0 without wrap, and moves stage 1 back one pile or key point.
   */
  public void movePrevious() {
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      // 切换测量节点
      if (bridgeNodeIndex < 6) {
        if (bridgeNodeIndex > 0) {
          setBridgeNodeIndex(bridgeNodeIndex - 1);
        } else {
          setBridgeNodeIndex(5);
        }
      } else {
        if (bridgeNodeIndex > 6) {
          setBridgeNodeIndex(bridgeNodeIndex - 1);
        } else {
          setBridgeNodeIndex(8);
        }
      }
      
      FunctionDispatcher.getInstance().dispatchResult(0.0, "");
      
      return;
    }
    
    // Cone node 0 (O) wraps to the last entry, B.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
      // 切换测量节点
      if (slopeNodeIndex > 0) {
        setSlopeNode(slopeNodeIndex - 1);
      } else {
        setSlopeNode(stakeNodeList.getSectionCount() - 1);
      }
      
      return;
    }
    
    if (stage == 2) {
      switch (getStakeType()) {
        case ROAD_STAKE_TYPE_POINT:
          if (pointIndex > 0) {
            setPointIndex(pointIndex - 1);
          }
          break;
        case ROAD_STAKE_TYPE_TRANSECT:
          if (transectIndex > 0) {
            setTransectIndex(transectIndex - 1);
          }
          break;
        case ROAD_STAKE_TYPE_CROSS_SECTION:
          if (sectionIndex > 0) {
            setSectionIndex(sectionIndex - 1);
          }
          break;
        default:
          break;
      }
    } else if (stage == 1) {
      // The backward sweep uses the opposite directions of moveNext, so movePrevious undoes a
      // moveNext step at the same station.
      if (sideMode == 3) {
        // 绕中线
        if (getSideLineCount() > 0) {
          if (forward && sideIndex > -getRoadSectionCountOnSide(false)) {
            sideIndex--;
  
            refreshStake();
            return;
          }
  
          if (!forward && sideIndex < getRoadSectionCountOnSide(true)) {
            sideIndex++;
  
            refreshStake();
            return;
          }
        } else {
          if (offsetDistance > 0.0001) {
  
  
            if (forward && sideIndex > -1) {
              sideIndex--;
              refreshStake();
              return;
            }
  
            if (!forward && sideIndex < 1) {
              sideIndex++;
              refreshStake();
              return;
            }
          }
        }
      }
  
      // Within 0.001 of the road start there is nothing earlier to move to.
      if (station < getStartMileage() + 0.001) {
        return;
      }
  
      if (sideMode == 3) {
        forward = !forward;
      }
  
      // Counts whole intervals down from lastStation until more than 0.001 below station. Example:
      // lastStation 100, station 60, interval 20 goes to 80, 60, then 40.
      double mile = lastStation;
      boolean bSnap = false;
      while (mile > station - 0.001) {
        mile -= RoadStakeoutConfig.getInstance().getRoadPileInterval();
      }
  
      // The nearest key node behind station wins if it lies after the interval pile. The loop
      // stops after the first node below station.
      if (RoadStakeoutConfig.getInstance().isIncludeKeyPoint()) {
        tagStakeNode stakeNode = new tagStakeNode();
        for (int i = getRoadNodeCount() - 1; i >= 0; i--) {
          getRoadNodeItem(i, stakeNode);
          if (station > stakeNode.getMileage() + 0.001) {
            if (mile < stakeNode.getMileage()) {
              bSnap = true;
              mile = stakeNode.getMileage();
            }
            break;
          }
        }
      }
  
      // A step before the start is clamped to the start mileage and counts as a snap.
      if (mile < getStartMileage() + 0.001) {
        mile = getStartMileage();
        bSnap = true;
      }
  
      if (!bSnap) {
        lastStation = mile;
      }
  
      station = mile;
  
      refreshStake();
  
      FunctionDispatcher.getInstance().dispatchResult(station, "");
    }
  }

  
  // 加载项目主线
  @Override
  public boolean loadRoad(String strRoadPathName) {
    // Only roads registered in RoadLibrary can be loaded. An unknown path returns false and leaves
    // the current road and state in place.
    RoadFileItem roadFileItem = RoadLibrary.getInstance().findItem(strRoadPathName);
    if (roadFileItem == null) {
      return false;
    }

    // Reloading the same path returns true with all selections, lists and results kept.
    if (roadName.equalsIgnoreCase(roadFileItem.getFilePath())) {
      return true;
    }

    // The base class load must succeed before any local state is touched. On failure the previous
    // road fields stay.
    if (!super.loadRoad(strRoadPathName)) {
      return false;
    }
    
    // 保存主线路径
    RoadLibrary.getInstance().addPath(strRoadPathName);
    
    // After a new road loads, every selection and cached section result is reset, and the point,
    // transect and section lists are emptied.
    currentRoad = roadFileItem;
    roadName = roadFileItem.getFilePath();

    // The stake type returns to point stakeout even if another type was saved in the config.
    stakeType = RoadStakeType.ROAD_STAKE_TYPE_POINT;

    sectionFlag = false;

    pointIndex = -1;
    forward = true;
    sideIndex = 0;
    transectIndex = -1;
    sectionIndex = -1;
    selectedNodeIndex = -1;
    onSegment = false;

    // 清空计算结果
    sectionTemplate = null;
    crossSection = null;
    stakeResult = null;
    sectionStakeResult = null;
    sectionFlag = false;

    refreshStake();

    // 清除点, 横断面
    pointList.clearSections();
    transectList.clearSections();
    sectionList.clearSections();

    // 读取地形图数据
    if (terrainModel.getCurrentItem() == null) {
      // The terrain model is taken from the config only when none is set and elevation control is
      // on.
      if (RoadStakeoutConfig.getInstance().isUsedElevationControl()) {
        terrainModel.setCurrentItem(RoadStakeoutConfig.getInstance().getElevationControl());
      }
    }

    return true;
  }
  
  /**
   * Draws the section view in canvasTransform, passing each section node to coordsToScreen as the
   * pair (height, offset). It only draws when the section flag is set. Without a cross-section it
   * shows only the road overlay.
   */
  protected void drawSection(Canvas canvas, MapTransform mapTransform) {
    // isSectionStake is true only for transect and cross-section types with sectionFlag set.
    if (!isSectionStake() || mapTransform == null) {
      return;
    }
    
    if (crossSection == null) {
      if (roadOverlay != null) {
        roadOverlay.draw(canvas, mapTransform);
      }
      return;
    }
    
    // Integer division sizes text to the canvas. Example: a 1080 by 1920 canvas gives 1080/240,
    // which is 4.
    final float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / 240;

    Paint paint = new Paint();
    paint.setColor(Color.RED);
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(10.0f * scale);

    // Stage 3 shows the template: dashed node lines, labelled slopes per segment, and node labels.
    // The other stages show the computed section with its slope templates.
    if (stage == 3) {
      // 绘制模板
      if (crossSection.getSectionCount() >= 2) {
        // The array packs height and offset pairs in node order, and coordsToScreen returns the
        // matching screen pairs at the same indices.
        double[] xyPoint = new double[2 * crossSection.getSectionCount()];
        for (int i = 0; i < crossSection.getSectionCount(); i++) {
          tagSectionNode sectionNode = crossSection.getSectionNode(i);
          xyPoint[2 * i] = sectionNode.getHeight();
          xyPoint[2 * i + 1] = sectionNode.getOffset();
        }

        float[] xyText = mapTransform.coordsToScreen(xyPoint);
        
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.GREEN);
        
        // 绘制模板中心线
        paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
        
        // Each node gets a dashed full-height vertical line at its screen x.
        for (int i = 0; i < xyText.length; i += 2) {
          canvas.drawLine(xyText[i], 0, xyText[i], canvas.getHeight(), paint);
        }
        
        // The dash effect is cleared before solid drawing.
        paint.setPathEffect(null);
        
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        
        paint.setStrokeWidth(AppHelper.dpToPx(1));
        
        for (int i = 0; i < crossSection.getSectionCount(); i++) {
          tagSectionNode sectionNode = crossSection.getSectionNode(i);
          // The centre node (offset under 0.0001) has no segment or label of its own. Segments are
          // drawn from each outer node toward the centre.
          if (Math.abs(sectionNode.getOffset()) < 0.0001) {
            continue;
          }
          
          paint.setColor(mapTransform.getLineDigits());
          
          // TYPE_NULL segments are drawn dashed and carry no slope label.
          if (sectionNode.getNodeType() == SectionNodeType.TYPE_NULL) {
            paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
          } else {
            // 绘制边坡率
            tagSectionNode nextSectionNode = null;
            
            // Negative-offset nodes pair with the next node and positive-offset nodes with the
            // previous one. With nodes ordered by offset, that neighbour is the one toward the
            // centre line.
            if (sectionNode.getOffset() < 0 && i < crossSection.getSectionCount() - 1) {
              nextSectionNode = crossSection.getSectionNode(i + 1);
            } else if (sectionNode.getOffset() > 0 && i > 0){
              nextSectionNode = crossSection.getSectionNode(i - 1);
            }
            
            // Slope nodes are labelled 1:n, the offset change over the height change. Example:
            // offsets -10 and -6 with heights 98 and 100 give 1:2.
            if (nextSectionNode != null) {
              // 构造要输出的字符串
              String strText = "";

              if (sectionNode.getNodeType() == SectionNodeType.TYPE_SLOPE) {
                strText = "1:"
                    + TextUtil.formatDoubleAuto(Math.abs((sectionNode.getOffset() - nextSectionNode.getOffset())
                        / (sectionNode.getHeight() - nextSectionNode.getHeight())), true);
              } else if (sectionNode.getNodeType() == SectionNodeType.TYPE_KERB) {
                // Kerb nodes show the height step in the project length unit.
                strText = TextUtil.formatDoubleAuto(Math.abs(unitType.fromMeters(sectionNode.getHeight() - nextSectionNode.getHeight())), true) + unitType.getSuffix();
              } else {
                // Other nodes show the grade as height change over offset change times 100.
                // Example: 0.2 over 10 shows 2%.
                strText = TextUtil.formatDoubleAuto(Math.abs(
                    ((sectionNode.getHeight() - nextSectionNode.getHeight()) / (sectionNode.getOffset() - nextSectionNode.getOffset()) * 100.0)), true) + "%";
              }
              
              // The label is placed at the segment midpoint, raised by scale pixels.
              Point modelPoint = mapTransform.coordToScreen((sectionNode.getHeight() + nextSectionNode.getHeight()) / 2.0, (sectionNode.getOffset() + nextSectionNode.getOffset()) / 2.0);
              canvas.drawText(strText, modelPoint.x, modelPoint.y - scale, paint);
            }
            
            // Segments on the side given by crossSection.getSide() are drawn red. The rest use the
            // map line colour.
            if (sectionNode.getOffset() * crossSection.getSide() > 0.0) {
              paint.setColor(Color.RED);
            }
          }
          
          // Draws the same inward segment whose label was computed above. The outermost nodes have
          // no inward partner on their own side.
          if (sectionNode.getOffset() < 0 && i < crossSection.getSectionCount() - 1) {
            canvas.drawLine(xyText[2 * i], xyText[2 * i + 1], xyText[2 * i + 2], xyText[2 * i + 3], paint);
          } else if (sectionNode.getOffset() > 0 && i > 0) {
            canvas.drawLine(xyText[2 * i - 2], xyText[2 * i - 1],
                xyText[2 * i], xyText[2 * i + 1], paint);
          }
          
          // Clears the dash set for a TYPE_NULL segment so it does not leak into the next node.
          if (sectionNode.getNodeType() == SectionNodeType.TYPE_NULL) {
            paint.setPathEffect(null);
          }
        }
        
        // The label pass skips the centre node and any node whose outer neighbour is TYPE_NULL.
        // This matches the unlabelled dashed segments above.
        for (int i = 0; i < crossSection.getSectionCount(); i++) {
          tagSectionNode sectionNode = crossSection.getSectionNode(i);
          
          if (Math.abs(sectionNode.getOffset()) < 0.0001) {
            continue;
          }
          if (sectionNode.getOffset() < 0 && (i > 0)) {
            if (crossSection.getSectionNode(i - 1).getNodeType() == SectionNodeType.TYPE_NULL) {
              continue;
            }
          }
          if (sectionNode.getOffset() > 0 && (i < crossSection.getSectionCount() - 1)) {
            if (crossSection.getSectionNode(i + 1).getNodeType() == SectionNodeType.TYPE_NULL) {
              continue;
            }
          }
          
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setColor(mapTransform.getLineDigits());

          // 绘制距离
          String strValueC = TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getOffset()), true) + unitType.getSuffix();
          // Offsets are written along the top edge, 1.3 text heights down, under each node's
          // vertical line.
          canvas.drawText(strValueC, xyText[2 * i], paint.getTextSize() * 1.3f, paint);
          
          // 绘制桩号
          paint.setColor(Color.BLUE);
          paint.setTextAlign(Paint.Align.LEFT);
          
          //绘制圆点
          canvas.drawCircle(xyText[2 * i + 0], xyText[2 * i + 1], AppHelper.dpToPx(2), paint);

          // Name and height are drawn rotated 270 degrees about the node so they run vertically.
          // save and restore keep the rotation from affecting later drawing.
          strValueC = TextUtil.format2("%s(%s)", sectionNode.getNodeName(), TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getHeight()), true) + unitType.getSuffix());
          canvas.save();
          canvas.rotate(270, xyText[2 * i + 0], xyText[2 * i + 1]);
          canvas.drawText(strValueC, xyText[2 * i + 0] + AppHelper.dpToPx(6), xyText[2 * i + 1] + paint.getTextSize() * 0.3f, paint);
          canvas.restore();
        }
      }
    } else {
      // 绘制模板
      if (crossSection.getLiftSlopeCount() >= 2) {
        // Left and right slope templates are drawn as dashed orange polylines behind the red
        // section line. Each needs at least two nodes.
        double[] xyPoint1 = new double[2 * crossSection.getLiftSlopeCount()];
        for (int i = 0; i < crossSection.getLiftSlopeCount(); i++) {
          tagSectionNode sectionNode = crossSection.getLiftSlopeNode(i);
          xyPoint1[2 * i] = sectionNode.getHeight();
          xyPoint1[2 * i + 1] = sectionNode.getOffset();
        }

        float[] xyText1 = mapTransform.coordsToScreen(xyPoint1);

        paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
        // 绘制模板线
        paint.setColor(Color.rgb(0xff, 0x77, 0x33));
        for (int i = 2; i < xyText1.length; i += 2) {
          canvas.drawLine(xyText1[i - 2], xyText1[i - 1], xyText1[i], xyText1[i + 1], paint);
        }

        paint.setPathEffect(null);
      }

      // 绘制模板
      if (crossSection.getRightSlopeCount() >= 2) {
        double[] xyPoint2 = new double[2 * crossSection.getRightSlopeCount()];
        for (int i = 0; i < crossSection.getRightSlopeCount(); i++) {
          tagSectionNode sectionNode = crossSection.getRightSlopeNode(i);
          xyPoint2[2 * i] = sectionNode.getHeight();
          xyPoint2[2 * i + 1] = sectionNode.getOffset();
        }

        float[] xyText2 = mapTransform.coordsToScreen(xyPoint2);
        paint.setColor(Color.rgb(0xff, 0x77, 0x33));
        paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));

        // 绘制模板线
        for (int i = 2; i < xyText2.length; i += 2) {
          canvas.drawLine(xyText2[i - 2], xyText2[i - 1], xyText2[i], xyText2[i + 1], paint);
        }

        paint.setPathEffect(null);
      }

      // The computed section is a red polyline, with a dashed green vertical line at each node.
      if (crossSection.getSectionCount() >= 2) {
        double[] xyPoint = new double[2 * crossSection.getSectionCount()];
        for (int i = 0; i < crossSection.getSectionCount(); i++) {
          tagSectionNode sectionNode = crossSection.getSectionNode(i);
          xyPoint[2 * i] = sectionNode.getHeight();
          xyPoint[2 * i + 1] = sectionNode.getOffset();
        }

        paint.setStrokeWidth(AppHelper.dpToPx(1));
        paint.setColor(Color.RED);

        float[] xyText = mapTransform.coordsToScreen(xyPoint);

        // 绘制横断面线
        for (int i = 2; i < xyText.length; i += 2) {
          // Connects consecutive node pairs. The loop starts at the second pair, so n nodes give
          // n-1 segments.
          canvas.drawLine(xyText[i - 2], xyText[i - 1], xyText[i], xyText[i + 1], paint);
        }

        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.GREEN);

        // 绘制横断面中心线
        paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
        for (int i = 0; i < xyText.length; i += 2) {
          canvas.drawLine(xyText[i], 0, xyText[i], canvas.getHeight(), paint);
        }
        paint.setPathEffect(null);

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        paint.setColor(mapTransform.getLineDigits());

        for (int i = 0; i < crossSection.getSectionCount(); i++) {
          tagSectionNode sectionNode = crossSection.getSectionNode(i);

          // Only offsets beyond 0.01 are labelled. The negated test also skips a NaN offset.
          if (!(Math.abs(sectionNode.getOffset()) > 0.01)) {
            continue;
          }

          // 绘制点的距离
          String strValue = TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getOffset()), true) + unitType.getSuffix();
          canvas.drawText(strValue, xyText[2 * i + 0], paint.getTextSize() * 1.3f, paint);
        }


        // 绘制点的桩号
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
          // Node names and heights appear only for cross-section stakeout, rotated the same way as
          // in the template view.
          paint.setColor(Color.BLUE);
          paint.setTextAlign(Paint.Align.LEFT);

          for (int i = 0; i < crossSection.getSectionCount(); i++) {
            tagSectionNode sectionNode = crossSection.getSectionNode(i);

            //绘制圆点
            canvas.drawCircle(xyText[2 * i + 0], xyText[2 * i + 1], AppHelper.dpToPx(2), paint);

            String strValueC = TextUtil.format2("%s(%s)", sectionNode.getNodeName(), TextUtil.formatDoubleAuto(unitType.fromMeters(sectionNode.getHeight()), true) + unitType.getSuffix());
            canvas.save();
            canvas.rotate(270, xyText[2 * i + 0], xyText[2 * i + 1]);
            canvas.drawText(strValueC, xyText[2 * i + 0] + AppHelper.dpToPx(6), xyText[2 * i + 1] + paint.getTextSize() * 0.3f, paint);
            canvas.restore();
          }

          paint.setTextAlign(Paint.Align.CENTER);
        }
      }
      
      // 绘制地物点名称
      double[] xyNodes = new double[2];

      paint.setColor(mapTransform.getLineDigits());
      
      // Text items supplied by the cross-section are drawn at their own section coordinates.
      VectorNodeText allNodeStrings = crossSection.getSlopeScaleDrawText();
      if (allNodeStrings != null) {
        for (int i = 0; i < allNodeStrings.size(); i++) {
          tagNodeText nodeString = allNodeStrings.get(i);
          
          xyNodes[0] = nodeString.getNorth();
          xyNodes[1] = nodeString.getEast();
  
          float[] xyTexts = mapTransform.coordsToScreen(xyNodes);
  
          canvas.drawText(nodeString.getText(), xyTexts[0], xyTexts[1] - scale, paint);
        }
      }
    }

    if (stakeResult != null) {
      // 绘制当前断面线
      double[] xyLine1 = new double[] {0, stakeResult.getOffset() - stakeResult.getSideDistance()};
      // Marks the line at offset minus side distance with a full-height vertical line.
      float[] xyText1 = mapTransform.coordsToScreen(xyLine1);

      paint.setColor(mapTransform.getLineDigits());
      canvas.drawLine(xyText1[0], 0, xyText1[0], canvas.getHeight(), paint);

      // 绘制当前位置
      tagNEhCoord currentB = new tagNEhCoord();
      // The current position is placed at (current elevation, measured offset), the same axes as
      // the section nodes.
      currentB.setNorth(currentElevation);
      currentB.setEast(stakeResult.getOffset());

      double[] xyPoint1 = new double[] {currentB.getNorth(), currentB.getEast()};
      float[] xyText2 = mapTransform.coordsToScreen(xyPoint1);

      // A green ring with a red centre marks the current position, and a dashed vertical line
      // marks its offset.
      paint.setColor(Color.GREEN);
      canvas.drawCircle(xyText2[0], xyText2[1], AppHelper.dpToPx(6), paint);

      paint.setColor(Color.RED);
      canvas.drawCircle(xyText2[0], xyText2[1], AppHelper.dpToPx(2), paint);

      // 绘制当前里程
      paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
      canvas.drawLine(xyText2[0], 0, xyText2[0], canvas.getHeight(), paint);
      paint.setPathEffect(null);

      paint.setTextSize(12 * scale);
      // The offset is printed with three decimals two text heights down.
      canvas.drawText(TextUtil.formatFixed(stakeResult.getOffset(), 3, true), xyText2[0], paint.getTextSize() * 2, paint);

      // 绘制计算得到的单点
      if (sectionStakeResult != null) {
        // With a selected node, the path from the position to that node or segment is drawn.
        // Without a selection, the up, right and fill legs are drawn when their indices are
        // positive.
        paint.setStrokeWidth(2.0f);
        if (selectedNodeIndex >= 0 && selectedNodeIndex < crossSection.getSectionCount()) {
          paint.setColor(Color.RED);

          float[] xyResultPoint = null;

          // Segment selection always stores the index of the segment's second node (at least 1),
          // so selectedNodeIndex - 1 is valid here.
          if (onSegment) {
            tagSectionNode sectionNode1 = crossSection.getSectionNode(selectedNodeIndex - 1);
            tagSectionNode sectionNode2 = crossSection.getSectionNode(selectedNodeIndex);

            double[] xyLine = new double[] {sectionNode1.getHeight(), sectionNode1.getOffset(), sectionNode2.getHeight(), sectionNode2.getOffset()};
            float[] xyText = mapTransform.coordsToScreen(xyLine);

            double[] xyPoint = new double[2];
            // For a segment, the target lies straight above or below the position at the same
            // offset, moved by the interpolated height difference.
            xyPoint[0] = currentB.getNorth() + sectionStakeResult.getDetalUp();
            xyPoint[1] = currentB.getEast();

            xyResultPoint = mapTransform.coordsToScreen(xyPoint);

            paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
            canvas.drawLine(xyText[0], xyText[1], xyResultPoint[0], xyResultPoint[1], paint);
            paint.setPathEffect(null);

            float fSave = paint.getStrokeWidth();
            paint.setStrokeWidth(AppHelper.dpToPx(2));
            canvas.drawLine(xyText[0], xyText[1], xyText[2], xyText[3], paint);
            paint.setStrokeWidth(fSave);

          } else {
            // For a node, the target moves both in height and in offset by the section result
            // deltas.
            double[] xyPoint = new double[2];
            xyPoint[0] = currentB.getNorth() + sectionStakeResult.getDetalUp();
            xyPoint[1] = currentB.getEast() + sectionStakeResult.getDetalRight();

            xyResultPoint = mapTransform.coordsToScreen(xyPoint);
          }

          canvas.drawCircle(xyResultPoint[0], xyResultPoint[1], AppHelper.dpToPx(2), paint);

          // 绘制几何关系
          paint.setColor(Color.rgb(0xff, 0x00, 0xff));
          // The magenta line joins the current position to the computed target.
          canvas.drawLine(xyText2[0], xyText2[1], xyResultPoint[0], xyResultPoint[1], paint);

        } else {
          // The right leg moves only in offset and the up leg only in height, each drawn from the
          // current position.
          paint.setColor(Color.rgb(0xff, 0x00, 0xff));
          if (sectionStakeResult.getRightIndex() > 0) {
            double[] xyPoint2 = new double[] {currentB.getNorth(), currentB.getEast() + sectionStakeResult.getDetalRight()};
            float[] xyText3 = mapTransform.coordsToScreen(xyPoint2);
            canvas.drawLine(xyText2[0], xyText2[1], xyText3[0], xyText3[1], paint);
          }

          if (sectionStakeResult.getUpIndex() > 0) {
            double[] xyPoint2 = new double[] {currentB.getNorth() + sectionStakeResult.getDetalUp(), currentB.getEast()};
            float[] xyText3 = mapTransform.coordsToScreen(xyPoint2);
            canvas.drawLine(xyText2[0], xyText2[1], xyText3[0], xyText3[1], paint);
          }
        }


        paint.setColor(Color.rgb(0xff, 0x00, 0xff));

        // 绘制几何关系
        if (sectionStakeResult.getFillIndex() > 0) {
          // The fill leg points from the position to the foot point on the slope computed in
          // calculateStakeResult, moved by detalR in height and detalFill in offset.
          double[] xyPoint2 = new double[] {currentB.getNorth() + sectionStakeResult.getDetalR(), currentB.getEast() + sectionStakeResult.getDetalFill()};
          float[] xyText3 = mapTransform.coordsToScreen(xyPoint2);
          canvas.drawLine(xyText2[0], xyText2[1], xyText3[0], xyText3[1], paint);
        }

      }
    }

    // The road overlay is drawn last so it sits on top of the section.
    if (roadOverlay != null) {
      roadOverlay.draw(canvas, mapTransform);
    }
  }
  
  /**
   * Index into getSlopeNodeList, or -1 while updateStakeItems rebuilds the list.
   */
  public int getSlopeNodeIndex() {
    return slopeNodeIndex;
  }
  
  /**
   * Returns the conical slope node list.
   */
  public AbstractSectionList getSlopeNodeList() {
    return stakeNodeList;
  }

  /**
   * Index of the selected conical slope, reset to -1 by setStakeType when beyond
   * getConicalSlopeCount.
   */
  public int getSlopeIndex() {
    return slopeIndex;
  }

  // 地形模型在该位置的高程
  public double getStationOfCoord(double dN, double dE) {
    // Returns the terrain model value at (dN, dE) only for point stakeout with elevation control
    // on. Every other case returns 0.0, and no mileage is computed.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
      if (RoadStakeoutConfig.getInstance().isUsedElevationControl()) {
        return terrainModel.calcDeltaAt(dN, dE);
      }
    }

    return 0.0;
  }

  /**
   * Returns a stage valid for the current type and keeps stage where it already fits. Point: 3 or
   * more becomes 0. Transect: anything outside 1..2 becomes 1. Cross-section from points: 0 and 1
   * become 2, or only 1 does for the first section. Cross-section from design with no side lines
   * or designs: 3.
   */
  public int resolveStakeMode() {
    int mode = stage;

    switch (stakeType) {
      case ROAD_STAKE_TYPE_POINT: // 主线测设
        if (stage > 2) {
          mode = 0;
        }
        break;
      case ROAD_STAKE_TYPE_TRANSECT: // 横断面测设
        if (stage < 1 || stage > 2) {
          mode = 1;
        }
        break;
      case ROAD_STAKE_TYPE_CROSS_SECTION: // 横断面测设
        // 点模式
        if (getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_POINT && getPointCount() > 0) {
          // 按点生成横断面
          if (!isFirstSection()) {
            if (stage < 2) {
              mode = 2;
            }
          } else if (stage == 1) {
            mode = 2;
          }
          break;
        }

        // 模板模式
        if (!(getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN
            && getSideLineCount() + getSectionDesignCount() > 0)) {
          mode = 3;
        }
        break;
      default:
        break;
    }

    return mode;

  }

  // 获取指定矩形显示区域的节点列表
  public boolean fillNodesInRect(tagRect tagRect, VectorNodeNE vectorNodeNE) {
    // The output vector is cleared first, so callers get an empty list when a lookup fails.
    vectorNodeNE.clear();

    double dLateralOffset = 0.0;

    // A selected side line returns that line's geometry, even in stage 2.
    if (sideMode == 2 && offsetIndex != 0) {
      return getAssistRoadNodeList(tagRect, true, offsetIndex - 1, 0.0, 0.2, vectorNodeNE);
    }

    if (sideMode == 1 && offsetIndex != 0) {
      return getAssistRoadNodeList(tagRect, false, offsetIndex - 1, 0.0, 0.2, vectorNodeNE);
    }

    // 主线测设
    if (stage != 2 && sideMode != 0) {
      // A typed side offset applies only outside stage 2. sideMode 1 mirrors it to the negative
      // side.
      dLateralOffset = offsetIndex == 0 ? offsetDistance : 0.0;

      if (sideMode == 1) {
        dLateralOffset = -dLateralOffset;
      }

    }

    // Without an offset the centre line is returned. With one, the offset line is built with side
    // index -1 and the signed distance.
    if (Math.abs(dLateralOffset) < 0.0001) {
      return getNodeListInRect(tagRect, 0.2, vectorNodeNE);
    }

    return getAssistRoadNodeList(tagRect, false, -1, dLateralOffset, 0.2, vectorNodeNE);
  }


  public int getSideMode() {
    return sideMode;
  }

  public int getBridgeNodeIndex() {
    return bridgeNodeIndex;
  }
  
  public int getRoadIndex() {
    return roadIndex;
  }

  public int getOffsetIndex() {
    return offsetIndex;
  }

  public double getStation() {
    return station;
  }

  public double getOffsetDistance() {
    return offsetDistance;
  }

  // 返回主线
  public RoadFileItem getCurrentRoad() {
    return currentRoad;
  }

  // 返回主线名
  public String getRoadName() {
    // Returns the library entry's name, not the file path held in roadName. It is empty when no
    // road is loaded.
    if (currentRoad == null) {
      return "";
    }

    return currentRoad.name;
  }

  /**
   * Holder last filled for roadIndex, or null when no valid bridge is selected.
   */
  public tagRoadBridgeItem getBridgeItem() {
    return bridgeItem;
  }


  /**
   * Out-parameters are one-element arrays. bExtend says whether they already hold a box to grow,
   * and the return says whether any box was produced. Bridge and cone types measure their own
   * geometry. Other types merge in the base-class box.
   */
  @Override
  public boolean extendBounds(double[] dNMin, double[] dEMin, double[] dNMax, double[] dEMax, boolean bExtend) {
    boolean bEntity = bExtend;

    // The first bridge node sets the box when bExtend is false. bExtend then turns true, so the
    // remaining five nodes only widen it. Example: node north values 10, 12 and 11 give a north
    // range of 10 to 12.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE && bridgeItem != null) {
      tagNodeNE node = new tagNodeNE();
      for (int i = 0; i < 6; i++) {
        bridgeItem.getNode(i, node);
        if (bExtend) {
          dNMin[0] = Math.min(node.getNorth(), dNMin[0]);
          dEMin[0] = Math.min(node.getEast(), dEMin[0]);

          dNMax[0] = Math.max(node.getNorth(), dNMax[0]);
          dEMax[0] = Math.max(node.getEast(), dEMax[0]);
        } else {
          dNMin[0] = node.getNorth();
          dEMin[0] = node.getEast();

          dNMax[0] = node.getNorth();
          dEMax[0] = node.getEast();
        }

        bEntity = true;
        bExtend = true;
      }
      return bEntity;
    }
    
    // The cone's own position sets or extends the box. The list nodes then always widen it, since
    // a box exists by then.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE && conicalItem != null) {
      if (bExtend) {
        dNMin[0] = Math.min(conicalItem.getNorth(), dNMin[0]);
        dEMin[0] = Math.min(conicalItem.getEast(), dEMin[0]);

        dNMax[0] = Math.max(conicalItem.getNorth(), dNMax[0]);
        dEMax[0] = Math.max(conicalItem.getEast(), dEMax[0]);
      } else {
        dNMin[0] = conicalItem.getNorth();
        dEMin[0] = conicalItem.getEast();

        dNMax[0] = conicalItem.getNorth();
        dEMax[0] = conicalItem.getEast();
      }

      bEntity = true;
      
      for (int i = 0; i < stakeNodeList.getSectionCount(); i++) {
        RoadSectionItem sectionItem = stakeNodeList.getSection(i);
        
        dNMin[0] = Math.min(sectionItem.x, dNMin[0]);
        dEMin[0] = Math.min(sectionItem.y, dEMin[0]);

        dNMax[0] = Math.max(sectionItem.x, dNMax[0]);
        dEMax[0] = Math.max(sectionItem.y, dEMax[0]);
      }

      return bEntity;
    }

    // The base box is computed into separate arrays so that a false result leaves the caller's
    // arrays untouched.
    double[] dNMin1 = new double[1];
    double[] dEMin1 = new double[1];
    double[] dNMax1 = new double[1];
    double[] dEMax1 = new double[1];

    // When merging, bEntity keeps the caller's bExtend, which is already true. When not merging,
    // the base box is copied and marks the result as found.
    if (super.extendBounds(dNMin1, dEMin1, dNMax1, dEMax1, false)) {

      if (bExtend) {
        dNMin[0] = Math.min(dNMin1[0], dNMin[0]);
        dEMin[0] = Math.min(dEMin1[0], dEMin[0]);

        dNMax[0] = Math.max(dNMax1[0], dNMax[0]);
        dEMax[0] = Math.max(dEMax1[0], dEMax[0]);
      } else {
        dNMin[0] = dNMin1[0];
        dEMin[0] = dEMin1[0];

        dNMax[0] = dNMax1[0];
        dEMax[0] = dEMax1[0];

        bEntity = true;
        bExtend = true;
      }
    }

    return bEntity;
  }
  
  public tagConicalSlopeItem getConicalItem() {
    return conicalItem;
  }
  
  public RoadSectionItem getStakePoint() {
    return stakePoint;
  }

  /**
   * Fills the given list with one new node object per road node, in road order, and always returns
   * true. The parameter hides the field of the same name, which is not touched.
   */
  public boolean collectStakeNodes(ArrayList<tagStakeNode> stakeNodeList) {
    stakeNodeList.clear();

    for (int i = 0; i < getRoadNodeCount(); i++) {
      tagStakeNode node = new tagStakeNode();
      getRoadNodeItem(i, node);

      stakeNodeList.add(node);
    }

    return true;
  }


  public MapTransform getCanvasTransform() {
    return canvasTransform;
  }
  
  /**
   * Section view needs both a transect or cross-section type and the flag set through
   * setSectionFlag.
   */
  public boolean isSectionStake() {
    if (getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_TRANSECT 
        && getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
      return false;
    }

    return sectionFlag;
  }
  
  /**
   * Recentres the map on the target and refreshes the stakeout result. speakState 100 re-arms the
   * distance announcements as in updateStakeItems.
   */
  public void updateNavigation() {
    speakState = 100;

    RoadSectionItem point = getStakePoint();

    // The map is not recentred in section view, where drawing uses canvasTransform instead of the
    // map.
    if (point != null && !isSectionStake()) {
      tagNEhCoord currentCoord = new tagNEhCoord();
      currentCoord.setNorth(point.x);
      currentCoord.setEast(point.y);

      MapTransform.getInstance().updateCenter(currentCoord, true);
    }

    // On total station devices the locator is reset rather than a result computed here.
    if (AppHelper.isTpsDevice()) {
      // 重置
      SurveyPointLocator.getInstance().reset();
    } else {
      // Otherwise the result is computed only when a position exists. A stored position of exactly
      // 0,0 counts as none.
      if (Math.abs(currentEast) + Math.abs(currentNorth) > 0.0001) {
        calculateStakeResult(currentEast, currentNorth, currentElevation);
      }
    }
  }


  /**
   * Draws the map overlay for the current type. The order is terrain, side lines and offsets,
   * centre line, node labels, then type-specific geometry such as the section line, bridge lines
   * or cone. After that come the target label and, with a result, the flag, guide lines and
   * distance-band rings or arrows. The distance bands also drive the alarm and speech prompts.
   */
  public void drawStakeout(Canvas canvas, MapTransform mapTransform, float scale) {
    if (isSectionStake()) {
      // The section canvas is created on the first section draw with the current clip bounds, and
      // the stake layers are reset once. Later frames reuse it and only copy the map's colours.
      if (canvasTransform == null) {
        canvasTransform = new ColoredLayer();

        canvasTransform.setViewBounds(canvas.getClipBounds());
        resetStakeLayers();
      }

      canvasTransform.setPointDigits(mapTransform.getPointDigits());
      canvasTransform.setLineDigits(mapTransform.getLineDigits());

      drawSection(canvas, canvasTransform);

      return;
    }


    // Nothing is drawn on the map while getCurrentStakeIndex is negative.
    if (getCurrentStakeIndex() < 0) {
      return;
    }
    
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {
      if (RoadStakeoutConfig.getInstance().isUsedElevationControl() && !RoadStakeoutConfig.getInstance().isHideAllTriangle()) {
        terrainModel.drawTriangle(canvas, mapTransform);
      }
    }

    // The paint is created once and reused across frames. Colour, style, size and path effect are
    // set again before use because earlier frames change them.
    if (paint == null) {
      paint = new Paint();
      paint.setAntiAlias(true);
    }

    paint.setColor(Color.RED);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(8 * scale);

    // The visible map window is converted to coordinates so only lines and labels inside it are
    // fetched.
    double[] xyWindow = mapTransform.rectToCoordBounds(canvas.getClipBounds());

    tagRect windowRect = new tagRect();
    windowRect.setMinNorth(xyWindow[0]);
    windowRect.setMinEast(xyWindow[1]);
    windowRect.setMaxNorth(xyWindow[2]);
    windowRect.setMaxEast(xyWindow[3]);

    VectorNodeNE vectorNodeNE = new VectorNodeNE();
    boolean bHighlight = false;

    // Side lines are drawn only for point stakeout outside list stage 2.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT && stage !=2 ) {
      // 侧桩的边桩标识
      int offset_scale = 0;

      // Signed number of the highlighted side line: sideIndex in sweep mode with side lines,
      // otherwise offsetIndex negated for sideMode 1. Side line i+1 on the true side or -(i+1) on
      // the false side is drawn red.
      if (sideMode == 3) {
        if (getSideLineCount() > 0) {
          offset_scale = sideIndex;
        }
      } else if (sideMode != 0) {
        offset_scale = offsetIndex;
        if (sideMode == 1) {
          offset_scale = -offset_scale;
        }
      }

      // When a side line is highlighted, the centre line is later drawn in the normal colour
      // instead of red.
      if (offset_scale != 0) {
        bHighlight = true;
      }

      paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
      paint.setTextAlign(Paint.Align.CENTER);

      for (int i = 0; i < getRoadSectionCountOnSide(true); i++) {
        getAssistRoadNodeList(windowRect, true, i, 0.0, mapTransform.toMapLengthY(5.0f), vectorNodeNE);

        if (vectorNodeNE.size() > 0) {
          int index = 0;
          double[] xyPoint = new double[vectorNodeNE.size() * 2];
          for (int j = 0; j < vectorNodeNE.size(); j++) {
            tagNodeNE node = vectorNodeNE.get(j);

            xyPoint[index++] = node.getNorth();
            xyPoint[index++] = node.getEast();
          }

          float[] xyText = mapTransform.coordsToScreen(xyPoint);

          paint.setColor(mapTransform.getLineDigits());

          // Each side line is labelled with its offset at both visible ends.
          String strOffset = TextUtil.formatDoubleAuto(getSectionOffset(true, i), true);

          canvas
              .drawText(strOffset, xyText[0] + 2.0f * scale, xyText[1] + 2.0f * scale, paint);

          canvas.drawText(strOffset, xyText[xyText.length - 2] + 2.0f * scale,
              xyText[xyText.length - 1] + 2.0f * scale, paint);

          // The red is set after the labels, so only the line itself is highlighted.
          if (offset_scale == (i + 1)) {
            paint.setColor(Color.RED);
          }

          // 绘制特征线
          Path path = new Path();

          path.moveTo(xyText[0], xyText[+1]);
          for (int j = 2; j < xyText.length; j += 2) {
            path.lineTo(xyText[j], xyText[j + 1]);
          }

          paint.setStyle(Paint.Style.STROKE);
          canvas.drawPath(path, paint);
          paint.setStyle(Paint.Style.FILL);

        }
      }

      for (int i = 0; i < getRoadSectionCountOnSide(false); i++) {
        getAssistRoadNodeList(windowRect, false, i, 0.0, mapTransform.toMapLengthY(5.0f), vectorNodeNE);

        if (vectorNodeNE.size() > 0) {
          int index = 0;
          double[] xyPoint = new double[vectorNodeNE.size() * 2];
          for (int j = 0; j < vectorNodeNE.size(); j++) {
            tagNodeNE node = vectorNodeNE.get(j);

            xyPoint[index++] = node.getNorth();
            xyPoint[index++] = node.getEast();
          }

          float[] xyText = mapTransform.coordsToScreen(xyPoint);

          paint.setColor(mapTransform.getLineDigits());

          String strOffset = TextUtil.formatDoubleAuto(getSectionOffset(false, i), true);

          canvas
              .drawText(strOffset, xyText[0] + 2.0f * scale, xyText[1] + 2.0f * scale, paint);

          canvas.drawText(strOffset, xyText[xyText.length - 2] + 2.0f * scale,
              xyText[xyText.length - 1] + 2.0f * scale, paint);

          if (offset_scale == -(i + 1)) {
            paint.setColor(Color.RED);
          }

          // 绘制特征线
          Path path = new Path();

          path.moveTo(xyText[0], xyText[+1]);
          for (int j = 2; j < xyText.length; j += 2) {
            path.lineTo(xyText[j], xyText[j + 1]);
          }

          paint.setStyle(Paint.Style.STROKE);
          canvas.drawPath(path, paint);
          paint.setStyle(Paint.Style.FILL);
        }
      }


      // 边桩信息
      double dLateralOffset = 0.0;

      // Works out the typed offset line. In sweep mode it exists only without side lines
      // (sideIndex times offsetDistance). In other side modes it is offsetDistance, mirrored for
      // mode 1, when offsetIndex is 0.
      if (stage != 2) {
        // 主线测设
        if (sideMode == 3) {
          if (getSideLineCount() <= 0) {
            dLateralOffset = sideIndex * offsetDistance;
          }

        } else if (sideMode != 0) {
          dLateralOffset = offsetIndex == 0 ? offsetDistance : 0.0;
          if (sideMode == 1) {
            dLateralOffset = -dLateralOffset;
          }
        }
      }

      // The offset line is drawn red and also suppresses the red centre line.
      if (Math.abs(dLateralOffset) > 0.0001) {
        paint.setColor(Color.RED);

        getAssistRoadNodeList(windowRect, false, -1, dLateralOffset, mapTransform.toMapLengthY(5.0f), vectorNodeNE);

        if (vectorNodeNE.size() > 0) {
          int index = 0;
          double[] xyPoint = new double[vectorNodeNE.size() * 2];
          for (int j = 0; j < vectorNodeNE.size(); j++) {
            tagNodeNE node = vectorNodeNE.get(j);

            xyPoint[index++] = node.getNorth();
            xyPoint[index++] = node.getEast();
          }

          float[] xyText = mapTransform.coordsToScreen(xyPoint);

          // 绘制特征线
          Path path = new Path();

          path.moveTo(xyText[0], xyText[+1]);
          for (int j = 2; j < xyText.length; j += 2) {
            path.lineTo(xyText[j], xyText[j + 1]);
          }

          paint.setStyle(Paint.Style.STROKE);
          canvas.drawPath(path, paint);
          paint.setStyle(Paint.Style.FILL);
        }

        bHighlight = true;
      }


      // 绕中线
      if (sideMode == 3 && getSideLineCount() <= 0 && offsetDistance > 0.0001) {
        // With no side lines, the sweep shows guide lines at plus and minus offsetDistance. When
        // one side is current and already drawn red, only the opposite side is added. Example:
        // offsetDistance 5 and sideIndex 1 give red at +5 and a guide at -5.
        ArrayList<Double> listSideOffset = new ArrayList<>();

        if (Math.abs(dLateralOffset) > 0.0) {
          listSideOffset.add(-dLateralOffset);
        } else {
          listSideOffset.add(-offsetDistance);
          listSideOffset.add(offsetDistance);
        }

        paint.setColor(mapTransform.getLineDigits());
        for (int i = 0; i < listSideOffset.size(); i++) {
          getAssistRoadNodeList(windowRect, false, -1, listSideOffset.get(i),
              mapTransform.toMapLengthY(5.0f), vectorNodeNE);


          if (vectorNodeNE.size() > 0) {
            int index = 0;
            double[] xyPoint = new double[vectorNodeNE.size() * 2];
            for (int j = 0; j < vectorNodeNE.size(); j++) {
              tagNodeNE node = vectorNodeNE.get(j);

              xyPoint[index++] = node.getNorth();
              xyPoint[index++] = node.getEast();
            }

            float[] xyText = mapTransform.coordsToScreen(xyPoint);

            // 绘制特征线
            Path path = new Path();

            path.moveTo(xyText[0], xyText[+1]);
            for (int j = 2; j < xyText.length; j += 2) {
              path.lineTo(xyText[j], xyText[j + 1]);
            }

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
          }
        }
      }

      // Clears the dash used for all side and guide lines.
      paint.setPathEffect(null);


      //绘制模板超限
      if (stage == 1 && stakePoint == null) {
        // In stage 1 a null target means getNodeFormMileage failed, so the range-over message is
        // shown at the top centre.
        paint.setTextSize((int) (14 * scale));

        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(AppHelper.getStringById(R.string.string_range_over), canvas.getWidth() / 2, paint.getTextSize(), paint);
      }
    }

    // 绘制特征线
    getNodeListInRect(windowRect, mapTransform.toMapLengthY(5.0f), vectorNodeNE);

    if (vectorNodeNE.size() > 0) {
      // The centre line is red only for point stakeout with nothing else highlighted.
      if (bHighlight || getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_POINT) {
        paint.setColor(mapTransform.getLineDigits());
      } else {
        paint.setColor(Color.RED);
      }

      int index = 0;
      double[] xyPoint = new double[vectorNodeNE.size() * 2];
      for (int i = 0; i < vectorNodeNE.size(); i++) {
        tagNodeNE node = vectorNodeNE.get(i);

        xyPoint[index++] = node.getNorth();
        xyPoint[index++] = node.getEast();
      }

      float[] xyText = mapTransform.coordsToScreen(xyPoint);
      for (int i = 2; i < xyText.length; i += 2) {
        canvas.drawLine(xyText[i - 2], xyText[i - 1], xyText[i], xyText[i + 1], paint);
      }
    }

    // 绘制地物点名称
    paint.setTextAlign(Paint.Align.LEFT);

    double[] xyNodes = new double[2];

    paint.setColor(mapTransform.getLineDigits());
    
    VectorNodeText allNodeStrings = new VectorNodeText();
    // Node text items are filtered to the visible window before conversion, and each is drawn as a
    // dot with its text.
    getNodeTextList(allNodeStrings, true, false, false);
    
    for (int i = 0; i < allNodeStrings.size(); i++) {
      tagNodeText nodeString = allNodeStrings.get(i);
      
      xyNodes[0] = nodeString.getNorth();
      xyNodes[1] = nodeString.getEast();

      if (xyNodes[0] < xyWindow[0] || xyNodes[0] > xyWindow[2]) {
        continue;
      }

      if (xyNodes[1] < xyWindow[1] || xyNodes[1] > xyWindow[3]) {
        continue;
      }

      float[] xyTexts = mapTransform.coordsToScreen(xyNodes);

      canvas.drawCircle(xyTexts[0], xyTexts[1], 2.0f, paint);
      
      String strShow = TextUtil.format2("%s", nodeString.getText());

      canvas.drawText(strShow, xyTexts[0] + 2.0f * scale, xyTexts[1] + 2.0f * scale, paint);
    }
    
    // For transects the section line runs through the target with the configured normal length on
    // both sides. Cross-sections use the section's own mileage, offsets and angle. The line is
    // drawn double width only when exactly two end nodes come back.
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
      //绘制横断面
      if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
        if (crossSection != null && crossSection.getSectionCount() > 0) {
          computeSectionLine(crossSection.getMileage(), crossSection.isAfterMileage(), 
          Math.abs(crossSection.getLeftOffset()), Math.abs(crossSection.getRightOffset()), crossSection.getCrossAngle(), vectorNodeNE);
        }
      } else {
        RoadSectionItem point = getStakePoint();

        // 当前点
        if (point != null) {
          // Both sides use the same configured length, so the line is centred on the target.
          final double dist = RoadStakeoutConfig.getInstance().getTransectNormalLength();
          computeSectionLine(point.mileage, point.reversed, dist, dist, point.azimuth, vectorNodeNE);
        }
      }

      if (vectorNodeNE.size() == 2) {
        double[] xyPoint = new double[vectorNodeNE.size() * 2];
        for (int i = 0; i < vectorNodeNE.size(); i++) {
          tagNodeNE nodeNE = vectorNodeNE.get(i);

          xyPoint[2 * i + 0] = nodeNE.getNorth();
          xyPoint[2 * i + 1] = nodeNE.getEast();
        }

        float[] xyText = mapTransform.coordsToScreen(xyPoint);

        paint.setColor(Color.RED);
        float fSave1 = paint.getStrokeWidth();
        paint.setStrokeWidth(fSave1 * 2.0f);

        // 绘制横断面线
        canvas.drawLine(xyText[0], xyText[1], xyText[2], xyText[3], paint);

        paint.setStrokeWidth(fSave1);
      }
    } else if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      // The bridge is drawn as six nodes labelled LF, LC, LB, RF, RC and RB (or the Chinese
      // labels), with three lines joining node 0 to 3, 1 to 4 and 2 to 5.
      tagRoadBridgeItem bridgeItem = getBridgeItem();
      if (bridgeItem == null) {
        return;
      }
      
      tagNodeNE node = new tagNodeNE();
      
      double[] xyPoint = new double[12];

      for (int i = 0; i < 6; i++) {
        bridgeItem.getNode(i, node);

        xyPoint[2 * i + 0] = node.getNorth();
        xyPoint[2 * i + 1] = node.getEast();
      }

      float[] xyText = mapTransform.coordsToScreen(xyPoint);
      
      paint.setStrokeWidth(AppHelper.dpToPx(1));
      paint.setColor(mapTransform.getLineDigits());

      // Line index i runs from 6 to 8 and joins node i-6 to node i-3. The selected line is drawn
      // red at double width.
      for (int i = 6; i < 9; i++) {
        if (bridgeNodeIndex == i) {
          paint.setColor(Color.RED);
          float strokeWidth1 = paint.getStrokeWidth();
          paint.setStrokeWidth(strokeWidth1 * 2.0f);
          canvas.drawLine(xyText[(i - 6) * 2 + 0], xyText[(i - 6) * 2 + 1], xyText[(i - 6 + 3) * 2 + 0], xyText[(i - 6 + 3) * 2 + 1], paint);
          
          paint.setStrokeWidth(strokeWidth1);
          paint.setColor(mapTransform.getLineDigits());
        } else {
          canvas.drawLine(xyText[(i - 6) * 2 + 0], xyText[(i - 6) * 2 + 1], xyText[(i - 6 + 3) * 2 + 0], xyText[(i - 6 + 3) * 2 + 1], paint);
        }
      }

      
      paint.setColor(mapTransform.getLineDigits());
      paint.setTextSize(8 * scale);
      for (int i = 0; i < 6; i++) {
        String strIndex = "";
        if (i == 0) {
          strIndex = AppHelper.isChineseLanguage() ? "左前" : "LF";
        } else if (i == 1) {
          strIndex = AppHelper.isChineseLanguage() ? "左中" : "LC";
        } else if (i == 2) {
          strIndex = AppHelper.isChineseLanguage() ? "左后" : "LB";
        } else if (i == 3) {
          strIndex = AppHelper.isChineseLanguage() ? "右前" : "RF";
        } else if (i == 4) {
          strIndex = AppHelper.isChineseLanguage() ? "右中" : "RC";
        } else if (i == 5) {
          strIndex = AppHelper.isChineseLanguage() ? "右后" : "RB";
        }
        
        // The selected node gets a larger red label and dot. The text size and colour are restored
        // for the next node.
        if (bridgeNodeIndex == i) {
          paint.setColor(Color.RED);
          paint.setTextSize(10f * scale);

          canvas.drawCircle(xyText[2 * i + 0], xyText[2 * i + 1], 4.0f, paint);

          canvas.drawText(strIndex, xyText[2 * i + 0] + 2.0f * scale, xyText[2 * i + 1] + 4.0f * scale, paint);
          paint.setTextSize(8 * scale);
          paint.setColor(mapTransform.getLineDigits());
        } else {
          canvas.drawCircle(xyText[2 * i + 0], xyText[2 * i + 1], 2.0f, paint);
          canvas.drawText(strIndex, xyText[2 * i + 0], xyText[2 * i + 1] + 2.0f * scale, paint);
        }
      }
    } else if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE) {
      // Screen slot 0 holds the cone's own position and slots 1 and up hold the node list. Lines
      // go from slot 0 to list entry O, from O to A, and from O to B, the last entry.
      tagConicalSlopeItem conicalItem = getConicalItem();
      if (conicalItem == null) {
        return;
      }
      
      final int iNodeCount = stakeNodeList.getSectionCount();
      
      // Two extra values make room for the cone position ahead of the list nodes.
      double[] xyPoint = new double[iNodeCount * 2 + 2];
      
      xyPoint[2 * 0 + 0] = conicalItem.getNorth();
      xyPoint[2 * 0 + 1] = conicalItem.getEast();

      for (int i = 0; i < iNodeCount; i++) {
        RoadSectionItem sectionItem = stakeNodeList.getSection(i);

        xyPoint[2 * i + 2] = sectionItem.x;
        xyPoint[2 * i + 3] = sectionItem.y;
      }

      float[] xyText = mapTransform.coordsToScreen(xyPoint);
      
      paint.setStrokeWidth(AppHelper.dpToPx(1));
      paint.setColor(mapTransform.getLineDigits());
      
      canvas.drawLine(xyText[0 * 2 + 0], xyText[0 * 2 + 1], xyText[1 * 2 + 0], xyText[1 * 2 + 1], paint);
      canvas.drawLine(xyText[1 * 2 + 0], xyText[1 * 2 + 1], xyText[2 * 2 + 0], xyText[2 * 2 + 1], paint);
      canvas.drawLine(xyText[1 * 2 + 0], xyText[1 * 2 + 1], xyText[xyText.length - 2], xyText[xyText.length - 1], paint);

      for (int i = 0; i < iNodeCount; i++) {
        RoadSectionItem sectionItem = stakeNodeList.getSection(i);
        
        canvas.drawCircle(xyText[2 * (i + 1) + 0], xyText[2 * (i + 1) + 1], 2.0f, paint);
        
        // The selected node's name is left out here, since the target label drawn later shows it.
        if (i != slopeNodeIndex) {
          canvas.drawText(sectionItem.name, xyText[2 * (i + 1) + 0], xyText[2 * (i + 1) + 1] + 2.0f * scale, paint);
        }
      }

      
      if (slopeCurve != null) {
        slopeCurve.drawElement(canvas, mapTransform, paint, true);
      }
    }
    
    //绘制铁道设计图
    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
      // Railway design geometry is drawn only for transect stakeout.
      RailwayManager.getInstance().draw(canvas, mapTransform, scale);
    }

    // The target gets a dot and a red label. Bridge targets are skipped because their nodes are
    // already labelled.
    RoadSectionItem point = getStakePoint();
    if (point != null && getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      Point centerPoint = mapTransform.coordToScreen(point.x, point.y);

      paint.setColor(mapTransform.getLineDigits());
      canvas.drawCircle(centerPoint.x, centerPoint.y, 3, paint);

      String strShow = point.name;

      paint.setColor(Color.rgb(255, 0, 0));
      paint.setTextSize(10 * scale);

      // Names starting with an uppercase letter get the mileage appended in parentheses.
      if (!strShow.isEmpty() && strShow.charAt(0) >= 'A' && strShow.charAt(0) <= 'Z') {
        strShow = TextUtil.format2("%s(%s)", point.name, TextUtil.formatDoubleAuto(point.mileage, true));
      }

      if (stakeResult != null) {
        // The 1e10 sentinels set by calculateStakeResult when there is no target keep the measured
        // mileage off the label.
        if (stakeResult.getSideDistance() < 1e9)
        strShow = strShow + TextUtil.format2("[%.3f]", stakeResult.getMileage());
      }

      canvas.drawText(strShow, centerPoint.x + 6.0f * scale, centerPoint.y + 2.0f * scale, paint);
    }


    // Total station devices show the angle difference text at the top centre in point stakeout.
    if (AppHelper.isTpsDevice() && getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT && getStakePoint() != null) {
      // 绘制声光效果
      String strMessage = DisplayItemFormatter.getInstance().getAngleDifferenceText();
      paint.setColor(mapTransform.getLineDigits());
      paint.setTextSize((int) (20 * scale));

      paint.setTextAlign(Paint.Align.CENTER);

      canvas.drawText(strMessage, canvas.getWidth() / 2, paint.getTextSize(), paint);
    }

    if (stakeResult != null) {
      // Cross-section stage 0 has no single target, so nothing more is drawn.
      if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION && stage == 0) {
        return;
      }

      // 绘制当前点经目标点的距离线段
      paint.setColor(Color.rgb(255, 0, 0));

      // The target's screen position is the current position plus the result deltas.
      Point stakeOutPoint = mapTransform.coordToScreen(currentEast + stakeResult.getDeltaNorth(),
          currentNorth + stakeResult.getDeltaEast());

      Bitmap bmpID = BitmapFactory.decodeResource(AppHelper.appContext.getResources(), R.drawable.stakeout_flag_red_48);

      // The flag bitmap is offset in steps of (int)(scale/2). Example: scale 3 moves it 5 px left
      // and 7 px down from a bottom-anchored position.
      canvas.drawBitmap(bmpID, stakeOutPoint.x - (int) (scale / 2) * 5,
          stakeOutPoint.y - bmpID.getHeight() + (int) (scale / 2) * 7, paint);

      {
        // An extended result gets a dashed line from the extension point to the centre-line point.
        // For bridge lines it goes to the target flag instead. Cone node O and bridge nodes 0 to 5
        // get no line.
        if (stakeResult.isExtended()) {
          Point endPoint = null;
          if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE ) {
            if (slopeNodeIndex == 0) {
              endPoint = null;
            } else {
              endPoint = mapTransform.coordToScreen(currentEast + stakeResult.getCenterDeltaNorth(),
              currentNorth + stakeResult.getCenterDeltaEast());
            }
          } else if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
            if (bridgeNodeIndex < 6) {
              endPoint = null;
            } else {
              endPoint = stakeOutPoint;
            }
          }else {
            endPoint = mapTransform.coordToScreen(currentEast + stakeResult.getCenterDeltaNorth(),
                currentNorth + stakeResult.getCenterDeltaEast());
          }
          
          if (endPoint != null) {
            Point startPoint = mapTransform.coordToScreen(stakeResult.getExtendX(), stakeResult.getExtendY());

            paint.setColor(Color.RED);
            paint.setPathEffect(new DashPathEffect(new float[] {10, 10}, 0));
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            paint.setPathEffect(null);
          }
        }
      }

      // Total station devices outside distance mode stop here, before the position line, rings and
      // alarms.
      if (AppHelper.isTpsDevice()
          && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
        return;
      }

      paint.setColor(Color.rgb(255, 0, 255));
      Point currentPoint = mapTransform.coordToScreen(currentEast, currentNorth);
      canvas.drawLine(currentPoint.x, currentPoint.y, stakeOutPoint.x, stakeOutPoint.y, paint);

      // 绘制中桩信息
      if (stakePoint != null) {
        // In stages 1 to 3 of point, transect and cross-section stakeout, a dashed line also runs
        // to the centre-line point.
        if ((getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT
            || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT
            || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) && stage != 0) {
          paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
          Point mainPoint = mapTransform.coordToScreen(currentEast + stakeResult.getCenterDeltaNorth(),
              currentNorth + stakeResult.getCenterDeltaEast());

          canvas.drawLine(currentPoint.x, currentPoint.y, mainPoint.x, mainPoint.y, paint);
          paint.setPathEffect(null);
        }

        // Cone nodes other than O get the same dashed line, to the curve point kept in the centre
        // deltas.
        if ((getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE
            && slopeNodeIndex != 0)) {

          paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
          Point mainPoint = mapTransform.coordToScreen(currentEast + stakeResult.getCenterDeltaNorth(),
              currentNorth + stakeResult.getCenterDeltaEast());

          canvas.drawLine(currentPoint.x, currentPoint.y, mainPoint.x, mainPoint.y, paint);
          paint.setPathEffect(null);
        }
      }

      paint.setColor(Color.rgb(0x00, 0x9e, 0xdb));

      // Distance bands, from nearest to farthest: inside the record range, inside the prompt
      // range, inside twice the prompt range, inside three times the prompt range, and beyond.
      // Each band checks its own speakState value, so its announcement is spoken only on entry.
      final double dTargetRange = StakeoutSettings.getInstance().getPromptRange();

      final double distanceXYZ = stakeResult.getDistance();

      if (distanceXYZ < StakeoutSettings.getInstance().getRecordRange()) {
        // 绘制声光效果
        int iGear = 500;
        // Inside the record range the alarm interval shrinks as the target nears. Example: 0.03
        // gives 2500 and 0.008 gives 500.
        if (distanceXYZ > 0.05) {
          iGear = 3500;
        } else if (distanceXYZ > 0.02) {
          iGear = 2500;
        } else if (distanceXYZ > 0.01) {
          iGear = 1500;
        }

        StakeoutAlarmManager.getInstance().alertWithInterval(10, iGear);

        paint.setColor(Color.rgb(0x2e, 0xcc, 0x71));
        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION || (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE && bridgeNodeIndex >= 6)) {
          drawArrowMarks(canvas, mapTransform.toScreenLengthY(dTargetRange), mapTransform, paint);
        } else {
          drawTargetRings(canvas, mapTransform.toScreenLengthY(dTargetRange), stakeOutPoint, paint);
        }

      } else if (distanceXYZ < dTargetRange) {
        // 绘制声光效果
        int iGear = 500;

        // Inside the prompt range the interval follows the distance. Example: 0.3 gives 6000 and
        // 0.04 gives 2500.
        if (distanceXYZ > 0.5) {
          iGear = 10000;
        } else if (distanceXYZ > 0.2) {
          iGear = 6000;
        } else if (distanceXYZ > 0.1) {
          iGear = 4500;
        } else if (distanceXYZ > 0.05) {
          iGear = 3500;
        } else {
          iGear = 2500;
        }

        StakeoutAlarmManager.getInstance().alertByInterval(10, iGear);

        // The close-to-target message is spoken only when entering this band from another
        // speakState.
        if (speakState != 3) {
          SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
        }

        speakState = 3;

        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION|| 
        (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE && bridgeNodeIndex>=6)) {
          drawArrowMarks(canvas, mapTransform.toScreenLengthY(dTargetRange), mapTransform, paint);
        } else {
          drawTargetRings(canvas, mapTransform.toScreenLengthY(dTargetRange), stakeOutPoint, paint);
        }

      } else if (distanceXYZ < 2 * dTargetRange) {
        // The message includes twice the prompt range converted to the project length unit, spoken
        // once on entry.
        if (speakState != 2) {
          final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

          final String strValue = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(2 * dTargetRange) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);

          SpeechAnnouncer.getInstance().enqueueIfAllowed(strValue);
        }

        speakState = 2;

        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION|| 
        (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE && bridgeNodeIndex>=6)) {
          drawArrowMarks(canvas, mapTransform.toScreenLengthY(dTargetRange), mapTransform, paint);
        } else {
          drawTargetRings(canvas, mapTransform.toScreenLengthY(dTargetRange), stakeOutPoint, paint);
        }

      } else if (distanceXYZ < 3 * dTargetRange) {
        // The same announcement as the previous band, for three times the prompt range.
        if (speakState != 1) {
          final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

          final String strValue = AppHelper.getStringById(R.string.string_speak_stakeout_into)
              + unitType.fromMeters(3 * dTargetRange) + unitType.getSuffix()
              + AppHelper.getStringById(R.string.string_stakeout_prompt_range);

          SpeechAnnouncer.getInstance().enqueueIfAllowed(strValue);
        }

        speakState = 1;


        if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT || getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION|| 
        (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE && bridgeNodeIndex>=6)) {
          drawArrowMarks(canvas, mapTransform.toScreenLengthY(dTargetRange), mapTransform, paint);
        } else {
          drawTargetRings(canvas, mapTransform.toScreenLengthY(dTargetRange), stakeOutPoint, paint);
        }

      } else {

        // Leaving all bands announces deviation once, but only after bands 1 to 3. The value 100
        // set on a target change suppresses it.
        if (speakState != 0 && speakState < 10) {
          SpeechAnnouncer.getInstance()
              .enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
          speakState = 0;
        }

        // Beyond the bands each frame passes forward and right, or north and east deltas, to the
        // announcer according to the direction setting.
        if (StakeoutSettings.getInstance().shouldPromptDirection()) {
          SpeechAnnouncer.getInstance().speakDirection(stakeResult.getDeltaForward(), stakeResult.getDeltaRight());
        } else {
          SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
        }

      }
    }
  }
  
  /**
   * Rebuilds the target and reruns navigation and display. The setters call it after changing
   * selection state.
   */
  public void refreshStake() {
    updateStakeItems(true);
  }

  /**
   * Hit-tests a tap in the section view. Nodes are tried first, then segments. The result goes to
   * selectedNodeIndex and onSegment for calculateStakeResult and drawSection.
   */
  public boolean selectSectionNode(PointF pixel) {
    if (!isSectionStake() || crossSection == null) {
      return false;
    }

    // Without a section canvas or its bounds, no transform exists to map the tap, so nothing is
    // selected.
    if (canvasTransform == null) {
      return false;
    }

    if (canvasTransform.getViewBounds() == null) {
      return false;
    }

    float scale = canvasTransform.getSymbolSize();

    // The selection box is in section coordinates, with indices 0 and 2 bounding height and 1 and
    // 3 bounding offset.
    double[] xyWindow = canvasTransform.getSelectionBox(pixel.x, pixel.y, scale);

    // Any earlier selection is cleared first, so a miss leaves nothing selected.
    selectedNodeIndex = -1;
    onSegment = false;

    // The first node inside the box wins, and the result is recomputed at once for the stored
    // position.
    for (int i = 0; i < crossSection.getSectionCount(); i++) {
      tagSectionNode sectionNode = crossSection.getSectionNode(i);

      if (sectionNode.getHeight() >= xyWindow[0] && sectionNode.getHeight() <= xyWindow[2]) {
        if (sectionNode.getOffset() >= xyWindow[1] && sectionNode.getOffset() <= xyWindow[3]) {
          selectedNodeIndex = i;
          calculateStakeResult(currentEast, currentNorth, currentElevation);
          return true;
        }
      }
    }
    
    // A segment is stored as the index of its second node with onSegment set, so later code can
    // use index - 1.
    for (int i = 1; i < crossSection.getSectionCount(); i++) {
      tagSectionNode sectionNode1 = crossSection.getSectionNode(i - 1);
      tagSectionNode sectionNode2 = crossSection.getSectionNode(i);
      
      // Segments with equal offsets are skipped because the segment interpolation in
      // calculateStakeResult divides by the offset difference.
      if (Math.abs(sectionNode1.getOffset() - sectionNode2.getOffset()) < 0.0001) {
        continue;
      }

      // The two box diagonals are tested against the segment, so a segment crossing the box
      // through any corner region is caught.
      if (NumberParser.segmentsIntersect(sectionNode1.getHeight(), sectionNode1.getOffset(),
          sectionNode2.getHeight(), sectionNode2.getOffset(), xyWindow[0], xyWindow[1], xyWindow[2], xyWindow[3])) {
        selectedNodeIndex = i;
        onSegment = true;
        return true;
      }

      if (NumberParser.segmentsIntersect(sectionNode1.getHeight(), sectionNode1.getOffset(),
          sectionNode2.getHeight(), sectionNode2.getOffset(), xyWindow[2], xyWindow[1], xyWindow[0], xyWindow[3])) {
        selectedNodeIndex = i;
        onSegment = true;
        return true;
      }
    }

    return false;
  }
  
  /**
   * Selects a cone node and copies it into stakePoint. An index outside the list clears the
   * target. Recomputing navigation here lets calculateStakeResult hand back to it during
   * auto-follow.
   */
  public void setSlopeNode(int iNode) {
    // An unchanged index returns early, which is why updateStakeItems sets -1 first after a
    // rebuild.
    if (this.slopeNodeIndex == iNode) {
      return;
    }

    this.slopeNodeIndex = iNode;
    
     RoadSectionItem sectionItem = stakeNodeList.getSection(slopeNodeIndex);

    if (sectionItem != null) {
      //设计点坐标
      if (stakePoint == null) {
        stakePoint = new RoadSectionItem();
      }
      
      stakePoint.copy(sectionItem);
    } else {
      stakePoint = null;
    }
    
    updateNavigation();

    FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);
  }

  /**
   * Always refreshes, even for the same index, so the cone's curve and node list are rebuilt.
   */
  public void setSlopeIndex(int index) {
    this.slopeIndex = index;

    refreshStake();
  }

  @Override
  public RoadStakeType getStakeType() {
    return stakeType;
  }

  // 保存模板数据
  public void setSectionData(CrossSectionTemplate sectionTemplate) {
    // Storing a template drops the section list selection. The target is rebuilt only when stage 3
    // is active.
    this.sectionTemplate = sectionTemplate;
    
    sectionIndex = -1;

    if (stage == 3) {
      refreshStake();
    }
  }

  /**
   * Sets the terrain model and saves it in the config so loadRoad can restore it.
   */
  public void setTriangleData(TriangleNetModel terrainModel) {
    this.terrainModel.setCurrentItem(terrainModel);

    RoadStakeoutConfig.getInstance().setElevationControl(terrainModel);
  }

  /**
   * Changes the stage and rebuilds the target, then refreshes the menu and display for the new
   * stage.
   */
  public void setStakeMode(int iStakeMode) {
    if (stage == iStakeMode) {
      return;
    }

    stage = iStakeMode;
    
    refreshStake();
    
    FunctionDispatcher.getInstance().refreshMenu();
    FunctionDispatcher.getInstance().refreshDisplay();
    
  }

  /**
   * Changing side mode restarts the sweep at the outermost false-side line, or at -1 without side
   * lines, moving forward.
   */
  public void setSideMode(int modePile) {
    if (sideMode == modePile)
      return;

    sideMode = modePile;

    if (getSideLineCount() > 0) {
      sideIndex = -getRoadSectionCountOnSide(false);
    } else {
      sideIndex = -1;
    }

    forward = true;

    refreshStake();
  }
  
  public void setBridgeNodeIndex(int iNodeIndex) {
    if (bridgeNodeIndex == iNodeIndex) {
      return;
    }

    bridgeNodeIndex = iNodeIndex;

    refreshStake();
    
    FunctionDispatcher.getInstance().refreshMenu();
  }
  
  /**
   * Always refreshes, so a bridge edited under the same index is read again.
   */
  public void setRoadIndex(int roadIndex) {
    this.roadIndex = roadIndex;

    refreshStake();
  }

  /**
   * Persists the new type, picks a stage valid for it, and drops bridge and slope indices beyond
   * their counts before rebuilding.
   */
  public void setStakeType(RoadStakeType stakeType) {
    if (this.stakeType == stakeType)
      return;

    //保存当前放样类型
    RoadStakeoutConfig.getInstance().setRoadStakeType(stakeType);
    RoadStakeoutConfig.getInstance().save();
    
    this.stakeType = stakeType;

    // The stage is resolved after the type is set because resolveStakeMode reads stakeType.
    stage = resolveStakeMode();
    
    if (roadIndex >= getRoadBridgeCount()) {
      roadIndex = -1;
    }
    
    if (slopeIndex >= getConicalSlopeCount()) {
      slopeIndex = -1;
    }

    refreshStake();
    
    FunctionDispatcher.getInstance().refreshMenu();
    FunctionDispatcher.getInstance().refreshDisplay();
  }

  /**
   * Changes the side pile choice and rebuilds. It is ignored when unchanged.
   */
  public void setOffsetIndex(int index) {
    if (offsetIndex == index)
      return;

    offsetIndex = index;

    refreshStake();
  }

  /**
   * Only transect and cross-section types can enter section view. Other types return false and
   * leave the flag unchanged.
   */
  public boolean setSectionFlag(boolean section) {
    if (getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_TRANSECT
        && getStakeType() != RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
      return false;
    }

    sectionFlag = section;

    return true;
  }


  /**
   * Changes the section list entry and rebuilds. Unlike setPointIndex it does not switch to stage
   * 2.
   */
  public void setSectionIndex(int index) {
    if (sectionIndex == index)
      return;

    sectionIndex = index;

    refreshStake();
  }

  /**
   * Sets the stage 1 station typed by the user. Changes under 0.001 are ignored.
   */
  public void setStation(double dStation) {
    if (Math.abs(station - dStation) < 0.001) {
      return;
    }

    // Turns off the arrow setting so calculateStakeResult no longer snaps the station to the
    // measured position and override the typed value.
    if (StakeoutSettings.getInstance().isArrowEnabled()) {
      StakeoutSettings.getInstance().setArrowEnabled(false);

      FunctionDispatcher.getInstance().refreshMenu();
    }

    // The typed station also becomes the interval grid anchor.
    lastStation = dStation;
    station = dStation;

    refreshStake();
  }

  /**
   * Clears the road before the base reset and then returns every selection to its initial value.
   */
  @Override
  public void reset() {
    currentRoad = null;
    roadName = "";

    super.reset();

    stakeType = RoadStakeType.ROAD_STAKE_TYPE_POINT;
    stakeResult = null;
    crossSection = null;
    pointIndex = -1;
    transectIndex = -1;
    sectionIndex = -1;

    roadIndex = -1;
    bridgeNodeIndex = -1;
    slopeIndex = -1;
    // Unlike the other indices, the cone node index returns to 0, not -1.
    slopeNodeIndex = 0;
    
    selectedNodeIndex = -1;
    onSegment = false;
  }

  /**
   * Changes under 0.0001 are ignored to avoid needless rebuilds.
   */
  public void setOffsetDistance(double offset) {
    if (Math.abs(offsetDistance - offset) < 0.0001) {
      return;
    }

    offsetDistance = offset;

    refreshStake();
  }

  /**
   * A point picked from the point list is staked from that list (stage 2).
   */
  public void setPointIndex(int index) {
    // Switches to stage 2 even when the index is unchanged, so picking the current point from
    // another stage still takes effect.
    if (pointIndex == index && stage == 2) {
      return;
    }

    pointIndex = index;
    stage = 2;

    refreshStake();
  }

  /**
   * A transect picked from the transect list is staked from that list (stage 2).
   */
  public void setTransectIndex(int index) {
    // Same rule as setPointIndex, for the transect list.
    if (transectIndex == index && stage == 2) {
      return;
    }

    transectIndex = index;
    stage = 2;

    refreshStake();
  }

  /**
   * Computes the result for one measured position. The base calculation or the cone curve supplies
   * mileage, offset and centre deltas. With following on, the station or list entry may first move
   * to match the position. The type branches then set target deltas, distance, azimuth and design
   * height. Rotated deltas and forward/right components are added last.
   */
  public tagStakeResult calculateStakeResult(double dN, double dE, double dH) {
    // The position is stored first so updateNavigation, selectSectionNode and drawing can reuse
    // it.
    currentEast = dN;
    currentNorth = dE;
    currentElevation = dH;

    // No result is computed while getCurrentStakeIndex is 0 or below, and the previous stakeResult
    // is kept.
    if (getCurrentStakeIndex() <= 0)
      return null;

    // The result object is reused between calls, and branches below may reset it to null.
    if (stakeResult == null) {
      stakeResult = new tagStakeResult();
    }

    RoadStakeType roadStakeType = getStakeType();
    // Cone results come from locating the position on the slope curve. A failed lookup clears the
    // result.
    if (roadStakeType == RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE && slopeCurve != null) {
      if (!slopeCurve.locateStake(dN, dE, dH, stakeResult)) {
        stakeResult = null;
        return null;
      }
    } else {
      stakeCalculate(dN, dE, dH, stakeResult);
    }

    switch (stakeType) {
      case ROAD_STAKE_TYPE_POINT: // 主线测设
        // With the arrow setting on, point stakeout follows the user. Stage 1 moves station and
        // sideIndex, and stage 2 moves to the nearest list point.
        if (StakeoutSettings.getInstance().isArrowEnabled()) {
          switch (stage) {
            case 1: {
              // Snapping uses the measured mileage and may update lastStation.
              double dStation = snapStation(stakeResult.getMileage());
              // 查找最近的节点, 若小于一定的距离，则更新 station 和 sideIndex
              int iSideIndex = sideIndex;
              
              if (sideMode == 3) {
                if (getSideLineCount() > 0) {
                  // The centre line starts as the candidate, then each side line on both sides
                  // competes on distance to the measured offset. Example: offset 3.2 with a
                  // true-side width of 3.5 gives 0.3 against the centre's 3.2, so sideIndex
                  // becomes 1.
                  double dMinOffset = Math.abs(stakeResult.getOffset());
                  
                  iSideIndex = 0;
                  
                  for (int i = 0; i < getRoadSectionCountOnSide(false); i++) {
                    double dOffset = Math.abs(-getSectionWidth(false, i, stakeResult.getMileage(), stakeResult.isAfterMileage()) - stakeResult.getOffset());
                    
                    if (dOffset < dMinOffset) {
                      dMinOffset = dOffset;
                      iSideIndex = -(i + 1);
                    }
                  }
                  
                  for (int i = 0; i < getRoadSectionCountOnSide(true); i++) {
                    double dOffset = Math.abs(getSectionWidth(true, i, stakeResult.getMileage(), stakeResult.isAfterMileage()) - stakeResult.getOffset());
                    if (dOffset < dMinOffset) {
                      iSideIndex = i + 1;
                      dMinOffset = dOffset;
                    }
                  }
                } else {
                  // Without side lines, thresholds at half the typed distance decide the side.
                  // Example: offsetDistance 4 and offset -2.5 give -1, and offset 1.0 gives 0.
                  if (stakeResult.getOffset() < -offsetDistance / 2.0) {
                    iSideIndex = -1;
                  } else  if (stakeResult.getOffset() > offsetDistance / 2.0) {
                    iSideIndex = 1;
                  } else {
                    iSideIndex = 0;
                  }
                }
              }

              // The target is rebuilt only when the station moved over 0.01 or the side changed.
              if (Math.abs(station - dStation) > 0.01 || sideIndex != iSideIndex) {
                station = dStation;
                sideIndex = iSideIndex;

                updateStakeItems(true);
              }
            }
            break;

            case 2: { // 手动选桩
              // The nearest list point replaces the selection. The rebuild skips navigation
              // because this method is already computing it.
              int iCurrentIndex = pointList.findNearestSection(dN, dE);
              if (iCurrentIndex != pointIndex) {
                pointIndex = iCurrentIndex;

                updateStakeItems(false);
              }
            }
            break;

            default:
              break;
          }
        }

        // With a target, the deltas are target minus position. The mileage delta is measured minus
        // design and the remainder is design minus measured. Example: design 120 and measured
        // 117.5 give -2.5 and 2.5.
        if (stakePoint != null) {
          stakeResult.setName(stakePoint.name);

          stakeResult.setDeltaNorth(stakePoint.x - dN);
          stakeResult.setDeltaEast(stakePoint.y - dE);
          stakeResult.setDesignHeight(stakePoint.height);
          stakeResult.setDeltaHeight(stakePoint.height - dH);

          stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
          stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
          stakeResult.setDesignMileage(stakePoint.mileage);
          stakeResult.setDesignReversed(stakePoint.reversed);
          // The side distance is measured relative to the target's own lateral offset.
          stakeResult.setSideDistance(stakeResult.getSideDistance() - stakePoint.leftOffset);
          stakeResult.setDeltaMileage(stakeResult.getMileage() - stakePoint.mileage);
          stakeResult.setMileageRemain(stakePoint.mileage - stakeResult.getMileage());
        } else if (stage != 0) {
          // Stages 1 and 2 without a target fill 1e10 sentinels, which drawStakeout checks with a
          // 1e9 threshold.
          stakeResult.setName("");

          stakeResult.setDesignHeight(1e10);
          stakeResult.setDeltaHeight(1e10);
          stakeResult.setSideDistance(1e10);
          stakeResult.setDeltaMileage(1e10);
          stakeResult.setMileageRemain(1e10);
        } else {
          // Stage 0 compares against the terrain model when elevation control is on. Otherwise the
          // base design height stays.
          if (RoadStakeoutConfig.getInstance().isUsedElevationControl()) {
            stakeResult.setDesignHeight(terrainModel.calcDeltaAt(dN, dE));
            stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - dH);
          }
        }
        
        {
          // The configured thickness is subtracted for every point stakeout case. Example: design
          // 105.30 minus 0.20 gives 105.10, and a current 104.90 gives a delta of 0.20. The 1e10
          // sentinel stays far above 1e9.
          final double dStakeOffset = stakeResult.getDesignHeight() - RoadStakeoutConfig.getInstance().getRoadThicknessHeight();
          
          stakeResult.setDesignHeight(dStakeOffset);
          
          stakeResult.setDeltaHeight(dStakeOffset - dH);
        }
        break;

        case ROAD_STAKE_TYPE_TRANSECT: // 横断面测设
          // Transect following is controlled by the stakeout-enabled setting, not the arrow
          // setting.
          if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
            switch (stage) {
              case 1: {
                // On a station change the full rebuild reruns navigation. Off total station
                // devices that calls back into this method for the new target, so this call
                // returns at once.
                double dStation = snapStation(stakeResult.getMileage());
                if (Math.abs(station - dStation) > 0.01) {
                  station = dStation;

                  updateStakeItems(true);
                  return stakeResult;
                }
              }
              break;

              case 2: {
                // 查找最近的一个点
                int iCurrentIndex = transectList.findNearestSection(dN, dE);
                // The nearest transect entry becomes the target without rerunning navigation.
                if (iCurrentIndex != transectIndex) {
                  transectIndex = iCurrentIndex;

                  updateStakeItems(false);
                }
              }
              break;

              default:
                break;
            }
          }

          if (stakePoint != null) {
            stakeResult.setName(stakePoint.name);

            stakeResult.setSideDistance(stakeResult.getSideDistance());
            stakeResult.setDeltaMileage(stakeResult.getMileage() - stakePoint.mileage);

            // The cross-section is cached and rebuilt only when isEqual rejects the current
            // mileage, height and offset. A stored section is preferred, with the template used as
            // a fallback. The road overlay is reloaded with it.
            if (crossSection == null
                || !crossSection.isEqual(stakePoint.mileage, stakePoint.reversed, dH, stakeResult.getOffset())) {
              crossSection = getCrossSectionItemByMileage(stakePoint.mileage, stakePoint.reversed);
              if (crossSection == null) {
                // 根据模板计算横断面线, 需要设计高程
                crossSection = getRoadCrossSectionItem(stakePoint.mileage, stakePoint.reversed, dH,
                    stakeResult.getOffset());
              } else {
                // 计算断面的相关距离
                crossSection.resetNodeType();
              }

              roadOverlay = ProjectDatabase.getInstance().getRoadOverlay(stakePoint.mileage, stakePoint.reversed);
            }

            // The section result needs at least two nodes. Otherwise it is dropped so drawing
            // skips it.
            if (crossSection.getSectionCount() >= 2) {
              if (this.sectionStakeResult == null) {
                this.sectionStakeResult = new tagSectionStakeResult();
              }

              crossSection.stakeCalculate(stakeResult.getOffset(), dH, this.sectionStakeResult);

              if (selectedNodeIndex >= 0 && selectedNodeIndex < crossSection.getSectionCount()) {
                // On a segment, the design height is interpolated along it at the measured offset.
                // Example: nodes at (offset 2, height 100) and (offset 6, height 99.2), offset 4
                // and dH 99.5 give 99.6 and an up value of 0.1.
                if (onSegment && selectedNodeIndex > 0) {
                  tagSectionNode sectionNode1 = crossSection.getSectionNode(selectedNodeIndex - 1);
                  tagSectionNode sectionNode2 = crossSection.getSectionNode(selectedNodeIndex);

                  sectionStakeResult.setUpIndex(selectedNodeIndex);
                  sectionStakeResult.setRightIndex(selectedNodeIndex);
                  sectionStakeResult.setDetalUp(sectionNode1.getHeight()
                      + (stakeResult.getOffset() - sectionNode1.getOffset())
                          * (sectionNode2.getHeight() - sectionNode1.getHeight())
                          / (sectionNode2.getOffset() - sectionNode1.getOffset())
                      - dH);
                  sectionStakeResult.setDetalRight(0.0);

                } else {
                  // On a node, both height and offset deltas point to that node.
                  tagSectionNode sectionNode = crossSection.getSectionNode(selectedNodeIndex);

                  sectionStakeResult.setUpIndex(selectedNodeIndex);
                  sectionStakeResult.setRightIndex(selectedNodeIndex);
                  sectionStakeResult.setDetalUp(sectionNode.getHeight() - dH);
                  sectionStakeResult.setDetalRight(sectionNode.getOffset() - stakeResult.getOffset());
                }
              } else {
                // A selection outside the new section's node range is dropped.
                selectedNodeIndex = -1;
              }

            } else {
              sectionStakeResult = null;
            }
          } else {
            stakeResult.setName("");

            stakeResult.setSideDistance(stakeResult.getSideDistance());
            stakeResult.setDeltaMileage(0.0);
          }
          
          {
            // The section result's design height wins over the base value when a section is
            // available.
            double dStakeOffset = stakeResult.getDesignHeight();
            
            if (sectionStakeResult != null) {
              dStakeOffset = sectionStakeResult.getDesignHeight();
            }
            
            final double dStakeModelOffset = RoadStakeoutConfig.getInstance().getRoadThicknessHeight();
            
            // The thickness is subtracted only when larger than 0.0001, then the height delta is
            // recomputed.
            if (Math.abs(dStakeModelOffset) > 0.0001) {
              dStakeOffset = dStakeOffset - dStakeModelOffset;
            }
            
            stakeResult.setDesignHeight(dStakeOffset);
            
            stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - dH);
          }

          break;

        case ROAD_STAKE_TYPE_CROSS_SECTION: // 断面测设
          // Cross-section following also uses the stakeout-enabled setting. Stage 1 moves the
          // station and stage 2 the nearest section entry, without rerunning navigation.
          if (RoadStakeoutConfig.getInstance().isStakeoutEnabled()) {
            switch (stage) {
              case 1: {
                double dStation = snapStation(stakeResult.getMileage());
                if (Math.abs(station - dStation) > 0.01) {
                  station = dStation;

                  updateStakeItems(false);
                }
              }
              break;

              case 2: {
                // 查找最近的一个点
                int iCurrentIndex = sectionList.findNearestSection(dN, dE);
                if (iCurrentIndex != sectionIndex) {
                  sectionIndex = iCurrentIndex;
                  updateStakeItems(false);
                }
              }
              break;

              default:
                break;
            }
          }

          // Stage 3 builds the section from the template at the measured mileage and offset. It is
          // rebuilt only when the cached one no longer matches, and cleared when no template is
          // set.
          if (stage == 3) {
            stakeResult.setSideDistance(stakeResult.getSideDistance());
            stakeResult.setDeltaMileage(0.0);

            // 利用模板计算当前点所在的断面
            if (sectionTemplate != null) {
              stakeResult.setName(sectionTemplate.name);
              if (crossSection == null
                  || !crossSection.isEqual(stakeResult.getMileage(), stakeResult.isAfterMileage(), stakeResult.getDesignHeight(), stakeResult.getOffset())) {
                crossSection = sectionTemplate.buildSection(stakeResult.getMileage(), stakeResult.isAfterMileage(), stakeResult.getOffset(), stakeResult.getDesignHeight());
              }
            } else {
              stakeResult.setName("");
              crossSection = null;
            }
          } else if (stage == 0) {
            // Stage 0 builds a section at the measured mileage from the design or from stored
            // point sections, whichever source exists.
            stakeResult.setName("");

            stakeResult.setSideDistance(stakeResult.getSideDistance());
            stakeResult.setDeltaMileage(0.0);

            if (getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN
                && getSideLineCount() + getSectionDesignCount() > 0) {
              if (crossSection == null
                  || !crossSection.isEqual(stakeResult.getMileage(), stakeResult.isAfterMileage(), dH, stakeResult.getOffset())) {
                crossSection = getRoadCrossSectionItem(stakeResult.getMileage(), stakeResult.isAfterMileage(), dH, stakeResult.getOffset());
              }
            } else if (getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_POINT
                && getPointCount() > 0) {
              // Point-based sections are matched on mileage alone, so height and offset are passed
              // as 0.0.
              if (crossSection == null
                  || !crossSection.isEqual(stakeResult.getMileage(), stakeResult.isAfterMileage(), 0.0, 0.0)) {
                crossSection = getCrossSectionItemByMileage(stakeResult.getMileage(), stakeResult.isAfterMileage());
                if (crossSection != null) {
                  crossSection.resetNodeType();

                }
              }
            }

          } else if (stakePoint != null) {
            // With a target, the section is built at the target's mileage, and the side distance
            // is made relative to the target's lateral offset.
            stakeResult.setName(stakePoint.name);

            stakeResult.setSideDistance(stakeResult.getSideDistance() - stakePoint.leftOffset);
            stakeResult.setDeltaMileage(stakeResult.getMileage() - stakePoint.mileage);

            if (getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_DESIGN
                && getSideLineCount() + getSectionDesignCount() > 0) {
              if (crossSection == null
                  || !crossSection.isEqual(stakePoint.mileage, stakePoint.reversed, dH, stakeResult.getOffset())) {
                // 根据模板计算横断面线, 需要设计高程
                crossSection = getRoadCrossSectionItem(stakePoint.mileage, stakePoint.reversed, dH, stakeResult.getOffset());

                roadOverlay = ProjectDatabase.getInstance().getRoadOverlay(stakePoint.mileage, stakePoint.reversed);
              }
            } else if (getCrossSectionType() == CrossSectionType.CROSS_SECTION_TYPE_POINT
                && getPointCount() > 0) {
              if (crossSection == null
                  || !crossSection.isEqual(stakePoint.mileage, stakePoint.reversed, 0.0, 0.0)) {
                crossSection = getCrossSectionItemByMileage(stakePoint.mileage, stakePoint.reversed);
                if (crossSection != null) {
                  crossSection.resetNodeType();

                }

                roadOverlay = ProjectDatabase.getInstance().getRoadOverlay(stakePoint.mileage, stakePoint.reversed);
              }
            }
          } else {
            // Without a target and outside stages 0 and 3, the section is dropped.
            stakeResult.setName("");
            stakeResult.setSideDistance(stakeResult.getSideDistance());

            stakeResult.setDeltaMileage(0.0);

            crossSection = null;
          }

          if (crossSection != null) {
            if (this.sectionStakeResult == null) {
              this.sectionStakeResult = new tagSectionStakeResult();
            }

            // The section result comes from the measured offset and height, then may be overridden
            // by a tapped node or segment.
            crossSection.stakeCalculate(stakeResult.getOffset(), dH, this.sectionStakeResult);

            if (selectedNodeIndex >= 0 && selectedNodeIndex < crossSection.getSectionCount()) {
              if (onSegment && selectedNodeIndex > 0) {
                tagSectionNode sectionNode1 = crossSection.getSectionNode(selectedNodeIndex - 1);
                tagSectionNode sectionNode2 = crossSection.getSectionNode(selectedNodeIndex);

                // On a segment no right leg is drawn, so only the up leg and an optional fill leg
                // remain.
                sectionStakeResult.setRightIndex(-1);

                sectionStakeResult.setUpIndex(selectedNodeIndex);
                sectionStakeResult.setDetalUp(sectionNode1.getHeight()
                    + (stakeResult.getOffset() - sectionNode1.getOffset())
                        * (sectionNode2.getHeight() - sectionNode1.getHeight())
                        / (sectionNode2.getOffset() - sectionNode1.getOffset())
                    - dH);

                // 计算几何关系
                if ((sectionNode1.getOffset() < 0 && sectionNode1.getNodeType() == SectionNodeType.TYPE_SLOPE)
                    || (sectionNode2.getOffset() > 0 && sectionNode2.getNodeType() == SectionNodeType.TYPE_SLOPE)) {
                  // A slope segment on the outer side gets a projection of the position onto the
                  // slope line. The projection runs in the section plane, with offsets as one axis
                  // and heights as the other.
                  sectionStakeResult.setFillIndex(selectedNodeIndex);
                  // dAngle1 is the segment direction and dAngle2 the angle from node1 to the
                  // position relative to it. Example: a segment from (0,0) toward offset 10 at
                  // equal height, with the position at offset 4 and height 3, gives a distance of
                  // 5 and an along-slope value of 4.
                  double dAngle1 = Math.atan2(sectionNode2.getOffset() - sectionNode1.getOffset(),
                      sectionNode2.getHeight() - sectionNode1.getHeight());
                  double dAngle2 = Math.atan2(stakeResult.getOffset() - sectionNode1.getOffset(),
                      dH - sectionNode1.getHeight()) - dAngle1;

                  // The relative angle is moved into the range above 0 up to 2π. The negated test
                  // also moves a NaN.
                  if (!(dAngle2 > 0)) {
                    dAngle2 += 2.0 * Math.PI;
                  }

                  double dDistance = Math.sqrt(
                      (stakeResult.getOffset() - sectionNode1.getOffset()) * (stakeResult.getOffset() - sectionNode1.getOffset())
                          + (dH - sectionNode1.getHeight()) * (dH - sectionNode1.getHeight()));

                  // dH1 is the distance along the slope to the foot point, and dV1 the
                  // perpendicular distance. In the example these are 4 and -3, so detalFill is 0
                  // and detalR is -3.
                  double dH1 = dDistance * Math.cos(dAngle2);
                  double dV1 = dDistance * Math.sin(dAngle2);

                  sectionStakeResult.setSlopeDistance(dV1);
                  sectionStakeResult.setDetalFill(sectionNode1.getOffset() + dH1 * Math.sin(dAngle1) - stakeResult.getOffset());
                  sectionStakeResult.setDetalR(sectionNode1.getHeight() + dH1 * Math.cos(dAngle1) - dH);
                } else {
                  sectionStakeResult.setFillIndex(-1);
                }

              } else {
                // A tapped node gets direct deltas and no fill leg.
                tagSectionNode sectionNode = crossSection.getSectionNode(selectedNodeIndex);

                sectionStakeResult.setUpIndex(selectedNodeIndex);
                sectionStakeResult.setRightIndex(selectedNodeIndex);
                sectionStakeResult.setFillIndex(-1);
                sectionStakeResult.setDetalUp(sectionNode.getHeight() - dH);

                sectionStakeResult.setDetalRight(sectionNode.getOffset() - stakeResult.getOffset());
              }
            } else {
              selectedNodeIndex = -1;
            }

            // The section result's design height, less a non-trivial thickness, becomes the
            // result's design height.
            double dStakeOffset = sectionStakeResult.getDesignHeight();
            
            final double dStakeModelOffset = RoadStakeoutConfig.getInstance().getRoadThicknessHeight();
            
            if (Math.abs(dStakeModelOffset) > 0.0001) {
              dStakeOffset = dStakeOffset - dStakeModelOffset;
            }
            
            stakeResult.setDesignHeight(dStakeOffset);
            
            stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - dH);
          }

          break;
      
        case ROAD_STAKE_TYPE_SKEW_BRIDGE:
          {
            // Bridge results measure along the line from node i%3 to node i%3+3, the same pairs
            // drawStakeout joins. dL runs along the line and dV across it.
            tagRoadBridgeItem roadBridgeItem = getBridgeItem();
            if (roadBridgeItem != null) {
              tagNodeNE node1 = new tagNodeNE();
              tagNodeNE node2 = new tagNodeNE();
              roadBridgeItem.getNode(bridgeNodeIndex % 3, node1);
              roadBridgeItem.getNode(bridgeNodeIndex % 3 + 3, node2);
              
              // Azimuths here are in degrees, so the wrap adds 360 and the trigonometry converts
              // to radians.
              double dAngle1 = NumberParser.calcAzimuth(node1.getNorth(), node1.getEast(), node2.getNorth(), node2.getEast());
              
              double dAngle2 = NumberParser.calcAzimuth(node1.getNorth(), node1.getEast(), dN, dE) - dAngle1;

              if (!(dAngle2 >0)) {
                dAngle2 += 2 * 180;
              }

              double dLine = Math.sqrt( (node1.getNorth() - node2.getNorth()) * (node1.getNorth() - node2.getNorth()) + (node1.getEast() - node2.getEast()) * (node1.getEast() - node2.getEast()) );

              double dDistance = Math.sqrt( (node1.getNorth() - dN) * (node1.getNorth() - dN) + (node1.getEast() - dE) * (node1.getEast() - dE) );

              double dL = dDistance * Math.cos(dAngle2 * Math.PI / 180);
              double dV = dDistance * Math.sin(dAngle2 * Math.PI / 180);
              
              // The side distance is measured from the bridge centre distance along the line, and
              // the mileage delta holds the distance across the line.
              stakeResult.setSideDistance(dL - roadBridgeItem.getCenterDistance());
              stakeResult.setDeltaMileage(dV);
              
              if (bridgeNodeIndex < 6 || bridgeNodeIndex >= 9) {
                if (stakePoint != null) {
                  stakeResult.setDeltaNorth(stakePoint.x - dN);
                  stakeResult.setDeltaEast(stakePoint.y - dE);
                  stakeResult.setDesignHeight(stakePoint.height);
                  stakeResult.setDeltaHeight(stakePoint.height - dH);

                  stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                  stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                }
              } else {
                // A foot point before node1 or beyond node2 marks the result extended, with that
                // end as the point for the dashed extension line.
                if (dL < 0) {
                  stakeResult.setExtended(true);
                  stakeResult.setExtendX(node1.getNorth());
                  stakeResult.setExtendY(node1.getEast());
                } else if (dL > dLine) {
                  stakeResult.setExtended(true);
                  stakeResult.setExtendX(node2.getNorth());
                  stakeResult.setExtendY(node2.getEast());
                } else {
                  stakeResult.setExtended(false);
                }
                
                double Ni = node1.getNorth() + dL * Math.cos(dAngle1 * Math.PI / 180);
                double Ei = node1.getEast() + dL * Math.sin(dAngle1 * Math.PI / 180);
                
                stakeResult.setDeltaNorth(Ni - dN);
                stakeResult.setDeltaEast(Ei - dE);
                // The design height rises along the line by the cross slope from the centre
                // distance. Example: centre distance 6, slope 0.02 and dL 8 give the road
                // elevation plus 0.04.
                stakeResult.setDesignHeight(roadBridgeItem.getRoadElevation() + (dL - roadBridgeItem.getCenterDistance()) * roadBridgeItem.getCrossSlope());
                stakeResult.setDeltaHeight(stakeResult.getDesignHeight() - dH);

                stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
                stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
              }
            } else {
              stakeResult = null;
            }
          }
          break;

        case ROAD_STAKE_TYPE_CONICAL_SLOPE:
          if (StakeoutSettings.getInstance().isArrowEnabled()) {
            // With the arrow setting on, the nearest cone node becomes the target. setSlopeNode
            // reruns navigation, which recomputes the result, so this call returns null.
            int iCurrentNode = stakeNodeList.findNearestSection(dN, dE);
          
            if (iCurrentNode != slopeNodeIndex) {
              setSlopeNode(iCurrentNode);
              
              return null;
            }
          }
          
          if (stakePoint != null) {
  
            // The curve-based deltas are kept as centre deltas before being replaced by the node
            // deltas. drawStakeout draws its dashed curve line from them.
            stakeResult.setCenterDeltaNorth(stakeResult.getDeltaNorth());
            stakeResult.setCenterDeltaEast(stakeResult.getDeltaEast());
  
            stakeResult.setName(stakePoint.name);
            stakeResult.setDeltaNorth(stakePoint.x - dN);
            stakeResult.setDeltaEast(stakePoint.y - dE);
            stakeResult.setDesignHeight(stakePoint.height);
            stakeResult.setDeltaHeight(stakePoint.height - dH);
    
            stakeResult.setDistance(NumberParser.calcDistance(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
            stakeResult.setAzimuth(NumberParser.calcAzimuth(0, 0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
            stakeResult.setDesignMileage(stakePoint.mileage);
            stakeResult.setDesignReversed(stakePoint.reversed);
            stakeResult.setSideDistance(stakeResult.getSideDistance() - stakePoint.leftOffset);
            stakeResult.setDeltaMileage(stakeResult.getMileage() - stakePoint.mileage);
           
          } else  {
            // With no cone node selected the result is cleared, and drawing skips the target
            // graphics.
            stakeResult = null;
          }
          
          break;
      
      default:
        break;
    }

    if (stakeResult != null) {
      // 计算设计坐标线方向的偏距和高差
      double dCompassAngle = CoordSystemManager2.getInstance().getRotationAngle();

      // The deltas are rotated by the coordinate system rotation, taken in radians, into the
      // design grid directions.
      stakeResult.setCorrectedDeltaNorth(Math.cos(dCompassAngle) * stakeResult.getDeltaNorth()
          + Math.sin(dCompassAngle) * stakeResult.getDeltaEast());
      stakeResult.setCorrectedDeltaEast(-Math.sin(dCompassAngle) * stakeResult.getDeltaNorth()
          + Math.cos(dCompassAngle) * stakeResult.getDeltaEast());

      // 计算朝向角
      double dDirAngleCIO = (stakeResult.getAzimuth() - dCompassAngle / Math.PI * 180);
      // The azimuth is corrected by the same rotation converted to degrees, then normalised.
      dDirAngleCIO = NumberParser.normalizeAngle(dDirAngleCIO);
      
      stakeResult.setAzimuth(dDirAngleCIO);

      double dCurrentDir = DisplayItemFormatter.getInstance().getDeviceAzimuth();

      // The angle from the device heading to the target is wrapped into the range above 0 up to
      // 360 degrees before conversion to radians.
      double dDirSTA = stakeResult.getAzimuth() - dCurrentDir;
      if (!(dDirSTA > 0.0)) {
        dDirSTA += 360;
      }

      double dTargetDistance = stakeResult.getDistance();

      dDirSTA = dDirSTA / 180.0 * Math.PI + dCompassAngle;

      // Forward and right components of the target distance relative to the device heading.
      // Example: no rotation, azimuth 30, heading 0 and distance 2 give 1.732 forward and 1.0
      // right.
      double north = dTargetDistance * Math.cos(dDirSTA);
      double east = dTargetDistance * Math.sin(dDirSTA);

      stakeResult.setDeltaForward(north);
      stakeResult.setDeltaRight(east);
    }
    
    // With auto zoom on, every computed position triggers the zoom-to-stake function.
    if (StakeoutSettings.getInstance().isAutoZoom()) {
      FunctionDispatcher.getInstance()
          .executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
    }

    return stakeResult;
  }

  /**
   * Sends the label of the current target again to the display, choosing by resolveStakeMode
   * rather than stage.
   */
  public void refreshStakeInfo() {
    switch (stakeType) {
      case ROAD_STAKE_TYPE_POINT:
      case ROAD_STAKE_TYPE_TRANSECT:
      case ROAD_STAKE_TYPE_CROSS_SECTION:
        switch (resolveStakeMode()) {
          case 1:
            FunctionDispatcher.getInstance().dispatchResult(stakePoint == null ? getStartMileage() : stakePoint.mileage, "");
            break;
          case 2:
            FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);
            break;
          case 3:
            FunctionDispatcher.getInstance().dispatchResult(0.0, sectionTemplate == null ? "" : sectionTemplate.name);
            break;
          default:
            break;
        }
        break;
      case ROAD_STAKE_TYPE_SKEW_BRIDGE:
      case ROAD_STAKE_TYPE_CONICAL_SLOPE:
        FunctionDispatcher.getInstance().dispatchResult(0.0, stakePoint == null ? "" : stakePoint.name);
        break;
      
      default:
        break;
    }
    
  }


  /**
   * Draws three pairs of lines parallel to the bridge or section line, at one, two and three times
   * fTargetRange on each side. Example: 15 px puts them at 15, 30 and 45 px.
   */
  protected void drawArrowMarks(Canvas canvas, float fTargetRange, MapTransform mapTransform, Paint paint) {
    // A range under 0.0001 px would stack every line on the base line, so nothing is drawn.
    if (fTargetRange < 0.0001) {
      return;
    }

    VectorNodeNE vectorNodeNE = new VectorNodeNE();

    if (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_SKEW_BRIDGE) {
      tagRoadBridgeItem roadBridgeItem = getBridgeItem();
      if (roadBridgeItem == null) {
        return;
      }
      
      if (bridgeNodeIndex < 6 || bridgeNodeIndex >= 9) {
        return;
      }
      
      tagNodeNE nodeNE = new tagNodeNE();
      roadBridgeItem.getNode(bridgeNodeIndex - 6, nodeNE);
      vectorNodeNE.add(nodeNE);
      
      tagNodeNE nodeNE2 = new tagNodeNE();
      roadBridgeItem.getNode(bridgeNodeIndex - 3, nodeNE2);
      vectorNodeNE.add(nodeNE2);
    } else if  (getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_CROSS_SECTION) {
      // Cross-sections use their own mileage, offsets and angle. Without nodes there is no line to
      // mark.
      if (crossSection != null && crossSection.getSectionCount() > 0) {
        computeSectionLine(crossSection.getMileage(), crossSection.isAfterMileage(), 
        Math.abs(crossSection.getLeftOffset()), Math.abs(crossSection.getRightOffset()), crossSection.getCrossAngle(), vectorNodeNE);
      } else {
        return;
      }
    } else {
      // Other types use a line through the target with the configured normal length each side. A
      // failed computation draws nothing.
      RoadSectionItem point = getStakePoint();
      
      final double dist = RoadStakeoutConfig.getInstance().getTransectNormalLength();
      
      // 当前点
      if (point == null || !computeSectionLine(point.mileage, point.reversed, dist, dist, point.azimuth, vectorNodeNE)) {
        return;
      }
    }

    // Exactly two end nodes are needed to form the base line.
    if (vectorNodeNE.size() != 2) {
      return;
    }

    tagNodeNE node1 = vectorNodeNE.get(0);
    tagNodeNE node2 = vectorNodeNE.get(1);

    // The direction is taken in screen space, so the offsets stay parallel however the map is
    // rotated or scaled.
    Point TLB = mapTransform.coordToScreen(node1.getNorth(), node1.getEast());
    Point BRB = mapTransform.coordToScreen(node2.getNorth(), node2.getEast());

    // 计算左右头
    double dAngle = Math.atan2( BRB.y - TLB.y, BRB.x - TLB.x );
    // The two perpendicular directions, 90 degrees either side, place the marks on both sides of
    // the line.
    double dAngle1 = dAngle - Math.PI / 2.0;
    double dAngle2 = dAngle + Math.PI / 2.0;

    for (int i = 0; i < 3; i++) {
      canvas.drawLine( (float)(TLB.x + (i+1) * fTargetRange * Math.cos(dAngle1)), (float)(TLB.y + (i+1) * fTargetRange * Math.sin(dAngle1)),  (float)(BRB.x + (i+1) * fTargetRange * Math.cos(dAngle1)), (float)(BRB.y + (i+1) * fTargetRange * Math.sin(dAngle1)), paint);
      canvas.drawLine( (float)(TLB.x + (i+1) * fTargetRange * Math.cos(dAngle2)), (float)(TLB.y + (i+1) * fTargetRange * Math.sin(dAngle2)),  (float)(BRB.x + (i+1) * fTargetRange * Math.cos(dAngle2)), (float)(BRB.y + (i+1) * fTargetRange * Math.sin(dAngle2)), paint);
    }
  }
  
  /**
   * Returns the base class box without the bridge or cone geometry. It always passes false, so
   * under the convention of extendBounds the arrays get the road's box rather than a merge with
   * their previous contents.
   */
  public boolean extendBoundsBase(double[] dNMin, double[] dEMin, double[] dNMax, double[] dEMax, boolean bExtend) {
    return super.extendBounds(dNMin, dEMin, dNMax, dEMax, false);
  }
}
