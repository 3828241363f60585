package com.melvilor.survey;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbArc;
import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbCircle;
import com.MxDraw.McDbEllipse;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbSpline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.EntityHandle;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.StakeoutController2;
import com.melvilor.survey.stakeout.StakeoutManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadArc;
import app.cad.entity.CadBlockRecord;
import app.cad.entity.CadBlockReference;
import app.cad.entity.CadCircle;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadPolyline;
import app.cad.entity.CadTextEntity;
import app.cad.entity.EntityRecord;
import app.cad.entity.MTextEntity;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.cad.entity.PolylineElement;
import java.util.ArrayList;

public class MainCadStakeoutActivity extends MxCadEventBaseActivity implements View.OnClickListener, ToolMenuClickListener,
        FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelCallback
{
    private boolean isInitialized = false;
    protected boolean isRunning = false;
    private MxCadDrawPanelView drawPanel = null;
    private FunctionType functionType = FunctionType.FUNCTION_TYPE_NULL;
    private boolean isMeasuring = false;
    /**
     * Zero means no entity has been picked. Both selection paths read it and reset it to zero.
     */
    private long lastEntityHandle = 0L;
    private float currentScale = 0.0f;
    private double currentCoordinate = 0.0;
    private long lastEventTime = 0L;
    private boolean isTouchMoved = false;

    private EntityRecord getPickedObject(boolean textSelectable) {
        // Each pick is used once. The handle is cleared before any lookup, so the next call
        // returns null until a new entity is picked, even if this lookup fails.
        long nChangeHandle = lastEntityHandle;
        if (nChangeHandle != 0L) {
            lastEntityHandle = 0L;
            // A record CadDataManager already holds for this handle is returned first, so no new
            // wrapper is built over it.
            EntityRecord cachedRecord = CadDataManager.getInstance().findByHandle(nChangeHandle);
            if (cachedRecord != null) {
                return cachedRecord;
            }
            String typeName = MxFunction.getTypeName(nChangeHandle);
            int entityType = -1;
            // The native type name is mapped to an internal code. Unknown names keep -1 and end up
            // in the default branch, as does McDbProxyEntity's 12.
            switch (typeName) {
                case "McDbArc":
                    entityType = 5;
                    break;
                case "McDbPolyline":
                    entityType = 1;
                    break;
                case "McDbBlockReference":
                    entityType = 10;
                    break;
                case "McDb3dPolyline":
                    entityType = 2;
                    break;
                case "McDbCircle":
                    entityType = 4;
                    break;
                case "McDbLine":
                    entityType = 0;
                    break;
                case "McDbText":
                    entityType = 8;
                    break;
                case "McDbSpline":
                    entityType = 3;
                    break;
                case "McDbEllipse":
                    entityType = 6;
                    break;
                case "McDbProxyEntity":
                    entityType = 12;
                    break;
                case "McDbHatch":
                    entityType = 11;
                    break;
                case "McDbMText":
                    entityType = 7;
                    break;
                case "McDbPoint":
                    entityType = 9;
                    break;
                default:
                    break;
            }
            BoundedEntity entity;
            switch (entityType) {
                case 0:
                    entity = new CadLine(new McDbLine(nChangeHandle));
                    break;
                case 1:
                    entity = new CadPolyline(new McDbPolyline(nChangeHandle));
                    break;
                case 2:
                    entity = new PolylineElement(new McDb3DPolyline(nChangeHandle));
                    break;
                case 3:
                    entity = new PolylineElement(new McDbSpline(nChangeHandle));
                    break;
                case 4:
                    entity = new CadCircle(new McDbCircle(nChangeHandle));
                    break;
                case 5:
                    entity = new CadArc(new McDbArc(nChangeHandle));
                    break;
                case 6:
                    entity = new CadEllipse(new McDbEllipse(nChangeHandle));
                    break;
                case 7:
                    // Text, multiline text, points and block references are wrapped only when
                    // textSelectable is true. Otherwise the pick yields null.
                    if (textSelectable) {
                        entity = new MTextEntity(new McDbMText(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 8:
                    if (textSelectable) {
                        entity = new CadTextEntity(new McDbText(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 9:
                    if (textSelectable) {
                        entity = new CadPointElement(new McDbPoint(nChangeHandle));
                        break;
                    }
                    entity = null;
                    break;
                case 10:
                    if (textSelectable) {
                        McDbBlockReference reference = new McDbBlockReference(nChangeHandle);
                        McDbBlockTableRecord record = new McDbBlockTableRecord(reference.blockTableRecord());
                        long[] allEntity = record.getAllEntity();
                        // block contents are only loaded for blocks with fewer than 200 entities
                        CadBlockRecord blockRecord = allEntity != null && allEntity.length < 200 ? new CadBlockRecord(record) : null;
                        entity = new CadBlockReference(reference, blockRecord);
                        break;
                    }
                    entity = null;
                    break;
                case 11:
                    // Hatches are never returned as a pickable entity.
                    entity = null;
                    break;
                default:
                    {
                        Log.d("debugd", typeName + ": " + nChangeHandle);
                        entity = null;
                        break;
                    }
            }
            // A returned record always has both bounds and geometry set, and geometry keeps the
            // original handle.
            if (entity != null) {
                EntityRecord entityRecord = new EntityRecord();
                entityRecord.bounds = entity;
                entityRecord.geometry = new EntityHandle(nChangeHandle);
                return entityRecord;
            }
        }
        return null;
    }

    private void showSelectionDialog(ArrayList<PointEntity> list, CustomInputActivity.ResultListener listener) {
        // With one candidate no dialog is shown, and the listener gets index 0 at once. Callers
        // pass a non-empty list.
        if (list.size() == 1) {
            if (listener != null) listener.onResult(list.get(0).name, 0);
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        // Labels keep list order, so the index the listener receives maps back to the same entry
        // in list.
        for (int i = 0; i < list.size(); i++) {
            labels.add(list.get(i).name);
        }

        CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
        builder.title(AppHelper.getStringById(R.string.cad_element_type_select_point));
        builder.mode(2);
        builder.valueList(labels);
        builder.listener(listener);
        builder.show();
    }

    private void selectStakeoutPointAt(float x, float y) {
        ArrayList<PointEntity> points = StakeoutPointManager.getInstance().findPointsNear( new PointF(x, y), drawPanel.getScreenMapConvert());
        // Stakeout points near the tap take precedence over a picked CAD entity. The pending
        // handle is dropped so it is not applied later.
        if(points.size() > 0) {
            showSelectionDialog(points, new CustomInputActivity.ResultListener() {
                @Override
                public void onResult(String result, int selectedIndex) {
                    // The dialog is asynchronous, so the controller mode is read when the user
                    // chooses, not when the tap happened.
                    PointEntity nearestPoint = points.get(selectedIndex);
                    // Line mode wins over the mode value. Outside line mode only mode 0 (start
                    // point) and mode 2 (end point) accept a point, and other modes ignore it.
                    if (StakeoutController.getInstance().isLineMode()) {
                        StakeoutController.getInstance().setOffsetByPoint(nearestPoint);
                    } else if (StakeoutController.getInstance().getMode() == 0) {
                        StakeoutController.getInstance().setStartPoint(nearestPoint);
                    } else if (StakeoutController.getInstance().getMode() == 2) {
                        StakeoutController.getInstance().setEndPoint(nearestPoint);
                    }
                }
            });

            lastEntityHandle = 0;
            return;
        }

        //是否选中CAD点
        if (lastEntityHandle != 0) {
            long nChangeHandle = lastEntityHandle;
            lastEntityHandle = 0;
            PointEntity nearestPoint = null;
            String typeName = MxFunction.getTypeName(nChangeHandle);
            switch (typeName) {
                case "McDbPoint": {
                    McDbPoint mcDbPoint = new McDbPoint(nChangeHandle);
                    McGePoint3d position = mcDbPoint.position();
                    // Only X and Y are converted to UCS. wcsToUcs gets 0.0 for Z, and Z keeps its
                    // WCS value.
                    if (CadSettings.ucsEnabled) {
                        double[] mcGePoint3d = MxFunction.wcsToUcs(position.x, position.y, 0.0);
                        position.x = mcGePoint3d[0];
                        position.y = mcGePoint3d[1];
                    }
                    nearestPoint = new PointEntity();
                    // The axes are swapped here: PointEntity.x takes the drawing's Y and
                    // PointEntity.y takes its X. The same swap appears in the block reference
                    // branch, so both must change together.
                    nearestPoint.x = position.y;
                    nearestPoint.y = position.x;
                    nearestPoint.z = position.z;
                }
                break;
                case "McDbBlockReference": {
                    McDbBlockReference blockReference = new McDbBlockReference(nChangeHandle);
                    McGePoint3d position = blockReference.position();
                    if (CadSettings.ucsEnabled) {
                        double[] mcGePoint3d = MxFunction.wcsToUcs(position.x, position.y, 0.0);
                        position.x = mcGePoint3d[0];
                        position.y = mcGePoint3d[1];
                    }
                    nearestPoint = new PointEntity();
                    nearestPoint.x = position.y;
                    nearestPoint.y = position.x;
                    nearestPoint.z = position.z;
                }
                break;

            }

            // Entity types other than points and block references leave nearestPoint null, and the
            // controller is not touched.
            if (nearestPoint != null) {
                if (StakeoutController.getInstance().isLineMode()) {
                    StakeoutController.getInstance().setOffsetByPoint(nearestPoint);
                } else if (StakeoutController.getInstance().getMode() == 0) {
                    StakeoutController.getInstance().setStartPoint(nearestPoint);
                } else if (StakeoutController.getInstance().getMode() == 2) {
                    StakeoutController.getInstance().setEndPoint(nearestPoint);
                }
            }
        }
    }

    private void onStakeoutTouch(float x, float y) {
        //是否选中测量控制点
        if (SurveyManager.getWorkState().getMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
            PointF touchPoint = new PointF(x, y);
            ArrayList<PointEntity> points = StakeoutPointManager.getInstance().findPointsNear( touchPoint, drawPanel.getScreenMapConvert());
            // With no stakeout point near the tap, nothing happens. The picked CAD handle is not
            // consulted in this mode.
            if(points.size() > 0) {
                showSelectionDialog(points, new CustomInputActivity.ResultListener() {
                    @Override
                    public void onResult(String result, int selectedIndex) {
                        PointEntity nearestPoint = points.get(selectedIndex);
                        confirmStakeoutObject(nearestPoint);
                    }
                });
            }
        } else if(SurveyManager.getWorkState().getMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT) {
            // A nearby CAD entity takes precedence. The picked handle is only used as a fallback,
            // and using it clears it.
            EntityRecord point = CadDataManager.getInstance().findEntityNear(new PointF(x, y), drawPanel.getScreenMapConvert());
            if(point == null) {
                point = getPickedObject(true);
            }

            PointEntity pointStakeout = StakeoutManager.getInstance().getStakePoint();
            // Catch-point mode only accepts editable entities. Object mode below only accepts
            // non-editable ones.
            if(point != null && point.bounds != null && point.bounds.isEditable()) {
                PointEntity pointGeometry = point.bounds.getSnapper();
                // Nothing is offered when no stake point is set yet. It is also skipped when the
                // tapped snap point lies within 0.0001 in plan of the current one, so tapping the
                // current target does not prompt again.
                if(pointStakeout != null && pointGeometry != null && pointStakeout.distance2d(pointGeometry) > 0.0001) {
                    // The candidate is held in CadDataManager rather than captured in the
                    // listener. The callback re-reads it and does nothing if the selection was
                    // cleared meanwhile.
                    CadDataManager.getInstance().setSelectedPoint(point);
                    drawPanel.invalidate();

                    MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.dialog_message_stakeout_this_object, R.string.button_ok, R.string.button_cancel);
                    // The dialog cannot be dismissed by back or an outside tap, so one of the two
                    // buttons always runs and clears the selection.
                    dlg.setCancelable(false);
                    dlg.setListener(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int id) {
                            EntityRecord pointSelected = CadDataManager.getInstance().getSelectedPoint();
                            if(pointSelected == null) {
                                return;
                            }

                            CadDataManager.getInstance().clearSelection();

                            StakeoutManager.getInstance().setStakePoint(pointSelected.bounds.getSnapper());
                            drawPanel.invalidate();
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int id) {
                            CadDataManager.getInstance().clearSelection();
                            drawPanel.invalidate();
                        }
                    });
                    dlg.show2();
                }
            }
        } else if (SurveyManager.getWorkState().getMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT &&
                StakeoutController2.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT) {

            // A tap on a stake node of the current object is handled first and ends the touch.
            // Entity selection is then skipped.
            if (StakeoutController2.getInstance().selectStakeNode(new PointF(x, y), drawPanel.getScreenMapConvert())) {
                drawPanel.invalidate();
                return;
            }

            EntityRecord pointSelected = CadDataManager.getInstance().findEntityNear(new PointF(x, y), drawPanel.getScreenMapConvert());
            if(pointSelected == null) {
                pointSelected = getPickedObject(true);
            }

            if(pointSelected != null && pointSelected.bounds != null && !pointSelected.bounds.isEditable() &&
                    pointSelected.bounds != StakeoutController2.getInstance().getLineData()) {
                CadDataManager.getInstance().setSelectedPoint(pointSelected);
                drawPanel.invalidate();

                MessageDialog dlg = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.dialog_message_stakeout_this_object, R.string.button_ok, R.string.button_cancel);
                dlg.setCancelable(false);
                dlg.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int id) {
                        EntityRecord pointSelected = CadDataManager.getInstance().getSelectedPoint();
                        if(pointSelected == null) {
                            return;
                        }

                        CadDataManager.getInstance().clearSelection();

                        StakeoutController2.getInstance().setLineData(pointSelected.bounds);
                        drawPanel.invalidate();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int id) {
                        CadDataManager.getInstance().clearSelection();
                        drawPanel.invalidate();
                    }
                });
                dlg.show2();
            }
        }
    }

    private void confirmStakeoutObject(PointEntity nearestPoint) {
        PointEntity2 currentStakeoutPoint = StakeoutPointManager.getInstance().getCurrentTarget();
        // 如果点了已经在放样的点，就不提示了
        if (currentStakeoutPoint == null || nearestPoint != currentStakeoutPoint) {
            String stakeOutThisObject = AppHelper.getStringById(R.string.dialog_message_stakeout_object);
            String showMessageText = TextUtil.format2(stakeOutThisObject, nearestPoint.getName());
            MessageDialog commandDialog = new MessageDialog(AppHelper.currentActivity, AppHelper.getStringById(R.string.string_prompt), showMessageText, AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));
            commandDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int id) {
                    onStakeoutPoint(nearestPoint);
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int id) {}
            });
            commandDialog.show2();
        }
    }

    private void setFunctionInfoIcon(int nIconId) {
        // Reads the function-info text view and shows the given icon to its left.
        TextView textViewFunctionInfo = (TextView) findViewById(R.id.text_function_info);
        try {
            Drawable drawable = getResources().getDrawable(nIconId);
            // The icon is drawn as a 40 dp square. setCompoundDrawables uses the drawable's bounds
            // as given, so bounds must be set first.
            int drawableSize = (int)AppHelper.dpToPx(MainCadStakeoutActivity.this, 40);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            textViewFunctionInfo.setCompoundDrawables(drawable, null, null, null);
        }
        catch (Exception e) {
            textViewFunctionInfo.setCompoundDrawables(null, null, null, null);
        }
    }
}
