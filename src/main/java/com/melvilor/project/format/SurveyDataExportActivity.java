/*
 * Lets the user choose survey-data export formats, an output folder, a name prefix and a file
 * name, then writes the export on a worker thread. setupAdapter builds the survey-export
 * DataFormatManager, shows its unit and angle settings, fills exportItems and re-checks the
 * positions saved in SharedPreferences "Format_Config". confirmSelection validates the name,
 * handles an existing target file or folder and calls startExport. The worker reports success or
 * failure through resultHandler. finish either hides an open input view or saves the checked
 * positions and closes.
 */
package com.melvilor.project.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class SurveyDataExportActivity extends CommonGridBaseActivity {

    /**
     * This list is the same object handed to FormatListAdapter, so loadSelectedItems refills it in
     * place for the grid to show.
     */
    ArrayList<FormatConfig> exportItems = new ArrayList<>();
    private DataFormatManager formatManager = null;
    /**
     * Written by confirmSelection and read by the export thread for prefix type 4. The timestamp
     * computed at confirm time is therefore the one used in the written file name.
     */
    private String exportPrefix = "";

    /**
     * Created as a field on the activity, so messages are handled on the main thread. Message 0
     * shows the failure prompt and keeps the screen open. Message 1 shows the success prompt and
     * closes.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    clearTextById(R.string.string_prompt_export_file_failed);
                    setWaitingVisible(false);
                    break;

                case 1:
                    setWaitingVisible(false);
                    clearTextById(R.string.string_prompt_export_file_succeed);
                    // Hiding the input view first makes the overridden finish save the selection
                    // and actually close, instead of only hiding that view.
                    setVisibilityById(R.id.inputViewCustom, View.GONE);
                    finish();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_format_export;
    }

    public void onRefreshData() {
    }

    @Override
    protected void importItems() {
    }

    @Override
    public boolean clearBatchMode() {
        return false;
    }

    @Override
    protected void exportItems() {
    }

    @Override
    protected void shareItems() {
    }

    private void startExport() {
        // Selected positions are captured before the worker starts.
        final ArrayList<Integer> selectNumberArray = selectionManager.getSelectedPositions();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bResult = false;

                String surveyName = "";
                // Prefix ids: 0 is empty, 1 is the open project name, 2 is the operator, 3 is
                // today as yyyyMMdd, and 4 is the timestamp stored by confirmSelection.
                int namePrefixType = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix)).getSelectedId();
                if (namePrefixType == 1) {
                    surveyName = ProjectManager.getInstance().getOpenProjectName();
                } else if (namePrefixType == 2) {
                    surveyName = ProjectManager.getInstance().getOperator();
                }
                if (namePrefixType == 3) {
                    surveyName = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
                }
                if (namePrefixType == 4) {
                    surveyName = exportPrefix;
                }

                // With one selected position that does not equal either SHP format code, a single
                // file is written directly in the folder. For example, folder "/data", prefix
                // "P1", name "pts" and extension "ext" give "/data/P1pts.ext".
                if (selectNumberArray.size() == 1 && selectNumberArray.get(0) != FormatType.FormatType_SHP_BLH.getCode()
                        && selectNumberArray.get(0) != FormatType.FormatType_SHP_NEh.getCode()) {

                    FormatConfig formatItem = (FormatConfig) selectionManager.getItem(selectNumberArray.get(0));

                    String surveyFileName = TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath), surveyName,
                            getTextById(R.id.editText_FileName), formatItem.fileType.getExtension(true));
                    bResult = formatManager.checkValue(formatItem.formatId, surveyFileName);
                } else {
                    // Otherwise each format goes into a folder named prefix plus name, with the
                    // format title as the file name, as in "/data/P1pts/title.ext".
                    for (int i = 0; i < selectNumberArray.size(); ++i) {
                        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(selectNumberArray.get(i));
                        String surveyFileName = TextUtil.format2("%s/%s%s/%s.%s", getTextById(R.id.editText_FilePath), surveyName, getTextById(R.id.editText_FileName), formatItem.title,
                                formatItem.fileType.getExtension(true));
                        // OR-ing the results reports success if any one format was written.
                        bResult |= formatManager.checkValue(formatItem.formatId, surveyFileName);
                    }
                }
                resultHandler.sendEmptyMessage(bResult ? 1 : 0);
            }
        }).start();

        // The waiting indicator is shown here and hidden by resultHandler for both outcomes.
        setWaitingVisible(true);
    }

    private void loadSelectedItems() {
        // Only formats with hasHeader set are offered for export.
        exportItems.clear();

        for (int i = 0; i < formatManager.getItemCount(); ++i) {
            FormatConfig formatItem = formatManager.getItem(i);

            if (formatItem.hasHeader) {
                exportItems.add(formatItem);
            }
        }

        // -1 clears the adapter's single active position after the refill.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void setupAdapter() {
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The file-name field is bound to the custom input view only when the view exists and
        // SystemConfig reports ready.
        if (inputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_FileName, inputView);
        }

        formatManager = DataFormatManager.createByType(FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT);

        String dataDir = formatManager.getDataDir();

        setTextById(R.id.editText_FilePath, dataDir);

        // The default data folder is created up front so that the path shown exists.
        StorageUtils.ensureDir(dataDir);

        CustomTextViewLayoutSelect layoutSelectCustomPrefix = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix);
        // These ids are the prefix types read back in startExport and confirmSelection. Project
        // name is the default.
        layoutSelectCustomPrefix.addLabelWithId(getString(R.string.string_null), 0);
        layoutSelectCustomPrefix.addLabelWithId(getString(R.string.label_project_name), 1);
        layoutSelectCustomPrefix.addLabelWithId(getString(R.string.label_operator), 2);
        layoutSelectCustomPrefix.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
        layoutSelectCustomPrefix.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);
        layoutSelectCustomPrefix.selectById(1);

        CustomTextViewListLayout viewListDataType = (CustomTextViewListLayout) findViewById(R.id.listLayout_ExportParam);
        viewListDataType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SurveyDataExportActivity.this, FormatParamEditActivity.class);
                // Current unit and angle codes are passed to the editor. onActivityResult reads
                // the same extra keys when it returns result 998.
                intent.putExtra("LengthUnitType", formatManager.getHeightDatum().getValue());
                intent.putExtra("AngleFormatType", formatManager.getCoordSystem().getCode());
                startActivityForResult(intent, R.id.listLayout_ExportParam);
            }
        });

        viewListDataType.clearValues();
        viewListDataType.addTextView(getString(R.string.string_system_unit), formatManager.getHeightDatum().getDisplayName());
        viewListDataType.addTextView(getString(R.string.string_angle_format), formatManager.getCoordSystem().getFormatName());

        try {
            // 设置适配器
            if (this.selectionManager == null) {
                // The adapter is created once and reused if setupAdapter runs again.
                this.selectionManager = new FormatListAdapter(this, this, exportItems);
            }

            ((FormatListAdapter) this.selectionManager).setExportFormat(true);

            this.selectionManager.setSelectionMode(true);

        } catch (Exception e) {
            e.printStackTrace();
            // If setting up the adapter fails, the grid is left unbound and no items or saved
            // checks are loaded.
            return;
        }

        // 设置适配器
        this.gridView.setAdapter(this.selectionManager);
        this.gridView.setOnTouchListener(null);

        loadSelectedItems();

        SharedPreferences userSettings = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE);
        // The key is "SelectedItem" followed by the format type code. The value is comma-separated
        // positions, so "0,2" re-checks positions 0 and 2.
        String itemText = userSettings.getString(TextUtil.format2("SelectedItem%d", formatManager.getFormatType().getCode()), "");

        StringSplitter stringSplitter = new StringSplitter();
        int itemCount = stringSplitter.split(itemText, ",");
        for (int i = 0; i < itemCount; ++i) {
            int position = stringSplitter.getInt(i);
            this.selectionManager.setItemChecked(position, true);
        }
    }

    @Override
    protected void toggleBatchMode() {
        // 导出页面只允许普通模式
    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectArray) {
        // 导出页面不允许删除操作
    }

    @Override
    protected void deleteItem(int position) {
        // 导出页面不允许删除操作
    }

    @Override
    public void openItem(int position) {
    }

    @Override
    protected void onAddItem() {
        // On return, onActivityResult reloads exportItems whatever the result code.
        Intent intent = new Intent(this, FormatManageActivity.class);

        intent.putExtra("ExportFormat", true);
        intent.putExtra("DataFormatType", formatManager.getFormatType().getCode());
        startActivityForResult(intent, R.id.button_Add);
    }


    @Override
    public void onDataChanged() {
    }

    @Override
    public void finish() {
        // The first finish only hides a visible input view. A later call saves the selection and
        // closes.
        if (findViewById(R.id.inputViewCustom) != null && findViewById(R.id.inputViewCustom).getVisibility() == View.VISIBLE) {
            findViewById(R.id.inputViewCustom).setVisibility(View.GONE);
        } else {
            // 保存选中的格式项 用于下次显示
            ArrayList<Integer> selectItems = selectionManager.getSelectedPositions();

            SharedPreferences.Editor mEditor = null;
            String selectedPaths = "";
            SharedPreferences userSettings = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE);
            // The positions are joined with commas, for example [0,2,5] becomes "0,2,5". No
            // selection gives an empty string.
            for (int i = 0; i < selectItems.size(); ++i) {
                if (i == 0) {
                    selectedPaths = String.valueOf(selectItems.get(i));
                } else {
                    selectedPaths += TextUtil.format2(",%d", selectItems.get(i));
                }
            }
            mEditor = userSettings.edit();
            mEditor.putString(TextUtil.format2("SelectedItem%d", formatManager.getFormatType().getCode()), selectedPaths);
            // commit writes synchronously before the activity closes.
            mEditor.commit();

            FormatFieldList.getInstance().clearSelection();

            super.finish();
        }
    }

    @Override
    protected void confirmSelection() {
        final ArrayList<Integer> selectNumberArray = selectionManager.getSelectedPositions();
        // At least one format must be checked before any name or file checks.
        if (selectNumberArray.size() <= 0) {
            clearTextById(R.string.string_prompt_select_export_format);
            return;
        }

        String surveyName = "";
        int namePrefixType = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix)).getSelectedId();
        if (namePrefixType == 1) {
            surveyName = ProjectManager.getInstance().getOpenProjectName();
        } else if (namePrefixType == 2) {
            surveyName = ProjectManager.getInstance().getOperator();
        }
        if (namePrefixType == 3) {
            surveyName = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
        }
        if (namePrefixType == 4) {
            // Type 4 takes the timestamp once here, so the collision check and the worker use the
            // same name.
            surveyName = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
        }
        exportPrefix = surveyName;

        // Either a prefix or a file name is enough. Only both empty is rejected.
        if (surveyName.isEmpty() && isTextEmpty(R.id.editText_FileName)) {
            clearTextById(R.string.string_prompt_input_name_null);
            return;
        }

        if (TextUtil.containsIllegalChar(getTextById(R.id.editText_FileName))) {
            clearTextById(R.string.string_prompt_name_error);
            return;
        }

        if (selectNumberArray.size() == 1 && selectNumberArray.get(0) != FormatType.FormatType_SHP_BLH.getCode()
                && selectNumberArray.get(0) != FormatType.FormatType_SHP_NEh.getCode()) {

            FormatConfig formatItem = (FormatConfig) selectionManager.getItem(selectNumberArray.get(0));

            // The same path the worker builds for a single file. If the file exists, a dialog
            // offers to replace it: replace deletes the file and exports, cancel does nothing.
            final String surveyFileName = TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath), surveyName, getTextById(R.id.editText_FileName), formatItem.fileType.getExtension(true));
            File fileExport = new File(surveyFileName);
            if (fileExport.exists()) {
                MessageDialog dialog = new MessageDialog(SurveyDataExportActivity.this, R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_replace,
                        R.string.button_cancel);
                dialog.setListener(new MessageDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int id) {
                        File fileExport = new File(surveyFileName);
                        fileExport.delete();

                        startExport();
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int id) {
                    }
                });
                dialog.show();
                return;
            }

        } else {
            // For several files the target folder must not exist yet. It is created here before
            // export.
            String surveyFileName = TextUtil.format2("%s/%s%s", getTextById(R.id.editText_FilePath), surveyName, getTextById(R.id.editText_FileName));

            File fileExport = new File(surveyFileName);
            if (fileExport.exists()) {
                clearTextById(R.string.string_prompt_export_directory_exist);
                return;
            }
            StorageUtils.ensureDir(surveyFileName);
        }

        startExport();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == R.id.button_Add) {
            loadSelectedItems();
        }

        // Export parameters change only on result 998 with data. Missing extras fall back to
        // degree-minute-second angles and meters.
        if (998 == resultCode && requestCode == R.id.listLayout_ExportParam) {
            if (data != null) {
                formatManager.setCoordSystem(
                        AngleFormat.fromCode(data.getIntExtra("AngleFormatType", AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.getCode())));

                formatManager.setHeightDatum(UnitType.fromValue(data.getIntExtra("LengthUnitType", UnitType.UNIT_TYPE_METER.getValue())));

                CustomTextViewListLayout viewListDataType = (CustomTextViewListLayout) findViewById(R.id.listLayout_ExportParam);
                viewListDataType.clearValues();
                viewListDataType.addTextView(getString(R.string.string_system_unit), formatManager.getHeightDatum().getDisplayName());
                viewListDataType.addTextView(getString(R.string.string_angle_format), formatManager.getCoordSystem().getFormatName());
            }
        }
    }
}
