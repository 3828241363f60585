/*
 * Keeps two in-memory point caches for the open project and runs point stakeout on top of them.
 * Survey points are rebuilt from the project database. Stakeout points are read from a binary
 * ConfigStakePoints.cfg file, falling back to the database's staked points. A selected index into
 * the stakeout list, plus an optional target whose extraSetting can stand in for that point,
 * decides which point updateStakeResult measures the last known position against; the deltas,
 * distance and azimuths it computes are kept in stakeResult. drawPoints renders both caches,
 * records which indexes were visible for later touch lookups, and draws guidance for the selected
 * point, using promptState to speak each range change once. Changes to the stakeout list set
 * dirty, and saveStakePoints writes or deletes the file only while it is set.
 */
package com.melvilor.project.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.layer.LayerDataType;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointStakeoutConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.PhotoStakeoutActivity_TX;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutManager;

import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.EntityRecord;
import app.cad.entity.PointEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity2;
import app.cad.tools.SelectionHistory;
import app.map.MapTransform;
import survey.geometry.SurveyMode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 放样点管理器：维护当前项目的点位缓存及放样结果状态。 同时负责点位的选择、绘制以及放样精度计算。
 */
public class StakeoutPointManager extends EntityBehavior {

  // 点管理器业务实例对象
  private static StakeoutPointManager instance = null;

  // 测绘点列表
  private ArrayList<PointEntity> points = new ArrayList<PointEntity>();
  // 放样点列表
  private ArrayList<PointEntity2> stakePoints = new ArrayList<>();
  // 自上次保存以来是否有放样点变动
  private boolean dirty = false;

  // 蓝色旗帜
  private Bitmap blueFlagBitmap = null;
  // 红色旗帜
  private Bitmap redFlagBitmap = null;

  // 高亮画笔
  private Paint highlightPaint = null;
  // 普通画笔
  private Paint paint = null;
  // 放样点可视列表
  private ArrayList<Integer> stakePointVisibleIndexes = new ArrayList<Integer>();
  // 测绘点可视列表
  private ArrayList<Integer> pointVisibleIndexes = new ArrayList<Integer>();

  // 当前选中放样点索引
  private int selectedIndex = -1;

  // 当前放样目标
  private PointEntitySettings stakeTarget = null;

  // 地图视图
  private MapTransform mapView = MapTransform.getInstance();

  // 放样结果
  tagStakeResult stakeResult = null;

  // 最新放样坐标信息
  private double currentX = 0.0;
  /**
   * Northing is kept in X and easting in Y, the same way stake points store N/E in x/y.
   * applySelectionState treats |X|+|Y| at or below 0.0001 as "no position yet" and then skips the
   * recalculation.
   */
  private double currentY = 0.0;
  private double currentZ = 0.0;

  /**
   * Announcement band of the current target: 3 inside the prompt range, 2 within twice it, 1
   * within three times it, 0 after the "deviate" message, and 100 after a reset. drawPoints speaks
   * only when the band changes. Because the deviate message needs a value below 10, a freshly
   * selected far target is not announced as deviated.
   */
  private int promptState = 100;

  // 聚焦选中的放样点，保证呈现模式和放样逻辑同步
  private void applySelectionState() {
    // Clearing the target, band and result makes every selection change start from a clean state,
    // so the next drawPoints announces the new point's bands from scratch.
    stakeTarget = null;
    promptState = 100;
    stakeResult = null;

    // getSelectedPoint returns null outside the point-stakeout modes or with an invalid index, and
    // in that case nothing more happens here.
    PointEntity2 selectedPoint = getSelectedPoint();
    if (null != selectedPoint) {
      PhotoStakeoutActivity_TX.stakeoutDataChanged = false;

      // Recentres only while the stored view is still the shared singleton. drawPoints overwrites
      // mapView with whatever transform it was given, so after drawing into another transform,
      // selecting no longer moves the main map.
      if (mapView == MapTransform.getInstance()) {
        tagNEhCoord neh = new tagNEhCoord();
        neh.setNorth(selectedPoint.x);
        neh.setEast(selectedPoint.y);
        neh.setHeight(selectedPoint.z);
        mapView.updateCenter(neh, true);
      }

      // On TPS devices the locator is reset and the result is left null until new measurements
      // arrive. Otherwise the result is recomputed at once from the last stored position.
      if (AppHelper.isTpsDevice()) {
        SurveyPointLocator.getInstance().reset();
      } else if (Math.abs(this.currentX) + Math.abs(this.currentY) > 0.0001) {
        // 已有实时坐标时立即刷新放样结果
        updateStakeResult(this.currentX, this.currentY, this.currentZ);
      }
    }
  }

  /**
   * Selects a stake point by database id and returns whether a selection now exists. It clears the
   * selection, lazily loads the cache, and then takes the first cached point with that id. On a
   * miss, when the fallback is allowed, it reads the record from the database, marks it in stake
   * state 1, appends it as a new PointEntity2, and recurses once with the fallback off. The point
   * is then found at the last index.
   */
  private boolean selectStakePointById(long pointId, boolean loadFromDatabaseOnMiss) {
    selectedIndex = -1;

    if (stakePoints.size() <= 0) {
      // 没有缓存点时尝试加载持久化数据
      loadStakePoints();
    }

    // Negative ids belong to unsaved points that cannot be looked up. The method leaves
    // selectedIndex at -1 here without calling applySelectionState, so stakeTarget and stakeResult
    // keep their old values.
    if (pointId < 0) {
      return false;
    }

    for (int i = 0; i < stakePoints.size(); ++i) {
      if (pointId == stakePoints.get(i).getEntityId()) {
        selectedIndex = i;
        applySelectionState();
        break;
      }
    }

    if (selectedIndex < 0 && loadFromDatabaseOnMiss) {
      // 如果缓存未命中，则回退到数据库补录
      PointRecord3 pt = ProjectDatabase.getInstance().getPoint(pointId);
      if (null != pt) {
        // The low four bits hold the stake state. & binds tighter than |, so bits 4–15 are kept
        // and the state becomes 1, and anything above bit 15 is dropped. Example: extraType 0x0123
        // gives 0x0121. markSelectedDone writes 2 and removeStakePoint writes 0 in the same way.
        int flags = pt.extraType & 0xfff0 | 1;
        ProjectDatabase.getInstance().updateStakeState(pointId, flags);

        PointEntity2 stakePoint = new PointEntity2();
        stakePoint.setEntityId(pt.recordId);
        stakePoint.name = pt.name;
        stakePoint.blockName = pt.code;
        stakePoint.groupPath = pt.remark;
        stakePoint.pointType = pt.getPointType();

        tagNEhCoord neh = pt.getNehCoord();
        stakePoint.x = neh.getNorth();
        stakePoint.y = neh.getEast();
        stakePoint.z = neh.getHeight();
        stakePoint.flags = flags;
        stakePoints.add(stakePoint);

        // The recursive call passes false, so it cannot fall back again. The point just appended
        // is now matched by the loop, and applySelectionState runs for it.
        return selectStakePointById(pointId, false);
      }
    }

    return selectedIndex >= 0;
  }

  /**
   * Strokes three concentric circles of radius r, 2r and 3r screen pixels around the point,
   * matching the 1×, 2× and 3× prompt bands used in drawPoints. The paint is left in STROKE style
   * for whatever the caller draws next.
   */
  private void drawTargetRings(Canvas canvas, float screenSize, Point point, Paint paint) {
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(point.x, point.y, screenSize, paint);
    canvas.drawCircle(point.x, point.y, 2 * screenSize, paint);
    canvas.drawCircle(point.x, point.y, 3 * screenSize, paint);
  }

  /**
   * 获取点位管理器单例。
   */
  public static StakeoutPointManager getInstance() {
    // 保持管理器单例以集中调度放样点
    if (null == instance) {
      // Created lazily on the first call. Every caller shares this one instance and therefore the
      // same caches and selection.
      instance = new StakeoutPointManager();
    }
    return instance;
  }

  // 获取最新的测量点（按缓存排序取最后一个）。
  public PointEntity getLastSurveyPoint() {
    // Scans from the end so the most recently appended matching point wins. It accepts survey,
    // TPS, offset and survey-average types, and returns null when no cached point matches.
    int i = points.size();
    while (--i >= 0) {
      if (points.get(i).pointType.isSurvey() || points.get(i).pointType.isTps() || points.get(i).pointType.isOffset()
          || PointType.POINT_TYPE_SURVEY_AVERAGE == points.get(i).pointType) {
        return points.get(i);
      }
    }
    return null;
  }

  // 返回最后一个测量点的名称
  public String getLastPointName() {
    // Looks only at the newest cached point, whatever its type, and returns "" for an empty cache.
    if (points.size() > 0) {
      return points.get(points.size() - 1).name;
    }
    return "";
  }

  // 返回下一个测量点的名称：最后一个点名的序号加一，没有点时用工程的默认点名
  public String getNextPointName() {
    String lastName = getLastPointName();
    // An empty cache and an empty last name both fall back to the project's default point name.
    if (lastName.isEmpty()) {
      return ProjectManager.getInstance().getDefaultPointName();
    }
    return TextUtil.nextSerialName(lastName);
  }

  // 查找当前位置提示距离范围内最近的测量点
  public PointRecord3 findNearestPoint() {
    // Compares plan (N/E) distance only, height is ignored, starting from a 1e10 sentinel. Only
    // the id of the closest cached point is kept, and the full record is fetched from the database
    // at the end. Example: points 3 m and 7 m away with a prompt distance of 5 give the 3 m point;
    // with a prompt distance of 2 the result is null.
    PointRecord3 pt = null;
    double minDistance = 1e10;
    long pointId = -1;

    tagNEhCoord coord = LiveLocationCache.getInstance().getNeCoord();
    for (PointEntity point : points) {
      double distance = Math.sqrt(
          (point.x - coord.getNorth()) * (point.x - coord.getNorth()) + (point.y - coord.getEast()) * (point.y - coord.getEast()));
      if (distance < minDistance) {
        minDistance = distance;
        pointId = point.getEntityId();
      }
    }
    // 限制查找半径，避免匹配到很远的点位
    if (minDistance > PointSurveyConfig.getInstance().getPromptDistance()) {
      pointId = -1;
    }

    // pointId also stays -1 when the cache is empty, so no database read happens and null is
    // returned.
    if (pointId >= 0) {
      pt = ProjectDatabase.getInstance().getPoint(pointId);
    }
    return pt;
  }

  // 根据最后一个基准点名生成下一个基准点名称
  public String getBaseName() {
    // Finds the newest base-station point and derives the next name from it. "base_1" is used when
    // the cache has no base point.
    int i = points.size();
    while (--i >= 0) {
      if (PointType.POINT_TYPE_SURVEY_BASE == points.get(i).pointType) {
        return TextUtil.nextSerialName(points.get(i).getName(), 1);
      }
    }

    return "base_1";
  }

  // 获取当前放样目标。
  public PointEntitySettings getCurrentTarget() {
    return stakeTarget;
  }

  // 暴露内部点集合，供统计或其它视图消费。
  public ArrayList<PointEntity> getPoints() {
    // 暴露内部集合，供统计或其它业务消费
    return points;
  }

  /**
   * Grows the 3D box over the points that are currently shown, threading bReset through each
   * clipToBox3D call so the first point can start the box. Stake points count only in point,
   * mountain and CAD modes with the north marker hidden and input points displayed. The selected
   * point is clipped again because it may be a target's extraSetting that is not in the list.
   */
  public boolean hitTest3D(BoundingBox3D boundingbox, boolean bReset) {
    // 根据作业模式与显示开关筛选需要纳入命中范围的点集合
    if ((SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
        || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
        || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) && !NavigationMarkerDrawer.showNorth) {
      if (SystemConfig.getInstance().isDisplayInputPoint()) {
        for (int i = 0; i < this.stakePoints.size(); ++i) {
          bReset = this.stakePoints.get(i).clipToBox3D(boundingbox, bReset);
        }

        PointEntity2 entity = getSelectedPoint();
        if (null != entity) {
          bReset = entity.clipToBox3D(boundingbox, bReset);
        }
      }
    }

    // Unlike intersectsBox, this loop applies the per-type display switches even while the north
    // marker is shown.
    for (int i = 0; i < points.size(); ++i){

      PointEntity pt = points.get(i);
      boolean bDisplayPoint = false;

      // Types numbered from POINT_TYPE_INPUT upward are split into input/control points, which
      // follow the input-point switch, and calculated points. Lower values are measured points and
      // follow the survey-point switch.
      if (pt.pointType.getValue() >= PointType.POINT_TYPE_INPUT.getValue()) {
          if (pt.pointType == PointType.POINT_TYPE_INPUT || pt.pointType == PointType.POINT_TYPE_INPUT_CONTROL) {
            bDisplayPoint = SystemConfig.getInstance().isDisplayInputPoint();
          } else {
            bDisplayPoint = SystemConfig.getInstance().isDisplayCalculatePoint();
          }

      } else {
        bDisplayPoint = SystemConfig.getInstance().isDisplaySurveyPoint();
      }

      if (bDisplayPoint) {
        bReset = points.get(i).clipToBox3D(boundingbox, bReset);
      }
    }
    return bReset;
  }

  // 获取当前缓存的放样点集合。
  public ArrayList<PointEntity2> getStakePoints() {
    // 外部可以直接操作当前放样缓存
    // 当内存缓存为空时自动刷新，确保首次进入放样时有可用数据
    if (stakePoints.size() <= 0) {
      // The returned list is the live cache. Adding or removing through it does not set dirty, so
      // saveStakePoints ignores such edits unless another method marks the list dirty.
      loadStakePoints();
    }

    return stakePoints;
  }

  // 返回最近一次的放样结果结构体。
  public tagStakeResult getStakeResult() {
    // 透传最新的放样结果供界面展示
    return stakeResult;
  }

  /**
   * 获取当前放样点。 捕捉点放样模式下返回捕捉的放样点，点放样模式下返回缓存中选定点，其余模式返回空。
   */
  public PointEntity2 getSelectedPoint() {
    // In catch-point mode with saving enabled, the stakeout manager's captured point is used when
    // it is a PointEntity2. Any other object falls through to the next check, which then returns
    // null because the mode is not point stakeout.
    if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT
        && CadConfig.getInstance().isSaveCatchPoint()) {
      PointEntity point = StakeoutManager.getInstance().getStakePoint();
      if (point instanceof PointEntity2) {
        return (PointEntity2) point;
      }
    }

    // 仅在点放样模式下使用缓存中的点
    if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_STAKEOUT_POINT) {
      return null;
    }

    // 在索引越界时清理缓存选择并返回空
    PointEntity2 pt = (selectedIndex >= 0 && selectedIndex < stakePoints.size()) ? stakePoints.get(selectedIndex) : null;
    if (null != pt) {
      // When a target carries an extraSetting, that object replaces the cached point for measuring
      // and drawing, while selectedIndex still refers to the list entry.
      if (null != stakeTarget && null != stakeTarget.extraSetting) {
        pt = stakeTarget.extraSetting;
      }
    } else {
      // Dropping a stale index to -1 lets moveToNextPoint continue from index 0 and
      // moveToPreviousPoint from the last point.
      selectedIndex = -1;
    }

    return pt;
  }

  /**
   * A negative entity id marks a stake point that exists only in this list. saveStakePoints uses
   * this check to choose between writing the file and deleting it.
   */
  public boolean hasUnsavedPoint() {
    for (int i = 0; i < stakePoints.size(); ++i) {
      if (stakePoints.get(i).getEntityId() < 0)
        return true;
    }

    return false;
  }

  // 根据测量成果刷新缓存点位集合。
  public void reloadFromSurvey() {
    // 与测量成果保持一致，重新拉取当前项目中的点位
    ArrayList<PointRecord3> dbPoints = ProjectDatabase.getInstance().getAllNonDeletedPoints();

    // Both caches and the dirty flag are cleared without saving, so unsaved stake points are lost
    // unless saveStakePoints ran first. The next getStakePoints reloads the stake list from the
    // file or database. selectedIndex is left alone, and getSelectedPoint drops it once it is out
    // of range.
    points.clear();
    stakePoints.clear();
    dirty = false;
    // 清理放样桩号缓存
    PilingStakeoutManager.getInstance().clearPoints();

    // Every point builder in this class maps the record's north, east and height to x, y and z,
    // which is the convention the distance and drawing code relies on.
    for (PointRecord3 point : dbPoints) {
      PointEntity pt = new PointEntity();

      pt.setEntityId(point.recordId);
      pt.name = point.name;
      pt.blockName = point.code;
      pt.groupPath = point.remark;
      pt.pointType = point.getPointType();

      tagNEhCoord neh = point.getNehCoord();
      pt.x = neh.getNorth();
      pt.y = neh.getEast();
      pt.z = neh.getHeight();

      points.add(pt);
    }
  }

  // 根据点 ID 将点加入缓存点集合，供地图绘制和选择。
  public void addPointById(long pointId) {
    // Appends to the end of the cache, so the new point becomes the "last point" seen by
    // getLastPointName, getNextPointName and the backward scans. An unknown id leaves the cache
    // unchanged.
    PointRecord3 pt = ProjectDatabase.getInstance().getPoint(pointId);

    if (null != pt) {
      PointEntity point = new PointEntity();

      point.setEntityId(pt.recordId);
      point.name = pt.name;
      point.blockName = pt.code;
      point.groupPath = pt.remark;
      point.pointType = pt.getPointType();

      tagNEhCoord neh = pt.getNehCoord();
      point.x = neh.getNorth();
      point.y = neh.getEast();
      point.z = neh.getHeight();

      points.add(point);
    }
  }

  // 从项目数据目录读取放样点列表；若未读到放样点则从数据库加载。
  public void loadStakePoints() {
    // The file is a 128-byte header followed by records, each led by a 4-byte length that counts
    // the bytes after it. Reading is done in 4096-byte chunks through a ByteQueue. The queue is
    // refilled while a record is incomplete and whenever fewer than 1024 bytes remain buffered.
    dirty = false;
    stakePoints.clear();

    String fileName = ProjectManager.getInstance().getProjectDataPath() + "/ConfigStakePoints.cfg";
    TextFileAccess pointFile = new TextFileAccess(fileName);

    if (pointFile.fileExists() && pointFile.openForRead()) {
      byte[] dwBuffer = new byte[4096];
      ByteQueue byteQueue = new ByteQueue();

      int nLen = pointFile.readChunk(dwBuffer);
      if (nLen > 0)
        byteQueue.append(dwBuffer, nLen);

      // 检测是否需要切换至临时文件继续解析
      if (byteQueue.size() < 128) {
        byteQueue.clear();

        pointFile.closeStreams();
        pointFile = new TextFileAccess(fileName + ".temp");
        if (pointFile.fileExists() && pointFile.openForRead()) {
          nLen = pointFile.readChunk(dwBuffer);
          if (nLen > 0) {
            byteQueue.append(dwBuffer, nLen);
          }
        }
      }

      // 解析缓存区内容构建放样点列表
      if (byteQueue.size() > 4 + 128) {
        byte[] headBuffer = new byte[128];
        // The header bytes are consumed but not checked.
        byteQueue.read(headBuffer, 128);

        while (byteQueue.size() >= 4) {
          byteQueue.read(headBuffer, 4);
          int nItemLen = ByteUtils.readInt(headBuffer, 0);

          // 确保有足够的数据构建单点记录
          while (byteQueue.size() < nItemLen) {
            nLen = pointFile.readChunk(dwBuffer);
            if (nLen <= 0) {
              break;
            }
            byteQueue.append(dwBuffer, nLen);
          }

          byte[] buffer = new byte[nItemLen];
          // A record cut off at end of file ends parsing. The points read before it are kept.
          if (byteQueue.read(buffer, nItemLen) < nItemLen) {
            break;
          }

          // A record that fails to parse is skipped silently, and reading continues with the next
          // length prefix.
          try {
            PointEntity2 point = new PointEntity2();

            int nNameLen = ByteUtils.readInt(buffer, 0);
            if (nNameLen > 0) {
              point.name =
                  new String(Arrays.copyOfRange(buffer, 4, 4 + nNameLen), "UTF-8");
            }

            // Inside the record, the name length is at 0, the name at 4, the code length at 4+n
            // and the code at 8+n. These are the writer's offsets minus its 4-byte length prefix.
            int nItemCodeLen = ByteUtils.readInt(buffer, 4 + nNameLen);
            if (nItemCodeLen > 0) {
              point.blockName =
                  new String(Arrays.copyOfRange(buffer, 8 + nNameLen, 8 + nNameLen + nItemCodeLen), "UTF-8");
            }

            // Record layout after the length prefix: name length, name bytes, code length, code
            // bytes, then N, E and H as doubles, then flags and the database ID (-1 for none). With
            // name "P1" and an empty code, N starts at 2+0+8 = 10 and flags at 34.
            int offset = nNameLen + nItemCodeLen + 8;
            point.x = ByteUtils.readDouble(buffer, offset);
            offset += 8;
            point.y = ByteUtils.readDouble(buffer, offset);
            offset += 8;
            point.z = ByteUtils.readDouble(buffer, offset);
            offset += 8;

            // The database ID follows the flags; a record written without it keeps no ID.
            point.flags = ByteUtils.readInt(buffer, offset);
            if (nItemLen >= offset + 4 + 8)
              point.setEntityId(ByteUtils.readLong(buffer, offset + 4));

            // Points from the file keep the id stored with them, so unsaved points come back with
            // their negative ids.
            this.stakePoints.add(point);
          } catch (Exception e) {
          }

          // 缓冲数据不足时补充读取
          if (byteQueue.size() < 1024) {
            nLen = pointFile.readChunk(dwBuffer);
            if (nLen > 0) {
              byteQueue.append(dwBuffer, nLen);
            }
          }
        }
      }
      pointFile.closeStreams();
    }

    // 文件中没有放样点时从数据库加载
    if (this.stakePoints.size() <= 0) {
      // The database is consulted only when the file produced no points. Here the flags are taken
      // unchanged from the record's extraType.
      ArrayList<PointRecord3> pt_list = ProjectDatabase.getInstance().getStakedPointsLow();

      for (PointRecord3 point : pt_list) {
        PointEntity2 stakePoint = new PointEntity2();

        stakePoint.setEntityId(point.recordId);
        stakePoint.name = point.name;
        stakePoint.blockName = point.code;
        stakePoint.groupPath = point.remark;
        stakePoint.pointType = point.getPointType();

        tagNEhCoord neh = point.getNehCoord();
        stakePoint.x = neh.getNorth();
        stakePoint.y = neh.getEast();
        stakePoint.z = neh.getHeight();

        stakePoint.flags = point.extraType;
        stakePoints.add(stakePoint);
      }
    }
  }

  // 将当前选中的放样点标记为完成状态
  public void markSelectedDone() {
    // Sets the stake state in the low four bits to 2. Example: 0x0031 becomes 0x0032. drawPoints
    // calls this on every frame inside the record range, and the isStakeDone check skips points
    // already reported done. When a target's extraSetting is selected, that object is flagged
    // rather than the list entry.
    PointEntity2 pt = getSelectedPoint();

    if (null != pt && !pt.isStakeDone()) {
      dirty = true;

      pt.flags = pt.flags & 0xfff0 | 2;

      // 限定仅在有效点 ID 时同步数据库状态
      if (pt.getEntityId() >= 0) {
        // 同步更新数据库中的放样状态，保持缓存与持久化一致
        ProjectDatabase.getInstance().updateStakeState(pt.getEntityId(), pt.flags);
      }
    }
  }

  /**
   * Renders one frame. Survey points not already in the stake list come first, then the stake
   * points for the current mode, then the selected point on top with a large flag and labels. When
   * a stake result exists it also draws the guide line and rings, raises alarms and speaks the
   * range bands. It also records the visible index lists and the transform that other methods read
   * later.
   */
  public void drawPoints(Canvas canvas, MapTransform mapView, float mapScale) {
    // 点位渲染同时要叠加高亮与放样状态
    if (SystemConfig.getInstance().getPointTextHeight() > 0.0001) {
      // With a configured text height, mapScale becomes the screen length of a tenth of it, so the
      // 10×mapScale text size equals that height on screen. Example: height 2.0 gives the screen
      // length of 0.2, and the text is as tall as 2.0 map units.
      mapScale = mapView.toScreenLengthY(0.1f * SystemConfig.getInstance().getPointTextHeight());
    }

    // Stored so that applySelectionState can tell whether the last frame was drawn into the shared
    // main map.
    this.mapView = mapView;

    // Both paints are created once and reused. Size, style and colour are set again on every call
    // because later steps change colour, style and alignment.
    if (null == paint) {
      paint = new Paint();
      paint.setAntiAlias(false);
      this.paint.setStrokeWidth(AppHelper.dpToPx(1));
    }

    paint.setTextSize(10 * mapScale);
    paint.setStyle(Paint.Style.FILL);

    int nPointColor = SystemConfig.getInstance().getPointColor();
    if (nPointColor == mapView.getPointDigits()) {
      nPointColor = mapView.getLineDigits();
    }

    paint.setColor(nPointColor);
    paint.setAntiAlias(true);

    if (null == highlightPaint) {
      highlightPaint = new Paint();
      highlightPaint.setStrokeWidth(AppHelper.dpToPx(2));
      highlightPaint.setColor(Color.RED);

      highlightPaint.setAntiAlias(false);
    }

    highlightPaint.setTextSize(10 * mapScale);

    // The bounds array is ordered minX, minY, maxX, maxY, which is why intersects receives indexes
    // 0, 2, 1, 3. A null array disables culling.
    double bounds[] = mapView.rectToCoordBounds(canvas.getClipBounds());
    ArrayList<Long> nEntityIdList = new ArrayList<Long>();

    // 收集已加入放样列表的点 ID，避免重复绘制
    if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
        || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
        || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
        || (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT && CadConfig.getInstance().isSaveCatchPoint())) {
      for (int i = 0; i < this.stakePoints.size(); ++i) {
        PointEntity point = this.stakePoints.get(i);
        if (point.getEntityId() < 0)
          continue;

        nEntityIdList.add(point.getEntityId());
      }
    }

    // 初始化测绘点可见索引列表
    this.pointVisibleIndexes.clear();
    // Walking backwards leaves the newest points at the front of pointVisibleIndexes.
    // findPointsNear reuses this list until the next frame.
    for (int i = points.size() - 1; i >= 0; --i){
      PointEntity pt = points.get(i);
      boolean bDisplayPoint = false;

      if (-1 == nEntityIdList.indexOf(pt.getEntityId())) {
        bDisplayPoint = true;
      }

      // While the north marker is shown, the per-type switches are skipped and every point not in
      // the stake list is displayed.
      if (!NavigationMarkerDrawer.showNorth && bDisplayPoint) {
        if (pt.pointType.getValue() >= PointType.POINT_TYPE_INPUT.getValue()) {
            if (pt.pointType == PointType.POINT_TYPE_INPUT
                || pt.pointType == PointType.POINT_TYPE_INPUT_CONTROL) {
              bDisplayPoint = SystemConfig.getInstance().isDisplayInputPoint();
            } else {
              bDisplayPoint = SystemConfig.getInstance().isDisplayCalculatePoint();
            }
        } else {
          bDisplayPoint = SystemConfig.getInstance().isDisplaySurveyPoint();
        }
      }

      if (bDisplayPoint) {
        if (null == bounds || points.get(i).intersects(bounds[0], bounds[2], bounds[1], bounds[3]))
          this.pointVisibleIndexes.add(i);
      }
    }

    // labelMask bit 1 is the name, bit 2 the code and bit 4 the height. labelCount is the number
    // of set bits, and the selected-point labels use it for their starting offset.
    int labelCount = 0;
    int labelMask = 0;
    if (SystemConfig.getInstance().isDisplayMapName()) {
      labelCount++;
      labelMask |= 0x01;
    }
    if (SystemConfig.getInstance().isDisplayMapCode()) {
      labelCount++;
      labelMask |= 0x02;
    }
    if (SystemConfig.getInstance().isDisplayMapHeight()) {
      labelCount++;
      labelMask |= 0x04;
    }

    // 计算当前选中点
    PointEntity2 curPt = getSelectedPoint();

    // 绘制测绘点
    ArrayList<Integer> subIndex = new ArrayList<Integer>();
    // Up to 500 visible points are drawn as full symbols.
    if (pointVisibleIndexes.size() <= 500) {
      subIndex.addAll(pointVisibleIndexes);
    } else {
      // 点数过多时按步长抽样绘制完整符号，其余只绘制简单点
      int step = (pointVisibleIndexes.size() + 500 - 1) / 500;
      for (int i = 0; i < 20; ++i){
        subIndex.add(pointVisibleIndexes.get(i));
      }
      for (int i = 20; i < pointVisibleIndexes.size(); ++i) {
        if (i % step == 0) {
          subIndex.add(pointVisibleIndexes.get(i));
          continue;
        }

        PointEntity pt = points.get(pointVisibleIndexes.get(i));
        // The selected stake point is skipped here, matched by id, because it is drawn last with
        // its own highlight.
        if (null != curPt && curPt.getEntityId() == pt.getEntityId())
          continue;

        Point coord = mapView.coordToScreen(pt.x, pt.y);

        // Below 10000 visible points the simplified marks are circles of radius mapScale. From
        // 10000 up they are single pixels.
        if (pointVisibleIndexes.size() < 10000) {
          // 根据点选情况以高亮画笔或普通画笔绘制
          if (SelectionHistory.getInstance().isSelected(pt)) {
            canvas.drawCircle(coord.x, coord.y, mapScale, highlightPaint);
          } else {
            canvas.drawCircle(coord.x, coord.y, mapScale, paint);
          }
        } else {
          if (SelectionHistory.getInstance().isSelected(pt)) {
            canvas.drawPoint(coord.x, coord.y, highlightPaint);
          } else {
            canvas.drawPoint(coord.x, coord.y, paint);
          }
        }
      }
    }
    // Drawing subIndex in reverse puts the oldest first and the newest last, so newer symbols end
    // up on top.
    for (int i = subIndex.size() - 1; i >= 0; --i){
      PointEntity pt = points.get(subIndex.get(i));
      if (null != curPt && curPt.getEntityId() == pt.getEntityId())
        continue;

      // 根据点选情况以高亮画笔或普通画笔绘制
      if (SelectionHistory.getInstance().isSelected(pt)) {
        pt.drawEntity(canvas, mapView, highlightPaint, mapScale, labelCount, labelMask);
      } else {
        pt.drawEntity(canvas, mapView, paint, mapScale, labelCount, labelMask);
      }
    }

    // 绘制放样点
    stakePointVisibleIndexes.clear();
    // In CAD and mountain modes every stake point is drawn in the normal point colour, without
    // flags or done colouring. The two stake blocks below require different modes, so
    // stakePointVisibleIndexes is filled by at most one of them per frame.
    if ((SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
        || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN)
        && SystemConfig.getInstance().isDisplayInputPoint()) {
      for (int i = this.stakePoints.size() - 1; i >= 0; --i) {
        PointEntity point = stakePoints.get(i);
        if (null == bounds || point.intersects(bounds[0], bounds[2], bounds[1], bounds[3]))
          stakePointVisibleIndexes.add(i);
      }

      subIndex.clear();
      if (stakePointVisibleIndexes.size() <= 500) {
        subIndex.addAll(stakePointVisibleIndexes);
      } else {
        // 点数过多时按步长抽样绘制完整符号，其余只绘制简单点
        int step = (stakePointVisibleIndexes.size() + 500 - 1) / 500;
        for (int i = 0; i < 20; ++i){
          subIndex.add(stakePointVisibleIndexes.get(i));
        }
        for (int i = 20; i < stakePointVisibleIndexes.size(); ++i) {
          if (i % step == 0) {
            subIndex.add(stakePointVisibleIndexes.get(i));
            continue;
          }

          PointEntity pt = stakePoints.get(stakePointVisibleIndexes.get(i));
          Point coord = mapView.coordToScreen(pt.x, pt.y);
          if (stakePointVisibleIndexes.size() < 10000) {
            canvas.drawCircle(coord.x, coord.y, mapScale, paint);
          } else {
            canvas.drawPoint(coord.x, coord.y, paint);
          }
        }
      }
      for (int i = subIndex.size() - 1; i >= 0; --i)
        stakePoints.get(subIndex.get(i)).drawEntity(canvas, mapView, paint, mapScale, labelCount, labelMask);
    }

    // 点放样模式下绘制放样点及旗帜
    if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
        || (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT && CadConfig.getInstance().isSaveCatchPoint())) {
      for (int i = this.stakePoints.size() - 1; i >= 0; --i) {
        PointEntity point = stakePoints.get(i);

        if (null == bounds || point.intersects(bounds[0], bounds[2], bounds[1], bounds[3]))
          stakePointVisibleIndexes.add(i);
      }

      subIndex.clear();
      if (stakePointVisibleIndexes.size() <= 500) {
        subIndex.addAll(stakePointVisibleIndexes);
      } else {
        // 点数过多时按步长抽样绘制完整符号，其余只绘制简单点
        int step = (stakePointVisibleIndexes.size() + 500 - 1) / 500;
        for (int i = 0; i < 20; ++i){
          subIndex.add(stakePointVisibleIndexes.get(i));
        }
        for (int i = 20; i < stakePointVisibleIndexes.size(); ++i) {
          if (i % step == 0) {
            subIndex.add(stakePointVisibleIndexes.get(i));
            continue;
          }

          PointEntity2 pt = stakePoints.get(stakePointVisibleIndexes.get(i));
          // Compared by identity, unlike the survey loop. In catch mode the selected point may be
          // the stakeout manager's own object and therefore match none of these.
          if (curPt == pt)
            continue;

          Point coord = mapView.coordToScreen(pt.x, pt.y);
          // The simplified marks are green once staked and red while pending. Full symbols are
          // then drawn in blue.
          paint.setColor(pt.isStakeDone() ? Color.GREEN : Color.RED);

          if (stakePointVisibleIndexes.size() < 10000) {
            canvas.drawCircle(coord.x, coord.y, mapScale, paint);
          } else {
            canvas.drawPoint(coord.x, coord.y, paint);
          }
        }
      }

      paint.setColor(Color.BLUE);
      for (int i = subIndex.size() - 1; i >= 0; --i) {
        PointEntity2 pt = stakePoints.get(subIndex.get(i));
        if (curPt == pt)
          continue;

        pt.drawEntity(canvas, mapView, paint, mapScale, labelCount, labelMask);

        Point coord = mapView.coordToScreen(pt.x, pt.y);

        // Both small flag bitmaps are decoded on first use and then reused: blue for staked
        // points, red for pending ones.
        Bitmap bitmap = null;
        if (pt.isStakeDone()) {
          if (null == blueFlagBitmap) {
            blueFlagBitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(),
                R.drawable.stakeout_flag_blue_24);
          }
          bitmap = blueFlagBitmap;
        } else {
          if (null == redFlagBitmap) {
            redFlagBitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(),
                R.drawable.stakeout_flag_red_24);
          }
          bitmap = redFlagBitmap;
        }

        // The integer ratio places the flag foot near the point. Example: mapScale 5 gives 2, so
        // the bitmap is shifted 10 px left and drawn its own height minus 14 px above the point.
        int scaleRatio = (int) (mapScale / 2);
        // With a rotated map, the canvas is rotated about the point just for the bitmap and
        // restored afterwards, so other drawing is not affected.
        if (Math.abs(mapView.getRotation()) > 0.0001) {
          canvas.save();
          canvas.rotate(mapView.getRotation(), coord.x, coord.y);
          canvas.drawBitmap(bitmap, coord.x - 5 * scaleRatio, coord.y - bitmap.getHeight() + 7 * scaleRatio, paint);
          canvas.restore();
        } else {
          canvas.drawBitmap(bitmap, coord.x - 5 * scaleRatio, coord.y - bitmap.getHeight() + 7 * scaleRatio, paint);
        }
      }
    }

    // The selected point is highlighted and guided only in point-stakeout mode, after everything
    // else, so it stays on top.
    if (null != curPt && SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.RED);
      Point coord = mapView.coordToScreen(curPt.x, curPt.y);
      curPt.drawHighlight(canvas, mapView, paint);
      canvas.drawCircle(coord.x, coord.y, mapScale + 1, paint);

      if (Math.abs(mapView.getRotation()) > 0.0001) {
        canvas.save();
        canvas.rotate(mapView.getRotation(), coord.x, coord.y);
      }

      Bitmap bitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(),
          R.drawable.stakeout_flag_red_48);
      int screenSize = (int) (mapScale / 2);
      canvas.drawBitmap(bitmap, coord.x - 5 * screenSize, coord.y - bitmap.getHeight() + 7 * screenSize, paint);

      // Starting offset for the label block: three labels start 6×mapScale above the point, two
      // start 1× above, and one or none starts 4× below. Each drawn label moves down 10×mapScale.
      // Example: mapScale 2 with three labels puts the lines at -12, 8 and 28. The int field
      // truncates each step.
      int nTextMargin = 0;
      if (labelCount == 3) {
        nTextMargin -= 6 * mapScale;
      } else if (labelCount == 2) {
        nTextMargin -= mapScale;
      } else {
        nTextMargin += 4.0f * mapScale;
      }

      paint.setStyle(Paint.Style.FILL);
      if ((labelMask & 0x01) > 0) {
        canvas.drawText(curPt.name, coord.x + AppHelper.spToPx(16), coord.y + nTextMargin, paint);
        nTextMargin += 10 * mapScale;
      }

      if ((labelMask & 0x02) > 0) {
        canvas.drawText(curPt.blockName, coord.x + AppHelper.spToPx(16), coord.y + nTextMargin, paint);
        nTextMargin += 10 * mapScale;
      }

      if ((labelMask & 0x04) > 0) {
        // Height is stored in metres and shown in the project's length unit.
        canvas.drawText(TextUtil.formatDouble(
                        ProjectManager.getInstance().getLengthUnit().fromMeters(curPt.z)
                ),
                coord.x + AppHelper.spToPx(16), coord.y + nTextMargin, paint);
      }

      if (Math.abs(mapView.getRotation()) > 0.0001) {
        canvas.restore();
      }

      // TPS devices also get the angle difference centred at the top of the canvas. The alignment
      // is set back to LEFT because the paint is shared.
      if (AppHelper.isTpsDevice()) {
        String strAngleDiff = DisplayItemFormatter.getInstance().getAngleDifferenceText();

        paint.setColor(mapView.getLineDigits());
        paint.setTextSize((int) (20.0f * mapScale));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(strAngleDiff, canvas.getWidth() / 2, paint.getTextSize(), paint);
        paint.setTextAlign(Paint.Align.LEFT);
      }

      // 绘制引导线和目标圈圈
      if (null != stakeResult) {
        // On TPS devices the guide is drawn only in distance mode. Returning here also skips the
        // alarms, speech and done-marking below.
        if (AppHelper.isTpsDevice()
              && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE) {
            return;
        }

        paint.setColor(Color.rgb(255, 0, 255));
        // The deltas are target minus current, so subtracting them from the target gives the
        // current position. The magenta line joins the current position to the target.
        Point desCoord = mapView.coordToScreen(curPt.x - stakeResult.getDeltaNorth(), curPt.y - stakeResult.getDeltaEast());

        canvas.drawLine(desCoord.x, desCoord.y, coord.x, coord.y, paint);

        paint.setColor(Color.rgb(0, 158, 219));

        // Bands, checked in order: inside the record range the point is marked done; inside
        // promptLimit is "close"; inside 2× and 3× the band is announced once on entry; further
        // away the "deviate" message is spoken once, then direction or azimuth. Example:
        // promptLimit 0.5 puts 0.8 in band 2, 1.2 in band 1 and 2.0 beyond.
        double promptLimit = StakeoutSettings.getInstance().getPromptRange();

        if (stakeResult.getDistance() < StakeoutSettings.getInstance().getRecordRange()) {
          markSelectedDone();
          // The alarm repeats faster as the distance shrinks. Example: 0.03 m gives 2500 ms and
          // 0.008 m gives 500 ms.
          int nTimeInterval = 500;
          if (stakeResult.getDistance() > 0.05) {
            nTimeInterval = 3500;
          } else if (stakeResult.getDistance() > 0.02) {
            nTimeInterval = 2500;
          } else if (stakeResult.getDistance() > 0.01) {
            nTimeInterval = 1500;
          }

          StakeoutAlarmManager.getInstance().alertWithInterval(10, nTimeInterval);

          // Rings turn green inside the record range. In the other bands they stay in the cyan set
          // above.
          paint.setColor(Color.rgb(46, 204, 113));
          drawTargetRings(canvas, mapView.toScreenLengthY(promptLimit), coord, paint);
        } else if (stakeResult.getDistance() < promptLimit) {
          int nTimeInterval = 500;
          if (stakeResult.getDistance() > 0.5) {
            nTimeInterval = 10000;
          } else if (stakeResult.getDistance() > 0.2) {
            nTimeInterval = 6000;
          } else if (stakeResult.getDistance() > 0.1) {
            nTimeInterval = 4500;
          } else if (stakeResult.getDistance() > 0.05) {
            nTimeInterval = 3500;
          } else {
            nTimeInterval = 2500;
          }

          StakeoutAlarmManager.getInstance().alertByInterval(10, nTimeInterval);

          // The "close" message is queued only when entering band 3, not on every frame spent
          // inside it.
          if (promptState != 3) {
            SpeechAnnouncer.getInstance()
                .enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
          }

          promptState = 3;
          drawTargetRings(canvas, mapView.toScreenLengthY(promptLimit), coord, paint);
        } else {
          if (stakeResult.getDistance() < 2 * promptLimit) {
            if (promptState != 2) {
              // 播报进入提示范围
              UnitType unitType = ProjectManager.getInstance().getLengthUnit();
              // The announcement carries 2×promptLimit converted from metres into the project
              // unit, followed by the unit suffix.
              String message = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType
                      .fromMeters(2 * promptLimit) + unitType.getSuffix()
                      + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
              SpeechAnnouncer.getInstance().enqueueIfAllowed(message);
            }
            promptState = 2;
            drawTargetRings(canvas, mapView.toScreenLengthY(promptLimit), coord, paint);
          } else if (stakeResult.getDistance() < 3 * promptLimit) {
            if (promptState != 1) {
              // 播报进入提示范围
              UnitType unitType = ProjectManager.getInstance().getLengthUnit();
              String message = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType
                      .fromMeters(3 * promptLimit) + unitType.getSuffix()
                      + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
              SpeechAnnouncer.getInstance().enqueueIfAllowed(message);
            }
            promptState = 1;

            drawTargetRings(canvas, mapView.toScreenLengthY(promptLimit), coord, paint);
          } else {
            // The "deviate" message is spoken only when leaving bands 1–3. Direction or azimuth
            // speech, by contrast, is requested on every frame out here.
            if (promptState != 0 && promptState < 10) {
              SpeechAnnouncer.getInstance()
                  .enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
              promptState = 0;
            }

            if (StakeoutSettings.getInstance().shouldPromptDirection()){
              SpeechAnnouncer.getInstance()
                      .speakDirection(stakeResult.getCorrectedDeltaNorth(), stakeResult.getCorrectedDeltaEast());
            }else{
              SpeechAnnouncer.getInstance().speakAzimuth(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast());
            }
          }
        }
      }
    }
  }

  /**
   * Sets the point's database stake state to 0 when it is saved, then removes it by equals.
   * Removing an entry before the selection moves selectedIndex down one so the same point stays
   * selected (selected 5, remove 2, now 4). Removing the selected entry clears the selection.
   */
  public void removeStakePoint(PointEntity2 point) {
    dirty = true;

    if (point.getEntityId() >= 0) {
      int flags = point.flags & 0xfff0 | 0;

      // 同步清除数据库中的放样状态
      ProjectDatabase.getInstance().updateStakeState(point.getEntityId(), flags);
    }

    int index = stakePoints.indexOf(point);
    if (index >= 0) {
      stakePoints.remove(index);
      if (index < selectedIndex) {
        --selectedIndex;
      } else if (index == selectedIndex) {
        resetSelection();
      }
    }
  }

  /**
   * Runs only when dirty, and clears the flag first. If any point is unsaved, the whole list,
   * saved points included, is written to .temp and then moved over the .cfg file. Otherwise the
   * file is deleted, and loadStakePoints falls back to the database's staked points.
   */
  public void saveStakePoints() {
    if (!dirty)
      return;

    dirty = false;

    String filePath = ProjectManager.getInstance().getProjectDataPath() + "/ConfigStakePoints.cfg";
    if (hasUnsavedPoint()) {
      // 先写入临时文件，再移动到目标路径
      TextFileAccess pointFile = new TextFileAccess(filePath + ".temp");

      if (pointFile.openForWrite()) {
        byte[] byteBuffer = new byte[128];

        // The header is this marker string zero-padded to 128 bytes. The loader skips it without
        // reading it.
        byte[] writeBuffer = "StakePointLibrary".getBytes();

        // 写入文件头
        System.arraycopy(writeBuffer, 0, byteBuffer, 0, writeBuffer.length);

        pointFile.writeBytes(byteBuffer, 128);

        for (int i = 0; i < stakePoints.size(); ++i) {
          PointEntity2 pt = stakePoints.get(i);

          byte[] ptNameBuffer = null;
          byte[] ptCodeBuffer = null;

          try {
            ptNameBuffer = pt.name.getBytes("UTF-8");
            ptCodeBuffer = pt.blockName.getBytes("UTF-8");
          } catch (UnsupportedEncodingException e) {
          }

          // 计算单条点记录所需的存储空间
          byteBuffer = new byte[4 + 4 + ptNameBuffer.length + 4 + ptCodeBuffer.length + 8 * 3 + 4 + 8];
          // The length prefix counts everything after itself. For name "P1" (2 bytes) and an empty
          // code, the record is 4+4+2+4+0+24+4+8 = 50 bytes, and 46 is stored here. loadStakePoints
          // reads exactly that many bytes as one record.
          ByteUtils.writeInt(byteBuffer.length - 4, byteBuffer, 0);

          // 写入点位名称
          ByteUtils.writeInt(ptNameBuffer.length, byteBuffer, 4);
          System.arraycopy(ptNameBuffer, 0, byteBuffer, 8, ptNameBuffer.length);

          // 写入点编码
          ByteUtils.writeInt(ptCodeBuffer.length, byteBuffer, 4 + ptNameBuffer.length + 4);
          System.arraycopy(ptCodeBuffer, 0, byteBuffer, 4 + ptNameBuffer.length + 8, ptCodeBuffer.length);

          // 写入坐标信息
          int offset = ptNameBuffer.length + 8 + ptCodeBuffer.length + 4;
          ByteUtils.writeDouble(pt.x, byteBuffer, offset);
          offset += 8;
          ByteUtils.writeDouble(pt.y, byteBuffer, offset);
          offset += 8;
          ByteUtils.writeDouble(pt.z, byteBuffer, offset);
          offset += 8;

          // 写入点位状态标志
          ByteUtils.writeInt(pt.flags, byteBuffer, offset);
          // The id is stored as a long, so unsaved points keep their negative ids in the file and
          // are still reported by hasUnsavedPoint after a reload.
          ByteUtils.writeLong(pt.getEntityId(), byteBuffer, offset + 4);

          pointFile.writeBytes(byteBuffer, byteBuffer.length);
        }

        // Until this move succeeds the old .cfg file stays in place. The loader turns to .temp
        // only when the .cfg file is shorter than the 128-byte header.
        pointFile.moveTo(filePath);
      }
    } else {
      // 没有未入库的放样点时删除配置文件
      TextFileAccess pointFile = new TextFileAccess(filePath);

      if (pointFile.fileExists()) {
        pointFile.deleteFile();
      }
    }
  }

  /**
   * 根据屏幕坐标返回命中的点。
   */
  public PointEntity findPointAt(PointF pointF, MapTransform mapTransform) {
    // 根据屏幕触点查找真实坐标范围并返回命中点位
    if (null == mapTransform || null == mapTransform.getViewBounds())
      return null;

    // The touch is grown into a selection box of one symbol size, and the newest intersecting
    // survey point is returned. Stake points are not searched here.
    float nLimitMinSize = mapTransform.getSymbolSize();
    double[] bounds = mapTransform.getSelectionBox(pointF.x, pointF.y, nLimitMinSize);
    return (PointEntity) makeBounds(bounds[0], bounds[2], bounds[1], bounds[3]);
  }

  /**
   * 根据坐标范围找出所有命中的测量点并包装为统一的图层记录。
   */
  public ArrayList<EntityRecord> findPointsInRect(double dMinX, double dMaxX, double dMinY, double dMaxY) {
    // 遍历实体列表收集落入扫描框内的点信息
    ArrayList<EntityRecord> entityRecordList = new ArrayList<EntityRecord>();

    // Each hit is wrapped with this manager as geometry and the point as bounds, newest point
    // first.
    for (int i = points.size() - 1; i >= 0; --i) {
      PointEntity point = points.get(i);
      if (point.intersects(dMinX, dMaxX, dMinY, dMaxY)) {
        EntityRecord record = new EntityRecord();
        record.geometry = this;
        record.bounds = point;

        entityRecordList.add(record);
      }
    }

    return entityRecordList;
  }

  /**
   * 依据屏幕上的矩形区域框选点要素：将屏幕矩形转换为坐标范围后调用空间检索方法收集命中点。
   */
  public ArrayList<EntityRecord> findPointsInArea(PointF pointFirst, PointF pointSecond,
      MapTransform mapTransform) {
    // 将屏幕矩形扫描框转换为坐标范围
    if (null == mapTransform || null == mapTransform.getViewBounds())
      return null;

    float nLimitMinSize = mapTransform.getSymbolSize();

    // A drag narrower than one symbol, such as a tap, is widened to two symbols around the first
    // point. This changes the caller's PointF objects. Example: symbol 20 with x at 100 and 105
    // gives 80 and 120.
    if (Math.abs(pointFirst.x - pointSecond.x) < nLimitMinSize) {
      pointFirst.x -= nLimitMinSize;
      pointSecond.x = pointFirst.x + 2 * nLimitMinSize;
    }

    if (Math.abs(pointFirst.y - pointSecond.y) < nLimitMinSize) {
      pointFirst.y -= nLimitMinSize;
      pointSecond.y = pointFirst.y + 2 * nLimitMinSize;
    }

    // min/max make the rectangle independent of drag direction. The cast to int truncates
    // fractional screen coordinates.
    double bounds[] = mapTransform.rectToCoordBounds(new Rect((int) Math.min(pointFirst.x, pointSecond.x),
        (int) Math.min(pointFirst.y, pointSecond.y), (int) Math.max(pointFirst.x, pointSecond.x),
        (int) Math.max(pointFirst.y, pointSecond.y)));

    return findPointsInRect(bounds[0], bounds[2], bounds[1], bounds[3]);
  }

  /**
   * 在坐标拾取半径内返回最多 10 个可见的放样点或测量点。
   */
  public ArrayList<PointEntity> findPointsNear(PointF pointF, MapTransform mapTransform) {
    // Uses the visible index lists from the last drawPoints, so only points shown in that frame
    // can be picked. Stake points come first, and the cap of 10 covers both lists together. The
    // size checks skip indexes left over from a list that has since shrunk.
    if (null == mapTransform || null == mapTransform.getViewBounds())
      return null;

    float nLimitMinSize = mapTransform.getSymbolSize();
    double[] bounds = mapTransform.getSelectionBox(pointF.x, pointF.y, nLimitMinSize);

    ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();
    for (int i = stakePointVisibleIndexes.size() - 1; i >= 0; --i) {
      if (stakePointVisibleIndexes.get(i) >= stakePoints.size())
        continue;

      PointEntity point = stakePoints.get(stakePointVisibleIndexes.get(i));

      if (point.intersects(bounds[0], bounds[2], bounds[1], bounds[3])) {
        pointList.add(point);
        if (pointList.size() >= 10)
          break;
      }
    }

    for (int i = pointVisibleIndexes.size() - 1; i >= 0; --i) {
      if (pointVisibleIndexes.get(i) >= points.size())
        continue;

      PointEntity point = points.get(pointVisibleIndexes.get(i));

      if (point.intersects(bounds[0], bounds[2], bounds[1], bounds[3])) {
        pointList.add(point);
        if (pointList.size() >= 10)
          break;
      }
    }

    return pointList;
  }

  /**
   * 切换当前放样目标，并重置或刷新放样结果。
   */
  public void setCurrentTarget(PointEntitySettings target) {
    // A target with an extraSetting then overrides the cached point in getSelectedPoint. On
    // non-TPS devices the result is recomputed from the last stored position.
    this.stakeTarget = target;

    if (AppHelper.isTpsDevice()) {
      SurveyPointLocator.getInstance().reset();
      promptState = 100;
      stakeResult = null;
    } else {
      updateStakeResult(this.currentX, this.currentY, this.currentZ);
    }
  }

  /**
   * 通过点 ID 选择点，委托内部方法重新选取缓存。
   */
  public boolean selectPointById(long pointId) {
    // Allows the database fallback, so a point not yet in the stake list is added to it and
    // selected.
    return selectStakePointById(pointId, true);
  }

  /**
   * 选中给定的放样点对象，若未持久化则按索引选择。
   */
  public boolean selectStakePoint(PointEntity2 pt) {
    // Saved points are selected by id, which may pull them in from the database. Unsaved points
    // are found by object. If pt is not in the list, indexOf gives -1 and true is still returned
    // with nothing selected.
    if (pt.getEntityId() >= 0)
      return selectPointById(pt.getEntityId());

    selectedIndex = stakePoints.indexOf(pt);
    applySelectionState();

    return true;
  }

  /**
   * 根据实时坐标更新放样差距结果。
   */
  public tagStakeResult updateStakeResult(double curNorthing, double curEasting, double curAltitude) {
    // The position is stored first so that reselection, which recomputes from these fields, sees
    // the current fix.
    this.currentX = curNorthing;
    this.currentY = curEasting;
    this.currentZ = curAltitude;

    // 启用后自动切换到距离当前位置最近的放样点
    if (StakeoutSettings.getInstance().isArrowEnabled()) {
      double distance = 1e10;
      PointEntity curPt = new PointEntity();
      curPt.x = curNorthing;
      curPt.y = curEasting;
      curPt.z = curAltitude;

      int selPtIndex = -1;
      for (int i = 0; i < stakePoints.size(); ++i) {
        PointEntity pt = stakePoints.get(i);
        double dis = curPt.distance2d(pt);
        if (dis < distance) {
          distance = dis;
          selPtIndex = i;
        }
      }

      // 切换放样目标
      if (selectedIndex != selPtIndex) {
        selectedIndex = selPtIndex;
        applySelectionState();

        FunctionDispatcher.getInstance().refreshNameCode();
      }
    }

    // Outside the point-stakeout modes there is no selected point, so null is returned and
    // stakeResult is left unchanged.
    PointEntity curStakePoint = getSelectedPoint();
    if (null == curStakePoint)
      return null;

    if (null == stakeResult) {
      stakeResult = new tagStakeResult();
    }

    stakeResult.setIndex(selectedIndex);

    stakeResult.setName(curStakePoint.name);

    // Deltas are target minus current. Example: target (100, 200) and current (97, 196) give ΔN 3,
    // ΔE 4, distance 5 and azimuth atan2(4, 3) = 53.13°.
    stakeResult.setDeltaNorth(curStakePoint.x - curNorthing);
    stakeResult.setDeltaEast(curStakePoint.y - curEasting);
    stakeResult.setDeltaHeight((curStakePoint.z - curAltitude));

    stakeResult.setDesignHeight(curStakePoint.z);

    // 计算距离
    double dis = Math.sqrt(Math.pow((curNorthing - curStakePoint.x), 2) + Math.pow((curEasting - curStakePoint.y), 2));

    // 计算角度
    double alpha =  Math.atan2(stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()) * 180 / Math.PI;
    // atan2 returns values in (-180°, 180°], and negatives are moved into 0–360. Example: ΔN 3, ΔE
    // -4 gives -53.13°, which becomes 306.87°.
    if (alpha < 0) {
      alpha += 360;
    }
    stakeResult.setDistance(dis);
    stakeResult.setAzimuth(alpha);

    // 坐标系旋转角（弧度）
    double angleOffset = CoordSystemManager2.getInstance().getRotationAngle();

    // 按旋转角转换坐标增量
    stakeResult.setCorrectedDeltaNorth(Math.cos(angleOffset) * stakeResult.getDeltaNorth() + Math.sin(angleOffset) * stakeResult.getDeltaEast());
    stakeResult.setCorrectedDeltaEast(-1 * Math.sin(angleOffset) * stakeResult.getDeltaNorth() + Math.cos(angleOffset) * stakeResult.getDeltaEast());

    // 计算引导偏角
    double alpha2 = stakeResult.getAzimuth() - (angleOffset / Math.PI * 180);
    alpha2 = NumberParser.normalizeAngle(alpha2);

    stakeResult.setCorrectedAzimuth(alpha2);

    if (null != stakeResult) {
      // 纠正引导
      double angleOffset2 = DisplayItemFormatter.getInstance().getDeviceAzimuth();

      double ang =  (stakeResult.getAzimuth() - angleOffset2);
      if (ang > 0.0)
        angleOffset2 = ang * Math.PI / 180;
      else
        angleOffset2 = (360 + ang) * Math.PI / 180;

      double distance = stakeResult.getDistance();

      double fLeftGuide = distance * Math.cos(0 + angleOffset2);
      double fLongGuide = distance * Math.sin(0 + angleOffset2);

      stakeResult.setDeltaRight(fLongGuide);
      stakeResult.setDeltaForward(fLeftGuide);
    }

    // With auto zoom on, the zoom-to-stakeout function is triggered on every position update.
    if (StakeoutSettings.getInstance().isAutoZoom()) {
      FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
    }

    return stakeResult;
  }

  /**
   * 切换至下一个点位，若需要跳过已放样点则自动调整选中索引。
   */
  public boolean moveToNextPoint() {
    // 若配置要求跳过已放样点，则在整个列表中循环寻找未完成点
    if (PointStakeoutConfig.getInstance().isSkipStakedPoint()) {
      // Looks for the next pending point after the selection, then wraps to the start, never
      // testing the selection itself. Example: 5 points, selection 3, point 4 done, point 0
      // pending gives 0. If every other point is done, the selection stays and the result says
      // whether it is still pending. With no selection, the first loop covers the whole list.
      int nPointIndex = -1;
      for (int i = selectedIndex + 1; i < stakePoints.size(); ++i) {
        PointEntity2 pt = stakePoints.get(i);
        if (!pt.isStakeDone()) {
          nPointIndex = i;
          break;
        }
      }

      if (nPointIndex < 0) {
        for (int i = 0; i < selectedIndex; ++i) {
          PointEntity2 pt = stakePoints.get(i);
          if (!pt.isStakeDone()) {
            nPointIndex = i;
            break;
          }
        }
      }

      if (nPointIndex >= 0) {
        selectedIndex = nPointIndex;
        applySelectionState();

        return true;
      }
      PointEntity2 pt = getSelectedPoint();
      return (null != pt && !pt.isStakeDone());
    }

    // 未启用跳过时直接移动到下一个索引
    ++selectedIndex;
    // Wraps past the end to 0. With an empty list the index becomes 0, getSelectedPoint resets it
    // to -1, and true is still returned.
    if (selectedIndex >= stakePoints.size()) {
      selectedIndex = 0;
    }

    applySelectionState();
    return true;
  }

  /**
   * The 2D counterpart of hitTest3D, threading initialized through clipToRect. While the north
   * marker is shown, every survey point is included, not only those passing the type switches.
   */
  @Override
  public boolean intersectsBox(double[] aBounds, double[] bBounds, double[] cBounds, double[] dBounds,
          boolean initialized) {
    // 根据作业模式与显示开关筛选需要纳入命中范围的点集合
    if ((SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
            || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
            || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION) && !NavigationMarkerDrawer.showNorth) {
      if (SystemConfig.getInstance().isDisplayInputPoint()) {
        for (int i = 0; i < this.stakePoints.size(); ++i) {
          initialized = stakePoints.get(i).clipToRect(aBounds, cBounds, bBounds, dBounds, initialized);
        }

        PointEntity2 entity = getSelectedPoint();
        if (null != entity) {
          initialized = entity.clipToRect(aBounds, cBounds, bBounds, dBounds, initialized);
        }
      }
    }
    for (int i = 0; i < points.size(); ++i) {

      PointEntity pt = points.get(i);

      boolean bDisplayPoint = true;
      if (!NavigationMarkerDrawer.showNorth) {
        if (pt.pointType.getValue() >= PointType.POINT_TYPE_INPUT.getValue()) {
          if (pt.pointType == PointType.POINT_TYPE_INPUT || pt.pointType == PointType.POINT_TYPE_INPUT_CONTROL) {
            bDisplayPoint = SystemConfig.getInstance().isDisplayInputPoint();
          } else {
            bDisplayPoint = SystemConfig.getInstance().isDisplayCalculatePoint();
          }
        } else {
          bDisplayPoint = SystemConfig.getInstance().isDisplaySurveyPoint();
        }
      }

      if (bDisplayPoint) {
        initialized = points.get(i).clipToRect(aBounds, cBounds, bBounds, dBounds, initialized);
      }
    }
    return initialized;
  }

  /**
   * 切换至上一个点位，在必要时跳过已放样点。
   */
  public boolean moveToPreviousPoint() {
    // Mirror of moveToNextPoint: it searches backwards from the selection, then wraps from the end
    // down to just after it. With no selection (-1) the first loop is empty and the second covers
    // the whole list.
    if (PointStakeoutConfig.getInstance().isSkipStakedPoint()) {
      int nPointIndex = -1;
      for (int i = selectedIndex - 1; i >= 0; --i) {
        PointEntity2 pt = stakePoints.get(i);
        if (!pt.isStakeDone()) {
          nPointIndex = i;
          break;
        }
      }

      if (nPointIndex < 0) {
        for (int i = stakePoints.size() - 1; i > selectedIndex; --i) {
          PointEntity2 pt = stakePoints.get(i);
          if (!pt.isStakeDone()) {
            nPointIndex = i;
            break;
          }
        }
      }

      if (nPointIndex >= 0) {
        selectedIndex = nPointIndex;
        applySelectionState();

        return true;
      }

      PointEntity2 pt = getSelectedPoint();
      return (null != pt && !pt.isStakeDone());
    }

    // 未启用跳过时直接切换到前一个索引
    --selectedIndex;
    // Moving back from index 0, or from no selection, wraps to the last point.
    if (selectedIndex < 0) {
      selectedIndex = stakePoints.size() - 1;
    }

    applySelectionState();
    return true;
  }

  /**
   * 替换列表中的点对象，保持测量与放样两侧缓存一致。
   */
  public void replacePoint(PointEntity point) {
    // The survey cache swaps in the new object, but the stake entry copies its fields into the
    // existing object. Selections and visible indexes therefore still refer to it, and dirty is
    // set so the copy gets saved. Only the first id match in each list changes.
    for (int i = 0; i < points.size(); ++i) {
      PointEntity pt = points.get(i);
      if (pt.getEntityId() == point.getEntityId()) {
        points.set(i, point);
        break;
      }
    }

    for (int i = 0; i < stakePoints.size(); ++i) {
      PointEntity2 pt = stakePoints.get(i);
      if (pt.getEntityId() == point.getEntityId()) {
        pt.copyFrom(point);
        dirty = true;
        break;
      }
    }
  }

  /**
   * 返回范围内命中的测量点。
   */
  @Override
  public DrawableElement makeBounds(double minx, double maxx, double miny, double maxy) {
    // 反向遍历列表，优先命中后绘制的点
    for (int i = points.size() - 1; i >= 0; --i) {
      PointEntity point = points.get(i);
      if (point.intersects(minx, maxx, miny, maxy)) {
        return point;
      }
    }

    return null;
  }

  /**
   * 将新的点加入列表，并标记放样点为脏数据以便稍后落盘。
   */
  public void addPoint(PointEntity pt) {
    // The PointEntity2 test has to come first: a PointEntity2 is also a PointEntity and would
    // otherwise go into the survey cache. Only the stake branch sets dirty.
    if (pt instanceof PointEntity2) {
      dirty = true;

      stakePoints.add((PointEntity2) pt);
    } else {
      points.add(pt);
    }
  }

  /**
   * 清除当前选择并重置放样状态。
   */
  public void resetSelection() {
    // Runs the full reset, so the target, band and result are cleared together with the index.
    selectedIndex = -1;
    applySelectionState();
  }

  /**
   * 根据 ID 从测量点缓存中移除指定点。
   */
  public void removePointById(long pointId) {
    // Removes only the newest point with this id. The piling manager is told only when a point was
    // found. The stake list is not touched.
    for (int i = points.size() - 1; i >= 0; --i) {
      PointEntity pt = points.get(i);
      if (pt.getEntityId() == pointId) {
        points.remove(i);

        PilingStakeoutManager.getInstance().removePointById(pointId);

        break;
      }
    }
  }

  /**
   * 判断给定名称是否已存在于测量点集合中。
   */
  public boolean containsPointName(String name) {
    // Exact, case-sensitive match. name must not be null because equals is called on it.
    for (PointEntity pt : points) {
      if (name.equals(pt.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * 判断给定名称是否已存在于放样点集合中。
   */
  public boolean containsStakePointName(String name) {
    for (PointEntity pt : stakePoints) {
      if (name.equals(pt.getName())) {
        return true;
      }
    }

    return false;
  }


  /**
   * 按关键字在测量/放样点集合中查询，满足筛选条件则加入结果（最多 20 个）。
   */
  public ArrayList<PointEntity> searchPoints(int nTargetSearch, String strKey) {
    // Bit 1 of nTargetSearch matches a name suffix and bit 2 a code substring. A point is added at
    // most once even when both match. Stake points are searched first, only in the three stake/CAD
    // modes, and survey points only when that yields nothing. Example: key "12" matches "P12" but
    // not "P120". An empty key returns an empty list.
    ArrayList<PointEntity> retPoints = new ArrayList<PointEntity>();

    if (!strKey.isEmpty() && (nTargetSearch & 0x03) > 0) {
      if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT
          || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
          || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION)
      {
        // 先遍历放样点，命中时优先收集
        for (int i = 0; i < this.stakePoints.size(); ++i) {
          PointEntity point = stakePoints.get(i);

          // 按名称或编码匹配搜索条件
          if ((nTargetSearch & 0x01) > 0 && point.name.endsWith(strKey)) {
            retPoints.add(point);
          } else if ((nTargetSearch & 0x02) > 0 && point.blockName.indexOf(strKey) >= 0) {
            retPoints.add(point);
          }

          if (retPoints.size() >= 20) {
            break;
          }
        }
      }

      if (retPoints.size() <= 0) {
        // 放样点中未找到时再在测量点中查找
        for (int i = 0; i < points.size(); ++i){
          PointEntity point = points.get(i);
          if ((nTargetSearch & 0x01) > 0 && point.name.endsWith(strKey)) {
            retPoints.add(point);
          } else if ((nTargetSearch & 0x02) > 0 && point.blockName.indexOf(strKey) >= 0) {
            retPoints.add(point);
          }

          if (retPoints.size() >= 20) {
            break;
          }
        }
      }
    }

    return retPoints;
  }

  /**
   * 通过 ID 查找测量点实体。
   */
  public PointEntity findPointById(long pointId) {
    // Returns the oldest cached point with this id.
    for (int i = 0; i < points.size(); ++i) {
      PointEntity pt = points.get(i);
      if (pt.getEntityId() == pointId) {
        return pt;
      }
    }
    return null;
  }

  /**
   * 查找项目中最近存储的自定义属性记录。
   */
  public AttributeCustomRecord findCustomRecord() {
    AttributeCustomRecord pk = null;

    // Reads every record from the database on each call; this local list shadows the survey cache.
    // The newest record with a matching attachment wins.
    ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllPoints();
    int i = points.size();
    while (--i >= 0) {
      if (points.get(i).attachment instanceof AttributeCustomRecord) {
        pk = (AttributeCustomRecord) points.get(i).attachment;
        break;
      }
    }

    return pk;
  }

  /**
   * 获取项目中最近的电力测量记录。
   */
  public ElectricTextRecord findElectricRecord() {
    ElectricTextRecord pk = null;

    ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllPoints();
    int i = points.size();
    while (--i >= 0) {
      if (points.get(i).attachment instanceof ElectricTextRecord) {
        pk = (ElectricTextRecord) points.get(i).attachment;
        break;
      }
    }

    return pk;
  }

  /**
   * 根据点类型检索最近的 DH 电力测量记录。
   */
  public DhPointRecord findElectricDhRecord(com.melvilor.survey.electric.dh.PointType lastPointType) {
    // With no type given, the newest DH record is returned. J and Z need the same type. Any other
    // type skips J and Z records and takes the newest of the rest.
    ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllPoints();
    int i = points.size();
    while (--i >= 0) {
      if (points.get(i).attachment instanceof DhPointRecord) {
        DhPointRecord pk = (DhPointRecord) points.get(i).attachment;

        if (null != lastPointType) {
          if (lastPointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_J
              || lastPointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_Z) {
            // 查找 J 点、Z 点时必须类型一致
            if (pk.pointType != lastPointType) {
              continue;
            }
          } else {
            // 其它类型时跳过 J 点、Z 点记录
            if (pk.pointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_J
                || pk.pointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_Z) {
              continue;
            }
          }
        }

        return pk;
      }
    }

    return null;
  }

  /**
   * 返回缓存队列中的最新测量点。
   */
  public PointEntity getLastPoint() {
    if (points.size() > 0) {
      return points.get(points.size() - 1);
    }
    return null;
  }

  /**
   * 返回缓存队列中最后一个测量点的名称。
   */
  public String getLastPointNameOf() {
    if (points.size() > 0) {
      return points.get(points.size() - 1).name;
    }
    return "";
  }

  /**
   * 根据编码和分组查找最近的测量点。
   */
  public PointEntity findPointByCode(String strCode, String strGroupPath) {
    // 逆序搜索以优先命中最新点位
    int i = points.size();
    // compareTo returning 0 means an exact code match. The group test is delegated to isInGroup,
    // and the newest matching point wins.
    while (--i >= 0) {
      if (0 == strCode.compareTo(points.get(i).blockName) && points.get(i).isInGroup(strGroupPath))
        return points.get(i);
    }

    return null;
  }

  /**
   * 通过编码匹配最近一次使用的分组路径。
   */
  public String getLastAttribute(String strCode) {
    // 从后往前查找相同编码的点以获得最近使用的分组路径
    for (int i = points.size() - 1; i >= 0; --i) {
      // Takes the newest point with this code. Its last group name is returned when it has one,
      // otherwise its raw groupPath, and "" when no point has the code.
      if (0 == strCode.compareTo(points.get(i).blockName)) {
        ArrayList<String> groupList = points.get(i).getGroupNames();
        if (groupList.size() > 0)
          return groupList.get(groupList.size() - 1);

        return points.get(i).groupPath;
      }
    }
    return "";
  }

  // 获取项目中最近的 SW 电力测量记录。
  public SwPointRecord findElectricSwRecord() {
    SwPointRecord pk = null;

    // Same backward scan as findCustomRecord, keeping the newest SW attachment.
    ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllPoints();
    int i = points.size();
    while (--i >= 0) {
      if (points.get(i).attachment instanceof SwPointRecord) {
        pk = (SwPointRecord) points.get(i).attachment;
        break;
      }
    }

    return pk;
  }

  /**
   * 获取放样列表中新增点的名称。
   */
  public String getLastStakePointName() {
    // 返回最近一次新增的放样点名称
    if (stakePoints.size() > 0) {
      // The newest stake point is the last one appended, whether loaded or added.
      return stakePoints.get(stakePoints.size() - 1).name;
    }
    return "";
  }

  @Override
  public void drawSymbol(Canvas canvas, MapTransform mapTransform, float pixels, double[] screenRect) {
    // The map layer draws through drawPoints with the given scale as the starting symbol size.
    drawPoints(canvas, mapTransform, pixels);
  }

  /**
   * 返回范围内的放样点或测量点坐标，后绘制的点优先。
   */
  @Override
  public Point3D findNearestPoint(double minx, double maxx, double miny, double maxy) {
    // Stake points are checked first, newest first, in every mode and whatever their display
    // state. Survey points are tried only after that, through makeBounds.
    for (int i = stakePoints.size() - 1; i >= 0; --i) {
      if (stakePoints.get(i).intersects(minx, maxx, miny, maxy)) {
        return stakePoints.get(i).toPoint3d();
      }
    }

    DrawableElement point = makeBounds(minx, maxx, miny, maxy);
    return point == null ? null : ((PointEntity) point).toPoint3d();
  }

  @Override
  public LayerDataType getLayer() {
    return LayerDataType.DATA_TYPE_LAYER_SURVEY_POINT;
  }

  /**
   * 返回类型编码。
   */
  @Override
  public int getTypeCode() {
    // Fixed type code reported to the layer framework.
    return 0xff000000;
  }

  /**
   * 返回类型名称。
   */
  @Override
  public String getTypeName() {
    return "Survey Point";
  }

  /**
   * 固定返回 false。
   */
  @Override
  public boolean isVisible() {
    // Always false, whatever the display switches say.
    return false;
  }
}
