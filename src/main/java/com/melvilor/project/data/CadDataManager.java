/*
 * Holds the project's CAD layers and entities in memory as one shared instance, loads them from
 * the project's SQLite tables and writes changes back, mirroring each write into the project
 * backup stream. Editing centres on currentEntity: createEntity or setEditingEntity sets it,
 * points arrive through canApplyOption, and finishEditing either adds it to the current layer or
 * marks it modified before saveEntities writes modified entities and pending deletions. Selection
 * state (selectedPoint, selectedEntities and the inherited selectedLayer) drives drawOverlay and
 * findSnapPoint. When the MxCad feature is available, drawLayers and redrawLayers push visible
 * layers and their entities into the native drawing, with the drawingLayers flag keeping
 * drawLayers out while redrawLayers runs.
 */
package com.melvilor.project.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.backup.BackupCadEntity;
import com.melvilor.project.backup.BackupCadLayer;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import app.cad.entity.ArcThreePointElement;
import app.cad.entity.BaseElement;
import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.BsplineElement;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadExportConfig;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLayerImporter;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadPolygon;
import app.cad.entity.CadPolygon2;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadTextEntity;
import app.cad.entity.CircleThreePointElement;
import app.cad.entity.DrawableElement;
import app.cad.entity.Ellipse;
import app.cad.entity.ElementType;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.cad.entity.LineElement;
import app.cad.entity.MTextEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.PolylineElement2;
import app.cad.entity.RayEntity;
import app.cad.entity.RectCenterElement;
import app.cad.entity.RectEntity;
import app.cad.entity.SplineElement;
import app.cad.entity.SquareCenterEntity;
import app.cad.entity.SquareEntity;
import app.cad.entity.XLine;
import app.cad.tools.ToolManager;
import app.map.MapTransform;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * CAD数据管理类 - 单例模式
 * 负责管理CAD图层和实体的增删改查
 */
public class CadDataManager extends CadLayerImporter {
    
    /** 单例实例 */
    private static CadDataManager sInstance;
    
    /** 当前图层 */
    private CadLayer currentLayer = null;
    
    /** 当前实体 */
    private BoundedEntity currentEntity = null;
    
    /** 参考文件列表 */
    private ArrayList<NamePair> referenceFiles = new ArrayList<>();
    
    /** 选中的实体列表 */
    private ArrayList<BoundedEntity> selectedEntities = new ArrayList<>();
    
    /** 正在编辑的实体 */
    private BoundedEntity editingEntity = null;
    
    /** 是否新创建实体 */
    private boolean newEntityCreated = false;
    
    /** 当前选中的点 */
    private EntityRecord selectedPoint = null;
    
    /** 是否正在绘制图层 */
    private boolean drawingLayers = false;

    /** 缓存的笔刷对象 */
    private Paint strokePaint = null;
    /**
     * Lazily built paint for the selected point's outline and its cross marker; its colour is set
     * on each draw because the same paint draws the outline in blue and then the cross in red.
     */
    private Paint highlightPaint = null;
    
    /**
     * 获取单例实例
     * 
     * @return CadDataManager实例
     */
    public static CadDataManager getInstance() {
        // Created on the first call; all later calls return the same object, so layers, edit state
        // and selection are shared by every caller of getInstance.
        if (sInstance == null) {
            sInstance = new CadDataManager();
        }
        return sInstance;
    }


    /**
     * 是否启用CAD功能
     *
     * @return 是否启用
     */
    private boolean isMxCadEnabled() {
        // Gates the native MxCad paths in drawLayers, redrawLayers and findEntityAt on the CAD
        // configuration's feature flag.
        return CadConfig.getInstance().isFeatureAvailable();
    }

    /**
     * 处理选择
     * 
     * @param layerName 图层名称
     * @param entityName 实体名称
     * @param exportConfig 导出配置
     * @return 处理结果
     */
    public boolean handleSelection(String layerName, String entityName, CadExportConfig exportConfig) {
        if (!exportConfig.enabled && !exportConfig.selected) {
            return false;
        }
        
        if (exportConfig.selected) {
            StakeoutPointManager.getInstance().getPoints().size();
        }
        
        return false;
    }
    
    /**
     * 完成编辑
     * 
     * @param commit 是否提交更改
     * @return 是否成功
     */
    public boolean finishEditing(boolean commit) {
        // Nothing is being edited, so there is nothing to commit and false is returned.
        if (currentEntity == null) {
            return false;
        }
        
        // Only an entity whose vertices can be edited is committed; otherwise currentEntity stays
        // set and the method still returns the current newEntityCreated value.
        if (isEntityEditable()) {
            currentEntity.clearHighlight();

            if (commit && currentEntity instanceof PolylineElement2 && commit) {
                ((PolylineElement2)currentEntity).finishLine();
            }

            // The vertices are final: the entity computes itself from them (a drawn polyline is
            // valid only then, and only a valid entity is drawn into the drawing and exported).
            currentEntity.onElementsChanged();

            // A newly created entity joins the current layer here, and getCurrentLayer may first
            // create layer "0" if there are no layers; an existing entity is only flagged so that
            // saveEntities rewrites its row.
            if (newEntityCreated) {
                getCurrentLayer().addEntity(currentEntity);
            } else {
                currentEntity.markModified();
            }
            
            // Clearing currentEntity ends the edit session before saving, so later calls such as
            // hasEntity report false; saveEntities then writes every modified entity in all
            // layers, not only this one.
            currentEntity = null;
            saveEntities();
        }
        
        // Reports whether the session created a new entity, not whether anything was saved;
        // newEntityCreated itself is not reset here, only by reloadFromDatabase, createEntity and
        // setEditingEntity.
        return newEntityCreated;
    }
    
    /**
     * 根据ID查找实体记录
     * 
     * @param id 实体ID
     * @return 实体记录
     */
    public EntityRecord findEntityById(long id) {
        // Linear search over every layer's entities comparing the native MxCad object id; the
        // first match is wrapped in a new EntityRecord with its layer in geometry and the entity
        // in bounds, and null means no loaded entity carries that native id.
        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            for (int j = 0; j < layer.getEntityCount(); ++j) {
                if (layer.getEntity(j).getNativeObject() == id) {
                    EntityRecord record = new EntityRecord();
                    record.geometry = layer;
                    record.bounds = layer.getEntity(j);
                    return record;
                }
            }
        }
        
        return null;
    }
    
    /**
     * 获取参考文件列表
     * 
     * @return 参考文件列表
     */
    public ArrayList<NamePair> getReferenceFiles() {
        return referenceFiles;
    }
    
    /**
     * 获取实体类型
     * 
     * @return 元素类型
     */
    public ElementType getEntityType() {
        // Returns ELEMENT_TYPE_NULL when nothing is being edited, so callers need no null check
        // before switching on the type.
        if (currentEntity == null) {
            return ElementType.ELEMENT_TYPE_NULL;
        }
        return currentEntity.getElementType();
    }
    
    /**
     * 获取当前实体
     * 
     * @return 当前实体
     */
    public BoundedEntity getCurrentEntity() {
        return currentEntity == null ? null : currentEntity;
    }
    
    /**
     * 获取实体图标资源
     * 
     * @return 图标资源ID
     */
    public int getEntityIconRes() {
        // With no entity being edited the point icon is returned; otherwise the entity's sub type
        // value is returned directly as the icon resource id.
        if (currentEntity == null) {
            return R.drawable.icon_menu_cad_point;
        }
        return currentEntity.getSubType();
    }
    
    /**
     * 获取实体描述
     * 
     * @param context 上下文
     * @return 描述文本
     */
    public String getEntityDescription(Context context) {
        if (currentEntity == null) {
            return "";
        }
        return currentEntity.getDescription(context);
    }
    
    /**
     * 查找匹配的实体
     * 
     * @param layerName 图层名称
     * @param code 代码
     * @param name 名称
     * @return 匹配的实体
     */
    public BoundedEntity findMatchingEntity(String layerName, String code, String name) {
        CadLayer targetLayer = null;
        
        // An empty layer name means the current layer, which getCurrentLayer creates if none
        // exists; a non-empty name is matched case-insensitively against layer names and yields
        // null when no layer has it.
        if (!layerName.isEmpty()) {
            // 查找指定名称的图层
            for (int i = 0; i < getLayerCount(); ++i) {
                if (layerName.equalsIgnoreCase(getLayer(i).getTypeName())) {
                    targetLayer = getLayer(i);
                    break;
                }
            }
        } else {
            // 使用当前图层
            targetLayer = getCurrentLayer();
        }
        
        if (targetLayer != null) {
            // Only unfinished PolylineElement2 entities are candidates; other entity types and
            // finished lines are skipped.
            for (int i = 0; i < targetLayer.getEntityCount(); ++i) {
                BoundedEntity entity = targetLayer.getEntity(i);
                if (entity instanceof PolylineElement2) {
                    PolylineElement2 polylineElement = (PolylineElement2)entity;
                    if (polylineElement.isFinished()) {
                        continue;
                    }
                    
                    // The code argument is compared with the polyline's name and the name argument
                    // with its code, both case-sensitively and by exact content; the first
                    // unfinished polyline that matches both decides the result.
                    if (code.compareTo(polylineElement.getName()) == 0 && name.compareTo(polylineElement.getCode()) == 0) {
                        // 检查是否需要暂停编码线段
                        if (PointSurveyConfig.getInstance().isPauseCodeLine()) {
                            polylineElement.finishLine();
                            // 如果点数少于2，删除该线段
                            if (polylineElement.getPointCount() < 2) {
                                deleteEntity(polylineElement);
                            }
                            return null;
                        } else {
                            return entity;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * 获取或创建图层
     * 
     * @param layerName 图层名称
     * @param defaultColor 默认颜色
     * @param createIfNotExists 创建标志（未使用，图层不存在时总是创建）
     * @return 图层对象
     */
    public CadLayer getOrCreateLayer(String layerName, int defaultColor, boolean createIfNotExists) {
        CadLayer targetLayer = null;
        
        // A missing named layer is created with defaultColor and persisted through addLayer, which
        // also gives it its database handle; an empty name falls back to the current layer without
        // creating anything new.
        if (!layerName.isEmpty()) {
            // 查找指定名称的图层
            for (int i = 0; i < getLayerCount(); ++i) {
                if (layerName.equalsIgnoreCase(getLayer(i).getTypeName())) {
                    targetLayer = getLayer(i);
                    break;
                }
            }
            
            if (targetLayer == null) {
                // 创建新图层
                targetLayer = new CadLayer();
                targetLayer.setLayerName(layerName);
                targetLayer.setColor(defaultColor);
                addLayer(targetLayer);
            }
        } else {
            // 使用当前图层
            targetLayer = getCurrentLayer();
        }
        
        return targetLayer;
    }
    
    /**
     * 当前图层上未结束编码线的代码和注记(名称)，相同的一对只列一次
     */
    public ArrayList<NamePair> getCodeNoteList() {
        ArrayList<NamePair> list = new ArrayList<>();
        CadLayer layer = getCurrentLayer();
        // Walks the current layer only; other layers' code lines are not listed.
        for (int i = 0; layer != null && i < layer.getEntityCount(); ++i) {
            BoundedEntity entity = layer.getEntity(i);
            if (!(entity instanceof PolylineElement2) || ((PolylineElement2) entity).isFinished()) {
                continue;
            }
            PolylineElement2 polylineElement = (PolylineElement2) entity;
            boolean found = false;
            // The duplicate check scans the whole result list; for example two unfinished lines
            // coded A with note X give one pair (A, X), while a third line coded A with note Y
            // adds (A, Y), keeping first-seen order.
            for (NamePair pair : list) {
                found |= pair.key.equals(polylineElement.getCode()) && pair.value.equals(polylineElement.getName());
            }
            if (!found) {
                list.add(new NamePair(polylineElement.getCode(), polylineElement.getName()));
            }
        }
        return list;
    }

    /**
     * 获取图层上的字段值
     * 
     * @param layerName 图层名称
     * @param field 字段
     * @return 字段值列表
     */
    public ArrayList<String> getLayerValues(String layerName, String field) {
        CadLayer targetLayer = null;
        
        // Same layer lookup as findMatchingEntity: empty name means the current layer, an unknown
        // name yields an empty result list.
        if (!layerName.isEmpty()) {
            // 查找指定名称的图层
            for (int i = 0; i < getLayerCount(); ++i) {
                if (layerName.equalsIgnoreCase(getLayer(i).getTypeName())) {
                    targetLayer = getLayer(i);
                    break;
                }
            }
        } else {
            // 使用当前图层
            targetLayer = getCurrentLayer();
        }
        
        ArrayList<String> values = new ArrayList<>();
        
        if (targetLayer != null) {
            for (int i = 0; i < targetLayer.getEntityCount(); ++i) {
                BoundedEntity entity = targetLayer.getEntity(i);
                if (entity instanceof PolylineElement2) {
                    PolylineElement2 polylineElement = (PolylineElement2)entity;
                    if (polylineElement.isFinished()) {
                        continue;
                    }
                    
                    // Collects distinct, non-empty names of unfinished polylines whose code equals
                    // field exactly; for example lines (F, 1), (F, 1), (F, "") and (F, 2) yield
                    // [1, 2] in that order.
                    if (field.compareTo(polylineElement.getCode()) == 0) {
                        String name = polylineElement.getName();
                        if (!values.contains(name) && !name.isEmpty()) {
                            values.add(name);
                        }
                    }
                }
            }
        }
        
        return values;
    }
    
    /**
     * 获取选中的对象
     * 
     * @return 可绘制元素
     */
    public DrawableElement getSelectedObject() {
        // The selected object is the bounds part of selectedPoint, and null when no point is
        // selected.
        return selectedPoint != null ? selectedPoint.bounds : null;
    }
    
    /**
     * 获取选中的点
     * 
     * @return 实体记录
     */
    public EntityRecord getSelectedPoint() {
        return selectedPoint;
    }
    
    /**
     * 是否有当前实体
     * 
     * @return 是否有
     */
    public boolean hasEntity() {
        return currentEntity != null;
    }

    /**
     * 是否有未提交的修改
     *
     * @return 是否有未提交的修改
     */
    public boolean hasPendingChanges() {
        // Pending means an entity is being edited and isValid2 reports it valid; drawOverlay uses
        // the negation when deciding whether to fetch the live position.
        return hasEntity() && currentEntity.isValid2();
    }

    /**
     * 是否有编辑过顶点
     *
     * @return 是否编辑过顶点
     */
    public boolean hasEditedVertices() {
        // True once the edited entity holds at least one vertex.
        return hasEntity() && currentEntity.getPointCount() > 0;
    }

    /**
     * 是否有选中图层
     *
     * @return 是否有选中图层
     */
    public boolean hasSelectedLayer() {
        // selectedLayer is inherited from CadLayerImporter; it is cleared by
        // setSelectedPoint(null), clearSelection and deleteLayer.
        return selectedLayer != null;
    }

    /**
     * 从数据库重新加载CAD数据
     */
    public void reloadFromDatabase() {
        // Edit state, the current layer and the in-memory layers are dropped first, so even when
        // no project or database is open the manager ends up empty rather than holding layers from
        // an earlier project.
        currentEntity = null;
        newEntityCreated = false;
        selectedPoint = null;
        currentLayer = null;

        referenceFiles.clear();
        layers.clear();

        // Returning here leaves layers empty; the next getCurrentLayer call will then try to
        // create layer "0".
        if (!ProjectManager.getInstance().isProjectOpened()) {
            return;
        }

        SQLiteDatabase db = ProjectDatabase.getInstance().getDatabase();
        if (null == db || !db.isOpen()) {
            return;
        }

        // 查询图层信息
        Cursor cursor = null; 
        try {
            // A failed query, for example when the table does not exist yet, is swallowed and
            // leaves cursor null, which ends the load with no layers.
            cursor = db.rawQuery("select * from CadLayerTable;", null);
        } catch (Exception e) {
        }

        if (null == cursor) {
            return;
        }

        CadLayer layer = null;
        // Layer columns are read by position: 0 handle, 1 name, 2 colour, 3 visible flag stored as
        // 1, 5 line width and 6 line type; column 4 is not read here.
        while (cursor.moveToNext()) {
            layer = new CadLayer();

            layer.setHandle(cursor.getInt(0));
            layer.setLayerName(cursor.getString(1));
            layer.setColor(cursor.getInt(2));
            layer.setVisible(cursor.getInt(3) == 1);
            layer.setLineWidth(cursor.getDouble(5));
            layer.setLineType(cursor.getInt(6));

            layers.add(layer);
        }

        cursor.close();

        // 查询实体信息
        try {
            // Entities are loaded only after all layers, because each entity row names its layer
            // by handle in column 1.
            cursor = db.rawQuery("select * from CadEntityTable;", null);
        } catch (Exception e) {
        }

        if (null == cursor) {
            return;
        }

        try {
            while (cursor.moveToNext()) {
                BoundedEntity boundedEntity = null;
                // Column 2 holds the EntityType value; a type with no case here leaves
                // boundedEntity null and the row is skipped rather than aborting the load.
                switch (EntityType.fromValue(cursor.getInt(2))) {
                    case ENTITY_TYPE_POLYLINE:
                        boundedEntity = new PolylineElement2();
                        break;

                    case ENTITY_TYPE_LINE:
                        boundedEntity = new LineElement();
                        break;

                    case ENTITY_TYPE_POLYGON:
                        boundedEntity = new CadPolygon2();
                        break;

                    case ENTITY_TYPE_RECT_BASE:
                        boundedEntity = new RectEntity();
                        break;

                    case ENTITY_TYPE_RECT_CENTER:
                        boundedEntity = new RectCenterElement();
                        break;

                    case ENTITY_TYPE_SQUARE:
                        boundedEntity = new SquareEntity();
                        break;

                    case ENTITY_TYPE_SQUARE_CENTER:
                        boundedEntity = new SquareCenterEntity();
                        break;

                    case ENTITY_TYPE_CAD_CIRCLE:
                        boundedEntity = new CadCircle();
                        break;

                    case ENTITY_TYPE_CIRCLE_3P:
                        boundedEntity = new CircleThreePointElement();
                        break;

                    case ENTITY_TYPE_ARC_3P:
                        boundedEntity = new ArcThreePointElement();
                        break;

                    case ENTITY_TYPE_CAD_POLYLINE:
                        boundedEntity = new PolylineElement();
                        break;

                    case ENTITY_TYPE_CAD_LINE:
                        boundedEntity = new CadLine();
                        break;

                    case ENTITY_TYPE_CAD_TEXT:
                        boundedEntity = new CadTextEntity();
                        break;

                    case ENTITY_TYPE_CAD_POINT:
                        boundedEntity = new CadPointElement();
                        break;

                    case ENTITY_TYPE_CAD_ARC:
                        boundedEntity = new CadArcEntity();
                        break;

                    case ENTITY_TYPE_CAD_POLYGON:
                        boundedEntity = new CadPolygon();
                        break;

                    case ENTITY_TYPE_CAD_LWPOLYLINE:
                        boundedEntity = new CadRoadPolyline();
                        break;

                    case ENTITY_TYPE_CAD_BSPLINE:
                        boundedEntity = new BsplineElement();
                        break;

                    case ENTITY_TYPE_CAD_SPLINE:
                        boundedEntity = new SplineElement();
                        break;

                    case ENTITY_TYPE_CAD_XLINE:
                        boundedEntity = new XLine();
                        break;

                    case ENTITY_TYPE_CAD_RAY:
                        boundedEntity = new RayEntity();
                        break;

                    case ENTITY_TYPE_CAD_ELLIPSE:
                        boundedEntity = new CadEllipse();
                        break;

                    case ENTITY_TYPE_ELLIPSE:
                        boundedEntity = new Ellipse();
                        break;

                    case ENTITY_TYPE_CAD_MTEXT:
                        boundedEntity = new MTextEntity();
                        break;

                    case ENTITY_TYPE_CAD_INSERT:
                        boundedEntity = new BlockReferenceEntity();
                        break;


                    default:
                        break;
                }

                if (null == boundedEntity) {
                    continue;
                }

                // Column 3 is the colour and column 4 the serialized blob; an entity whose blob
                // fails to parse is dropped and never reaches a layer.
                boundedEntity.setColor(cursor.getInt(3));
                if (!boundedEntity.loadFromBytes(cursor.getBlob(4))) {
                    continue;
                }

                // Column 0 becomes the entity id, so saveEntities later updates this row instead
                // of inserting a new one.
                boundedEntity.setEntityId(cursor.getInt(0));

                int layerID = cursor.getInt(1);
                // layer still holds the last layer built by the first loop, and each lookup result
                // is kept, so consecutive rows on the same layer skip the search; when handles
                // repeat, the scan keeps the last layer with that handle.
                if (null == layer || layerID != layer.getHandle()) {
                    layer = null;

                    for (int i = 0; i < layers.size(); ++i) {
                        if (layers.get(i).getHandle() == layerID) {
                            layer = layers.get(i);
                        }
                    }
                }

                // Rows whose layer handle matches no loaded layer are discarded from memory,
                // though their database rows remain.
                if (null != layer) {
                    layer.addEntity(boundedEntity);
                }
            }
        } catch (Exception e) {
        } finally {
            // An exception during entity loading stops the loop but keeps the entities already
            // added; the cursor is closed either way.
            cursor.close();
        }
    }

    /**
     * 替换实体
     *
     * @param oldEntity 原始实体
     * @param newEntity 新实体
     */
    public void replaceEntity(BoundedEntity oldEntity, BoundedEntity newEntity) {
        // Stops at the first layer whose replaceEntity reports success; if no layer holds
        // oldEntity nothing changes and nothing is saved here.
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.get(i).replaceEntity(oldEntity, newEntity)) {
                return;
            }
        }
    }

    /**
     * 创建指定类型的实体
     *
     * @param entityType 要创建的实体类型
     * @param layerName 图层名称
     */
    public void createEntity(EntityType entityType, String layerName) {
        // An existing entity opened through setEditingEntity (newEntityCreated false) blocks
        // creation; an unsaved new entity, by contrast, is replaced and dropped.
        if (currentEntity != null && !newEntityCreated) {
            return;
        }

        switch (entityType) {
            case ENTITY_TYPE_SQUARE:
                currentEntity = new SquareEntity();
                break;
            case ENTITY_TYPE_SQUARE_CENTER:
                currentEntity = new SquareCenterEntity();
                break;
            case ENTITY_TYPE_POLYLINE:
                // The three survey-code types store layerName as their code, which
                // findMatchingEntity, getCodeNoteList and getLayerValues later compare against.
                currentEntity = new PolylineElement2();
                ((PolylineElement2)currentEntity).setCode(layerName);
                break;
            case ENTITY_TYPE_LINE:
                currentEntity = new LineElement();
                ((LineElement)currentEntity).setCode(layerName);
                break;
            case ENTITY_TYPE_POLYGON:
                currentEntity = new CadPolygon2();
                ((CadPolygon2)currentEntity).setCode(layerName);
                break;

            case ENTITY_TYPE_CAD_POLYLINE:
                currentEntity = new PolylineElement();
                break;
            case ENTITY_TYPE_CAD_LWPOLYLINE:
                currentEntity = new CadRoadPolyline();
                break;
            case ENTITY_TYPE_RECT_BASE:
                currentEntity = new RectEntity();
                break;
            case ENTITY_TYPE_RECT_CENTER:
                currentEntity = new RectCenterElement();
                break;
            case ENTITY_TYPE_CAD_POLYGON:
                currentEntity = new CadPolygon();
                break;

            case ENTITY_TYPE_CAD_CIRCLE:
                currentEntity = new CadCircle();
                break;
            case ENTITY_TYPE_CIRCLE_3P:
                currentEntity = new CircleThreePointElement();
                break;
            case ENTITY_TYPE_ARC_3P:
                currentEntity = new ArcThreePointElement();
                break;

            case ENTITY_TYPE_CAD_ARC:
                currentEntity = new CadArcEntity();
                break;
            case ENTITY_TYPE_CAD_LINE:
                currentEntity = new CadLine();
                break;
            case ENTITY_TYPE_CAD_TEXT:
                currentEntity = new CadTextEntity();
                break;
            case ENTITY_TYPE_CAD_MTEXT:
                currentEntity = new MTextEntity();
                break;
            case ENTITY_TYPE_CAD_BSPLINE:
                currentEntity = new BsplineElement();
                break;
            case ENTITY_TYPE_CAD_SPLINE:
                currentEntity = new SplineElement();
                break;
            default:
                // An unlisted type leaves no entity being edited, so later calls such as
                // canApplyOption return false.
                currentEntity = null;
                break;
        }

        // Marks the session as a creation so finishEditing adds the entity to the current layer
        // instead of only flagging it modified.
        newEntityCreated = true;
    }

    /**
     * 绘制当前实体
     *
     * @param canvas 画布
     * @param mapTransform 地图变换矩阵
     * @param fScale 缩放比例
     */
    public void drawOverlay(Canvas canvas, MapTransform mapTransform, float fScale) {
        // The entity overlay is drawn while an entity is being edited, or while entities are
        // selected and no tool is active.
        if (currentEntity != null || (selectedEntities.size() > 0 && !ToolManager.getInstance().hasTool())) {
            Point3D ptRelativePosition = null;

            // The live position is fetched only when survey is enabled or the work mode is not CAD
            // editing, and either an entity is edited without pending changes or entities are
            // selected; by operator precedence the hasEntity test pairs with the pending check,
            // not with the selection count.
            if ((CadConfig.getInstance().isEnableSurvey() || SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT)
                    && (hasEntity() && !hasPendingChanges() || selectedEntities.size() > 0)) {
                tagNEhCoord ptPointLocaltion = null;
                // Demo connections use the simulated survey point; otherwise only a recent fix
                // with a valid solution type counts, and with neither ptRelativePosition stays
                // null.
                if (com.melvilor.device.command.DeviceLinkManager.getInstance().getConnectionType().isDemo()) {
                    ptPointLocaltion = SurveyPointLocator.getInstance().getCoord();
                } else if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                    ptPointLocaltion = LiveLocationCache.getInstance().getNeCoord();
                }

                if (null != ptPointLocaltion) {
                    ptRelativePosition = new Point3D();
                    ptRelativePosition.northing = ptPointLocaltion.getEast();
                    ptRelativePosition.easting = ptPointLocaltion.getNorth();
                    ptRelativePosition.elevation = ptPointLocaltion.getHeight();
                }
            }

            // The stroke paint is built once, so its text size comes from the first fScale seen
            // and later scale changes do not resize it.
            if (null == strokePaint) {
                strokePaint = new Paint();
                strokePaint.setColor(0xffff0000);
                strokePaint.setAntiAlias(false);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setTextSize(12 * fScale);
                strokePaint.setStrokeWidth(AppHelper.dpToPx(2));
            }

            double totalDistance = 0.0;

            // 绘制当前正在编辑的实体
            if (null != currentEntity) {
                // drawPoints and getLengthToVertex receive the live position, which may be null;
                // the edited entity takes precedence, and a lone selected entity is measured only
                // when nothing is being edited.
                currentEntity.drawPoints(canvas, mapTransform, strokePaint, ptRelativePosition);

                totalDistance = currentEntity.getLengthToVertex(ptRelativePosition);
            } else if (selectedEntities.size() == 1) {
                totalDistance = selectedEntities.get(0).getLengthToVertex(ptRelativePosition);
            }

            // 绘制选中高亮的实体
            for (int i = 0; i < selectedEntities.size(); ++i) {
                // Selected entities are drawn even while an entity is being edited, all with the
                // same red stroke paint.
                selectedEntities.get(i).drawPoints(canvas, mapTransform, strokePaint, ptRelativePosition);
            }

            // Lengths at or below 0.0001 m show no label; otherwise the metre distance is
            // converted to the project length unit and centred horizontally, with its baseline one
            // text height below the top, so with fScale 2 the text size is 28 and the baseline
            // sits 28 px down.
            if (totalDistance > 0.0001) {
                Paint textPaint = new Paint();
                textPaint.setColor(mapTransform.getLineDigits());
                textPaint.setTextSize((int) (14 * fScale));
                textPaint.setTextAlign(Paint.Align.CENTER);

                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                String stringDistance = TextUtil.format2("%s:%s%s", AppHelper.getStringById(R.string.string_length),
                    TextUtil.formatDouble(unitType.fromMeters(totalDistance)),
                    unitType.getSuffix());

                canvas.drawText(stringDistance, canvas.getWidth()/2, textPaint.getTextSize(), textPaint);
            }
        }

        // 绘制选中高亮的点
        if (null != selectedPoint && null != selectedPoint.bounds) {
            // Built once, so like the stroke paint its 8 * fScale text size is fixed at first use.
            if (null == highlightPaint) {
                highlightPaint = new Paint();

                highlightPaint.setStyle(Paint.Style.STROKE);
                highlightPaint.setAntiAlias(false);
                highlightPaint.setStrokeWidth(AppHelper.dpToPx(2));
                highlightPaint.setTextSize(8 * fScale);
            }

            highlightPaint.setColor(0xff0000ff);
            selectedPoint.bounds.drawHighlight(canvas, mapTransform, highlightPaint);

            // The snap anchor set by findSnapPoint takes precedence over the entity's own anchor
            // point.
            Point3D ptCenter = selectedPoint.anchor != null ? selectedPoint.anchor : selectedPoint.bounds.getAnchorPoint();
            if (null != ptCenter) {
                highlightPaint.setColor(0xffff0000);
                float fCenterX[] = new float[1];
                float fCenterY[] = new float[1];
                mapTransform.coordToScreenInto(ptCenter.northing, ptCenter.easting, fCenterX, fCenterY);

                // The cross arm is the shorter canvas side divided by 120 with integer division:
                // on a 1080 x 1920 canvas iSize is 9, giving an 18-pixel cross, and below 120
                // pixels it becomes 0.
                int iSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 120;
                canvas.drawLine(fCenterX[0], fCenterY[0] - iSize, fCenterX[0],
                        fCenterY[0] + iSize, highlightPaint);
                canvas.drawLine(fCenterX[0] - iSize, fCenterY[0], fCenterX[0] + iSize,
                        fCenterY[0], highlightPaint);
            }
        }
    }

    /**
     * 删除指定ID的实体
     * 
     * @param id 实体ID
     */
    public void deleteEntityById(long id) {
        // The native object is removed first, then on each layer the first entity carrying that
        // native id is passed to the layer's deleteEntity; nothing is written to the database
        // here.
        MxFunction.deleteObject(id);

        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            for (int j = 0; j < layer.getEntityCount(); ++j) {
                if (layer.getEntity(j).getNativeObject() == id) {
                    layers.get(i).deleteEntity(layer.getEntity(j));
                    break;
                }
            }
        }
    }
    
    /**
     * 删除实体
     * 
     * @param entity 要删除的实体
     */
    public void deleteEntity(BoundedEntity entity) {
        // An entity that exists natively but has no database id (negative) is only removed from
        // the native drawing, and no layer list is changed.
        if (entity.getNativeObject() > 0 && entity.getEntityId() < 0) {
            MxFunction.deleteObject(entity.getNativeObject());
            return;
        }

        // Otherwise only the first layer containing the entity removes it; the database row is
        // handled later by saveEntities through the layer's deleted list.
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.get(i).containsEntity(entity)) {
                layers.get(i).deleteEntity(entity);
                break;
            }
        }
    }
    
    /**
     * 删除指定索引的图层
     * 
     * @param index 图层索引
     * @return 是否删除成功
     */
    public boolean deleteLayerAt(int index) {
        // Out-of-range indexes return false without touching any state.
        if (index < 0 || index >= getLayerCount()) {
            return false;
        }
        return deleteLayer(getLayer(index));
    }

    @Override
    public void onDraw(GL10 gl, float fPixScaleFactorU, float fPixScaleFactorV, BoundingBox3D boundingBox, boolean bCadEditing) {
        super.onDraw(gl, fPixScaleFactorU, fPixScaleFactorV, boundingBox, bCadEditing);
    }

    /**
     * 删除指定的图层
     * 
     * @param layerToDelete 要删除的图层
     * @return 是否删除成功
     */
    public boolean deleteLayer(CadLayer layerToDelete) {
        // Layers without a database handle, or not editable, are refused before the database is
        // even checked.
        if (layerToDelete == null || layerToDelete.getHandle() < 0 || !layerToDelete.isEditable()) {
            return false;
        }

        SQLiteDatabase database = ProjectDatabase.getInstance().getDatabase();
        if (null == database || !database.isOpen()) {
            return false;
        }

        // Selection and current-layer references are cleared before removal so they do not point
        // at a removed layer; getCurrentLayer then picks the first remaining layer.
        if (selectedLayer == layerToDelete) {
            selectedLayer = null;
        }
        
        if (currentLayer == layerToDelete) {
            currentLayer = null;
        }
        
        if (!layers.remove(layerToDelete)) {
            return false;
        }

        // 删除数据库中的图层和实体
        database.execSQL("DELETE FROM CadLayerTable WHERE ID=" + layerToDelete.getHandle());
        // The layer's entity rows are deleted together with the layer row; the in-memory entities
        // leave with the layer object.
        database.execSQL("DELETE FROM CadEntityTable WHERE LayerID=" + layerToDelete.getHandle());

        // 备份删除操作
        byte[] bufferBlob = new byte[8];
        // The backup record is the layer handle written as an 8-byte long at offset 0 by
        // ByteUtils.writeLong.
        ByteUtils.writeLong(layerToDelete.getHandle(), bufferBlob, 0);
        ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_LAYER_DELETE, bufferBlob);

        return true;
    }
    
    @Override
    public boolean addLayer(CadLayer layer) {
        SQLiteDatabase database = ProjectDatabase.getInstance().getDatabase();
        if (null == database || !database.isOpen()) {
            return false;
        }

        // Tables are created on demand, and each CREATE statement is also written to the backup as
        // an EXEC_SQL record before any row that depends on it.
        if (!ProjectDatabase.getInstance().hasTable("CadLayerTable")) {
            database.execSQL(SqlSchemas.TABLE_CAD_LAYER);
            ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, SqlSchemas.TABLE_CAD_LAYER);
        }
        
        if (!ProjectDatabase.getInstance().hasTable("CadEntityTable")) {
            database.execSQL(SqlSchemas.TABLE_CAD_ENTITY);
            ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, SqlSchemas.TABLE_CAD_ENTITY);
        }

        // 保存图层信息到数据库，并备份
        {
            ContentValues values = new ContentValues();
            // Colour comes from getTypeCode and visibility from isVisible3; updateLayer writes the
            // same six columns in the same way.
            values.put("LayerName", layer.getTypeName());
            values.put("LayerColor", layer.getTypeCode());
            values.put("LayerVisible", layer.isVisible3());
            values.put("SelectEnable", layer.isEditable());
            values.put("ConstantWidth", layer.getLineWidth());
            values.put("LineStyle", layer.getLineType());
            
            // The new row id becomes the layer handle that entity rows reference through LayerID;
            // SQLiteDatabase.insert returns -1 on failure, which deleteLayer and updateLayer then
            // refuse as a negative handle.
            long layerId = database.insert("CadLayerTable", null, values);
            layer.setHandle(layerId);
            
            BackupCadLayer backupLayer = new BackupCadLayer();
            backupLayer.recordId = layerId;
            backupLayer.name = layer.getTypeName();
            backupLayer.color = layer.getTypeCode();
            backupLayer.visible = layer.isVisible3();
            backupLayer.locked = layer.isEditable();
            backupLayer.weight = layer.getLineWidth();
            backupLayer.style = layer.getLineType();
            ProjectBackup.getInstance().writeEntity(backupLayer);
        }

        // The layer joins the in-memory list only after its row is inserted; with no open database
        // the method returns false and the layer is not added at all.
        return super.addLayer(layer);
    }
    
    /**
     * 将实体移动到另一个图层
     * 
     * @param entity 要移动的实体
     * @param fromLayerName 源图层名称
     * @param toLayerName 目标图层名称
     * @return 目标图层
     */
    public CadLayer moveEntityToLayer(BoundedEntity entity, String fromLayerName, String toLayerName) {
        // fromLayerName goes through getOrCreateLayer, so an unknown source name creates a new
        // empty layer and an empty name means the current layer.
        CadLayer fromLayer = getOrCreateLayer(fromLayerName, entity.getColor(), false);
        if (fromLayer != null) {
            fromLayer.deleteEntity(entity);
            // saveEntities runs before the id is reset to -1, so any deletion the source layer
            // records still uses the entity's old row id.
            saveEntities();
            // A negative id makes the next saveEntities insert the entity as a new row under the
            // target layer's handle instead of updating the old one.
            entity.setEntityId(-1);
            entity.setColor(entity.getColor());
            CadLayer toLayer = getOrCreateLayer(toLayerName, entity.getColor(), true);
            toLayer.addEntity(entity);
            return toLayer;
        }

        return null;
    }
    
    /**
     * 保存实体到数据库
     */
    public void saveEntities() {
        // With no layers there is nothing to write and no deleted lists to process.
        if (layers.size() <= 0) {
            return;
        }
        
        SQLiteDatabase database = ProjectDatabase.getInstance().getDatabase();
        if (null == database || !database.isOpen()) {
            return;
        }
        
        // 统计实体数量和待删除的实体数量
        int iEntityCount = 0;
        int iDeletedCount = 0;
        for (int i = 0; i < layers.size(); ++i) {
            iEntityCount += layers.get(i).getEntityCount();
            iDeletedCount += layers.get(i).getDeletedEntities().size();
        }
        
        // 如果所有实体都被删除，重建实体表
        if (iEntityCount <= 0 && iDeletedCount > 0) {
            ProjectDatabase.getInstance().dropTable("CadEntityTable");
            database.execSQL(SqlSchemas.TABLE_CAD_ENTITY);
            for (int i = 0; i < layers.size(); ++i) {
                layers.get(i).getDeletedEntities().clear();
            }
            ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_DROP_TABLE, "CadEntityTable");
            ProjectBackup.getInstance().writeStringRecord(BackupType.TYPE_BACKUP_EXEC_SQL, SqlSchemas.TABLE_CAD_ENTITY);
            return;
        }
        
        // The pass's backup records go into one stream, which the commit below closes.
        ProjectBackup.getInstance().openStream();

        // 遍历所有图层，保存每个图层中的实体
        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);

            for (int j = 0; j < layer.getEntityCount(); ++j) {
                BoundedEntity entityItem = layer.getEntity(j);
                // Unmodified entities are skipped, so only changes since the last save are
                // written.
                if (!entityItem.isModified()) {
                    continue;
                }

                // Entities that are not ready are held back and stay modified for a later save,
                // except PolylineElement2 lines, which are written even while still being drawn.
                if (!entityItem.isReady() && !(entityItem instanceof PolylineElement2)) {
                    continue;
                }

                // 备份实体数据
                byte[] bufferEntity = entityItem.toBytes();
                BackupCadEntity backupEntity = new BackupCadEntity();
                backupEntity.layerId = layer.getHandle();
                backupEntity.entityType = entityItem.getEntityType();
                backupEntity.color = entityItem.getColor();
                backupEntity.data = bufferEntity;

                // A negative id means no row exists yet: the entity is inserted and the new row id
                // stored; otherwise its row is updated by id. New entities get a writeEntity
                // backup record, updates an appended CAD_ENTITY_UPDATE record.
                if (entityItem.getEntityId() < 0) { // 新建的实体
                    ContentValues values = new ContentValues();
                    values.put("LayerID", layer.getHandle());
                    values.put("EntityType", entityItem.getEntityType().getValue());
                    values.put("EntityColor", entityItem.getColor());
                    values.put("ValueDetails", bufferEntity);

                    long iEntityId = database.insert("CadEntityTable", null, values);
                    entityItem.setEntityId(iEntityId);

                    // 备份新建的实体
                    backupEntity.entityId = iEntityId;
                    ProjectBackup.getInstance().writeEntity(backupEntity);
                } else { // 修改已存在的实体
                    ContentValues values = new ContentValues();
                    values.put("LayerID", layer.getHandle());
                    values.put("EntityType", entityItem.getEntityType().getValue());
                    values.put("EntityColor", entityItem.getColor());
                    values.put("ValueDetails", bufferEntity);

                    database.update("CadEntityTable", values, "ID = ?", new String[] {String.valueOf(entityItem.getEntityId())});

                    // 备份修改实体
                    backupEntity.entityId = entityItem.getEntityId();
                    ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_ENTITY_UPDATE, backupEntity.toBytes());
                }
                
                // The modified flag is cleared only after the row and its backup record are
                // written.
                entityItem.clearModified();
            }
                    
            // 处理待删除的实体
            ArrayList<BoundedEntity> deletedList = layer.getDeletedEntities();
            // Each deleted entity's row is removed by its stored id and logged as an 8-byte id;
            // clearing the list afterwards keeps the same deletion from running twice.
            for (int j = 0; j < deletedList.size(); ++j) {
                long iEntityId = deletedList.get(j).getEntityId();
                database.execSQL("DELETE FROM CadEntityTable WHERE ID=" + iEntityId);

                // 备份删除操作
                byte[] buffer = new byte[8];
                ByteUtils.writeLong(iEntityId, buffer, 0);
                ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_ENTITY_DELETE, buffer);
            }
            
            deletedList.clear();
        } // end of for

        // Closes the stream opened above; the early returns before openStream never open one.
        ProjectBackup.getInstance().closeStream();
    }
    
    /**
     * 获取当前图层
     * 
     * @return 当前图层
     */
    @Override
    public CadLayer getCurrentLayer() {
        // Falls back to the first layer; with no layers it creates layer "0" in opaque black
        // through addLayer, and currentLayer is set even if addLayer returns false, in which case
        // the layer is not in the layers list.
        if (currentLayer == null) {
            if (layers.size() > 0) {
                currentLayer = layers.get(0);
            }

            if (currentLayer == null) {
                // 创建默认图层
                currentLayer = new CadLayer();
                currentLayer.setLayerName("0");
                currentLayer.setColor(0xff000000);
                addLayer(currentLayer);
            }
        }
        return currentLayer;
    }
    
    /**
     * 查找捕捉点
     * 
     * @param screenPos 屏幕位置
     * @param mapTransform 地图变换矩阵
     * @return 命中的实体记录
     */
    public EntityRecord findSnapPoint(PointF screenPos, MapTransform mapTransform) {
        // Snapping needs a transform with view bounds, a selected record with bounds and those
        // bounds editable; otherwise null is returned and the anchor is left as it was.
        if (mapTransform == null || mapTransform.getViewBounds() == null
                || selectedPoint == null || selectedPoint.bounds == null
                || !selectedPoint.bounds.isEditable()) {
            return null;
        }
        
        float fWorldSize = mapTransform.getSymbolSize();
        // dVertex[0] and dVertex[2] bound the northing and dVertex[1] and dVertex[3] the easting
        // of the selection box, as the intersection test below uses them.
        double dVertex[] = mapTransform.getSelectionBox(screenPos.x, screenPos.y, fWorldSize);

        Point3D ptNear = selectedPoint.bounds.getPointAt(dVertex[0], dVertex[2], dVertex[1], dVertex[3]);

        // 测试实体交点
        if (null == ptNear) {
            // With no vertex inside the box, intersections between the selected entity and the
            // entities hit at the touch point are tried; the first intersection strictly inside
            // the box wins and stops both loops.
            if (selectedPoint.bounds instanceof BoundedEntity) {
                for (EntityRecord entityItem : hitTestEntities(screenPos, mapTransform, selectedPoint.bounds)) {
                    if (entityItem.bounds instanceof BoundedEntity) {
                        ArrayList<IdPointElement> crossItemList = ((BoundedEntity)(selectedPoint.bounds)).collectIntersections((BoundedEntity)entityItem.bounds);

                        for (int i = 0; i < crossItemList.size(); ++i) {
                            Point3D itemDef = crossItemList.get(i);
                            if (itemDef.northing > dVertex[0] && itemDef.northing < dVertex[2] && itemDef.easting > dVertex[1] && itemDef.easting < dVertex[3]) {
                                ptNear = itemDef;
                                break;
                            }
                        }

                        if (null != ptNear) {
                            break;
                        }
                    }
                }
            }
        }

        // The anchor is overwritten on every call that gets this far, including with null, so
        // drawOverlay's red cross follows the last snap attempt.
        selectedPoint.anchor = ptNear;
        if (null == ptNear) {
            return null;
        }
        return selectedPoint;
    }
    
    /**
     * 设置当前图层索引
     * 
     * @param index 图层索引
     */
    public void setCurrentLayerIndex(int index) {
        // Out-of-range indexes are ignored and the current layer stays as it was.
        if (index >= 0 && index < layers.size()) {
            currentLayer = layers.get(index);
        }
    }
    
    /**
     * 设置当前图层按名称
     * 
     * @param layerName 图层名称
     * @param defaultColor 默认颜色
     */
    public void setCurrentLayerByName(String layerName, int defaultColor) {
        // An unknown name creates and persists the layer; an empty name keeps the current layer.
        CadLayer layer = getOrCreateLayer(layerName, defaultColor, true);
        currentLayer = layer;
    }
    
    /**
     * 设置正在编辑的实体
     * 
     * @param entity 要编辑的实体
     */
    public void setEditingEntity(BoundedEntity entity) {
        if (null == entity) {
            return;
        }
        
        // Any entity already being edited is closed without committing; finishEditing(false) still
        // adds a new entity to its layer and saves if its vertices are editable.
        finishEditing(false);
        
        // 根据类型创建编辑实体
        switch (entity.getEntityType()) {
            case ENTITY_TYPE_POLYLINE:
                editingEntity = new PolylineElement2();
                break;
            case ENTITY_TYPE_LINE:
                editingEntity = new LineElement();
                break;
            case ENTITY_TYPE_POLYGON:
                editingEntity = new CadPolygon2();
                break;
            case ENTITY_TYPE_CAD_POLYLINE:
                editingEntity = new PolylineElement();
                break;
            case ENTITY_TYPE_CAD_LWPOLYLINE:
                editingEntity = new CadRoadPolyline();
                break;
            case ENTITY_TYPE_CAD_POLYGON:
                editingEntity = new CadPolygon();
                break;
            default:
                editingEntity = null;
                break;
        }
        
        if (editingEntity != null) {
            editingEntity.copyFrom(entity);
        }
        
        // The live entity itself becomes currentEntity and is edited in place; newEntityCreated
        // false makes finishEditing mark it modified rather than add it to a layer again.
        newEntityCreated = false;
        currentEntity = entity;
        currentEntity.setHighlight();
    }
    
    /**
     * 加载选中实体列表
     * 
     * @param layerName 图层名称
     * @param entityCode 实体编码
     */
    public void loadSelectedEntities(String layerName, String entityCode) {
        // 清空当前选中的实体
        for (int i = 0; i < selectedEntities.size(); ++i) {
            // Previous selections lose their highlight before the list is emptied, so no entity
            // stays highlighted without being selected.
            selectedEntities.get(i).clearHighlight();
        }
        selectedEntities.clear();
        
        // An empty layer name leaves the selection empty.
        if (layerName.isEmpty()) {
            return;
        }
        
        // 从编码库中获取特征定义
        CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
        // code stays empty when no library is loaded or the feature is unknown, and
        // findMatchingEntity then searches the current layer.
        String code = "";
        if (null != codeLibrary) {
            StyledFeature codeDefine = codeLibrary.findFeature(layerName);
            if (codeDefine != null) {
                code = codeDefine.label;
            }
        }
        
        // 查找匹配的实体
        if (entityCode.indexOf('/') > 0) { // 多个实体
            String codeArray[] = entityCode.split("/");
            for (int i = 0; i < codeArray.length; ++i) {
                if (codeArray[i].length() > 0) {
                    // Arguments go in as the library label for the layer, each piece as the value
                    // compared with the polyline name, and layerName as the value compared with
                    // its code.
                    BoundedEntity entityItem = findMatchingEntity(code, codeArray[i], layerName);
                    if (entityItem != null) {
                        entityItem.setHighlight();
                        selectedEntities.add(entityItem);
                    }
                }
            }
        } else { // 单个实体
            BoundedEntity entityItem = findMatchingEntity(code, entityCode, layerName);
            if (entityItem != null) {
                entityItem.setHighlight();
                selectedEntities.add(entityItem);
            }
        }
    }
    
    /**
     * 设置选中的点
     * 
     * @param point 要选中的点
     */
    public void setSelectedPoint(EntityRecord point) {
        selectedPoint = point;
        // Clearing the point also clears the inherited selectedLayer; a non-null point leaves the
        // layer selection as is.
        if (point == null) {
            selectedLayer = null;
        }
    }
    
    @Override
    public boolean importEntities(String dxfFilePathName, ImportCallback callback) {
        // The base importer fills layers from the DXF file; on failure the callback gets
        // onFinish(false) and nothing is written.
        boolean result = super.importEntities(dxfFilePathName, callback);
        if (!result) {
            if (callback != null) {
                callback.onFinish(false);
            }
            return false;
        }

        SQLiteDatabase database = ProjectDatabase.getInstance().getDatabase();
        if (null == database || !database.isOpen()) {
            if (callback != null) {
                // The error text is read through the app's current activity.
                callback.onError(AppHelper.currentActivity.getString(R.string.note_import_error_database_init));
            }
            return false;
        }

        // Inserts run inside one database transaction and their backup records inside one backup
        // stream.
        ProjectBackup.getInstance().openStream();

        // 将导入的实体存入数据库并备份
        database.beginTransaction();
        
        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            
            for (int j = 0; j < layer.getEntityCount(); ++j) {
                BoundedEntity entityPointer = layer.getEntity(j);
                if (!entityPointer.isModified()) {
                    continue;
                }

                // Only modified, ready entities without a row are inserted here; entities that
                // already have an id are left for saveEntities below.
                if (!entityPointer.isReady() || entityPointer.getEntityId() >= 0) {
                    continue;
                }

                byte[] bufferEntity = entityPointer.toBytes();
                
                ContentValues values = new ContentValues();
                values.put("LayerID", layer.getHandle());
                values.put("EntityType", entityPointer.getEntityType().getValue());
                values.put("EntityColor", entityPointer.getColor());
                values.put("ValueDetails", bufferEntity);

                long iEntityId = database.insert("CadEntityTable", null, values);
                entityPointer.setEntityId(iEntityId);
                entityPointer.clearModified();

                // 备份实体
                if (BackupCadEntity.isNotExcludedApp()) {
                    BackupCadEntity backup = new BackupCadEntity();
                    backup.entityId = iEntityId;
                    backup.layerId = layer.getHandle();
                    backup.entityType = entityPointer.getEntityType();
                    backup.color = entityPointer.getColor();
                    backup.data = bufferEntity;
                    ProjectBackup.getInstance().writeEntity(backup);

                }
            }
        }

        // Marking success before ending the transaction commits all inserts of this pass together.
        database.setTransactionSuccessful();
        database.endTransaction();

        ProjectBackup.getInstance().closeStream();

        // 保存实体
        saveEntities();

        // The callback hears onFinish(true) only after the transaction and the following save
        // complete.
        if (callback != null) {
            callback.onFinish(true);
        }
        return true;
    }
    
    /**
     * 更新图层信息
     * 
     * @param layer 要更新的图层
     * @return 是否更新成功
     */
    public boolean updateLayer(CadLayer layer) {
        // A layer without a database handle cannot be updated, because its row is matched by ID.
        if (null == layer || layer.getHandle() < 0) {
            return false;
        }

        SQLiteDatabase database = ProjectDatabase.getInstance().getDatabase();
        if (null == database || !database.isOpen()) {
            return false;
        }

        // 向数据库写入信息
        {
            ContentValues values = new ContentValues();
            values.put("LayerName", layer.getTypeName());
            values.put("LayerColor", layer.getTypeCode());
            values.put("LayerVisible", layer.isVisible3());
            values.put("SelectEnable", layer.isEditable());
            values.put("ConstantWidth", layer.getLineWidth());
            values.put("LineStyle", layer.getLineType());

            database.update("CadLayerTable", values, "ID = ?",
                    new String[] { String.valueOf(layer.getHandle()) });

            // 备份图层信息
            BackupCadLayer backupLayer = new BackupCadLayer();
            backupLayer.recordId = layer.getHandle();
            backupLayer.name = layer.getTypeName();
            backupLayer.color = layer.getTypeCode();
            backupLayer.visible = layer.isVisible3();
            backupLayer.locked = layer.isEditable();
            backupLayer.weight = layer.getLineWidth();
            backupLayer.style = layer.getLineType();

            // Unlike addLayer's writeEntity record, an update is appended as a CAD_LAYER_UPDATE
            // record holding the serialized BackupCadLayer.
            ProjectBackup.getInstance().appendRecord(BackupType.TYPE_BACKUP_CAD_LAYER_UPDATE, backupLayer.toBytes());
        }

        return true;
    }

    @Override
    public void drawLayers(Canvas canvas, MapTransform mapTransform, float fScale) {
        // Native drawing happens only for CAD views with MxCad available; other views go straight
        // to the base drawing.
        if (mapTransform instanceof CadSettings && isMxCadEnabled()) {
            // While redrawLayers has drawingLayers set, the whole method returns early, including
            // the base drawing below.
            if (drawingLayers) {
                return;
            }

            // 将缺少的可见图层按图层颜色添加到CAD，并绘制未绘制的实体
            for (int i = 0; i < layers.size(); ++i) {
                CadLayer layer = layers.get(i);
                if (layer.isVisible3()) {

                    // layerModified ends true when every entity that can have a native object
                    // already has one; a layer with three such entities, one not yet created, is
                    // processed.
                    boolean layerModified = true;
                    for (int j = 0; j < layer.getEntityCount(); ++j) {
                        if (layer.getEntity(j).canCreateNative()) {
                            layerModified &= layer.getEntity(j).isNativeCreated();
                        }
                    }
                    // 所有实体都已绘制时跳过该图层
                    if (layerModified) {
                        continue;
                    }

                    // Native layer names are read each time a layer needs work; a missing one is
                    // added with the layer colour split into bytes, so 0xff3366cc gives {0x33,
                    // 0x66, 0xcc}.
                    long[] allLayers = MxFunction.getAllLayer();
                    if (allLayers != null ){
                        ArrayList<String> names = new ArrayList<>();
                        for( int j = 0;j<allLayers.length;j++){
                            names.add(new McDbLayerTableRecord(allLayers[j]).getName());
                        }
                        int findIndex = names.indexOf(layer.getTypeName());
                        if (findIndex < 0) {
                            int iColor = layer.getTypeCode();
                            MxLibDraw.setDrawColor(new long[] {(iColor >> 16) & 0x000000ff, (iColor >> 8) & 0x000000ff, (iColor & 0x000000ff)});
                            MxLibDraw.addLayer(layer.getTypeName());
                        }
                    }

                    // The native target layer is set before any createNative call on this layer's
                    // entities.
                    MxLibDraw.setLayerName(layer.getTypeName());

                    for (int j = 0; j < layer.getEntityCount(); ++j) {
                        // All entities of the layer are passed to createNative, not only those
                        // still missing a native object.
                        layer.getEntity(j).createNative();
                    }
                }
            }
        }

        super.drawLayers(canvas, mapTransform, fScale);
    }

    @Override
    public Point3D findEntityAt(PointF screenPos, MapTransform mapTransform) {
        Point3D nearVertex = null;

        // The base hit test runs only outside MxCad CAD views; inside them, only the edited
        // entity's vertices are tested.
        if (!isMxCadEnabled() || !(mapTransform instanceof CadSettings)) {
            nearVertex = super.findEntityAt(screenPos, mapTransform);
        }

        if (nearVertex == null && currentEntity != null && (mapTransform != null || mapTransform.getViewBounds() != null)) {
            // While the navigation marker is moved, a fixed 6 dp box is used instead of the
            // transform's symbol size.
            float fWorldSize = NavigationMarkerDrawer.isMoved() ? AppHelper.dpToPx(6) : mapTransform.getSymbolSize();
            double dVertex[] = mapTransform.getSelectionBox(screenPos.x, screenPos.y, fWorldSize);
            nearVertex = currentEntity.getPointAt(dVertex[0], dVertex[2], dVertex[1], dVertex[3]);

        }

        return nearVertex;
    }

    /**
     * 添加参考文件
     * 
     * @param fileName 文件名
     * @param fileType 文件类型
     */
    public void addReferenceFile(String fileName, String fileType) {
        boolean bExists = false;

        // A file is listed once per (name, type) pair; the same name with a different type becomes
        // a separate entry.
        for (int i = 0; i < referenceFiles.size(); ++i) {
            if (fileType.equals(referenceFiles.get(i).value) && fileName.equals(referenceFiles.get(i).key)) {
                bExists = true;
                break;
            }
        }

        if (!bExists) {
            NamePair addItem = new NamePair();
            addItem.value = fileType;
            addItem.key = fileName;
            referenceFiles.add(addItem);
        }
    }
        
    /**
     * 是否可以应用设置
     * 
     * @param option 设置属性
     * @return 是否可以应用
     */
    public boolean canApplyOption(BaseElement option) {
        if (null == currentEntity) {
            return false;
        }

        // Passes the element to the edited entity's addElement and returns its result; false when
        // nothing is being edited.
        return currentEntity.addElement(option);
    }
    
    /**
     * 将实体添加到图层
     * 
     * @param layerName 图层名称
     * @param entity 要添加的实体
     */
    public void addEntityToLayer(String layerName, BoundedEntity entity) {
        // The layer is created in the entity's colour if missing; the entity reaches the database
        // only at the next saveEntities.
        CadLayer layer = getOrCreateLayer(layerName, entity.getColor(), true);
        layer.addEntity(entity);
    }
    
    /**
     * 是否可以编辑顶点
     * 
     * @return 是否可以编辑
     */
    public boolean canEditVertices() {
        if (null == currentEntity) {
            return false;
        }
        return currentEntity.canEditVertices();
    }
    
    /**
     * 当前实体是否可编辑
     * 
     * @return 是否可编辑
     */
    public boolean isEntityEditable() {
        if (null == currentEntity) {
            return false;
        }

        // Same test as canEditVertices; finishEditing uses this one to decide whether to commit.
        return currentEntity.canEditVertices();
    }
    
    /**
     * 恢复正在编辑的实体
     */
    public void restoreEditingEntity() {
        // 如果编辑中实体和当前实体都存在
        if (editingEntity != null && currentEntity != null) {
            // 用编辑中实体覆盖当前实体
            currentEntity.copyFrom(editingEntity);
            // Ending the session here means a later finishEditing no longer sees this entity, so
            // the restored state is not committed by it.
            currentEntity = null;
            editingEntity = null;
        }
    }
    
    /**
     * 清空所有选择
     */
    public void clearSelection() {
        // Only point and layer selection are cleared; selectedEntities keeps its highlighted
        // entities.
        selectedPoint = null;
        selectedLayer = null;
    }
    
    /**
     * 重置所有实体的绘制状态
     */
    public void resetEntityStates() {
        // Every entity in every layer, visible or not, is reset; redrawLayers calls this first,
        // even when MxCad is unavailable.
        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            for (int j = 0; j < layer.getEntityCount(); ++j) {
                layer.getEntity(j).reset();
            }
        }
    }
    
    /**
     * 重新绘制所有图层
     */
    public void redrawLayers() {
        resetEntityStates();

        // Entities are reset even when MxCad is off, but nothing native is drawn.
        if (!isMxCadEnabled()) {
            return;
        }

        // drawingLayers makes drawLayers return early until this pass finishes.
        drawingLayers = true;
        // 将缺少的可见图层按图层颜色添加到CAD
        ArrayList<String> names = new ArrayList<>();
        // Native layer names are read once up front, unlike drawLayers which reads them again for
        // each layer that needs work.
        long[] allLayers = MxFunction.getAllLayer();
        if (allLayers != null ){
            for( int j = 0;j<allLayers.length;j++){
                names.add(new McDbLayerTableRecord(allLayers[j]).getName());
            }
        }

        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            if (layer.isVisible3()) {
                int findIndex = names.indexOf(layer.getTypeName());
                if (findIndex < 0){
                    int iColor = layer.getTypeCode();
                    // Same colour split as drawLayers: 0xff3366cc becomes {0x33, 0x66, 0xcc}
                    // before the layer is added.
                    MxLibDraw.setDrawColor(new long[] {(iColor >> 16) & 0x000000ff, (iColor >> 8) & 0x000000ff, (iColor & 0x000000ff)});
                    MxLibDraw.addLayer(layer.getTypeName());
                }
            }
        }

        // 按图层绘制实体
        for (int i = 0; i < layers.size(); ++i) {
            CadLayer layer = layers.get(i);
            if (layer.isVisible3()) {
                // Unlike drawLayers, every visible layer is pushed again, not only layers with
                // entities still lacking a native object.
                MxLibDraw.setLayerName(layer.getTypeName());

                for (int j = 0; j < layer.getEntityCount(); ++j) {
                    layer.getEntity(j).createNative();
                }
            }
        }

        drawingLayers = false;
    }
}
