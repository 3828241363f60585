package com.melvilor.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.activity.CadEntityInfoActivity;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEntity;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.cad.mxcad.MxCadPointCollector;
import com.melvilor.device.tps.setting.TpsSetupPointSaveActivity;
import com.melvilor.layer.EntityItemDetailActivity;
import com.melvilor.layer.ShapefileLayer;
import com.melvilor.layer.WfsFileLayer;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.data.AveragePointEditActivity;
import com.melvilor.project.data.ControlPointEditActivity;
import com.melvilor.project.data.OffsetPointEditActivity;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.SaveBasePointActivity;
import com.melvilor.project.data.SurveyPointEditActivity;
import com.melvilor.project.data.TpsPointEditActivity;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.stakeout.StakeoutController2;
import com.melvilor.tools.ToolsCalculatePointSaveActivity;

import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadLayer;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityBehavior;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.PolylineElement2;
import app.cad.entity.SplineElement;
import app.event.SimpleEventPoster;
import java.util.ArrayList;

/**
 * CAD 放样/测量界面。
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
        implements View.OnClickListener,
                   ToolMenuClickListener,
                   FunctionDispatcher.FunctionActionListener,
                   RecordViewCallback,
                   DrawPanelView.DrawPanelListener {
    private boolean                 autoRecordEnabled = false;
    protected boolean               isDeleteRecordEnabled = false;

    private ArrayList<WorkMode>     workModeStack = new ArrayList<>();

    private MxCadDrawPanelView drawPanel = null;

    private long lastClickTime=0;

    private float                   currentScale = 0;

    private double                  currentCoordinate = 0;

    private boolean                       flagM = false;

    private int                     clickCount = 0;

    private void startEditSelectedEntity() {
        EntityRecord entryRecord = CadDataManager.getInstance().getSelectedPoint();
        // A null selection returns without any action. Non-point entities open an info screen with
        // request code FUNCTION_TYPE_STAKE_OBJECT instead of a point editor.
        if (entryRecord == null || entryRecord.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
            if (entryRecord != null) {
                // 非点实体：图层要素用要素详情界面，其余用 CAD 实体信息界面
                EntityBehavior entity = entryRecord.geometry;
                if (entity instanceof ShapefileLayer
                        || entity instanceof WfsFileLayer
                        || entity instanceof WfsLayer) {
                    Intent dlg = new Intent(this, EntityItemDetailActivity.class);
                    dlg.putExtra("MxCadInfo", true);
                    startActivityForResult(dlg, FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId());
                } else {
                    Intent dlg = new Intent(this, CadEntityInfoActivity.class);
                    dlg.putExtra("MxCadInfo", true);
                    startActivityForResult(dlg, FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId());
                }
            }
            return;
        }

        if (!(entryRecord.bounds instanceof PointEntity)) {
            return;
        }
        PointEntity point = (PointEntity) entryRecord.bounds;
        // A non-positive id means there is no ProjectDatabase record for this point, so its fields
        // are passed as extras instead. editPoint is cleared so the add screen does not pick up a
        // record left from an earlier edit.
        if (point.getEntityId() <= 0) {
            PointLibraryPointAddActivity.editPoint = null;
            Intent dlg = new Intent();
            dlg.setClass(this, PointLibraryPointAddActivity.class);
            dlg.putExtra("EditMode", true);
            dlg.putExtra("StakePoint", true);
            dlg.putExtra("PointName",  point.name);
            dlg.putExtra("PointNorth", point.x);
            dlg.putExtra("PointEast",  point.y);
            dlg.putExtra("PointHeight",point.z);
            dlg.putExtra("PointCode",  point.blockName);
            startActivityForResult(dlg, 222);
        } else {
            PointRecord3 pointData = ProjectDatabase.getInstance().getPoint(point.getEntityId());
            // Control and base points are checked only inside the survey branch, and average
            // points only outside it. Each editor receives its record through a static field
            // before it starts, and all of them use request code 222.
            if (pointData.getPointType().isSurvey()) {
                if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    ControlPointEditActivity.controlPointData = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, ControlPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
                    SaveBasePointActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, SaveBasePointActivity.class);
                    startActivityForResult(dlg, 222);
                } else {
                    SurveyPointEditActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, SurveyPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                }
            } else {
                if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                    AveragePointEditActivity.averagePoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, AveragePointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_TPS_SETUP) {
                    TpsSetupPointSaveActivity.pendingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, TpsSetupPointSaveActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType().isTps()) {
                    TpsPointEditActivity.pointData = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, TpsPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType().isOffset()) {
                    OffsetPointEditActivity.editingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, OffsetPointEditActivity.class);
                    startActivityForResult(dlg, 222);
                } else if (pointData.getPointType() == PointType.POINT_TYPE_CALCULATE) {
                    ToolsCalculatePointSaveActivity.pendingPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, ToolsCalculatePointSaveActivity.class);
                    startActivityForResult(dlg, 222);
                } else {
                    PointLibraryPointAddActivity.editPoint = pointData;
                    Intent dlg = new Intent();
                    dlg.setClass(this, PointLibraryPointAddActivity.class);
                    startActivityForResult(dlg, 222);
                }
            }
        }
    }

    /**
     * 以选中的点为起点测量两点距离。
     */
    private void measureSelectedPointDistance() {
        EntityRecord entryRecord = CadDataManager.getInstance().getSelectedPoint();
        if (entryRecord == null || entryRecord.bounds.getEntityType() != EntityType.ENTITY_TYPE_POINT) {
            return;
        }

        if (!(entryRecord.bounds instanceof PointEntity)) {
            return;
        }
        PointEntity point = (PointEntity) entryRecord.bounds;
        // 取消之前的选择
        onEntityClicked(null, 0, 0);
        FunctionDispatcher.getInstance().executeFunction(
                FunctionType.FUNCTION_TYPE_CAD_TOOL_MEASURE_OBJECT_DISTANCE.getId());

        onDataPointEdited(point.getEntityId(),point.name, point.x, point.y, point.z);
    }

    //---------------------------------------------------
    /**
     * 选择实体并进入编辑/确认模式。
     */
    private void selectEntity(DrawableElement point) {
        if (point == null) {
            return;
        }
        // The editing entity is set before the selection is cleared.
        CadDataManager.getInstance().setEditingEntity(point);
        CadDataManager.getInstance().clearSelection();

        setVisibilityById(R.id.linearLayout_SelectButton, View.GONE);
        setVisibilityById(R.id.linearLayout_Function, View.VISIBLE);
        setVisibilityById(R.id.linearLayout_MenuBottom, View.GONE);

        // 保持始终可点击选择
        drawPanel.setClickMode(ScreenClickMode.MODE_CLICK_SCREEN_SELECT_POINT);

        setTextById(R.id.text_function_value, "");
        setFunctionInfoIcon(CadDataManager.getInstance().getEntityIconRes());
        refreshFunctionPanel();
        handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
    }

    /**
     * Extraction is offered only for block references, circles and splines whose geometry is an
     * MxCadEntity. Other selections, or none, return without a prompt.
     */
    private void extractPointsFromEntity() {
        final EntityRecord selectedEntityData = CadDataManager.getInstance().getSelectedPoint();
        if (selectedEntityData == null) return;
        BoundedEntity entity = selectedEntityData.bounds;
        if (entity instanceof BlockReferenceEntity
                || entity instanceof CadCircle
                || entity instanceof SplineElement) {
            if (selectedEntityData.geometry instanceof MxCadEntity) {
                MessageDialog msgDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_extract_point,
                        R.string.button_ok, R.string.button_cancel);
                msgDialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View button, DialogInterface dialog, int which) {
                        // The native handle is read on the calling thread, before the worker
                        // thread starts.
                        long entityHandle = ((DrawableElement) selectedEntityData.bounds).getNativeObject();
                        resetBottomMenu();

                        // 在后台线程中提取实体上的点
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleEventPoster.post(10);

                                // Collection runs on the worker thread. Points are added one at a
                                // time and saved once, and only when at least one point was found.
                                // The prompt appends the count, e.g. "--5".
                                ArrayList<PointEntity> pointList = MxCadPointCollector.getInstance().collectLayerPoints(entityHandle);
                                for (int i = 0; i < pointList.size(); ++i) {
                                    StakeoutPointManager.getInstance().addPoint(pointList.get(i));
                                }
                                if (pointList.size() > 0) {
                                    StakeoutPointManager.getInstance().saveStakePoints();
                                    AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_succeeded) + "--" + pointList.size(), true);
                                } else {
                                    AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_failed), true);
                                }
                                SimpleEventPoster.post(15);
                            }
                        }).start();
                    }

                    @Override
                    public void onNegativeClick(View button, DialogInterface dialog, int which) {

                    }
                });
                msgDialog.show2();
            }
        }
    }

    /**
     * Confirms the current selection. In select modes the selection is returned to the caller;
     * otherwise it switches to point, snap-point or object stakeout. A null selection or null
     * bounds does nothing.
     */
    private void confirmSelection() {
        final EntityRecord selectedEntityData = CadDataManager.getInstance().getSelectedPoint();
        if (selectedEntityData == null || selectedEntityData.bounds == null) {
            return;
        }

        resetBottomMenu();
        if (selectedEntityData.bounds instanceof PointEntity) {
            // 选择了一个点。如果处于选点模式，返回点信息；
            // 否则切换到点放样模式。
            if (getWorkMode().isPointSelectMode()) {
                PointEntity point = (PointEntity) selectedEntityData.bounds;
                Intent intent = new Intent();
                intent.putExtra("ObjectID", point.getEntityId());
                intent.putExtra("PointName", point.name);
                intent.putExtra("PointNorth", point.x);
                intent.putExtra("PointEast", point.y);
                intent.putExtra("PointHeight", point.z);
                // Every pick result in this method uses result code 998, carrying ObjectID, name
                // and north/east/height extras.
                setResult(998, intent);
                returnStart();
                return;
            }

            // 如果箭头当前处于开启状态，则先关闭它
            if (StakeoutSettings.getInstance().isArrowEnabled()) {
                StakeoutSettings.getInstance().setArrowEnabled(false);
                FunctionDispatcher.getInstance().refreshMenu();
            }

            // 选择一个待放样的点，并切换到（单点）放样模式。
            if (selectedEntityData.bounds instanceof PointEntity2) {
                StakeoutPointManager.getInstance().selectStakePoint((PointEntity2) selectedEntityData.bounds);
            } else {
                StakeoutPointManager.getInstance().selectPointById(selectedEntityData.bounds.getEntityId());
            }
            applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
            handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_NAME_CODE);
        } else {
            if ((getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE)
                                    || (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST)
            ) {
                Intent intent = new Intent();
                // A non-polyline selection still returns 998, but with no coordinate extras.
                if (selectedEntityData.bounds instanceof PolylineElement) {
                    PolylineElement polyLine = (PolylineElement) selectedEntityData.bounds;
                    double[] mfNorth = new double[polyLine.getElementCount()];
                    double[] mfEast = new double[polyLine.getElementCount()];
                    double[] mfHeight = new double[polyLine.getElementCount()];
                    for (int i = 0; i < polyLine.getElementCount(); ++i) {
                        Point3D point = (Point3D) polyLine.getElement(i);
                        mfNorth[i] = point.x;
                        mfEast[i] = point.y;
                        mfHeight[i] = point.z;
                    }

                    // The three arrays run in parallel: index i in each holds the north, east and
                    // height of vertex i.
                    intent.putExtra("PointCount", polyLine.getElementCount());
                    intent.putExtra("CoordNorths", mfNorth);
                    intent.putExtra("CoordEasts", mfEast);
                    intent.putExtra("CoordHeights", mfHeight);
                }

                setResult(998, intent);
                returnStart();
                return;
            }

            if (getWorkMode().isPointSelectMode())
            {
                // When there is no snap point, nothing is returned and the screen stays in select
                // mode.
                PointEntity basePoint = selectedEntityData.bounds.getSnapper();
                if (basePoint != null) {
                    Intent intent = new Intent();
                    intent.putExtra("ObjectID", basePoint.getEntityId());
                    intent.putExtra("PointName", basePoint.name);
                    intent.putExtra("PointNorth", basePoint.x);
                    intent.putExtra("PointEast", basePoint.y);
                    intent.putExtra("PointHeight", basePoint.z);
                    setResult(998, intent);
                    returnStart();
                }

                return;
            }

            // Editable entities stake their snap point, and only when one exists. Other entities
            // are staked as a line in object stakeout mode.
            if (selectedEntityData.bounds.isEditable()) {
                PointEntity basePoint = selectedEntityData.bounds.getSnapper();
                if (basePoint != null) {
                    StakeoutManager.getInstance().setStakePoint(basePoint);
                    applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
                }
            } else {
                // 选择了一个待放样的线。
                StakeoutController2.getInstance().setLineData(selectedEntityData.bounds);
                StakeoutController2.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);

                // Node matching happens only when the record has an anchor. Without one, object
                // stakeout starts with the controller's default node.
                if (selectedEntityData.anchor != null) {
                    StakeoutController2.getInstance().setLayoutMode(2);
                    StakeoutController2.getInstance().setOffsetValue(0.0);
                    ArrayList<tagStakeNode> nodeList = new ArrayList<>();
                    StakeoutController2.getInstance().copyStakeNodes(nodeList);
                    // 定位到与点击位置重合的放样节点
                    for (int i = 0; i < nodeList.size(); ++i) {
                        tagStakeNode node = nodeList.get(i);
                        // A node matches when the north and east differences added together are
                        // under 0.001. For example, a node at (100.0004, 200.0005) against an
                        // anchor at (100, 200) gives 0.0009 and matches. Only the first matching
                        // node is selected.
                        if (Math.abs(node.getNorthing() - selectedEntityData.anchor.x) + Math.abs(node.getEasting() - selectedEntityData.anchor.y) < 0.001) {
                            StakeoutController2.getInstance().selectNode(i);
                            break;
                        }
                    }
                }

                // 切换到对象放样模式
                applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
            }
        }
    }

    /**
     * Draws the stake points and every layer holding entities into the native drawing, then writes
     * it to filename. Returns true only when the write succeeds.
     */
    private boolean exportDrawingToFile(String filename) {
        ArrayList<PointEntity> pointList = StakeoutPointManager.getInstance().getPoints();

        ArrayList<CadLayer> layerList = new ArrayList<>();
        for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i) {
            CadLayer layer = CadDataManager.getInstance().getLayerAt(i);
            if (layer.getEntityCount() > 0) {
                layerList.add(layer);
            }
        }

        if (pointList.size() > 0 || layerList.size() >= 0) {
            // 先检查一个名为 SurveyPoint 的图层是否存在。
            boolean bExistLayer = false;
            ArrayList<String> lstAllLayerName = new ArrayList<>();
            // Layer names are read once, before any layer is added. A null result leaves the list
            // empty, so SurveyPoint is added.
            long[] lAllLayer = MxFunction.getAllLayer();
            if (lAllLayer != null) {
                for (int i = 0; i < lAllLayer.length; ++i) {
                    McDbLayerTableRecord layerRecord = new McDbLayerTableRecord(lAllLayer[i]);
                    lstAllLayerName.add(layerRecord.getName());
                }
            }

            for (int i = 0; i < lstAllLayerName.size(); ++i) {
                if (lstAllLayerName.get(i).equals("SurveyPoint")) {
                    bExistLayer = true;
                    break;
                }
            }

            if (!bExistLayer) {
                // The draw color is set before addLayer is called.
                MxLibDraw.setDrawColor(new long[]{0, 0, 255});
                MxLibDraw.addLayer("SurveyPoint");
            }

            // 已绘制的编码及其颜色
            ArrayList<String> lstBlockName = new ArrayList<>();
            ArrayList<Integer> lstBlockColor = new ArrayList<>();
            if (pointList != null && pointList.size() > 0) {
                for (int i = 0; i < pointList.size(); ++i) {
                    PointEntity basePoint = pointList.get(i);

                    // The layer name is set again for every point, since drawing a code symbol
                    // happens between points.
                    MxLibDraw.setLayerName("SurveyPoint");
                    for (int j = 0; j < lstAllLayerName.size(); ++j) {
                        if ("SurveyPoint".equals(lstAllLayerName.get(j))) {
                            MxLibDraw.setDrawColor(new long[]{0, 0, 255});
                            break;
                        }
                    }

                    double drawingTextHeight = SystemConfig.getInstance().getPointTextHeight();
                    if (drawingTextHeight < 0.0001) {
                        // A configured height below 0.0001, including zero, falls back to 12sp
                        // converted to a map distance at the current screen scale.
                        drawingTextHeight = getDrawPanel().getScreenMapConvert().toMapDistance(AppHelper.spToPx(12));
                    }
                    // Points with an empty code skip the style lookup and symbol drawing but are
                    // still drawn and labelled.
                    if (!basePoint.blockName.isEmpty()) {
                        // The symbol is drawn and the color recorded only for the first point
                        // carrying each code. lstBlockName and lstBlockColor are appended
                        // together, so the same index refers to the same code in both lists.
                        boolean bExistBlockName = false;
                        for (int j = 0; j < lstBlockName.size(); ++j) {
                            if (lstBlockName.get(j).equals(basePoint.blockName)) {
                                bExistBlockName = true;
                                break;
                            }
                        }

                        StyledFeature styleValue = null;
                        CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (codeLibrary != null) {
                            styleValue = codeLibrary.findStyle(basePoint.blockName);
                            if (styleValue != null) {
                                double[] dsXoffset = new double[1];
                                double[] dsYoffset = new double[1];
                                CadBlockEntity pPen = styleValue.pen;

                                if (pPen != null) {
                                    // 按编码符号的范围确定文字高度
                                    if (pPen.clipToRect(dsXoffset, dsYoffset,
                                            new double[1], new double[1], false)) {
                                        // The text height becomes one third of the difference
                                        // between the two values returned by clipToRect. For
                                        // example, 0 and 3 give a height of 1. The fallback height
                                        // stays in place when clipToRect returns false.
                                        drawingTextHeight = (dsYoffset[0] - dsXoffset[0]) / 3;
                                    }

                                    if (!bExistBlockName) {
                                        styleValue.pen.drawEntity(true, 0);
                                    }
                                }

                                if (!bExistBlockName) {
                                    lstBlockName.add(basePoint.blockName);
                                    lstBlockColor.add(styleValue.lineColor);
                                }
                            }
                        }
                    }

                    basePoint.drawEntity(true, 0);

                    String strText = "";
                    int nLineCharCount = 0;
                    // 点名称
                    if (SystemConfig.getInstance().isDisplayMapName()) {
                        strText += basePoint.name;
                        // nLineCharCount ends up as the longest line's character count, and the
                        // MText width is that count times the text height. For example, name "P12"
                        // gives 4, code "TREE01" gives 7 and height "12.345" gives 6, so the count
                        // is 7; at height 0.5 the width is 3.5.
                        nLineCharCount += basePoint.name.length() + 1;
                    }

                    // code
                    if (SystemConfig.getInstance().isDisplayMapCode()) {
                        if (!strText.isEmpty()) {
                            // "\P" is the MText paragraph break, so the name, code and height each
                            // sit on their own line.
                            strText += "\\P";
                        }
                        strText += basePoint.blockName;
                        nLineCharCount = Math.max(nLineCharCount, basePoint.blockName.length() + 1);
                    }

                    // 高程
                    if (SystemConfig.getInstance().isDisplayMapHeight()) {
                        if (!strText.isEmpty()) {
                            strText += "\\P";
                        }
                        String strHeight = TextUtil.formatDouble(basePoint.z, SystemConfig.getInstance().getDistanceDecimal());
                        strText += strHeight;
                        nLineCharCount = Math.max(nLineCharCount, strHeight.length());
                    }

                    // Raw newlines are replaced with "_" so that only the "\P" breaks split the
                    // text into lines.
                    strText = strText.replace("\n", "_");

                    // A code without a style in the current library has no entry here, so the draw
                    // color keeps whatever value was last set.
                    int nIndex = lstBlockName.indexOf(basePoint.blockName);
                    if (nIndex >= 0) {
                        int nColor = lstBlockColor.get(nIndex);
                        // This unpacks a packed 0xRRGGBB code color into separate channels. For
                        // example, 0x3366CC becomes {51, 102, 204}.
                        MxLibDraw.setDrawColor(new long[]{(nColor >> 16) & 0xff, (nColor >> 8) & 0xff, nColor & 0xff});
                    }
                    // Drawing X is the east value (y) and drawing Y is the north value (x),
                    // because points keep north in x and east in y, as the PointNorth and
                    // PointEast extras show.
                    long forDrawObjectText = MxLibDraw.drawMText(roundToUnitPrecision(basePoint.y), roundToUnitPrecision(basePoint.x), strText, drawingTextHeight);
                    McDbMText mText = new McDbMText(forDrawObjectText);
                    McGePoint3d pt = mText.location();
                    pt.z = roundToUnitPrecision(basePoint.z);
                    mText.setLocation(pt);
                    mText.setTextHeight(roundToUnitPrecision(drawingTextHeight));
                    mText.setWidth(roundToUnitPrecision(drawingTextHeight * nLineCharCount));
                    mText.setRotation(0);
                    mText.setAttachment(4);
                }
            }

            // 绘制各图层中的实体
            for (int i = 0; i < layerList.size(); ++i) {
                CadLayer entityLayer = layerList.get(i);
                String strLayerName = entityLayer.getTypeName();

                //检查图层是否存在
                boolean bExistLayer2 = false;
                for (int j = 0; j < lstAllLayerName.size(); ++j) {
                    if (lstAllLayerName.get(j).equals("SurveyPoint")) {
                        bExistLayer2 = true;
                        break;
                    }
                }

                //如果不存在，则添加图层
                if (!bExistLayer2) {
                    int nColor = entityLayer.getTypeCode();
                    MxLibDraw.setDrawColor(new long[]{(nColor >> 16) & 0xff, (nColor >> 8) & 0xff, nColor & 0xff});
                    MxLibDraw.addLayer("SurveyPoint");
                }

                // Each layer's entities are drawn under the layer's type name.
                MxLibDraw.setLayerName(strLayerName);
                //画几何图形
                for (int j = 0; j < entityLayer.getEntityCount(); ++j) {
                    DrawableElement entity = entityLayer.getEntity(j);
                    // Entities that fail isValid2 are neither drawn nor labelled.
                    if (!entity.isValid2()) {
                        continue;
                    }
                    entity.drawEntity(true, 0);

                    if(entity instanceof PolylineElement2){
                        PolylineElement2 pl = ((PolylineElement2)entity);
                        Point3D pt = pl.getMidPoint();
                        if(null != pt){//绘制名称和编码
                            double drawingTextHeight = SystemConfig.getInstance().getPointTextHeight();
                            if (drawingTextHeight < 0.0001) {
                                drawingTextHeight = getDrawPanel().getScreenMapConvert().toMapDistance(AppHelper.spToPx(12));
                            }
                            MxLibDraw.setDrawColor(new long[]{0, 0, 0});
                            if(!pl.getName().isEmpty()) {
                                // The name and the code are placed at the same midpoint and differ
                                // only in vertical mode.
                                long forDrawObjectText = MxLibDraw.drawText(roundToUnitPrecision(pt.y), roundToUnitPrecision(pt.x), roundToUnitPrecision(drawingTextHeight), pl.getName());
                                McDbText mText = new McDbText(forDrawObjectText);
                                McGePoint3d location = mText.position();
                                location.z = pt.z;
                                mText.setPosition(location);
                                mText.setHeight(roundToUnitPrecision(drawingTextHeight));
                                mText.setWidthFactor(1.0);
                                mText.setRotation(0);
                                mText.setHorizontalMode(1);
                                mText.setVerticalMode(1);
                            }
                            if(!pl.getCode().isEmpty()) {
                                long forDrawObjectText = MxLibDraw.drawText(roundToUnitPrecision(pt.y), roundToUnitPrecision(pt.x), roundToUnitPrecision(drawingTextHeight), pl.getCode());
                                McDbText mText = new McDbText(forDrawObjectText);
                                McGePoint3d location = mText.position();
                                location.z = roundToUnitPrecision(pt.z);
                                mText.setPosition(location);
                                mText.setHeight(roundToUnitPrecision(drawingTextHeight));
                                mText.setWidthFactor(1.0);
                                mText.setRotation(0);
                                mText.setHorizontalMode(1);
                                mText.setVerticalMode(3);
                            }
                        }

                    }
                }
            }

            // 写入文件
            if (MxFunction.writeFile(filename)) {
                AppHelper.logDebug(filename);
                return true;
            }
        }
        return false;
    }

}
