/*
 * Manages a grid of project point record ids for a point-library screen. Subclasses fill the list
 * through queryWith, and this base class handles adding, editing, importing, exporting, deleting,
 * restoring and sharing points. Long work runs on plain background threads that report through
 * PointProgressCallback, and a false return from its updateProgress stops a loop early. This
 * covers saving imported records, batch marking and restoring, reloads and sharing. Points go to
 * and from editor screens through static fields on those activities, which onActivityResult reads
 * back by request code and then clears. pointIds holds the id behind each grid position, so
 * positions are turned into ids before any database call.
 */
package com.melvilor.project.data;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.PointGridAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSetupPointSaveActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatFieldList;
import com.melvilor.project.format.PilingReportFormat;
import com.melvilor.project.format.PointFileFormat;
import com.melvilor.project.format.StakePointFormat;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.tools.ToolsCalculatePointSaveActivity;

import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 控制点库
 */
public abstract class PointCommonFragment extends CommonGridBaseFragment implements View.OnClickListener {
    /**
     * Host-side listener for the background work. updateProgress takes a percent and returns false
     * to stop the running loop. Every loop in this class that calls it still closes its stream or
     * file after such a break and sends its final event.
     */
    public interface PointProgressCallback {

        boolean updateProgress(int nPercent);

        void onUpdate();

        /**
         * Called with true before batch work starts and with false before a list reload.
         */
        void onBatchModeChanged(boolean bDlg);

        /**
         * Sent with true after a save or same-name pass, including one stopped by updateProgress.
         * Sent with false when an import file cannot be read.
         */
        void onFinished(boolean bComplete);

        void onClear();

        void notifyListChanged();

        void notifyDataChanged();

        /**
         * Sent instead of onFinished when saveImportedPoints finds a clashing name.
         */
        void onEmpty();

        /**
         * Sent once an import file has been read into PointFileFormat; at that moment no record
         * has been saved yet.
         */
        void onRestoreDone();

        /**
         * Sent after a background requery, both from reloadList and after a restore pass.
         */
        void onReload();

        /**
         * strDataFile is empty when the text stayed inline or the cache file could not be opened.
         * Otherwise it names the file that holds every selected point.
         */
        void onShareReady(FunctionType functionType, String strMessage, String strDataFile);
    }

    /**
     * Optional. Every use in this class checks it for null, and the background threads call it off
     * the UI thread.
     */
    protected PointProgressCallback callback = null;

    /**
     * Record ids in grid order, so a grid position is an index into this list. The same list
     * object is given to PointGridAdapter, which is why this class changes it in place with clear,
     * add and remove.
     */
    protected ArrayList<Long> pointIds = new ArrayList<>();

    /**
     * Set when the list must be queried again. loadData acts on it and reloadList clears it.
     */
    protected boolean bNeedReloadList = false;

    /**
     * The callback is fixed at construction; subclasses pass it through.
     */
    public PointCommonFragment(PointProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Requires an open project. The proposed name is the next serial after the last point name,
     * advanced by the configured step. The static editPoint slot is reset here because the result
     * handler for request 194 reads the new point back from that same slot.
     */
    private void openAddPointActivity() {
        if (!ProjectManager.getInstance().isProjectOpened()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
            return;
        }

        String strPointName =
                TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf(), PointSurveyConfig.getInstance().getPointNameAddStep());

        PointLibraryPointAddActivity.editPoint = null;

        Intent intent = new Intent();
        intent.setClass(this.getActivity(), PointLibraryPointAddActivity.class);

        intent.putExtra("PointName", strPointName);
        this.getActivity().startActivityForResult(intent, 194);
    }

    /**
     * Opens the import screen with request 234. It passes whether this is the main library
     * fragment and which point file format is current, and the chosen file comes back in
     * onActivityResult.
     */
    private void startImport() {
        if (!ProjectManager.getInstance().isProjectOpened()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
            return;
        }

        Intent intent = new Intent();

        intent.putExtra("PointLibrary", this instanceof PointLibraryFragment);

        intent.putExtra("DataFormatType", PointFileFormat.getInstance().getFormatType().getCode());

        if (AppHelper.getConfig().isNotMiniSurvey()) {
            intent.setClass(this.getActivity(), DataFormatImportActivityV2.class);
        } else {
            intent.setClass(this.getActivity(), DataFormatImportActivityV2.class);
        }
        this.getActivity().startActivityForResult(intent, 234);
    }

    /**
     * Also binds the query text box to the same input view.
     */
    @Override
    public void setInputView(CustomInputView inputView) {
        super.setInputView(inputView);
        this.bindInputView(R.id.editText_Select, inputView);
    }

    /**
     * These are grid positions, not record ids; map them through pointIds before touching the
     * database.
     */
    protected ArrayList<Integer> getSelectedIndexes() {
        return this.selectionManager.getSelectedPositions();
    }

    /**
     * Saves every record held by PointFileFormat, inserting each through savePoint with this
     * fragment's flags OR'd in. The whole pass is refused when a name clashes with a point already
     * in the stakeout manager or with another record in the same import.
     */
    public void saveImportedPoints() {
        if (this.callback != null) {
            this.callback.onBatchModeChanged(true);
        }

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Progress 0 and 1 mark the start and the read of the records, so the save loop
                // below reports from 2 up to 100.
                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.updateProgress(0);
                }

                // The records are the ones from the last file read into PointFileFormat, as on the
                // 234 result path.
                ArrayList<PointRecord3> listPoint = PointFileFormat.getInstance().getPointRecords();

                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.updateProgress(1);
                }

                // 判断是否重名
                boolean bNameDuplicate = false;

                // The check compares every pair, so it runs only for imports under 500 records.
                // Imports of 500 or more skip it and are saved with whatever names they carry.
                if (listPoint.size() < 500) {
                    for (int m = 0; m < listPoint.size(); m++) {
                        PointRecord3 pEntityImport = listPoint.get(m);
                        if (StakeoutPointManager.getInstance().containsPointName(pEntityImport.name)) {
                            bNameDuplicate = true;
                            break;
                        }
                        // 重复点名
                        for (int i = m + 1; i < listPoint.size(); ++i) {
                            PointRecord3 pCompareEntity = listPoint.get(i);
                            if (pEntityImport.name.equals(pCompareEntity.name)) {
                                bNameDuplicate = true;
                                break;
                            }
                        }

                        if (bNameDuplicate) {
                            break;
                        }
                    }
                }

                // 是否有重复点名
                if (bNameDuplicate) {
                    if (PointCommonFragment.this.callback != null) {
                        PointCommonFragment.this.callback.onEmpty();
                    }
                    // On a duplicate nothing is written and onFinished is never sent.
                    // onEmpty is the only signal that the save ended.
                    return;
                }

                // Saving the backup data at a single time
                ProjectBackup.getInstance().openStream();
                // Progress runs from just above 2 to exactly 100. With 4 records, (index + 1) * 98
                // / 4 + 2 gives 26, 51, 75 and 100 by integer division. A false return stops the
                // loop, and records already inserted stay in the database.
                for (int index = 0; index < listPoint.size(); index++) {
                    if (callback != null) {
                        if (!callback.updateProgress((index + 1) * 98 / listPoint.size() + 2)) {
                            break;
                        }
                    }

                    PointRecord3 pointData = listPoint.get(index);
                    // Flags are OR'd in, so bits already on the record are kept.
                    pointData.extraType |= PointCommonFragment.this.getPointFlags();

                    PointCommonFragment.this.savePoint(pointData);

                }
                // The backup stream is closed even when the user cancels, and
                // onFinished(true) follows either way.
                ProjectBackup.getInstance().closeStream();

                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.onFinished(true);
                }
            }
        });

        // 启动线程
        pThread.start();
    }

    /**
     * Saves the imported records under a same-name rule. Mode 0 inserts each through savePoint
     * unchecked. Other values go through applyLibraryAction: 1 overwrites, 2 skips, 3 renames.
     * Unlike saveImportedPoints, there is no up-front duplicate check and no initial progress
     * calls for 0 and 1.
     */
    public void processPoints(final int nSameNameProcess) {
        if (this.callback != null) {
            this.callback.onBatchModeChanged(true);
        }

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PointRecord3> listPoint = PointFileFormat.getInstance().getPointRecords();

                ProjectBackup.getInstance().openStream();

                for (int index = 0; index < listPoint.size(); index++) {
                    if (callback != null) {
                        // Same 2-to-100 progress scale as saveImportedPoints. A false return
                        // leaves the remaining records unsaved.
                        if (!callback.updateProgress((index + 1) * 98 / listPoint.size() + 2)) {
                            break;
                        }
                    }

                    PointRecord3 pointData = listPoint.get(index);

                    pointData.extraType |= PointCommonFragment.this.getPointFlags();

                    if (nSameNameProcess == 0) {
                        PointCommonFragment.this.savePoint(pointData);
                    } else {
                        // The base applyLibraryAction inserts through ProjectDatabase directly, so
                        // a subclass override of savePoint is not applied on this path.
                        PointCommonFragment.this.applyLibraryAction(nSameNameProcess, pointData);
                    }
                }
                ProjectBackup.getInstance().closeStream();

                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.onFinished(true);
                }
            }
        });

        // 启动线程
        pThread.start();
    }

    /**
     * Rebinding reapplies the extra-column setting and reattaches the adapter to the grid.
     */
    @Override
    public void clearState() {
        bindGridAdapter();
    }

    // 返回插入的记录ID
    protected long applyLibraryAction(int nSameNameProcess, PointRecord3 pImportPointData) {
        // 检查是否存在相同点名
        DrawableElement pDrawableExistent = null;

        // Finds the first exact, case-sensitive name match among the stakeout manager's points.
        // With mode 0 there is no search and the record is always inserted, and with no match
        // every mode inserts. The return is the new record id, except -1 when mode 2 skips and the
        // existing id when mode 1 overwrites.
        if (nSameNameProcess != 0) {
            ArrayList<PointEntity> listPoints = StakeoutPointManager.getInstance().getPoints();
            for (int index = 0; index < listPoints.size(); ++index) {
                if (pImportPointData.name.equals(listPoints.get(index).name)) {
                    // find point;
                    pDrawableExistent = listPoints.get(index);
                    break;
                }
            }
        }

        // 更新数据
        if (pDrawableExistent != null) {
            switch (nSameNameProcess) {
                case 1: // 覆盖
                    // Mode 1 gives the import the existing entity id as recordId, so updatePoint
                    // targets that record instead of a new one being added.
                    pImportPointData.recordId = pDrawableExistent.getEntityId();
                    ProjectDatabase.getInstance().updatePoint(pImportPointData);
                    return pDrawableExistent.getEntityId();
                case 2: // 跳过
                    return -1;
                case 3: {
                    // Mode 3 starts from the serial after the last point name and advances until
                    // no existing point uses it. It then leaves the switch and reaches the insert
                    // below with the new name.
                    String newNameFormat = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf());
                    while (StakeoutPointManager.getInstance().containsPointName(newNameFormat)) {
                        newNameFormat = TextUtil.nextSerialName(newNameFormat);
                    }
                    pImportPointData.name = newNameFormat;
                }
                break;

                case 0:
                default:
                    break;
            }
        }

        return ProjectDatabase.getInstance().insertPoint(pImportPointData);
    }

    // 返回保存的记录ID
    protected long savePoint(PointRecord3 pointData) {
        // The base save is a plain insert returning the new id. Subclasses may override it; the
        // add-point result and saveImportedPoints both call it.
        return ProjectDatabase.getInstance().insertPoint(pointData);
    }

    /**
     * The adapter is created once over pointIds and reused. Later calls only reapply
     * showExtraColumns and reattach it. Any exception here is printed and swallowed, and the grid
     * keeps whatever adapter it had.
     */
    protected void bindGridAdapter() {
        try {
            if (this.selectionManager == null) {
                this.selectionManager = new PointGridAdapter(this.getContext(), this, this.pointIds);
            }

            ((PointGridAdapter) (this.selectionManager)).setShowExtraColumns(this.showExtraColumns());

            this.gridView.setAdapter(this.selectionManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void queryPoints() {
        // Reads the selected query type and the keyword from the views and hands both to the
        // subclass. reloadList and deletePoints call this from a background thread.
        CustomTextViewLayoutSelect layoutSelect = rootView.findViewById(R.id.linearLayout_Query);

        this.queryWith(QueryType.fromValue(layoutSelect.getSelectedId()), this.getTextValue(R.id.editText_Select));
    }

    /**
     * Runs on the thread that called queryPoints. showPointIds is how a result list reaches the
     * grid on the UI thread.
     */
    protected abstract void queryWith(QueryType emQueryType, String strKeyWord);

    /**
     * Refills pointIds with the ids a query found. The refill runs on the UI thread, where the grid
     * reads pointIds, because several reload threads may run at once.
     */
    protected void showPointIds(final ArrayList<Long> foundIds) {
        // The list is replaced wholesale, so an empty result empties the grid. foundIds is only
        // read when the posted runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pointIds.clear();
                pointIds.addAll(foundIds);
                selectionManager.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requires an open project. The format code follows the subclass: the piling report for the
     * piling fragment, stake points for the stake-list fragment, otherwise the field-list format.
     * The screen is started without a request code, so nothing returns to onActivityResult.
     */
    protected void exportData() {
        if (!ProjectManager.getInstance().isProjectOpened()) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this.getActivity(), DataFormatExportActivityV2.class);
        intent.putExtra("PointLibrary", true);
        if (this instanceof PointLibraryPilingPointFragment) {
            intent.putExtra("DataFormatType", PilingReportFormat.getInstance().getFormatType().getCode());
        } else if (this instanceof PointLibrarySelectStakeListFragment) {
            intent.putExtra("DataFormatType", StakePointFormat.getInstance().getFormatType().getCode());
        } else {
            intent.putExtra("DataFormatType", FormatFieldList.getInstance().getFormatType().getCode());
        }
        this.getActivity().startActivity(intent);
    }

    /**
     * Hook for the OK button; the base does nothing.
     */
    protected void onOkClicked() {
    }

    /**
     * Clears the shared selection slot before opening the library in list-select mode. The ids
     * picked there come back through that slot under request 237 and go to onRestoredPoints.
     */
    protected void openPointLibrary() {
        // 启动数据导入功能
        PointLibraryActivityV2.selectedPointIds = null;
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
        intent.setClass(this.getActivity(), PointLibraryActivityV2.class);
        this.getActivity().startActivityForResult(intent, 237);
    }

    /**
     * Same pattern in restore-deleted mode with request 260; the returned ids go to deletePoints.
     */
    protected void openRestoreDeleted() {
        PointLibraryActivityV2.selectedPointIds = null;
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_RESTORE_DELETE_POINT.getValue());
        intent.setClass(this.getActivity(), PointLibraryActivityV2.class);
        this.getActivity().startActivityForResult(intent, 260);
    }

    /**
     * There is no field to check, so input is always accepted.
     */
    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_point_library;
    }

    protected void reloadList() {
        // The pending flag is cleared before the thread starts, so a loadData arriving during the
        // query takes its non-reload branch.
        bNeedReloadList = false;

        if (this.callback != null) {
            this.callback.onBatchModeChanged(false);
        }

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                queryPoints();

                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.onReload();
                }
            }
        });

        // 启动线程
        pThread.start();
    }

    /**
     * Loads the record behind grid index nIndex and opens the editor for its type. The record is
     * handed over through that editor's static field, and the activity is started with request 222
     * and the position. The checks run in order: survey types first (control, base, then other
     * survey), then average, then TPS setup before the general TPS test so setup points reach
     * their own screen, then offset and calculated. Anything else opens the add-point screen with
     * the record.
     */
    protected void editPoint(int nIndex) {
        if (nIndex < 0) {
            return;
        }

        long lPointId = pointIds.get(nIndex);

        PointRecord3 pointData = ProjectDatabase.getInstance().getPoint(lPointId);

        if (pointData.getPointType().isSurvey()) {
            if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL) {
                ControlPointEditActivity.controlPointData = pointData;

                Intent intent = new Intent();
                intent.putExtra("Position", nIndex);
                intent.setClass(this.getActivity(), ControlPointEditActivity.class);
                this.getActivity().startActivityForResult(intent, 222);
            } else if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
                SaveBasePointActivity.editingPoint = pointData;
                Intent intent = new Intent();
                intent.putExtra("Position", nIndex);
                intent.setClass(this.getActivity(), SaveBasePointActivity.class);
                this.getActivity().startActivityForResult(intent, 222);
            } else {
                SurveyPointEditActivity.editingPoint = pointData;
                Intent intent = new Intent();
                intent.putExtra("Position", nIndex);
                intent.setClass(this.getActivity(), SurveyPointEditActivity.class);
                this.getActivity().startActivityForResult(intent, 222);
            }
        } else if (pointData.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE) {
            AveragePointEditActivity.averagePoint = pointData;
            Intent intent = new Intent();
            intent.putExtra("Position", nIndex);
            intent.setClass(this.getActivity(), AveragePointEditActivity.class);
            this.getActivity().startActivityForResult(intent, 222);
        } else if (pointData.getPointType() == PointType.POINT_TYPE_TPS_SETUP) {
            TpsSetupPointSaveActivity.pendingPoint = pointData;
            Intent intent = new Intent();
            intent.putExtra("Position", nIndex);
            intent.setClass(this.getActivity(), TpsSetupPointSaveActivity.class);
            this.getActivity().startActivityForResult(intent, 222);
        } else if (pointData.getPointType().isTps()) {
            TpsPointEditActivity.pointData = pointData;
            Intent intent = new Intent();
            intent.putExtra("Position", nIndex);
            intent.setClass(this.getActivity(), TpsPointEditActivity.class);
            this.getActivity().startActivityForResult(intent, 222);
        } else if (pointData.getPointType().isOffset()) {
            OffsetPointEditActivity.editingPoint = pointData;
            Intent intent = new Intent();
            intent.putExtra("Position", nIndex);
            intent.setClass(this.getActivity(), OffsetPointEditActivity.class);
            this.getActivity().startActivityForResult(intent, 222);
        } else if (pointData.getPointType() == PointType.POINT_TYPE_CALCULATE) {
            ToolsCalculatePointSaveActivity.pendingPoint = pointData;
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), ToolsCalculatePointSaveActivity.class);
            intent.putExtra("Position", nIndex);
            this.getActivity().startActivityForResult(intent, 222);
        } else {
            PointLibraryPointAddActivity.editPoint = pointData;
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), PointLibraryPointAddActivity.class);
            intent.putExtra("Position", nIndex);
            this.getActivity().startActivityForResult(intent, 222);
        }
    }


    // ====================================================
    // 测量点功能列表
    // ====================================================
    protected int getPointFlags() {
        // Bits OR'd into extraType of every point saved by this fragment; the base adds none.
        return 0;
    }


    /**
     * Request code for the query-type picker. onActivityResult checks it before any other code.
     */
    protected int getQueryRequestCode() {
        return 5730;
    }

    /**
     * Passed to the grid adapter on each bind; the base shows no extra columns.
     */
    protected boolean showExtraColumns() {
        return false;
    }


    /**
     * Receives the ids picked from the library under request 237; the base ignores them.
     */
    protected void onRestoredPoints(ArrayList<Long> pointIdsForImport) {
    }

    /**
     * Calls restorePoint for each id, reporting progress from 1 to 100 by integer division (3 ids
     * give 33, 66, 100). It then queries the list again and sends onReload. An empty list skips
     * the loop, so no division by zero occurs. A false progress return stops the loop, but the
     * requery still runs.
     */
    protected void deletePoints(final ArrayList<Long> pointIdsForDelete) {
        if (this.callback != null) {
            this.callback.onBatchModeChanged(true);
        }

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ProjectBackup.getInstance().openStream();
                for (int i = 0; i < pointIdsForDelete.size(); ++i) {
                    if (PointCommonFragment.this.callback != null) {
                        if (!PointCommonFragment.this.callback.updateProgress((i + 1) * 100 / pointIdsForDelete.size())) {
                            break;
                        }
                    }

                    ProjectDatabase.getInstance().restorePoint(pointIdsForDelete.get(i));
                }
                ProjectBackup.getInstance().closeStream();

                queryPoints();

                if (PointCommonFragment.this.callback != null) {
                    PointCommonFragment.this.callback.onReload();
                }
            }
        });

        // 启动线程
        pThread.start();
    }

    /**
     * Hooks the host can call; the base does nothing in this one or in onVisible.
     */
    public void onPrepare() {
    }

    public void onVisible() {
    }

    /**
     * Defers a reload to the next loadData instead of querying now.
     */
    public void markReloadPending() {
        this.bNeedReloadList = true;
    }

    @Override
    public void loadData() {
        // Either reloads or, when nothing is pending, only clears the single selection.
        if (this.bNeedReloadList) {
            this.reloadList();
        } else {
            this.selectionManager.setSelectedPosition(-1);
        }
    }

    @Override
    public boolean clearBatchMode() {
        // Returns true when it left selection mode, so the caller knows the request was consumed.
        // Leaving the mode also unchecks and hides the range button.
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.setSelectionMode(false);
            this.setCheckedValue(R.id.button_Select_Range, false);
            this.setViewVisibility(R.id.button_Select_Range, View.GONE);
            return true;
        }
        return false;
    }

    @Override
    protected void deleteSelectedItems() {
        // The sorted positions go to deleteItems, which turns them into ids before marking
        // anything. deleteItems sends notifyListChanged itself, and notifyDataChanged follows it
        // here.
        if (callback != null) {
            this.callback.onBatchModeChanged(true);
        }

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> listSelect = PointCommonFragment.this.getSelectedIndexes();

                Collections.sort(listSelect);

                deleteItems(listSelect);

                if (callback != null) {
                    callback.notifyDataChanged();
                }
            }
        });
        // 启动线程
        pThread.start();
    }

    @Override
    public void onItemEdit() {
        // Edits the single selected item; with no selection (-1) nothing happens.
        int nIndex = this.selectionManager.getSelectedPosition();

        if (nIndex < 0) {
            return;
        }

        editPoint(nIndex);
    }

    @Override
    public void onItemApply() {
        // Opens the navigation URI for the selected point's latitude and longitude. When the
        // custom language is Chinese or no app handles that URI, a plain geo URI is tried instead,
        // and it is dropped silently if nothing handles it either. Exceptions during the launch
        // are swallowed, and the selection is cleared after the attempt.
        if (selectionManager.getSelectedPosition() < 0) {
            return;
        }

        long lPointId = pointIds.get(selectionManager.getSelectedPosition());
        PointRecord3 pointData = ProjectDatabase.getInstance().getPoint(lPointId);

        tagBLHCoord coord = pointData.getCoord();

        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + coord.getLatitude() + "," + coord.getLongitude());

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            if (AppHelper.isChineseCustomLanguage() || mapIntent.resolveActivity(getContext().getPackageManager()) == null) {
                Uri gmmIntentUri2 = Uri.parse("geo:" + coord.getLatitude() + "," + coord.getLongitude());
                Intent mapIntent2 = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                if (mapIntent2.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(mapIntent2);
                }
            } else {
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                getContext().startActivity(mapIntent);
            }
        } catch (Exception e) {
        }

        this.selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onSelectionChanged() {
        // Keeps the toolbar in step with the selection count. The range button shows only for
        // exactly one item; with two or more it is hidden and unchecked and range mode is turned
        // off. Share needs shareEnabled and at least one item, and Delete needs at least one. The
        // select-all label carries the count, e.g. three items give the label followed by (3).
        int nSelectedItemCount = this.selectionManager.getSelectedPositions().size();

        if (nSelectedItemCount < 2) {
            this.setViewVisibility(R.id.button_Select_Range, (nSelectedItemCount == 1) ? View.VISIBLE : View.GONE);
        } else {
            this.setViewVisibility(R.id.button_Select_Range, View.GONE);
            this.selectionManager.setRangeEnabled(false);
            this.setCheckedValue(R.id.button_Select_Range, false);
        }

        this.setViewVisibility(R.id.button_Share, (shareEnabled && (nSelectedItemCount > 0)) ? View.VISIBLE : View.GONE);
        this.setViewVisibility(R.id.button_Delete, (nSelectedItemCount > 0) ? View.VISIBLE : View.GONE);

        this.setTextValue(R.id.button_Select_All, TextUtil.format2("%s(%d)", AppHelper.getStringById(R.string.button_select_all), nSelectedItemCount));
        this.setCheckedValue(R.id.button_Select_All, this.selectionManager.isAllSelected());
    }

    @Override
    protected void setupAdapter() {
        // Builds the query picker with All, Name and Code, preselecting Name, then wires the
        // buttons and the keyword watcher and binds the grid. It marks a reload as pending so the
        // first loadData fills the list.
        shareEnabled = true;

        CustomTextViewLayoutSelect layoutSelect = rootView.findViewById(R.id.linearLayout_Query);
        layoutSelect.setLabelVisibility(View.GONE);
        layoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_all), QueryType.TYPE_QUERY_ALL.getValue());
        layoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_name), QueryType.TYPE_QUERY_NAME.getValue());
        layoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_code), QueryType.TYPE_QUERY_CODE.getValue());
        layoutSelect.selectById(QueryType.TYPE_QUERY_NAME.getValue());
        layoutSelect.setRequestCode(this.getQueryRequestCode());

        EditText editSelect = rootView.findViewById(R.id.editText_Select);
        editSelect.addTextChangedListener(new TextWatcher() {
            // 上次查询的关键字
            String strLastKeyWord = "";

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a keyword that differs from the previous one triggers a reload, so repeated
                // callbacks with the same text start no query.
                if (strLastKeyWord.equals(PointCommonFragment.this.getTextValue(R.id.editText_Select))) {
                    return;
                }
                strLastKeyWord = PointCommonFragment.this.getTextValue(R.id.editText_Select);
                PointCommonFragment.this.reloadList();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        this.setClickListener(R.id.button_Add, this);
        this.setClickListener(R.id.button_Restore, this);
        this.setClickListener(R.id.button_Library, this);
        this.setClickListener(R.id.button_Import, this);
        this.setClickListener(R.id.button_Export, this);
        this.setClickListener(R.id.button_OK, this);

        // Passing the base class's inputView again also binds the query box to it.
        this.setInputView(inputView);

        bindGridAdapter();

        bNeedReloadList = true;
    }


    // ====================================================
    // 测量点
    // ====================================================
    @Override
    protected void deleteItem(int index) {
        // Marks one record deleted and drops its position from pointIds on the caller's thread, so
        // later positions shift down by one.
        if (index < 0) {
            return;
        }

        long lPointId = pointIds.get(index);
        ProjectDatabase.getInstance().markPointDeleted(lPointId);

        pointIds.remove(index);
    }

    /**
     * All positions are turned into ids before any change, so the marking does not depend on
     * positions that shift. Progress runs from 1 to 100 by integer division. A false return stops
     * the loop, and only the ids actually marked are removed from the shown list.
     */
    @Override
    protected void deleteItems(ArrayList<Integer> listSelectedItemIndex) {
        ArrayList<Long> listSelectedItemId = new ArrayList<>();

        // Search All Selected Item Id
        for (int i = 0; i < listSelectedItemIndex.size(); ++i) {
            listSelectedItemId.add(pointIds.get(listSelectedItemIndex.get(i)));
        }

        final ArrayList<Long> deletedIds = new ArrayList<>();
        ProjectBackup.getInstance().openStream();
        for (int i = 0; i < listSelectedItemId.size(); i++) {
            if (callback != null) {
                if (!callback.updateProgress((i + 1) * 100 / listSelectedItemId.size())) {
                    break;
                }
            }

            ProjectDatabase.getInstance().markPointDeleted(listSelectedItemId.get(i));
            deletedIds.add(listSelectedItemId.get(i));
        }
        ProjectBackup.getInstance().closeStream();

        // The shown list drops the deleted ids on the UI thread, where the grid reads it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pointIds.removeAll(deletedIds);
                selectionManager.notifyDataSetChanged();
            }
        });

        if (callback != null) {
            callback.notifyListChanged();
        }
    }

    @Override
    protected void shareItems() {
        // Picks the share type from the subclass, then builds the share text on a background
        // thread. Points are added inline, one line each joined by CRLF, until the text passes 256
        // characters. At that point the whole selection is written to a cache file named by the
        // MD5 of the inline text so far, and the message gains two ellipsis lines.
        if (this.callback != null) {
            this.callback.onBatchModeChanged(true);
        }

        FunctionType functionType = FunctionType.TYPE_FUNCTION_POINT_LIST;
        if (this instanceof PointLibrarySelectPilingListFragment) {
            functionType = FunctionType.TYPE_FUNCTION_PILING_POINT_LIST;
        } else if (this instanceof PointLibrarySelectStakeListFragment) {
            functionType = FunctionType.TYPE_FUNCTION_STAKE_POINT_LIST;
        }
        final FunctionType finalShareFunctionType = functionType;

        // 动作线程
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> listSelectIndex = PointCommonFragment.this.selectionManager.getSelectedPositions();

                String strShareData = "";
                String strDataFile = "";

                for (int i = 0; i < listSelectIndex.size(); ++i) {
                    // The length is checked before each point is added, so inline text can end
                    // well past 256 characters. With 100-character lines, three points give 304
                    // characters and stay inline, while a fourth selected point switches to the
                    // file.
                    if (strShareData.length() > 256) {
                        // 缓存共享文件
                        strDataFile = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strShareData));
                        break;
                    }

                    long lPointId = PointCommonFragment.this.pointIds.get(listSelectIndex.get(i));

                    PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointId);

                    String strPointText = "";
                    // BLH is used for input points stored as BLH, or when the grid shows BLH and
                    // the point type value is below the TPS survey type. Otherwise north, east and
                    // height are used, with the coordinate-type field left empty so both forms
                    // keep seven comma-separated fields.
                    if ((pointRecord.getPointType().isInput() && (pointRecord.getCoordType() == CoordType.TYPE_COORD_BLH))
                            || (((PointGridAdapter) (PointCommonFragment.this.selectionManager)).isBlhDisplay() && pointRecord.getPointType().getValue() < PointType.POINT_TYPE_TPS_SURVEY.getValue())) {
                        tagBLHCoord pBLH = pointRecord.getCoord();

                        strPointText =
                                TextUtil.format2("%s,%s,%.10f,%.10f,%.4f,%d,%s", pointRecord.name, pointRecord.code, pBLH.getLatitude(), pBLH.getLongitude(), pBLH.getHeight(),
                                        pointRecord.getCoordType().getValue(), pointRecord.getDateTime().toString());
                    } else {
                        tagNEhCoord nehCoord = pointRecord.getNehCoord();

                        strPointText =
                                TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,,%s", pointRecord.name, pointRecord.code, nehCoord.getNorth(), nehCoord.getEast(), nehCoord.getHeight(),
                                        pointRecord.getDateTime().toString());
                    }

                    if (!strShareData.isEmpty()) {
                        strShareData += "\r\n";
                    }
                    strShareData += strPointText;
                }

                if (strDataFile.length() > 0) {
                    TextFileAccess fileAccess = new TextFileAccess(strDataFile);

                    // The file gets every selected point, including those already in the inline
                    // text. If it cannot be opened, the path is cleared and only the inline text
                    // is shared, without the ellipsis lines.
                    if (fileAccess.openForWrite()) {
                        strShareData += "\r\n......\r\n......";
                        for (int i = 0; i < listSelectIndex.size(); ++i) {
                            if (callback != null) {
                                // Progress covers only the file pass. A false return leaves the
                                // file holding the points written so far, and the share still goes
                                // out.
                                if (!callback.updateProgress((i + 1) * 100 / listSelectIndex.size())) {
                                    break;
                                }
                            }

                            long lPointId = PointCommonFragment.this.pointIds.get(listSelectIndex.get(i));

                            PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointId);

                            String strPointText = "";
                            if ((pointRecord.getPointType().isInput() && (pointRecord.getCoordType() == CoordType.TYPE_COORD_BLH))
                                    || (((PointGridAdapter) (PointCommonFragment.this.selectionManager)).isBlhDisplay() && pointRecord.getPointType().getValue() < PointType.POINT_TYPE_TPS_SURVEY.getValue())) {
                                tagBLHCoord pBLH = pointRecord.getCoord();

                                strPointText =
                                        TextUtil.format2("%s,%s,%.10f,%.10f,%.4f,%d,%s\r\n", pointRecord.name, pointRecord.code, pBLH.getLatitude(), pBLH.getLongitude(),
                                                pBLH.getHeight(), pointRecord.getCoordType().getValue(), pointRecord.getDateTime().toString());
                            } else {
                                tagNEhCoord nehCoord = pointRecord.getNehCoord();

                                strPointText =
                                        TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,,%s\r\n", pointRecord.name, pointRecord.code, nehCoord.getNorth(), nehCoord.getEast(),
                                                nehCoord.getHeight(), pointRecord.getDateTime().toString());
                            }
                            fileAccess.writeString(strPointText);
                        }

                        fileAccess.closeStreams();
                    } else {
                        strDataFile = "";
                    }
                }

                if (callback != null) {
                    callback.onShareReady(finalShareFunctionType, strShareData, strDataFile);
                }
            }
        });

        // 启动线程
        pThread.start();
    }

    @Override
    public void onClick(View view) {
        // Routes toolbar clicks; ids not handled here go to the base class.
        switch (view.getId()) {
            case R.id.button_Add:
                openAddPointActivity();
                break;

            case R.id.button_Export:
                // Before export, the piling and stake-list fragments reset the record ids held by
                // PilingReportFormat, and other fragments reset the FormatFieldList selection.
                if (this instanceof PointLibraryPilingPointFragment) {
                    PilingReportFormat.getInstance().setRecordIds(null);
                } else if (this instanceof PointLibrarySelectStakeListFragment) {
                    PilingReportFormat.getInstance().setRecordIds(null);
                } else {
                    FormatFieldList.getInstance().setSelection(null);
                }
                exportData();
                break;

            case R.id.button_Import:
                startImport();
                break;

            case R.id.button_Library:
                openPointLibrary();
                break;

            case R.id.button_OK:
                onOkClicked();
                break;

            case R.id.button_Restore:
                openRestoreDeleted();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The reload flag reads false while the base class runs, so a loadData reached from that
        // call does not reload. The value from before the call is then put back, replacing
        // anything set during it.
        boolean bNeedReload = bNeedReloadList;
        bNeedReloadList = false;

        super.onActivityCreated(savedInstanceState);
        bNeedReloadList = bNeedReload;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched by request code. The query picker's code is handled alone, and
        // every other code first goes to the base class. Point results are acted on only with
        // result code 998, and result code 100 for request 196 starts saveImportedPoints.
        if (requestCode == this.getQueryRequestCode()) {
            CustomTextViewLayoutSelect layoutSelect = rootView.findViewById(R.id.linearLayout_Query);
            layoutSelect.onIntentResult(data);

            // A new query type reloads only when a keyword is present; with an empty box the list
            // stays as it is.
            if (!this.getTextValue(R.id.editText_Select).isEmpty()) {
                reloadList();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            if (998 == resultCode) {
                if (194 == requestCode) {
                    // 添加测量点
                    PointRecord3 pPoint = PointLibraryPointAddActivity.editPoint;
                    pPoint.extraType = pPoint.extraType | this.getPointFlags();

                    long lPointId = this.savePoint(pPoint);
                    pointIds.add(lPointId);

                    PointLibraryPointAddActivity.editPoint = null;

                    if (callback != null) {
                        callback.notifyListChanged();
                    }
                } else if (222 == requestCode) {
                    // 编辑控制点
                    if (data != null) {
                        // The type from the result picks which editor's static slot holds the
                        // edited point, in the same order as editPoint. A missing extra reads as
                        // type 0.
                        PointType pointType = PointType.fromValue(data.getIntExtra("PointType", 0));
                        PointRecord3 pPoint;
                        if (pointType.isSurvey()) {
                            if (pointType == PointType.POINT_TYPE_SURVEY_CONTROL) {
                                pPoint = ControlPointEditActivity.controlPointData;
                                ControlPointEditActivity.controlPointData = null;
                            } else if (pointType == PointType.POINT_TYPE_SURVEY_BASE) {
                                pPoint = SaveBasePointActivity.editingPoint;
                                SaveBasePointActivity.editingPoint = null;
                            } else {
                                pPoint = SurveyPointEditActivity.editingPoint;
                                SurveyPointEditActivity.editingPoint = null;
                            }
                        } else if (pointType == PointType.POINT_TYPE_SURVEY_AVERAGE) {
                            pPoint = AveragePointEditActivity.averagePoint;
                            AveragePointEditActivity.averagePoint = null;
                        } else if (pointType == PointType.POINT_TYPE_TPS_SETUP) {
                            pPoint = TpsSetupPointSaveActivity.pendingPoint;
                            TpsSetupPointSaveActivity.pendingPoint = null;
                        } else if (pointType.isTps()) {
                            pPoint = TpsPointEditActivity.pointData;
                            TpsPointEditActivity.pointData = null;
                        } else if (pointType.isOffset()) {
                            pPoint = OffsetPointEditActivity.editingPoint;
                            OffsetPointEditActivity.editingPoint = null;
                        } else if (pointType == PointType.POINT_TYPE_CALCULATE) {
                            pPoint = ToolsCalculatePointSaveActivity.pendingPoint;
                            ToolsCalculatePointSaveActivity.pendingPoint = null;
                        } else {
                            pPoint = PointLibraryPointAddActivity.editPoint;
                            PointLibraryPointAddActivity.editPoint = null;
                        }

                        if (pPoint != null) {
                            // Only the database is updated; the id stays in pointIds, so the grid
                            // position remains valid.
                            ProjectDatabase.getInstance().updatePoint(pPoint);
                        }
                    }
                } else if (237 == requestCode) {
                    // 导入放样点
                    onRestoredPoints(PointLibraryActivityV2.selectedPointIds);
                } else if (260 == requestCode) {
                    // 恢复删除的数据
                    deletePoints(PointLibraryActivityV2.selectedPointIds);
                } else if (234 == (0xFFFF & requestCode)) {
                    // 导入数据文件
                    if (data != null) {
                        // Only the low 16 bits of the request code were compared above, so 234
                        // matches even when higher bits are set. The format id defaults to -1 when
                        // the extra is absent.
                        final int nFormatId = data.getIntExtra("FormatKeyId", -1);
                        final String strFile = data.getStringExtra("RootPath");

                        if (callback != null) {
                            callback.onBatchModeChanged(true);
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The file is read off the UI thread. Failure ends with
                                // onFinished(false). Success only reports
                                // onRestoreDone, and saving is left to the host.
                                boolean bReaded = PointFileFormat.getInstance().importFile(nFormatId, strFile);

                                if (!bReaded) {
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                    return;
                                }

                                if (callback != null) {
                                    callback.onRestoreDone();
                                }
                            }
                        }).start();
                    }
                }
            } else if (100 == resultCode) {
                if (196 == requestCode) {
                    // Saves the records already read into PointFileFormat, with the duplicate-name
                    // check.
                    this.saveImportedPoints();
                }
            }

            // For request 222 every editor slot is cleared, whatever the result code, so a
            // cancelled edit leaves no record in a static field.
            if (222 == requestCode) {
                ControlPointEditActivity.controlPointData = null;
                SaveBasePointActivity.editingPoint = null;
                OffsetPointEditActivity.editingPoint = null;
                TpsPointEditActivity.pointData = null;
                TpsSetupPointSaveActivity.pendingPoint = null;
                AveragePointEditActivity.averagePoint = null;
                ToolsCalculatePointSaveActivity.pendingPoint = null;
                SurveyPointEditActivity.editingPoint = null;
                PointLibraryPointAddActivity.editPoint = null;
            }
        }
    }

    // ====================
    // 分享坐标
    // ====================
    @Override
    public void onItemShare() {
        // Shares one selected point as a single line, in the same BLH or north-east-height format
        // as shareItems, with the share type picked from the subclass. The id is read through the
        // adapter's getItem rather than from pointIds, and the share screen is started with
        // request 272.
        int nIndex = selectionManager.getSelectedPosition();

        if (nIndex < 0) {
            return;
        }

        long lPointId = (Long) selectionManager.getItem(nIndex);

        PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointId);

        String strShareData = "";

        if ((pointRecord.getPointType().isInput() && (pointRecord.getCoordType() == CoordType.TYPE_COORD_BLH))
                || (((PointGridAdapter) selectionManager).isBlhDisplay() && pointRecord.getPointType().getValue() < PointType.POINT_TYPE_TPS_SURVEY.getValue())) {
            tagBLHCoord pBLH = pointRecord.getCoord();
            strShareData = TextUtil.format2("%s,%s,%.10f,%.10f,%.4f,%d,%s", pointRecord.name, pointRecord.code, pBLH.getLatitude(), pBLH.getLongitude(), pBLH.getHeight(),
                    pointRecord.getCoordType().getValue(), pointRecord.getDateTime().toString());
        } else {
            tagNEhCoord nehCoord = pointRecord.getNehCoord();

            strShareData = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,,%s", pointRecord.name, pointRecord.code, nehCoord.getNorth(), nehCoord.getEast(), nehCoord.getHeight(),
                    pointRecord.getDateTime().toString());
        }

        Intent intent = new Intent();
        intent.setClass(this.getActivity(), ShareDataUploadActivity.class);
        if (this instanceof PointLibraryPilingPointFragment) {
            intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_PILING_POINT_LIST.getCode());
        } else if (this instanceof PointLibrarySelectStakeListFragment) {
            intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_STAKE_POINT_LIST.getCode());
        } else {
            intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_POINT_LIST.getCode());
        }
        intent.putExtra("ShareContent", strShareData);
        this.getActivity().startActivityForResult(intent, 272);
    }
}
