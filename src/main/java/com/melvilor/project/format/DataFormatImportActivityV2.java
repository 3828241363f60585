/*
 * Android screen that imports survey data files in a chosen format: surveyed records, stake
 * points, lines, coordinate points joined into lines, control points, code libraries and road
 * designs. initViews fills the category and option pickers. Each category change installs a new
 * formatImporter, and showFormatDetails displays the format id saved for that category.
 * startFileSelect pushes the visible options into that importer and opens a file picker.
 * onActivityResult either returns the chosen file to the calling screen or, when no category came
 * with the intent, imports it here on a worker thread. Worker threads report only through numbered
 * messages to messageHandler, and the shared cancelled flag lets a tap on the wait view stop their
 * loops.
 */
package com.melvilor.project.format;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.correct.ControlPointListEditor;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.road.RoadFileItem;
import com.melvilor.survey.road.RoadLibrary;
import com.melvilor.survey.road.StakeRoadManager;
import com.melvilor.survey.stakeout.LineStakeout;

import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.event.LevelEvent;
import app.event.SimpleEventPoster;

import java.io.File;
import java.util.ArrayList;

/** 数据格式导入Activity */
public class DataFormatImportActivityV2 extends CommonEventBaseActivity {
    /** 数据导入格式类型 */
    private FormatCategory formatType = FormatCategory.FORMAT_TYPE_NULL;

    /** 数据格式 */
    private DataFormatManager formatImporter = null;

    /** 取消导入标志 */
    private boolean cancelled = false;

    /**
     * Created with the no-argument Handler constructor while the activity object is built, so it
     * runs on the main thread's looper. The worker threads below only send it message codes and
     * leave all view work to it. The codes are 1 show wait view, 2 hide after a cancelled run, 3
     * progress label, 5 success then finish, 6 failure, 7 and 8 ask how duplicate names are
     * handled.
     */
    private Handler messageHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: // 显示等待信息框
                            // cancelled is reset here and in cases 2, 5, 6, 7 and 8, so a tap from an
                            // earlier run cannot stop the next one.
                            DataFormatImportActivityV2.this.cancelled = false;

                            // One waiting layout serves every phase. Its label is reset here to
                            // the plain wait text, and message 3 later appends the percentage to
                            // it.
                            CustomWaittingLayout waitingView =
                                    (CustomWaittingLayout)
                                            findViewById(R.id.waittingLayout);
                            waitingView.setLabel(getString(R.string.toast_wait));
                            waitingView.setVisibility(View.VISIBLE);

                            // Only the survey-record importer gets a tap-to-cancel listener. For
                            // every other importer the listener is cleared, so a tap cannot set
                            // cancelled, although the stake-point loops still test the flag.
                            if (DataFormatImportActivityV2.this.formatImporter
                                    instanceof PointFileFormat) {
                                waitingView.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DataFormatImportActivityV2.this.cancelled = true;
                                            }
                                        });
                            } else {
                                waitingView.setOnClickListener(null);
                            }

                            break;

                        case 2: // 关闭等待信息框
                            // Sent when a loop stopped because cancelled was set. The wait view
                            // goes away but the activity stays open, and rows written before the
                            // stop are kept.
                            DataFormatImportActivityV2.this.setWaitingVisible(false);
                            DataFormatImportActivityV2.this.cancelled = false;
                            break;

                        case 3: // 更新进度
                        {
                            // The level comes from onEventMainThread under the key Progress. For
                            // example, level 51 gives the wait text followed by 51 and then the %
                            // sign appended below.
                            CustomWaittingLayout waittingView =
                                    (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                            String strLabel =
                                    TextUtil.format2(
                                            "%s%d",
                                            getString(R.string.toast_wait),
                                            msg.getData().getInt("Progress"));

                            waittingView.setLabel(strLabel + "%");
                            break;
                        }
                        case 5: // 导入成功
                            // Success shows the success string through clearTextById, hides the
                            // wait view and closes the screen.
                            DataFormatImportActivityV2.this.cancelled = false;
                            DataFormatImportActivityV2.this.clearTextById(
                                    R.string.string_prompt_import_file_succeed);
                            DataFormatImportActivityV2.this.setWaitingVisible(false);
                            DataFormatImportActivityV2.this.finish();
                            break;

                        case 6: // 导入失败
                            // Failure keeps the activity open, so the user can choose another file
                            // or format and try again.
                            DataFormatImportActivityV2.this.cancelled = false;
                            DataFormatImportActivityV2.this.clearTextById(
                                    R.string.note_import_fail);
                            DataFormatImportActivityV2.this.setWaitingVisible(false);
                            break;

                        case 7: // 用户决定点名是否重复处理(PointRecord3)
                            // Sent by the survey-record path after its scan found a name already
                            // in the project or repeated within the file. The wait view is hidden
                            // first because the dialog needs the user's input.
                            DataFormatImportActivityV2.this.setWaitingVisible(false);
                            DataFormatImportActivityV2.this.cancelled = false;

                            // Inflated against AppHelper.currentActivity rather than this, with no
                            // parent. Case 8 uses the same layout.
                            View inputDialogView =
                                    LayoutInflater.from(AppHelper.currentActivity)
                                            .inflate(
                                                    R.layout
                                                            .layout_import_name_repetition_prompt,
                                                    null,
                                                    false);

                            CheckBox replace =
                                    (CheckBox) inputDialogView.findViewById(R.id.checkBox_Replace);

                            CheckBox ignore = (CheckBox) inputDialogView.findViewById(R.id.checkBox_Ignore);
                            CheckBox rename = (CheckBox) inputDialogView.findViewById(R.id.checkBox_Rename);

                            // The three listeners make the boxes behave like radio buttons:
                            // checking one unchecks the other two. Unchecking a box leaves all
                            // three clear, which maps to import mode 0.
                            replace.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton view, boolean isChecked) {
                                            if (isChecked) {
                                                ignore.setChecked(false);
                                                rename.setChecked(false);
                                            }
                                        }
                                    });

                            ignore.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                replace.setChecked(false);
                                                rename.setChecked(false);
                                            }
                                        }
                                    });

                            rename.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                replace.setChecked(false);
                                                ignore.setChecked(false);
                                            }
                                        }
                                    });

                            MessageDialog inputDialog =
                                    new MessageDialog(
                                            AppHelper.currentActivity,
                                            inputDialogView,
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.string_prompt),
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.button_continue),
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.button_cancel));

                            inputDialog.setListener(
                                    new MessageDialog.OnButtonClickListener() {
                                        @Override
                                        public void onPositiveClick(
                                                View v,
                                                DialogInterface dialog,
                                                int id) {
                                            // Modes passed on are 0 for no box checked, 1 replace,
                                            // 2 ignore and 3 rename. The boxes are looked up again
                                            // by id, not through the captured locals, with the
                                            // same result. Because the tests run in this order, a
                                            // later checked box wins over an earlier one.
                                            int importMode = 0;

                                            if (((CheckBox)
                                                            (inputDialogView.findViewById(
                                                                    R.id.checkBox_Replace)))
                                                    .isChecked()) {
                                                importMode = 1;
                                            }

                                            if (((CheckBox)
                                                            (inputDialogView.findViewById(
                                                                    R.id.checkBox_Ignore)))
                                                    .isChecked()) {
                                                importMode = 2;
                                            }

                                            if (((CheckBox)
                                                            (inputDialogView.findViewById(
                                                                    R.id.checkBox_Rename)))
                                                    .isChecked()) {
                                                importMode = 3;
                                            }

                                            // The worker thread reads the parsed points again from
                                            // PointFileFormat.getInstance(). That instance must
                                            // still hold the file loaded before the prompt.
                                            importRecords(importMode);
                                        }

                                        // Cancel writes nothing and leaves the activity open.
                                        @Override
                                        public void onNegativeClick(
                                                View v,
                                                DialogInterface dialog,
                                                int id) {
                                        }
                                    });

                            inputDialog.show();

                            break;
                        // Same prompt as case 7, but the chosen mode goes to importPoints, which
                        // works on the stake points parsed by StakePointFormat.
                        case 8: // 用户决定点名是否重复处理(PointEntity2)
                            DataFormatImportActivityV2.this.setWaitingVisible(false);
                            DataFormatImportActivityV2.this.cancelled = false;

                            View inputDialogView2 =
                                    LayoutInflater.from(AppHelper.currentActivity)
                                            .inflate(
                                                    R.layout
                                                            .layout_import_name_repetition_prompt,
                                                    null,
                                                    false);

                            CheckBox replace2 =
                                    (CheckBox) inputDialogView2.findViewById(R.id.checkBox_Replace);

                            CheckBox ignore2 =
                                    (CheckBox) inputDialogView2.findViewById(R.id.checkBox_Ignore);
                            CheckBox rename2 =
                                    (CheckBox) inputDialogView2.findViewById(R.id.checkBox_Rename);

                            replace2.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton view, boolean isChecked) {
                                            if (isChecked) {
                                                ignore2.setChecked(false);
                                                rename2.setChecked(false);
                                            }
                                        }
                                    });

                            ignore2.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                replace2.setChecked(false);
                                                rename2.setChecked(false);
                                            }
                                        }
                                    });

                            rename2.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                replace2.setChecked(false);
                                                ignore2.setChecked(false);
                                            }
                                        }
                                    });

                            MessageDialog inputDialog2 =
                                    new MessageDialog(
                                            AppHelper.currentActivity,
                                            inputDialogView2,
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.string_prompt),
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.button_continue),
                                            DataFormatImportActivityV2.this.getString(
                                                    R.string.button_cancel));

                            inputDialog2.setListener(
                                    new MessageDialog.OnButtonClickListener() {
                                        @Override
                                        public void onPositiveClick(
                                                View v,
                                                DialogInterface dialog,
                                                int id) {
                                            // Same mode numbering as in case 7: 0 none, 1 replace,
                                            // 2 ignore, 3 rename.
                                            int importMode = 0;

                                            if (((CheckBox)
                                                            (inputDialogView2.findViewById(
                                                                    R.id.checkBox_Replace)))
                                                    .isChecked()) {
                                                importMode = 1;
                                            }

                                            if (((CheckBox)
                                                            (inputDialogView2.findViewById(
                                                                    R.id.checkBox_Ignore)))
                                                    .isChecked()) {
                                                importMode = 2;
                                            }

                                            if (((CheckBox)
                                                            (inputDialogView2.findViewById(
                                                                    R.id.checkBox_Rename)))
                                                    .isChecked()) {
                                                importMode = 3;
                                            }

                                            // In importPoints, replace copies the file point onto
                                            // the matched stake point in memory. The record path
                                            // instead updates a database row.
                                            importPoints(importMode);
                                        }

                                        @Override
                                        public void onNegativeClick(
                                                View v,
                                                DialogInterface dialog,
                                                int id) {
                                        }
                                    });

                            inputDialog2.show();
                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * Shows the chosen format's title with its extension text and a description. It then shows
     * only the option rows the current importer supports for that format id. With a null format
     * the two text views keep their earlier text and no option row changes. With a null importer
     * only the text is updated.
     */
    private void showFormatDetails(FormatConfig formatItem){
        TextView nameView = (TextView)findViewById(R.id.textView_Format_Name);
        TextView descriptionView = (TextView)findViewById(R.id.textView_Format_Description);

        if(formatItem == null){
            return;
        }

        nameView.setText(TextUtil.format2("%s(%s)", formatItem.title, formatItem.fileType.getExtension(false)));
        // The south-style transect format gets a fixed sample built from localized labels. It
        // shows a BEGIN line with the mileage label, a line of offset and elevation labels, then
        // an ellipsis.
        if(((FormatType.FormatType_Transect_SOUTH.getCode()) == formatItem.formatId)){
            descriptionView.setText(TextUtil.format2("BEGIN,%s:%s\r\n%s,%s\r\n......",
                    AppHelper.getStringById(R.string.string_display_bar_transect_mileage),
                    AppHelper.getStringById(R.string.string_number),
                    AppHelper.getStringById(R.string.string_display_bar_transect_offset),
                    AppHelper.getStringById(R.string.label_point_detail_elevation)
            ));

            descriptionView.setVisibility(View.VISIBLE);
        }else {
            // Any other format shows its plain-text form. An empty description hides the view, so
            // no blank row remains.
            String description = formatItem.getPlainText();
            descriptionView.setText(description);
            descriptionView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // The option rows depend on the importer, so before a category has been chosen they are
        // left as they were.
        if(this.formatImporter == null){
            return ;
        }

        //设置单位选择
        setVisibilityById(R.id.layout_select_unit_type, this.formatImporter.supportsOptionD(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置角度单位
        setVisibilityById(R.id.layout_select_angle_format_type, this.formatImporter.supportsOptionY(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置经纬度显示类型
        setVisibilityById(R.id.layout_select_latlon_format_type, this.formatImporter.supportsOptionC(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置排序类型
        setVisibilityById(R.id.layout_select_sort_type, this.formatImporter.supportsOptionB(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置高程类型
        setVisibilityById(R.id.layout_select_height_diff_type, this.formatImporter.supportsOptionG(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置大地坐标转平面坐标
        setVisibilityById(R.id.checkButton_ConvertNehCoord, this.formatImporter.supportsOptionZ(formatItem.formatId) ? View.VISIBLE : View.GONE);

        //设置导入确认按钮
        setVisibilityById(R.id.checkButton_ImportConfirm, this.formatType == FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT ? View.VISIBLE : View.GONE);


        // The whole parameter panel is shown when at least one option row above ended up visible,
        // and hidden otherwise. The rows are read back by id, so any change to their visibility
        // must happen before this check.
        if(getVisibilityById(R.id.layout_select_unit_type) == View.VISIBLE ||  getVisibilityById(R.id.layout_select_angle_format_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_latlon_format_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_sort_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_height_diff_type) == View.VISIBLE
                || getVisibilityById(R.id.checkButton_ConvertNehCoord) == View.VISIBLE
                || getVisibilityById(R.id.checkButton_ImportConfirm) == View.VISIBLE){
            setVisibilityById(R.id.linearLayout_ImportParam, View.VISIBLE);
        }else{
            setVisibilityById(R.id.linearLayout_ImportParam, View.GONE);
        }
    }

    /**
     * Imports a file for the categories that have no duplicate-name step. It chooses the work by
     * the importer's category, not by formatKey, and returns the loader's result. It runs on the
     * worker thread started in onActivityResult, which turns true or false into message 5 or 6. A
     * code library or road already registered for the same path returns true at once without
     * loading again. A category with no case here leaves bResult false.
     */
    private boolean importFile(int formatKey, String path) {
        boolean bResult = false;

        switch (this.formatImporter.getFormatType()) {
            case FORMAT_TYPE_LINE_DATA: {
                // 导入线路
                bResult = LineFormatManager.getInstance().importLines(formatKey, path);

                // The parsed lines are taken from LineFormatManager and added to LineStakeout
                // whatever bResult is. When reset mileage is checked, they are renumbered first.
                ArrayList<tagPolylineItem> linePolylineList = LineFormatManager.getInstance().getLineItems();
                boolean isResetMileage = getCheckedById(R.id.checkButton_ResetMileage);
                double dMileage = getConvertedValueById(R.id.editText_StartMileage);

                if(isResetMileage) {
                    for (int i = 0; i < linePolylineList.size(); ++i) {
                        tagPolylineItem line = linePolylineList.get(i);
                        line.setMileage(dMileage);
                        dMileage += Math.sqrt(Math.pow((line.getEndNorth() - line.getStartNorth()), 2) + Math.pow((line.getEndEast() - line.getStartEast()), 2));
                    }
                }

                for(int i = 0; i < linePolylineList.size(); ++i){
                    LineStakeout.getInstance().add(linePolylineList.get(i));
                }

                LineStakeout.getInstance().onReset();
                break;
            }
            case FORMAT_TYPE_POINT_DATA: {
                // 导入坐标点并依次连成线段
                bResult = PointFileFormat2.getInstance().importFile(formatKey, path);
                // Consecutive points form size-1 segments named start_end, so points A, B, C give
                // A_B and B_C. A file with zero or one point adds no segment, because the loop
                // bound is then -1 or 0.
                ArrayList<tagPolylineItem> polylineList = new ArrayList<>();
                ArrayList<PointEntity> pointList = PointFileFormat2.getInstance().getPoints();
                // Unlike the line case, mileage is always assigned here from the start-mileage
                // field, whether or not reset mileage is checked. It grows by each segment's plan
                // length, computed the same way as above.
                double dMileage = getConvertedValueById(R.id.editText_StartMileage);
                for(int i = 0; i < (pointList.size() - 1); ++i){
                    PointEntity pt1 = pointList.get(i);
                    PointEntity pt2 = pointList.get(i + 1);
                    tagPolylineItem polyline = new tagPolylineItem();
                    polyline.setName(TextUtil.format2("%s_%s", pt1.name, pt2.name));
                    polyline.setStartNorth(pt1.x);
                    polyline.setStartEast(pt1.y);
                    polyline.setStartHeight(pt1.z);
                    polyline.setEndNorth(pt2.x);
                    polyline.setEndEast(pt2.y);
                    polyline.setEndHeight(pt2.z);
                    polyline.setMileage(dMileage);
                    polyline.setStartName(pt1.name);
                    polyline.setEndName(pt2.name);

                    dMileage += Math.sqrt(Math.pow((polyline.getEndNorth() - polyline.getStartNorth()), 2) + Math.pow((polyline.getEndEast() - polyline.getStartEast()), 2));

                    polylineList.add(polyline);
                }

                for(int i = 0; i < polylineList.size(); ++i){
                    LineStakeout.getInstance().add(polylineList.get(i));
                }

                LineStakeout.getInstance().onReset();
                break;
            }
            case FORMAT_TYPE_CONTROL_POINT_DATA: {
                // Only a successful load hands the control points, in file order, to a new
                // ControlPointListEditor, which then writes them with savePoints.
                bResult = ControlPointFormat.getInstance().loadFile(formatKey, path);
                if (bResult) {
                    ArrayList<tagControlPointItem> controlPoints =
                            ControlPointFormat.getInstance().getControlPoints();

                    ControlPointListEditor controlPointListEditor = new ControlPointListEditor();
                    for (int i = 0; i < controlPoints.size(); ++i) {
                        controlPointListEditor.addPoint(controlPoints.get(i));
                    }

                    controlPointListEditor.savePoints();
                }
                break;
            }
            case FORMAT_TYPE_CAD_DATA: {
                // 导入CAD数据
                bResult = CadExportFormat.getInstance().importByFormat(formatKey, path);
                break;
            }
            case FORMAT_TYPE_CODE_IMPORT: {
                // 检查CodeLibary是否已存在
                CodeLibrary existedCodeLibrary =
                        CodeLibraryManager.getInstance().findLibrary(path);
                // A path already known to the library manager counts as success. Importing the
                // same file twice therefore neither reloads it nor adds a second entry.
                if (existedCodeLibrary != null) {
                    return true;
                }

                File fileCodeLibrary = new File(path);
                String fileTitleName = fileCodeLibrary.getName();
                // The title is cut at the first dot only when that dot is not the first character.
                // So codes.v2.txt becomes codes, while .codes is kept whole.
                if (fileTitleName.indexOf('.') > 0) {
                    fileTitleName =
                            fileTitleName.substring(0, fileTitleName.indexOf('.'));
                }

                bResult = CodeImportFormat.getInstance().load(formatKey, path);
                if (bResult) {
                    ArrayList<StyledFeature> codes =
                            CodeImportFormat.getInstance().getRecords();
                    CodeLibrary codeLibraryItem = new CodeLibrary();
                    codeLibraryItem.setItems(codes);
                    codeLibraryItem.name = fileTitleName;

                    // 转换目标路径
                    if (FormatType.fromCode(formatKey) == FormatType.FormatType_CODE_CDB) {
                        // 位于格式目录下的文件路径以@代替该目录
                        if (0 == path.indexOf(CodeImportFormat.getInstance().getTempDir())) {
                            // A path under the importer's temp directory is stored with that
                            // directory prefix replaced by @. A path elsewhere is stored
                            // unchanged.
                            codeLibraryItem.path =
                                    path.replace(
                                            CodeImportFormat.getInstance().getTempDir(),
                                            "@");
                        } else {
                            codeLibraryItem.path = path;
                        }
                    } else {
                        // Other formats are converted into a new .cdb under @. The first candidate
                        // is @/title.cdb. While a file exists at getFilePath(), the counter rises,
                        // giving @/title_1.cdb, @/title_2.cdb and so on, and the library name
                        // follows as title_1, title_2.
                        int nComputeIndex = 0;

                        codeLibraryItem.path =
                                TextUtil.format2(
                                        "@/%s.cdb", fileTitleName);

                        while (new File(codeLibraryItem.getFilePath()).exists()) {
                            codeLibraryItem.path =
                                    TextUtil.format2(
                                            "@/%s_%d.cdb",
                                            fileTitleName,
                                            ++nComputeIndex);
                            codeLibraryItem.name =
                                    TextUtil.format2("%s_%d", fileTitleName, nComputeIndex);
                        }

                        // saveItems() runs only for the converted case. loadItems() below runs for both.
                        codeLibraryItem.saveItems();
                    }

                    codeLibraryItem.loadItems();

                    // The library is registered and the manager saved only when load returned
                    // true. A failed load adds nothing and saves nothing.
                    CodeLibraryManager.getInstance().addLibrary(codeLibraryItem);
                    CodeLibraryManager.getInstance().save();
                }
                break;
            }
            case FORMAT_TYPE_ROAD_DATA_IMPORT:
            {
                // 检查Road是否已存在
                RoadFileItem existedRoadFileItem = RoadLibrary.getInstance().findItem(path);
                // A road already held by RoadLibrary for this path returns true without importing
                // again, as in the code-library case.
                if (existedRoadFileItem != null) {
                    return true;
                }

                File fileRoadFile = new File(path);
                String fileTitleName = fileRoadFile.getName();
                if (fileTitleName.indexOf('.') > 0) {
                    fileTitleName =
                            fileTitleName.substring(0, fileTitleName.indexOf('.'));
                }

                bResult = RoadFileManager.getInstance().importFileByFormat(formatKey, path);
                if (bResult) {
                    RoadFileItem rodItem = new RoadFileItem();
                    // The name is taken from the road just parsed into StakeRoadManager. When that
                    // name is empty, the file title is used instead.
                    rodItem.name = StakeRoadManager.getInstance().getRoadName();
                    if (rodItem.name.isEmpty()) {
                        rodItem.name = fileTitleName;
                    }

                    // 如果导入的是ROB文件则直接使用该文件路径
                    if (path.toLowerCase().endsWith(".rob")) {
                        // 转换目标路径
                        // 位于格式目录下的文件路径以@代替该目录
                        if (0 == path.indexOf(RoadFileManager.getInstance().getTempDir())) {
                            // A .rob file, matched case-insensitively, is registered where it
                            // lies. Under the temp directory its prefix becomes @; elsewhere the
                            // full path is kept. No file is written for it.
                            rodItem.filePath =
                                    path.replace(
                                            RoadFileManager.getInstance().getTempDir(),
                                            "@");
                        }else
                        {
                            rodItem.filePath = path;
                        }
                    }
                    else {
                        // Any other road format is saved as a new .rob. The first candidate is
                        // built from the road name, e.g. @/Main.rob. On a clash, later candidates
                        // use the file title with a counter, e.g. @/file_1.rob, and the road name
                        // is changed to match. That name is set on StakeRoadManager before
                        // saveFile writes to the final path.
                        int fileIndex = 0;

                        rodItem.filePath =
                                TextUtil.format2(
                                        "@/%s.rob", rodItem.name);

                        while (new File(rodItem.getFilePath()).exists()) {
                            rodItem.filePath =
                                    TextUtil.format2(
                                            "@/%s_%d.rob",
                                            fileTitleName,
                                            ++fileIndex);
                            rodItem.name =
                                    TextUtil.format2("%s_%d", fileTitleName, fileIndex);
                        }

                        StakeRoadManager.getInstance().setRoadName(rodItem.name);
                        StakeRoadManager.getInstance().saveFile(rodItem.getFilePath());
                    }

                    // The summary counts are read from StakeRoadManager while it still holds the
                    // parsed road. They must stay before the clear() call that follows.
                    rodItem.totalLength = StakeRoadManager.getInstance().getTotalLength();
                    rodItem.designType = StakeRoadManager.getInstance().getRoadDesignType();
                    rodItem.itemCount = StakeRoadManager.getInstance().getDesignItemCount();
                    rodItem.vtcSectionCount = StakeRoadManager.getInstance().getVtcSectionCount();
                    rodItem.slopeSectionCount = StakeRoadManager.getInstance().getSlopeCrossSectionCount();
                    rodItem.crossSectionCount = StakeRoadManager.getInstance().getCrossSectionCount();
                    rodItem.roadSectionCount = StakeRoadManager.getInstance().getRoadSectionCount();
                    rodItem.slopeSectionCount = StakeRoadManager.getInstance().getSlopeCrossSectionCount();
                    rodItem.roadBridgeCount = StakeRoadManager.getInstance().getRoadBridgeCount();
                    rodItem.conicalSlopeCount = StakeRoadManager.getInstance().getConicalSlopeCount();

                    StakeRoadManager.getInstance().clear();

                    // The road entry is added and the library list saved only when the import
                    // succeeded.
                    RoadLibrary.getInstance().addItem(rodItem);
                    RoadLibrary.getInstance().saveItems();
                }

                break;
            }
            }

        return bResult;
    }

    // 导入测量成果记录
    private void importRecords(final int mode) {
        // Runs on a new thread and imports the survey records held by
        // PointFileFormat.getInstance(), handling duplicate names by the chosen mode.
        new Thread(
                new Runnable() {
                    public void run() {
                        // Message 1 shows the wait view and, for this importer, wires the tap that
                        // sets cancelled.
                        DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(1);

                        // 导入数据
                        ArrayList<PointRecord3> pointList =
                                PointFileFormat.getInstance().getPointRecords();
                        int nProgressPercent = 0;

                        // Inserts are bracketed by openStream and closeStream on ProjectBackup.
                        // closeStream runs as well when the loop stops early because cancelled was
                        // set.
                        ProjectBackup.getInstance().openStream();

                        for (int i = 0;
                             i < pointList.size()
                                     && !DataFormatImportActivityV2.this.cancelled;
                             ++i) {
                            PointRecord3 pointData = pointList.get(i);
                            // 检查名称是否重复
                            PointEntity existedPointItem = null;

                            // With mode 0 no lookup is made, so every record is inserted even if
                            // its name already exists. Otherwise the first point from
                            // StakeoutPointManager whose name is exactly equal is taken as the
                            // match.
                            if (mode != 0) {
                                ArrayList<PointEntity> existedPoints =
                                        StakeoutPointManager.getInstance().getPoints();
                                for (int j = 0; j < existedPoints.size(); ++j) {
                                    if (pointData.name.equals(existedPoints.get(j).name)) {
                                        existedPointItem = existedPoints.get(j);
                                        break;
                                    }
                                }
                            }

                            // Mode 1 overwrites the matched row by giving the record the existing
                            // entity id. Mode 2 has no case, so a matched record is skipped. Mode
                            // 3 inserts it under a new name.
                            if (existedPointItem != null) {
                                switch (mode) {
                                    case 1:
                                        pointData.recordId = existedPointItem.getEntityId();
                                        ProjectDatabase.getInstance().updatePoint(pointData);
                                        break;
                                    case 3:
                                        // 生成一个合适的点名
                                        String strPointName =
                                                TextUtil.nextSerialName(
                                                        StakeoutPointManager.getInstance()
                                                                .getLastPointNameOf());
                                        // The loop keeps calling nextSerialName while
                                        // containsPointName reports the name as taken. The name
                                        // finally given is therefore one the manager does not
                                        // already hold.
                                        while (StakeoutPointManager.getInstance()
                                                .containsPointName(strPointName)) {
                                            strPointName = TextUtil.nextSerialName(strPointName);
                                        }

                                        pointData.name = strPointName;
                                        ProjectDatabase.getInstance().insertPoint(pointData);
                                        break;
                                }
                            } else {
                                // insert
                                ProjectDatabase.getInstance().insertPoint(pointData);
                            }

                            // Progress runs from 2 to 100 with integer division. With 200 records,
                            // record 1 gives 2 + 98/200 = 2, record 100 gives 2 + 49 = 51, and the
                            // last gives 100. A level is posted only when it changes, so at most
                            // 99 levels are posted.
                            int nPercent =
                                    2 + (i + 1) * 98 / pointList.size();
                            if (nProgressPercent != nPercent) {
                                nProgressPercent = nPercent;
                                SimpleEventPoster.postLevel(nProgressPercent);
                            }
                        }
                        ProjectBackup.getInstance().closeStream();

                        // A cancelled run sends 2, which hides the wait view and keeps the screen
                        // open. A completed run sends 5, which closes it.
                        DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(
                                DataFormatImportActivityV2.this.cancelled ? 2 : 5);
                    }
                })
                .start();
    }

    /**
     * Worker-thread import of the stake points held by StakePointFormat, started after the
     * message-8 prompt. mode has the same meaning as in importRecords, but matches are looked up
     * among stake points and nothing goes to the project database.
     */
    private void importPoints(final int mode) {
        new Thread(
                new Runnable() {
                    public void run() {
                        DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(1);

                        // 导入数据
                        ArrayList<PointEntity> pointList =
                                StakePointFormat.getInstance().getPoints();
                        int nProgressPercent = 0;

                        for (int i = 0;
                             i < pointList.size()
                                     && !DataFormatImportActivityV2.this.cancelled;
                             ++i) {
                            // Each parsed point is copied into a fresh PointEntity2 with flags 1
                            // before matching, the same form the direct-add path in
                            // onActivityResult uses.
                            PointEntity2 stakePoint = new PointEntity2();
                            stakePoint.copyFrom(pointList.get(i));
                            stakePoint.flags = 1;

                            // 检查名称是否重复
                            PointEntity2 existedPointItem = null;

                            if (mode != 0) {
                                ArrayList<PointEntity2> existedPoints =
                                        StakeoutPointManager.getInstance().getStakePoints();
                                for (int j = 0; j < existedPoints.size(); ++j) {
                                    if (stakePoint.name.equals(existedPoints.get(j).name)) {
                                        existedPointItem = existedPoints.get(j);
                                        break;
                                    }
                                }
                            }

                            if (existedPointItem != null) {
                                // Mode 1 copies the new point's data into the matched stake point.
                                // Mode 2 skips it. Mode 3 gives it the next stake-point name not
                                // already held and adds it.
                                switch (mode) {
                                    case 1:
                                        existedPointItem.copyPointFrom(stakePoint);
                                        break;
                                    case 3:
                                        // 生成一个合适的点名
                                        String strNewPointName =
                                                TextUtil.nextSerialName(
                                                        StakeoutPointManager.getInstance()
                                                                .getLastStakePointName());
                                        while (StakeoutPointManager.getInstance()
                                                .containsStakePointName(strNewPointName)) {
                                            strNewPointName = TextUtil.nextSerialName(strNewPointName);
                                        }

                                        stakePoint.name = strNewPointName;
                                        StakeoutPointManager.getInstance().addPoint(stakePoint);
                                        break;
                                }
                            } else {
                                // add
                                StakeoutPointManager.getInstance().addPoint(stakePoint);
                            }

                            int nPercent =
                                    2 + (i + 1) * 98 / pointList.size();
                            if (nProgressPercent != nPercent) {
                                nProgressPercent = nPercent;
                                SimpleEventPoster.postLevel(nProgressPercent);
                            }
                        }

                        // Runs after the loop even when it stopped on cancel, so points added or
                        // replaced before the stop are saved.
                        StakeoutPointManager.getInstance().saveStakePoints();

                        DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(
                                DataFormatImportActivityV2.this.cancelled ? 2 : 5);
                    }
                })
                .start();
    }

    // 选择文件并导入
    protected void startFileSelect() {
        // The format id is stored per category under ImportFormatKeyId plus the category code,
        // e.g. ImportFormatKeyId3 for code 3. The default is -1 when nothing was saved. If no
        // format is found, the select-format prompt is shown and no picker opens.
        int formatKeyId = this.getSharedPreferences("Format_Config", Context.MODE_PRIVATE)
                .getInt(TextUtil.format2("ImportFormatKeyId%d", this.formatImporter.getFormatType().getCode()), -1);
        FormatConfig formatItem = this.formatImporter.findItem(formatKeyId);

        if(formatItem == null){
            clearTextById(R.string.string_prompt_select_import_format);
            return;
        }

        String fileFormatString = "";
        // The comma-separated extension text becomes the picker filter, and empty pieces are
        // skipped. For example, txt,,csv gives *.txt,*.csv.
        String[] arrayData = formatItem.fileType.getExtension(false).split(",");
        if (arrayData != null) {
            for (int index = 0; index < arrayData.length; ++index) {
                if (arrayData[index].isEmpty()) {
                    continue;
                }

                if (!fileFormatString.isEmpty()) {
                    fileFormatString += ",";
                }
                fileFormatString += "*." + arrayData[index];
            }
        }

        // 获取选择的单位
        CustomTextViewLayoutSelect selectUnit = (CustomTextViewLayoutSelect) this.findViewById(R.id.layout_select_unit_type);
        // Each option is pushed into the importer only when its row is visible, so hidden options
        // keep the importer's current value. Point type goes to PointFileFormat's shared instance
        // rather than to formatImporter.
        if(selectUnit.getVisibility() == View.VISIBLE){
            this.formatImporter.setHeightDatum(UnitType.fromValue(selectUnit.getSelectedId()));
        }

        //导入点位类型
        CustomTextViewLayoutSelect selectPointType = (CustomTextViewLayoutSelect) this.findViewById(R.id.viewLayoutSelect_Property_Type);
        if(selectPointType.getVisibility() == View.VISIBLE){
            PointFileFormat.getInstance().setPointType(PointType.fromValue(selectPointType.getSelectedId()));
        }

        // 获取角度单位
        CustomTextViewLayoutSelect selectCoordSystem = (CustomTextViewLayoutSelect) this.findViewById(R.id.layout_select_angle_format_type);
        if(selectCoordSystem.getVisibility() == View.VISIBLE) {
            this.formatImporter.setCoordSystem(AngleFormat.fromCode(selectCoordSystem.getSelectedId()));
        }

        // 获取经纬度显示单位
        CustomTextViewLayoutSelect selectCoordSystem2 = (CustomTextViewLayoutSelect) this.findViewById(R.id.layout_select_latlon_format_type);
        if(selectCoordSystem2.getVisibility() == View.VISIBLE) {
            this.formatImporter.setDefaultCoordSystem(AngleFormat.fromCode(selectCoordSystem2.getSelectedId()));
        }

        // 获取大地坐标转平面坐标设置
        CustomCheckButton checkButtonConvert = (CustomCheckButton) this.findViewById(R.id.checkButton_ConvertNehCoord);
        if(checkButtonConvert.getVisibility() == View.VISIBLE) {
            this.formatImporter.setModified(checkButtonConvert.isChecked());
        }

        // 获取导入确认
        CustomCheckButton checkButtonImportConfirm = (CustomCheckButton) this.findViewById(R.id.checkButton_ImportConfirm);
        if(checkButtonImportConfirm.getVisibility() == View.VISIBLE) {
            this.formatImporter.setExportEnabled(checkButtonImportConfirm.isChecked());
        }

        Intent intentResultFileList = new Intent();
        // The picker opens at the importer's temp directory. It receives the category code, the
        // format text and id, and one filter entry such as Title(*.txt).
        intentResultFileList.putExtra("RootPath", this.formatImporter.getTempDir());

        ArrayList<String> listFormat = new ArrayList<String>();
        listFormat.add(TextUtil.format2("%s(%s)", formatItem.title, fileFormatString));
        intentResultFileList.putExtra("DataFormatType", this.formatImporter.getFormatType().getCode());
        intentResultFileList.putExtra("DataFormatString", formatItem.toString());
        intentResultFileList.putExtra("FormatKeyId", formatItem.formatId);
        intentResultFileList.putStringArrayListExtra("FileFormatList", listFormat);

        // CAD formats use the CAD-specific picker; all others use the generic one. R.id.button_OK
        // doubles as the request code, and onActivityResult matches on it to start the import.
        if(FormatType.fromCode(formatItem.formatId) == FormatType.FormatType_CAD)
        {
            intentResultFileList.setClass(this, MxCadFileSelectActivity.class);
        }
        else {
            intentResultFileList.setClass(this, FileSelectActivity.class);
        }
        this.startActivityForResult(intentResultFileList, R.id.button_OK);
    }

    @Override
    public void finish() {
        // Message 5 and the return-to-caller branch of onActivityResult both close the screen
        // through this pass-through.
        super.finish();
    }

    /// 获取文件路径返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // 998 is the result code this screen treats as success, both from the screens it opens and
        // when it returns to its own caller. This first block hands results whose request code
        // maps to a custom input widget on to that widget.
        if (resultCode == 998) {
            if (intentData != null) {
                // 设置控件值
                View view = findViewById(CustomTextViewLayout.lookupMappedValue(requestCode));
                if (view != null
                        && view instanceof CustomTextViewLayout) {
                    ((CustomTextViewLayout) view).onIntentResult(intentData);
                } else if (view != null
                        && view instanceof CustomAngleEditTextLayout) {
                    ((CustomAngleEditTextLayout) view).onIntentResult(intentData);
                }
            }
        }

        if (resultCode == 998) {
            // A format picked in FormatManageActivityV2 is shown and saved as the default for the
            // importer's category. The same key is read by startFileSelect and initViews. commit
            // writes synchronously, before the next read.
            if(requestCode == R.id.linearLayout_FormatParam && intentData != null){
                int formatId = intentData.getIntExtra("FormatKeyId", -1);
                FormatConfig formatDetail = this.formatImporter.findItem(formatId);
                showFormatDetails(formatDetail);

                SharedPreferences sharedPreferences = this.getSharedPreferences("Format_Config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(TextUtil.format2("ImportFormatKeyId%d", this.formatImporter.getFormatType().getCode()), formatId);
                editor.commit();

            }else if(R.id.button_OK == requestCode && intentData != null) {
                //获取选择的文件列表，并开始导入
                final String rootPath = intentData.getStringExtra("RootPath");
                // When the intent carried no category, the import runs here on a worker thread.
                // Otherwise the file path and options are returned to the caller under result 998,
                // and the screen closes without importing.
                if (this.formatType == FormatCategory.FORMAT_TYPE_NULL) {
                    final int formatKeyId = intentData.getIntExtra("FormatKeyId", -1);

                    new Thread(
                            new Runnable() {
                                public void run() {
                                    DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(1);

                                    // For survey records the file is first parsed into
                                    // PointFileFormat's shared instance. A parse failure sends 6
                                    // and ends the thread.
                                    if(DataFormatImportActivityV2.this.formatImporter instanceof PointFileFormat) {
                                        if (!PointFileFormat.getInstance().importFile(formatKeyId, rootPath)) {
                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(6);
                                            return;
                                        }

                                        // 导入测量数据
                                        SimpleEventPoster.postLevel(0);
                                        ArrayList<PointRecord3> pointList = PointFileFormat.getInstance().getPointRecords();

                                        // 检查是否有重复点名
                                        boolean bProcess = false;

                                        SimpleEventPoster.postLevel(1);
                                        // 留98%的进度给添加数据的过程
                                        if ((pointList.size() < 500)) {
                                            for (int i = 0;
                                                 i < pointList.size()
                                                         && !DataFormatImportActivityV2.this.cancelled;
                                                 ++i) {
                                                PointRecord3 pointData = pointList.get(i);
                                                bProcess = StakeoutPointManager.getInstance().containsPointName(pointData.name);
                                                if (bProcess) {
                                                    break;
                                                }

                                                for (int j = 1 + i; j < pointList.size(); ++j) {
                                                    if (pointData.name.equals(pointList.get(j).name)) {
                                                        bProcess = true;
                                                        break;
                                                    }
                                                }

                                                if (bProcess) {
                                                    break;
                                                }
                                            }
                                        }

                                        if (bProcess) {
                                            // On a duplicate, control passes to the dialog through
                                            // message 7 and this thread ends. importRecords later
                                            // starts a new thread with the chosen mode.
                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(7);
                                        } else {
                                            int nProgressPercent = 0;

                                            // Without duplicates, each record is inserted
                                            // unchanged, with the same backup bracketing and
                                            // progress formula as importRecords.
                                            ProjectBackup.getInstance().openStream();

                                            for (int i = 0;
                                                 i < pointList.size()
                                                         && !DataFormatImportActivityV2.this.cancelled;
                                                 ++i) {
                                                PointRecord3 pointData = pointList.get(i);
                                                // 直接添加
                                                ProjectDatabase.getInstance().insertPoint(pointData);

                                                int nPercent =
                                                        2 + (i + 1) * 98 / pointList.size();
                                                if (nProgressPercent != nPercent) {
                                                    nProgressPercent = nPercent;
                                                    SimpleEventPoster.postLevel(nProgressPercent);
                                                }
                                            }
                                            ProjectBackup.getInstance().closeStream();

                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(
                                                    DataFormatImportActivityV2.this.cancelled
                                                            ? 2
                                                            : 5);
                                        }
                                    }else if(DataFormatImportActivityV2.this.formatImporter instanceof StakePointFormat){
                                        // Stake points follow the same pattern with
                                        // StakePointFormat and message 8. The scan limit here is
                                        // 5000 points, and points go to StakeoutPointManager
                                        // instead of the project database.
                                        if (!StakePointFormat.getInstance().importFile(formatKeyId, rootPath)) {
                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(6);
                                            return;
                                        }

                                        // 导入点位
                                        SimpleEventPoster.postLevel(0);
                                        ArrayList<PointEntity> stakePointList =
                                                StakePointFormat.getInstance().getPoints();

                                        // 检查是否有重复点名
                                        boolean bProcess = false;

                                        SimpleEventPoster.postLevel(1);
                                        // 留98%的进度给添加数据的过程
                                        if (stakePointList.size() < 5
                                                * 1000) {
                                            for (int i = 0;
                                                 i < stakePointList.size()
                                                         && !DataFormatImportActivityV2.this.cancelled;
                                                 ++i) {
                                                PointEntity stakePoint = stakePointList.get(i);

                                                bProcess = StakeoutPointManager.getInstance()
                                                        .containsStakePointName(stakePoint.name);
                                                if (bProcess) {
                                                    break;
                                                }

                                                for (int j = 1 + i; j < stakePointList.size(); ++j) {
                                                    if (stakePoint.name.equals(stakePointList.get(j).name)) {
                                                        bProcess = true;
                                                        break;
                                                    }
                                                }

                                                if (bProcess) {
                                                    break;
                                                }
                                            }
                                        }

                                        if (bProcess) {
                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(8);
                                        } else {
                                            // 导入数据
                                            int nProgressPercent = 0;
                                            for (int i = 0;
                                                 i < stakePointList.size()
                                                         && !DataFormatImportActivityV2.this.cancelled;
                                                 ++i) {
                                                // The direct add mirrors importPoints with mode 0: a
                                                // copied PointEntity2 with flags 1 for each parsed
                                                // point, then one save after the loop.
                                                PointEntity2 stakePoint = new PointEntity2();
                                                stakePoint.copyFrom(stakePointList.get(i));
                                                stakePoint.flags = 1;

                                                // 直接添加
                                                StakeoutPointManager.getInstance().addPoint(stakePoint);

                                                int nPercent =
                                                        2 + (i + 1) * 98 / stakePointList.size();
                                                if (nProgressPercent != nPercent) {
                                                    nProgressPercent = nPercent;
                                                    SimpleEventPoster.postLevel(nProgressPercent);
                                                }
                                            }

                                            StakeoutPointManager.getInstance().saveStakePoints();

                                            DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(
                                                    DataFormatImportActivityV2.this.cancelled
                                                            ? 2
                                                            : 5);
                                        }
                                    }else {
                                        // Every other category goes through importFile, and its
                                        // boolean result becomes message 5 or 6.
                                        boolean bResult = importFile(formatKeyId, rootPath);
                                        DataFormatImportActivityV2.this.messageHandler.sendEmptyMessage(bResult ? 5 : 6);
                                    }
                                }
                            }
                    ).start();
                } else {
                    // On this branch nothing is imported. The caller receives the format id,
                    // category code, reset-mileage flag, start mileage and the chosen RootPath.
                    Intent intent = new Intent();
                    intent.putExtra("FormatKeyId", intentData.getIntExtra("FormatKeyId", -1));
                    intent.putExtra("DataFormatType", this.formatImporter.getFormatType().getCode());
                    intent.putExtra("ResetMileage", getCheckedById(R.id.checkButton_ResetMileage));
                    intent.putExtra("StartMileage", getConvertedValueById(R.id.editText_StartMileage));
                    intent.putExtra("RootPath", rootPath);

                    setResult(998, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_format_import_v2);

        // initViews finds every widget by id, so it must run after setContentView.
        this.initViews();
    }

    /**
     * Called for each LevelEvent. It wraps the level into message 3, so the label changes only
     * inside messageHandler.
     */
    public void onEventMainThread(LevelEvent event) {
        Bundle data = new Bundle();
        data.putInt("Progress", event.getLevel());
        Message msg = new Message();
        msg.what = 3;
        msg.setData(data);
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Reads the category from the intent's DataFormatType extra, then fills the category,
     * point-type, unit and angle pickers and shows the saved format. The category listener is
     * attached before selectById, so the initial selection sets formatImporter; every line after
     * that dereferences it.
     */
    protected void initViews() {
        // 分析 intent 数据
        Intent intent = this.getIntent();
        // get type
        this.formatType = FormatCategory.fromCode(intent.getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_NULL.getCode()));
        // 初始选中的数据类型
        FormatCategory selectedType = this.formatType;

        CustomTextViewLayoutSelect dataTypeSelect = (CustomTextViewLayoutSelect) this.findViewById(R.id.listLayout_DataType);
        // The line-import entry offers two choices: line file or coordinate file. Any other given
        // category gets a single hidden entry. With no category, all seven categories are listed
        // and the last one chosen is restored from preferences.
        if (this.formatType == FormatCategory.FORMAT_TYPE_LINE_DATA_IMPORT) {
            dataTypeSelect.setVisibility(View.VISIBLE);
            //添加选项
            dataTypeSelect.addLabelWithId(getString(R.string.string_import_line_file),
                    FormatCategory.FORMAT_TYPE_LINE_DATA.getCode());
            dataTypeSelect.addLabelWithId(getString(R.string.string_import_coordinate_file),
                    FormatCategory.FORMAT_TYPE_POINT_DATA.getCode());

        } else if (this.formatType != FormatCategory.FORMAT_TYPE_NULL) {
            dataTypeSelect.setVisibility(View.GONE);
            dataTypeSelect.addLabelWithId(formatType.getTitle(), formatType.getCode());
        } else {
            dataTypeSelect.setVisibility(View.VISIBLE);
            //添加选项
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getTitle(),
                    FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_STAKE_POINT_DATA.getTitle(),
                    FormatCategory.FORMAT_TYPE_STAKE_POINT_DATA.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_LINE_DATA.getTitle(),
                    FormatCategory.FORMAT_TYPE_LINE_DATA.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_POINT_DATA.getTitle(),
                    FormatCategory.FORMAT_TYPE_POINT_DATA.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_CONTROL_POINT_DATA.getTitle(),
                    FormatCategory.FORMAT_TYPE_CONTROL_POINT_DATA.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_CODE_IMPORT.getTitle(),
                    FormatCategory.FORMAT_TYPE_CODE_IMPORT.getCode());
            dataTypeSelect.addLabelWithId(FormatCategory.FORMAT_TYPE_ROAD_DATA_IMPORT.getTitle(),
                    FormatCategory.FORMAT_TYPE_ROAD_DATA_IMPORT.getCode());

            AppHelper.getConfig().load();
            SharedPreferences sharedPreferences = this.getSharedPreferences("Format_Config", Context.MODE_PRIVATE);
            selectedType = FormatCategory.fromCode(sharedPreferences.getInt("DataFormatType", this.formatType.getCode()));
        }

        dataTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String text, int id) {
                // Each selection replaces formatImporter with the one
                // DataFormatManager.createByType gives for that category. The saved format id is
                // then read under that importer's category key.
                DataFormatImportActivityV2.this.formatImporter = DataFormatManager.createByType(FormatCategory.fromCode(id));

                SharedPreferences sharedPreferences = getSharedPreferences("Format_Config", Context.MODE_PRIVATE);
                final int formatKeyId = sharedPreferences.getInt(TextUtil.format2("ImportFormatKeyId%d", formatImporter.getFormatType().getCode()), -1);

                // The chosen category is remembered only when no category came with the intent;
                // initViews restores it on the next visit.
                if (formatType == FormatCategory.FORMAT_TYPE_NULL) {
                    sharedPreferences = getSharedPreferences("Format_Config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("DataFormatType", id);
                    editor.commit();
                }

                //显示所选格式
                FormatConfig formatDetail = formatImporter.findItem(formatKeyId);
                showFormatDetails(formatDetail);

                // 测量数据导入时显示属性选择
                setVisibilityById(R.id.viewLayoutSelect_Property_Type,
                        (formatType == FormatCategory.FORMAT_TYPE_NULL)
                                && (formatImporter.getFormatType() == FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT) ? View.VISIBLE : View.GONE);

                //线路导入时，重置里程的设置可见
                setVisibilityById(R.id.checkButton_ResetMileage, formatImporter.getFormatType() == FormatCategory.FORMAT_TYPE_LINE_DATA ? View.VISIBLE : View.GONE);
                //坐标点导入或线路导入且重置里程时，起始里程可见
                CustomTextViewLayoutSelect dataTypeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.listLayout_DataType);
                // Start mileage is shown only when the category picker is visible and the category
                // is either coordinate points, or lines with reset mileage checked. When the
                // single hidden entry is used, it stays hidden.
                if ((dataTypeSelect.getVisibility() == View.VISIBLE)
                        && (formatImporter.getFormatType() == FormatCategory.FORMAT_TYPE_POINT_DATA
                        || (formatImporter.getFormatType() == FormatCategory.FORMAT_TYPE_LINE_DATA
                        && getCheckedById(R.id.checkButton_ResetMileage)))) {
                    setVisibilityById(R.id.editText_StartMileage, View.VISIBLE);
                } else {
                    setVisibilityById(R.id.editText_StartMileage, View.GONE);
                }
            }
        });

        // 选择进入界面所选择的数据类型
        dataTypeSelect.selectById(selectedType.getCode());

        //设置格式参数列表点击事件
        this.setClickListenerById(R.id.linearLayout_FormatParam, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataFormatImportActivityV2.this, FormatManageActivityV2.class);

                intent.putExtra("SelectMode", true);
                intent.putExtra("ExportFormat", false);
                intent.putExtra("DataFormatType", DataFormatImportActivityV2.this.formatImporter.getFormatType().getCode());

                DataFormatImportActivityV2.this.startActivityForResult(intent, R.id.linearLayout_FormatParam);

            }
        });

        // setting button_OK click event
        this.setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataFormatImportActivityV2.this.startFileSelect();
            }
        });

        //重置里程
        CustomCheckButton resetMileageButton = (CustomCheckButton) this.findViewById(R.id.checkButton_ResetMileage);
        resetMileageButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked) {
                // Toggling reset mileage shows start mileage when checked. It also keeps the field
                // shown for coordinate points, since importFile always reads it for that category.
                setVisibilityById(R.id.editText_StartMileage, (isChecked || (formatImporter.getFormatType() == FormatCategory.FORMAT_TYPE_POINT_DATA)) ? View.VISIBLE : View.GONE);
            }
        });

        //导入点位类型
        CustomTextViewLayoutSelect propertySelect = (CustomTextViewLayoutSelect) this.findViewById(R.id.viewLayoutSelect_Property_Type);
        propertySelect.addLabelWithId(PointType.POINT_TYPE_INPUT.getLabel(), PointType.POINT_TYPE_INPUT.getValue());
        propertySelect.addLabelWithId(PointType.POINT_TYPE_INPUT_CONTROL.getLabel(), PointType.POINT_TYPE_INPUT_CONTROL.getValue());

        if(intent.getBooleanExtra("PointLibrary", false)){
            propertySelect.setVisibility(View.VISIBLE);
        }
        propertySelect.selectById(PointType.POINT_TYPE_INPUT.getValue());

        //设置单位
        CustomTextViewLayoutSelect unitTypeSelect = (CustomTextViewLayoutSelect)this.findViewById(R.id.layout_select_unit_type);
        unitTypeSelect.addLabelWithId(getString(R.string.string_unit_type_meter), UnitType.UNIT_TYPE_METER.getValue());
        unitTypeSelect.addLabelWithId(getString(R.string.string_unit_type_us_feet), UnitType.UNIT_TYPE_FEET_USA.getValue());
        unitTypeSelect.addLabelWithId(getString(R.string.string_unit_type_feet), UnitType.UNIT_TYPE_FEET_IOS.getValue());
        // The unit, angle and lat-lon pickers start from the values of the importer created by the
        // initial selection above.
        unitTypeSelect.selectById(this.formatImporter.getHeightDatum().getValue());

        //设置角度单位
        CustomTextViewLayoutSelect angleTypeSelect = (CustomTextViewLayoutSelect)this.findViewById(R.id.layout_select_angle_format_type);
        for(AngleFormat angleFormat : AngleFormat.class.getEnumConstants()){
            // Angle formats with a code at or above FORMAT_ANGLE_G's are left out when the app
            // language is Chinese. The lat-lon list below applies the same filter.
            if(angleFormat.getCode() >= AngleFormat.FORMAT_ANGLE_G.getCode() && AppHelper.isChineseLanguage()){
                continue;
            }
            angleTypeSelect.addLabelWithId(angleFormat.getFormatName(), angleFormat.getCode());
        }
        angleTypeSelect.selectById(this.formatImporter.getCoordSystem().getCode());

        //设置经纬度显示类型
        CustomTextViewLayoutSelect latlonFormatSelect = (CustomTextViewLayoutSelect)this.findViewById(R.id.layout_select_latlon_format_type);
        for(AngleFormat angleFormat : AngleFormat.class.getEnumConstants()){
            if(angleFormat.getCode() >= AngleFormat.FORMAT_ANGLE_G.getCode() && AppHelper.isChineseLanguage()){
                continue;
            }
            latlonFormatSelect.addLabelWithId(angleFormat.getFormatName(), angleFormat.getCode());
        }
        latlonFormatSelect.selectById(this.formatImporter.getOutputCoordSystem().getCode());

        CustomTextViewLayoutSelect selectUnit = (CustomTextViewLayoutSelect) this.findViewById(R.id.layout_select_unit_type);
        // Writes the selected unit back into the importer when its row is visible, keeping the
        // importer and the picker aligned.
        if (selectUnit.getVisibility() == View.VISIBLE)
            this.formatImporter.setHeightDatum(UnitType.fromValue(selectUnit.getSelectedId()));

        //设置大地坐标转平面坐标
        ((CustomCheckButton) findViewById(R.id.checkButton_ConvertNehCoord)).setChecked(this.formatImporter.isModified());

        //设置导入确认按钮
        ((CustomCheckButton) findViewById(R.id.checkButton_ImportConfirm)).setChecked(this.formatImporter.isExportEnabled());

        SharedPreferences sharedPreferences = this.getSharedPreferences("Format_Config", Context.MODE_PRIVATE);
        // Shows the saved format for the final category, read under the same key the listener and
        // startFileSelect use.
        final int formatKeyId = sharedPreferences.getInt(TextUtil.format2("ImportFormatKeyId%d", this.formatImporter.getFormatType().getCode()), -1);
        showFormatDetails(this.formatImporter.findItem(formatKeyId));

    }

    /**
     * Has no body here. This activity hides its wait view through setWaitingVisible in
     * messageHandler.
     */
    @Override
    protected void hideWaiting() {}
}
