/*
 * Edits the ordered point list of an electric line and saves it as a line file registered in the
 * electric line library. setupAdapter reads intent flags to choose between library mode, where
 * points come from a library file or from coordinate arrays, and stakeout mode, where they are
 * copied from StakeoutDisplay. Child screens for coordinate input, the point library, import,
 * export and line picking are started with startActivityForResult, keyed by a view id.
 * onActivityResult merges their results into the shared pointList that the grid adapter is built
 * over. Result code 998 marks success for both child screens and this screen's own result, and
 * background import and export report progress through messageHandler.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FormatField;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.PointFileFormat2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;

import java.io.File;
import java.util.ArrayList;

public class ElectricLineActivity extends CommonGridBaseActivity {

    /**
     * Set from the "PolylineLibrary" extra in setupAdapter; it decides whether a plain click edits
     * a point, whether the name field is enabled, and whether the start mileage field and normal
     * function bar are shown.
     */
    private boolean polylineLibraryMode = false;
    /**
     * When true, a plain click hands the clicked position back to the caller through openItem;
     * setupAdapter forces it on for the angle bisector case.
     */
    private boolean selectPointMode = false;
    /**
     * The one list that the adapter, deletion, import, export and saving all work on; its order is
     * the line's vertex order.
     */
    private ArrayList<PointEntity> pointList = new ArrayList<>();

    /**
     * Clears the static selection before opening the library, so a selection left from an earlier
     * visit cannot be read back in onActivityResult if the library returns without setting a new
     * one.
     */
    private void openPointLibrary() {
        PointLibraryActivityV2.selectedPointIds = null;
        Intent intent = new Intent();
        intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
        intent.setClass(this, PointLibraryActivityV2.class);
        startActivityForResult(intent, R.id.button_Library);
    }

    /**
     * A negative index, such as -1 from onItemEdit when nothing is selected, does nothing; x is
     * sent as north, y as east and z as height, and Position lets the result handler replace the
     * same slot.
     */
    private void editPoint(int index) {
        if (index < 0) return;

        PointEntity pointEntity = (PointEntity) selectionManager.getItem(index);

        Intent intent = new Intent();
        intent.putExtra("VaildCoordType", 1);
        intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
        intent.putExtra("InputName", true);
        intent.putExtra("PointName", pointEntity.name);
        intent.putExtra("PointNorth", pointEntity.x);
        intent.putExtra("PointEast", pointEntity.y);
        intent.putExtra("PointHeight", pointEntity.z);
        intent.putExtra("Position", index);
        intent.setClass(this, CoordinateInputActivity.class);
        startActivityForResult(intent, R.id.button_Edit);
    }

    /**
     * -1 stands for no selected item in the selection manager.
     */
    private void clearSelection() {
        selectionManager.setSelectedPosition(-1);
    }

    public void onRefresh() {

    }

    /**
     * Uses the same extras as editPoint but sends no preset values and no Position, so the
     * returned point is appended instead of replacing one.
     */
    @Override
    protected void onAddItem() {
        Intent intent = new Intent();
        intent.putExtra("VaildCoordType", 1);
        intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
        intent.putExtra("InputName", true);
        intent.setClass(this, CoordinateInputActivity.class);
        startActivityForResult(intent, R.id.button_Add);
    }

    /**
     * The checks run in order: batch selection toggles the item first, library mode edits the
     * point, and otherwise openItem runs, which acts only in select-point mode.
     */
    @Override
    public void onItemClicked(int position) {
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(position);
        } else if (polylineLibraryMode) {
            editPoint(position);
        } else {
            openItem(position);
        }
    }

    @Override
    protected void deleteItem(int position) {
        // Removes by index from the shared list.
        pointList.remove(position);
    }

    @Override
    public void onItemEdit() {
        editPoint(selectionManager.getSelectedPosition());
    }
    @Override
    protected void deleteItems(ArrayList<Integer> selectedItems) {
        // Walks the indexes from last to first, assuming they are ascending, so earlier removals
        // don't shift later ones; for selected [1, 3] it removes 3 and then 1, while a forward
        // walk would remove 1 and then the old item 4. intValue() makes this call remove(int)
        // rather than remove(Object).
        for (int i = selectedItems.size() - 1; i >= 0; --i) {
            pointList.remove(selectedItems.get(i).intValue());
        }
    }

    @Override
    protected void setupAdapter() {
        // Both flags come from the starting intent and must be read before the views and the list
        // are set up below.
        polylineLibraryMode = getIntent().getBooleanExtra("PolylineLibrary", false);
        selectPointMode = getIntent().getBooleanExtra("SelectPoint", false);
        if (polylineLibraryMode) setTitleText(getString(R.string.string_polyline_file));

        setViewEnabled(R.id.editText_Name, polylineLibraryMode);
        setVisibilityById(R.id.imageView_Select, polylineLibraryMode ? View.GONE : View.VISIBLE);
        setVisibilityById(R.id.editText_StartMileage, polylineLibraryMode ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layout_function_normal, polylineLibraryMode ? View.VISIBLE : View.GONE);


        CustomInputView customInputView = findViewById(R.id.inputViewCustom);
        // Name and mileage fields are bound to the custom keyboard only when that view exists in
        // the layout and the system config is ready.
        if (null != customInputView && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, customInputView);
            bindInputView(R.id.editText_StartMileage, customInputView);
        }

        if (polylineLibraryMode) {
            String filePath = getIntent().getStringExtra("PolylineLineFilePath");
            // Looks the line up by its path; when found, the line is read through loadFromString
            // with the entry's full path, and its points, name and start mileage fill the screen.
            ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().findLine(filePath);
            if (electricFileInfo != null) {
                ElectricLine line = new ElectricLine();
                line.loadFromString(electricFileInfo.getFullPath());
                for (int i = 0; i < line.getPointCount(); ++i) pointList.add(line.getPoint(i));

                setTextById(R.id.editText_Name, line.getLineName());
                setDistanceValue(R.id.editText_StartMileage, line.getStartMileage());
            } else {
                // Falls back to three parallel coordinate arrays; the loop runs over the north
                // array's length, so the east and height arrays must be at least as long, and
                // points are named by their 1-based index, "1", "2" and so on.
                double[] coordValuesN = getIntent().getDoubleArrayExtra("CoordNorths");
                double[] coordValuesE = getIntent().getDoubleArrayExtra("CoordEasts");
                double[] coordValuesH = getIntent().getDoubleArrayExtra("CoordHeights");

                if (coordValuesN != null && coordValuesE != null && coordValuesH != null) {
                    for (int i = 0; i < coordValuesN.length; ++i) {
                        PointEntity pointEntity = new PointEntity();
                        pointEntity.name = String.valueOf(i + 1);
                        pointEntity.x = coordValuesN[i];
                        pointEntity.y = coordValuesE[i];
                        pointEntity.z = coordValuesH[i];
                        pointList.add(pointEntity);
                    }
                }
            }
        } else {
            setTextById(R.id.editText_Name, StakeoutDisplay.getInstance().getLineName());
            setDistanceValue(R.id.editText_StartMileage, StakeoutDisplay.getInstance().getStartMileage());
            // Lists only the interior points and forces select-point mode, so a returned position
            // is an index into this shorter list; with 5 stakeout points, indexes 1 to 3 are
            // added, and clicking position 0 means stakeout point 1.
            if (getIntent().getBooleanExtra("AngleBisectorPoint", false)) {
                selectPointMode = true;
                for (int i = 1; i < StakeoutDisplay.getInstance().getPointCount() - 1; ++i) {
                    pointList.add(StakeoutDisplay.getInstance().getPoint(i));
                }
            } else {
                for (int i = 0; i < StakeoutDisplay.getInstance().getPointCount(); ++i) {
                    pointList.add(StakeoutDisplay.getInstance().getPoint(i));
                }
            }
        }

        setClickListenerById(R.id.button_Library, (View view) -> openPointLibrary());

        try {
            // The adapter is built only once, over pointList itself, so later changes to the list
            // go through the same object; if construction throws, setup returns before the grid
            // gets an adapter.
            if (selectionManager == null) {
                selectionManager = new FormatField(this, this, pointList);

                ((FormatField) selectionManager).setLibraryMode(polylineLibraryMode);
                // Start mileage is passed to the adapter only in stakeout mode.
                if (!polylineLibraryMode) {
                    ((FormatField) selectionManager).setStartMileage(StakeoutDisplay.getInstance().getStartMileage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);
        clearSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electric_line_edit;
    }

    @Override
    public void finish() {
        // Back first hides the custom input view when it is showing, and the screen closes only on
        // a later call.
        View view = findViewById(R.id.inputViewCustom);
        if (null != view && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return;
        }

        super.finish();
    }

    /**
     * 显示导出选项
     */
    @Override
    protected void exportItems() {
        // Nothing is exported from an empty list; otherwise the points go to the shared
        // PointFileFormat2 instance, and the config picks which export screen to open.
        if (pointList.size() <= 0) return;
        PointFileFormat2.getInstance().setPoints(pointList);
        boolean bVersion2 = AppHelper.getConfig().isNotMiniSurvey();
        Intent intent = new Intent();
        intent.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
        if (bVersion2) intent.setClass(this, DataFormatExportActivityV2.class);
        else intent.setClass(this, DataFormatExportActivity.class);
        startActivityForResult(intent, R.id.button_Export);
    }

    @Override
    protected void shareItems() {

    }

    @Override
    protected void importItems() {
        // Only passes the current format code; the file is read later in onActivityResult, once
        // the user has picked a format and path.
        boolean bVersion2 = AppHelper.getConfig().isNotMiniSurvey();
        Intent intent = new Intent();
        intent.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
        if (bVersion2) intent.setClass(this, DataFormatImportActivityV2.class);
        else intent.setClass(this, DataFormatImportActivityV2.class);
        startActivityForResult(intent, R.id.button_Import);
    }

    @Override
    protected void confirmSelection() {
        // An empty name or one with illegal characters stops the save with a prompt.
        String strName = getTextById(R.id.editText_Name);
        if (strName.isEmpty()) {
            clearTextById(R.string.string_prompt_input_name_error);
            return;
        }

        if (TextUtil.containsIllegalChar(strName)) {
            clearTextById(R.string.string_prompt_name_error);
            return;
        }

        // Position is -1 for a new line, so getLine yields no entry and a file is created.
        int position = getIntent().getIntExtra("Position", -1);
        ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().getLine(position);
        if (null == electricFileInfo) {
            electricFileInfo = new ElectricFileInfo();
            // The file name comes from the line name, and a numeric suffix is added until the name
            // is free: if "@/A.elf" exists it tries "@/A_1.elf", then "@/A_2.elf", and so on.
            electricFileInfo.filePath = TextUtil.format2("@/%s.elf", strName);
            for (int iAppendId = 0; new File(electricFileInfo.getFullPath()).exists(); ++iAppendId) {
                electricFileInfo.filePath = TextUtil.format2("@/%s_%d.elf", strName, iAppendId + 1);
            }
            ElectricLineLibrary.getInstance().addLine(electricFileInfo);
        }

        // The line file is rebuilt from the current name, mileage and points and overwrites the
        // entry's file.
        ElectricLine line = new ElectricLine();
        line.setLineName(strName);
        line.setStartMileage(getConvertedValueById(R.id.editText_StartMileage));
        for (int i = 0; i < pointList.size(); ++i) {
            line.addPoint(pointList.get(i));
        }
        line.saveToFile(electricFileInfo.getFullPath());

        // The library entry caches the line's figures: mode holds the point count, startValue the
        // start mileage and endValue the total length; the stored MD5 is cleared because the file
        // has just changed.
        electricFileInfo.name   = line.getLineName();
        electricFileInfo.mode   = line.getPointCount();
        electricFileInfo.startValue = line.getStartMileage();
        electricFileInfo.endValue   = line.getTotalLength();
        electricFileInfo.clearFileMd5();
        ElectricLineLibrary.getInstance().save();

        // Returns the same Position received, so the caller can tell a new line (-1) from an
        // edited one.
        Intent intent = new Intent();
        intent.putExtra("Position", position);
        setResult(998, intent);
        finish();
    }

    @Override
    protected void toggleBatchMode() {
        // Opens the line picker; its result arrives under the imageView_Select request code.
        Intent intent = new Intent();
        intent.setClass(this, PolylineLibraryActivity.class);
        startActivityForResult(intent, R.id.imageView_Select);
    }

    @Override
    public void openItem(int position) {
        // The input view is hidden before finish, because the finish override would otherwise only
        // hide it and keep the screen open.
        if (selectPointMode) {
            Intent intent = new Intent();
            intent.putExtra("Position", position);
            setResult(998, intent);
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult( requestCode, resultCode, returnIntent);

        // A picked line becomes the stakeout file: the config is saved, StakeoutDisplay and
        // ElectricLineRegistry reload, and the list is refilled from StakeoutDisplay.
        if (R.id.imageView_Select == requestCode) {
            if (998 != resultCode || null == returnIntent) {
                return;
            }

            int position = returnIntent.getIntExtra("Position", -1);
            ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().getLine(position);
            if (null != electricFileInfo) {
                ElectricLineStakeoutConfig.getInstance().setFilePath(electricFileInfo.getFullPath());
                ElectricLineStakeoutConfig.getInstance().save();
                StakeoutDisplay.getInstance().reloadFromProject();
                ElectricLineRegistry.getInstance().loadFromFile();

                pointList.clear();
                setTextById(R.id.editText_Name, electricFileInfo.name);
                setDistanceValue(R.id.editText_StartMileage, StakeoutDisplay.getInstance().getStartMileage());
                for (int i = 0; i < StakeoutDisplay.getInstance().getPointCount(); ++i) {
                    pointList.add(StakeoutDisplay.getInstance().getPoint(i));
                }

                if (!polylineLibraryMode) {
                    ((FormatField) selectionManager).setStartMileage(StakeoutDisplay.getInstance().getStartMileage());
                }

                clearSelection();
            } else {
                // An invalid position clears the stakeout line completely: the name shows "none",
                // the mileage is 0 and the config path is emptied.
                pointList.clear();
                setTextById(R.id.editText_Name, getString(R.string.string_none));
                setDistanceValue(R.id.editText_StartMileage, 0.0);
                StakeoutDisplay.getInstance().clear();
                ElectricLineStakeoutConfig.getInstance().setFilePath("");
                ElectricLineStakeoutConfig.getInstance().save();
                clearSelection();
            }
        } else if (resultCode == 998 && requestCode == R.id.button_Library) {
            // The library hands back ids through a static field; each id is cast to long, read
            // from the project database, and its NEH coordinate is copied into a new point.
            if (null == PointLibraryActivityV2.selectedPointIds) return;

            ArrayList<PointEntity> pointEntities = new ArrayList<>();

            for (Object id : PointLibraryActivityV2.selectedPointIds) {
                long pointId = (long) id;

                PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(pointId);
                PointEntity pointEntity = new PointEntity();
                pointEntity.name = pointRecord.name;

                tagNEhCoord pointCoord = pointRecord.getNehCoord();
                pointEntity.x = pointCoord.getNorth();
                pointEntity.y = pointCoord.getEast();
                pointEntity.z = pointCoord.getHeight();

                pointEntities.add(pointEntity);
            }

            // Cleared after use so the same selection is not appended again.
            PointLibraryActivityV2.selectedPointIds = null;

            // Points are appended only when at least one was read.
            if (0 < pointEntities.size()) {
                pointList.addAll(pointEntities);
                clearSelection();
            }
        } else if (resultCode == 998 && null != returnIntent) {
            if (requestCode == R.id.button_Export) {
                int formatKeyId = returnIntent.getIntExtra("FormatKeyId", -1);
                String rootPath = returnIntent.getStringExtra("RootPath");

                // Export runs on a worker thread; message 1 shows the wait layout, and the
                // checkValue result picks message 7 or 8.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(1);
                        PointFileFormat2.getInstance().setPoints(pointList);
                        boolean bSucceed = PointFileFormat2.getInstance().checkValue(formatKeyId, rootPath);
                        messageHandler.sendEmptyMessage(bSucceed ? 7 : 8);
                    }
                }).start();
            }
            else if (requestCode == R.id.button_Import) {
                int formatKeyId = returnIntent.getIntExtra("FormatKeyId", -1);
                String rootPath = returnIntent.getStringExtra("RootPath");

                // Import reads the file on a worker thread and appends the points to pointList;
                // message 5 follows if any points were read, otherwise message 6.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(1);
                        PointFileFormat2.getInstance().importFile(formatKeyId, rootPath);
                        ArrayList<PointEntity> importPointList = PointFileFormat2.getInstance().getPoints();
                        pointList.addAll(importPointList);
                        messageHandler.sendEmptyMessage(0 < importPointList.size() ? 5 : 6);
                    }
                }).start();
            }
            else if (requestCode == R.id.button_Add || requestCode == R.id.button_Edit) {
                // Coordinate extras that are missing from the result default to 0.0.
                PointEntity pointEntity = new PointEntity();
                pointEntity.name = returnIntent.getStringExtra("PointName");
                pointEntity.x = returnIntent.getDoubleExtra("PointNorth", 0.0);
                pointEntity.y = returnIntent.getDoubleExtra("PointEast", 0.0);
                pointEntity.z = returnIntent.getDoubleExtra("PointHeight", 0.0);

                if (requestCode == R.id.button_Add) {
                    pointList.add(pointEntity);
                } else if (requestCode == R.id.button_Edit) {
                    int position = returnIntent.getIntExtra("Position", -1);
                    // The returned Position picks the slot that editPoint sent out.
                    pointList.set(position, pointEntity);
                }
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * are handled on the UI thread. Message 1 shows the wait layout, 2 hides it, and 5 to 8 show a
     * prompt and then hide it; any other code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  //启动任务进度框
                    setVisibilityById(R.id.waittingLayout, View.VISIBLE);
                    return;
                case 2:
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    return;

                case 5:  //文件导入成功
                    clearTextById(R.string.string_prompt_import_file_succeed);
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    return;

                case 6:  //文件导入失败
                    clearTextById(R.string.note_import_fail);
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    return;

                case 7:  //文件导出成功
                    clearTextById(R.string.string_prompt_export_file_succeed);
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    return;

                    case 8:  //文件导出失败
                    clearTextById(R.string.string_prompt_export_file_failed);
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    return;
            }
        }
    };
}
