/*
 * Lists the points that carry this point-type attachment, opens them for editing, deletes them,
 * and exports them to .swd or .dat text files. pointIds holds the database ids in display order
 * and is shared with the grid adapter, so every change to it changes the rows shown. Edits go
 * through the static record slot of the edit activity and are written back in onActivityResult.
 * Export runs on a worker thread that reports to the UI through messageHandler.
 */
package com.melvilor.survey.electric.sw;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.ResponseParser;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ElectricPointAdapter3;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutElement;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ElectricPointLibraryActivity_SW extends CommonGridBaseActivity {

    /**
     * Positions used by the grid, delete and edit calls are indexes into this list.
     */
    private ArrayList<Long> pointIds = new ArrayList<>();

    /**
     * The handler is created with the activity on the main thread, so it runs worker messages
     * there. Codes 1 and 2 toggle the waiting view, 3 reloads, 7 reports export success after a
     * reload, and 8 reports failure.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setWaitingVisible(true);
                break;

            case 2:
                setWaitingVisible(false);
                break;

            case 3:
                reloadPoints();
                break;
            
            case 7: {
                reloadPoints();
                clearTextById(R.string.string_prompt_export_file_succeed);
                CustomWaittingLayout wittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                wittingLayout.setVisibility(View.GONE);
            }
                break;
                
            case 8: {
                clearTextById(R.string.string_prompt_export_file_failed);
                CustomWaittingLayout wittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                wittingLayout.setVisibility(View.GONE);
            }
                break;

            }
        }
    };

    /**
     * The selection is reset because positions from before the reload may point at different
     * points.
     */
    private void reloadPoints() {
        pointIds.clear();
        pointIds.addAll(ProjectDatabase.getInstance().getElectricSwPointIds());
        this.selectionManager.setSelectedPosition(-1);
    }
    
    /**
     * The first row holds nine localized column labels. Each point row then writes nine values and
     * ends with a trailing comma; all text is encoded as GB18030.
     */
    private boolean exportDatFile(ArrayList<PointRecord3> pointRecordlist, final String fileName) {
        TextFileAccess pointFileAccess = new TextFileAccess(fileName);
        if (pointFileAccess.openForWrite()) {
            pointFileAccess.writeStringWithCharset(TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                    getString(R.string.label_point_detail_name), getString(R.string.label_point_detail_north),
                    getString(R.string.label_point_detail_east), getString(R.string.label_point_detail_elevation),
                    getString(R.string.label_point_detail_code), getString(R.string.string_mileage), getString(R.string.string_sw_object),
                    getString(R.string.string_sw_geology), getString(R.string.string_remark)), "GB18030");

            for (int i = 0; i < pointRecordlist.size(); i++) {
                PointRecord3 tmpRecord = pointRecordlist.get(i);
                StakeoutElement stakeoutElement = tmpRecord.stakeoutData;
                SwPointRecord  pointAttachment = (SwPointRecord) tmpRecord.attachment;
                
                // The attachment's mileage is set from the stakeout end distance only in the
                // loaded copy. A point without stakeout data exports mileage 0.0.
                if (null != stakeoutElement) {
                    pointAttachment.mileage = stakeoutElement.endDistance;
                }

                tagNEhCoord nehCoord = tmpRecord.getNehCoord();
                pointFileAccess.writeStringWithCharset(TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s,\r\n", 
                        pointAttachment.name, 
                        TextUtil.formatDouble(nehCoord.getNorth()), 
                        TextUtil.formatDouble(nehCoord.getEast()), 
                        TextUtil.formatDouble(nehCoord.getHeight()),
                        pointAttachment.getCode(),
                        TextUtil.formatDouble(null == stakeoutElement ? 0.0 : stakeoutElement.endDistance),
                        pointAttachment.pointType.getName(),
                        pointAttachment.geologyType.getName(),
                        pointAttachment.remark), "GB18030");
            }

            pointFileAccess.closeStreams();
            return true;
        }
        // Also reached when the file cannot be opened for writing, which the handler reports as a
        // failed export.
        return false;
    }
    
    /**
     * Runs on the export thread and loads every listed point in full. Points without this
     * attachment type are skipped. An empty result, or a name ending in neither .swd nor .dat in
     * any letter case, returns false.
     */
    private boolean exportPointFile(final String fileName) {
        ArrayList<PointRecord3> pointRecordlist = new ArrayList<PointRecord3>();
        for (int i = 0; i < pointIds.size(); i++) {
            PointRecord3 tmpRecord = ProjectDatabase.getInstance().loadPoint(pointIds.get(i), true, true);
            if (null != tmpRecord && null != tmpRecord.attachment && tmpRecord.attachment instanceof SwPointRecord) {
                pointRecordlist.add(tmpRecord);
            }
        }
        
        if (pointRecordlist.size() <= 0) {
            return false;
        }

        if (fileName.toLowerCase().endsWith(".swd")) {
            return exportSwdFile(pointRecordlist, fileName);
        } else if (fileName.toLowerCase().endsWith(".dat")) {
            return exportDatFile(pointRecordlist, fileName);
        }
        return false;
    }
    
    private boolean exportSwdFile(ArrayList<PointRecord3> pointRecordlist, final String fileName) {
        TextFileAccess pointFileAccess = new TextFileAccess(fileName);
        if (pointFileAccess.openForWrite()) {
            // The first line carries the app version; each point line has nine values followed by
            // L and a checksum.
            pointFileAccess.writeStringWithCharset(TextUtil.format2("Rem Version V%s\r\n", AppHelper.getVersionName()), "GB18030");

            for (int i = 0; i < pointRecordlist.size(); i++) {
                PointRecord3 tmpRecord = pointRecordlist.get(i);
                StakeoutElement stakeoutElement = tmpRecord.stakeoutData;
                SwPointRecord  pointAttachment = (SwPointRecord) tmpRecord.attachment;
                
                if (null != stakeoutElement) {
                    pointAttachment.mileage = stakeoutElement.endDistance;
                }

                tagNEhCoord nehCoord = tmpRecord.getNehCoord();
                String strPoint = TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s,L", 
                        pointAttachment.name, 
                        TextUtil.formatDouble(nehCoord.getNorth()), 
                        TextUtil.formatDouble(nehCoord.getEast()), 
                        TextUtil.formatDouble(nehCoord.getHeight()),
                        pointAttachment.getCode(),
                        TextUtil.formatDouble(null == stakeoutElement ? 0.0 : stakeoutElement.endDistance),
                        pointAttachment.pointType.getName(),
                        pointAttachment.geologyType.getName(),
                        pointAttachment.remark);

                byte[] coordByte = new byte[0];
                try {
                    coordByte = strPoint.getBytes("GB18030");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // checksum of the encoded line, appended as "*XXXXXXXX"
                long sum = ResponseParser.calcChecksum(coordByte, 0, coordByte.length);

                pointFileAccess.writeStringWithCharset(strPoint + String.format("*%08X\r\n", sum), "GB18030");
            }

            pointFileAccess.closeStreams();
            return true;
        }
        return false;
    }

    /**
     * Progress messages are posted in order: 1 before the work, then 7 or 8. The waiting view is
     * hidden by those handlers, not by code 2.
     */
    private void startExport(final String fileName) {
        final Handler handler = messageHandler;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(1);
                if (exportPointFile(fileName)) {
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(8);
                }

            }
        });
        thread.start();
    }

    @Override
    public void onItemClicked(int position) {
        // In selection mode a tap toggles the row; otherwise it opens the editor.
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.toggleSelection(position);
        } else {
            editPoint(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electric_point_library;
    }

    @Override
    protected void setupAdapter() {
        setVisibilityById(R.id.button_Export, View.VISIBLE);
        setVisibilityById(R.id.button_Add, View.GONE);
        setVisibilityById(R.id.button_OK, View.GONE);
        setVisibilityById(R.id.linearLayout_DisplayMode, View.GONE);

        setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_SW.getDisplayName()));

        // The adapter is built once and keeps a reference to pointIds. If construction throws, no
        // adapter is set and no points are loaded.
        try {
            if (this.selectionManager == null) {
                this.selectionManager = new ElectricPointAdapter3(this, this, pointIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.gridView.setAdapter(this.selectionManager);
        reloadPoints();
    }

    @Override
    protected void onAddItem() {

    }

    /**
     * The point is marked deleted in the database before it leaves the list, so a failed lookup at
     * this position does neither.
     */
    @Override
    protected void deleteItem(int position) {
        long pointId = pointIds.get(position);
        ProjectDatabase.getInstance().markPointDeleted(pointId);
        pointIds.remove(position);
    }

    // 编辑桩号 (根据位置)
    @Override
    public void onItemEdit() {
        int position = this.selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }

        editPoint(position);
    }

    @Override
    protected void confirmSelection() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> positionList) {
        // Ids are gathered first because removing by index would shift later positions. With
        // positions 1 and 3 in [a, b, c, d], removing index 1 turns index 3 out of range. remove
        // is then called with a Long, which removes by value.
        ArrayList<Long> deleteIds = new ArrayList<Long>();

        for (int i = 0; i < positionList.size(); i++) {
            deleteIds.add(pointIds.get(positionList.get(i)));
        }

        for (int i = 0; i < deleteIds.size(); i++) {
            ProjectDatabase.getInstance().markPointDeleted(deleteIds.get(i));
            pointIds.remove(deleteIds.get(i));
        }

        this.selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void importItems() {
        
    }

    @Override
    protected void exportItems() {
        // The selector offers two export formats and a typed file name. Its root folder is the
        // project export path for one app id and the general export path otherwise.
        Intent intent = new Intent(this, FileSelectActivity.class);
        ArrayList<String> formatList = new ArrayList<>();
        formatList.add(TextUtil.format2("%s(*.swd)", getString(R.string.string_electric_survey_data)));
        formatList.add(TextUtil.format2("%s(*.dat)", getString(R.string.string_electric_survey_data)));

        intent.putExtra("InputNameEnable", true);

        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
            intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
        } else {
            intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
        }

        intent.putStringArrayListExtra("FileFormatList", formatList);

        startActivityForResult(intent, R.id.button_Export);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 998 && data != null) {

            if (requestCode == R.id.button_Add) {
                reloadPoints();
            } else if (requestCode == R.id.button_Edit) {
                PointRecord3 editPointRecord3 = null;

                // The stored record is taken from the editor's static slot only when the result
                // says survey point. The slot is cleared before the database update.
                if (com.melvilor.base.PointType.fromValue(data.getIntExtra("PointType", 0)).isSurvey()) {
                    editPointRecord3 = ElectricPointEditActivity_SW.editingRecord;
                    ElectricPointEditActivity_SW.editingRecord = null;
                }
                
                if (null != editPointRecord3) {
                    ProjectDatabase.getInstance().updatePoint(editPointRecord3);
                    this.selectionManager.setSelectedPosition(-1);
                }
            } else if (requestCode == R.id.button_Export) {
                String tmpPath = data.getStringExtra("RootPath");
                if (null != tmpPath) {
                    startExport(tmpPath);
                }
            }
        }

        // The static slot is cleared after every edit return, including cancels, so a stale record
        // is never read back.
        if (requestCode == R.id.button_Edit)
            ElectricPointEditActivity_SW.editingRecord = null;
    }

    /**
     * Loads the point into the editor's static slot before launch, because the editor finishes at
     * once when that slot is empty.
     */
    protected void editPoint(int position) {
        if (position < 0) {
            return;
        }

        long pointId = pointIds.get(position);

        ElectricPointEditActivity_SW.editingRecord = ProjectDatabase.getInstance().loadPoint(pointId, false, true);

        Intent intent = new Intent();
        intent.putExtra("Position", position);
        intent.setClass(this, ElectricPointEditActivity_SW.class);

        startActivityForResult(intent, R.id.button_Edit);
    }

    @Override
    protected void shareItems() {
        
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    protected void toggleBatchMode() {

    }

    @Override
    public void openItem(int position) {
    }
}
