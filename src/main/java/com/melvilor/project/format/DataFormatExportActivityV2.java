/*
 * Runs the export screen. It builds a form of options for the chosen format, turns the user's
 * choices into export settings and a target file path, and runs the export off the main thread. A
 * DataFormatManager, picked from the "DataFormatType" intent extra, supplies the formats, the data
 * directory and the option groups that apply. The chosen format id is kept in the "Format_Config"
 * preferences and read again on each export. Pressing OK runs onExportClicked, which checks the
 * name, asks before overwriting and calls startExport. Its worker thread filters points through
 * loadExportData, exports, and reports back through numbered messages to messageHandler. CAD and
 * DWG survey exports are handed to a separate activity, and its result comes back into the same
 * success path.
 */
package com.melvilor.project.format;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomDateTimeSelectPicker;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.mxcad.MxCadExportActivity;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.QueryType;
import com.melvilor.software.settings.SystemConfig;

import app.event.LevelEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataFormatExportActivityV2 extends CommonEventBaseActivity {

    /**
     * Created in initViews from the intent's category. It is replaced in onActivityResult when the
     * format picker returns a category, so every later read sees the category picked most
     * recently.
     */
    private DataFormatManager formatManager = null;
    /**
     * Prefix text computed in onExportClicked and read by the export thread for prefix option 4,
     * so both build the name from one timestamp. It stays empty until the first export click.
     */
    private String exportPrefix = "";

    /**
     * Has two routes. CAD and DWG output of survey data goes to MxCadExportActivity and returns
     * through onActivityResult. Every other format runs on a new thread whose outcome comes back
     * to messageHandler as message 2 or 3. Precondition: formatManager is set and formatConfig
     * comes from it.
     */
    private void startExport(String path, FormatConfig formatConfig) {
        if (formatManager.getFormatType() == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT
                && (FormatType.fromCode(formatConfig.formatId) == FormatType.FormatType_CAD
                || FormatType.fromCode(formatConfig.formatId) == FormatType.FormatType_DWG)) {

            // The full target path goes out as "RootPath". onActivityResult matches the request
            // code R.id.button_Export and posts the success message with the path that activity
            // returns. This route shows no waiting overlay and does not call checkValue.
            Intent intent = new Intent(DataFormatExportActivityV2.this, MxCadExportActivity.class);
            intent.putExtra("RootPath", path);
            startActivityForResult(intent, R.id.button_Export);

            return;
        }

        // Shows the waiting overlay first. The message is queued to the main thread, so the
        // overlay and its cancel tap are in place while the worker runs.
        messageHandler.sendEmptyMessage(1);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Must run before checkValue so that the FormatFieldList selection matches the
                // current type and date filters. It does nothing when the content filter section
                // is hidden for this format.
                loadExportData();

                // 获得输入的文件名
                String projectName = "";
                // Rebuilds the file name instead of reusing the path argument. With prefix 4, the
                // date-time that onExportClicked checked is reused. Prefix ids 0 to 4 are the ones
                // registered in initViews, and 0 leaves the prefix empty.
                int nPrefix = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix)).getSelectedId();

                if (nPrefix == 1) {
                    projectName = ProjectManager.getInstance().getOpenProjectName();
                } else if (nPrefix == 2) {
                    projectName = ProjectManager.getInstance().getOperator();
                }
                //日期前缀
                if (nPrefix == 3) {
                    projectName = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
                }
                //日期时间前缀
                if (nPrefix == 4) {
                    projectName = exportPrefix;
                }

                // Snapshot of the map display settings. For the preview-map format they are
                // replaced for a while by the on-screen choices so the export uses them.
                // Afterwards they are put back from these locals.
                boolean isDisplayName = SystemConfig.getInstance().isDisplayMapName();
                boolean isDisplayCode = SystemConfig.getInstance().isDisplayMapCode();
                boolean isDisplayHeight = SystemConfig.getInstance().isDisplayMapHeight();
                int nPointStyle = SystemConfig.getInstance().getPointStyle();
                double dPointSize = SystemConfig.getInstance().getPointSymbolSize();
                double dTextHeight = SystemConfig.getInstance().getPointTextHeight();
                if (formatConfig.formatId == FormatType.FormatType_PREVIEW_MAP.getCode()) {
                    SystemConfig.getInstance().setDisplayMapName(getCheckedById(R.id.checkButton_DisplayName));
                    SystemConfig.getInstance().setDisplayMapCode(getCheckedById(R.id.checkButton_DisplayCode));
                    SystemConfig.getInstance().setDisplayMapHeight(getCheckedById(R.id.checkButton_DisplayHeight));

                    // The style is read from the symbol view on the screen, which
                    // showPointStyleDialog updates when the user picks a style.
                    PointStyleView pointStyleView = (PointStyleView) DataFormatExportActivityV2.this.findViewById(R.id.symbolView_PointStyle);
                    SystemConfig.getInstance().setPointStyle(pointStyleView.getPointStyle());
                    CustomTextViewLayout pointStyleSizeView = (CustomTextViewLayoutSelectEdit) DataFormatExportActivityV2.this.findViewById(R.id.layoutSelectEdit_SymbolSize);
                    SystemConfig.getInstance().setPointSymbolSize(pointStyleSizeView.getUnitDoubleValue());
                    CustomTextViewLayout textHeightView = (CustomTextViewLayoutSelectEdit) DataFormatExportActivityV2.this.findViewById(R.id.layoutSelectEdit_TextHeight);
                    SystemConfig.getInstance().setPointTextHeight(textHeightView.getUnitDoubleValue());
                }

                // Example: folder text exports, prefix Site and name A1 give exports/SiteA1
                // followed by a dot and the format's extension. With prefix 0 the file is named by
                // the typed name alone.
                String szPath = TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath),
                        projectName,
                        getTextById(R.id.editText_FileName),
                        formatConfig.fileType.getExtension(true));

                // The boolean from checkValue is the only success signal here: true leads to
                // message 3, false to message 2.
                boolean bResult = formatManager.checkValue(formatConfig.formatId, szPath);

                String szResultFileSharePath = "";
                // Shape formats leave the share path empty, which makes message 3 show the plain
                // success prompt instead of the share dialog.
                if (!formatManager.isShapeType(formatConfig.formatId)) {
                    szResultFileSharePath = szPath;
                }
                // Uses the same preview-map condition as the override above, so the settings of
                // other formats are never written.
                if (formatConfig.formatId == FormatType.FormatType_PREVIEW_MAP.getCode()) {
                    SystemConfig.getInstance().setDisplayMapName(isDisplayName);
                    SystemConfig.getInstance().setDisplayMapCode(isDisplayCode);
                    SystemConfig.getInstance().setDisplayMapHeight(isDisplayHeight);
                    SystemConfig.getInstance().setPointStyle(nPointStyle);
                    SystemConfig.getInstance().setPointSymbolSize(dPointSize);
                    SystemConfig.getInstance().setPointTextHeight(dTextHeight);
                }

                // The path is sent in the message Bundle under "FileSharePath", the same key
                // onActivityResult uses for CAD results.
                Bundle bundle = new Bundle();
                bundle.putString("FileSharePath", szResultFileSharePath);
                Message msg = new Message();
                msg.what = bResult ? 3 : 2;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        }
        )).start();
    }

    /**
     * Main-thread dispatcher for the export state. Code 1 shows the waiting overlay, 2 reports
     * failure, 3 reports success and may offer sharing, and 4 updates the progress percentage. The
     * worker thread and the event callback post here instead of changing views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    CustomWaittingLayout viewWaitting = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                    viewWaitting.setLabel(getString(R.string.toast_wait));
                    viewWaitting.setVisibility(View.VISIBLE);
                    // Only FormatFieldList exports get tap-to-cancel. For other managers the
                    // listener is cleared, so a cancel hook from an earlier export does not stay
                    // on the overlay.
                    if (formatManager instanceof FormatFieldList) {
                        viewWaitting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FormatFieldList.getInstance().cancel();
                            }
                        });
                    } else {
                        viewWaitting.setOnClickListener(null);
                    }
                }
                break;

                // Failure shows the prompt and hides the overlay, which also lets finish close the
                // screen again.
                case 2:
                    //数据导出失败
                    clearTextById(R.string.string_prompt_export_file_failed);

                    setWaitingVisible(false);
                    break;

                case 3:
                    //数据导出完成
                    setWaitingVisible(false);

                    // A non-empty path means the file can be offered for sharing. An empty one,
                    // from shape formats, falls through to the plain success prompt.
                    String szFileSharePath = msg.getData().getString("FileSharePath");
                    if (null != szFileSharePath && szFileSharePath.length() > 0) {
                        LayoutInflater inflater = getLayoutInflater();

                        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_custom_affirm_dialog, null);

                        TextView summary = (TextView) layout.findViewById(R.id.textView_Message);
                        summary.setText(R.string.string_prompt_export_file_and_share);

                        final CheckBox checkBoxAffirm = (CheckBox) layout.findViewById(R.id.checkBox_Affirm);
                        // The checkbox starts from the stored share-app preference. On Yes its
                        // state is saved back, and only if the user changed it.
                        checkBoxAffirm.setChecked(SystemConfig.getInstance().isExportShareApp());
                        checkBoxAffirm.setText(getString(R.string.string_share_third_party_software));

                        MessageDialog dialog = new MessageDialog(DataFormatExportActivityV2.this, layout, getString(R.string.string_prompt), getString(R.string.button_yes),getString(R.string.button_no));
                        dialog.setListener(new MessageDialog.OnButtonClickListener() {

                            @Override
                            public void onPositiveClick(View view, DialogInterface dialog, int which) {
                                if (SystemConfig.getInstance().isExportShareApp() != checkBoxAffirm.isChecked()) {
                                    SystemConfig.getInstance().setExportShareApp(checkBoxAffirm.isChecked());
                                    SystemConfig.getInstance().saveConfig();
                                }
                                // With the box unchecked, the file goes to the in-app
                                // ShareDataUploadActivity. With it checked, the system share
                                // chooser opens instead.
                                if (!SystemConfig.getInstance().isExportShareApp())
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(DataFormatExportActivityV2.this, ShareDataUploadActivity.class);
                                    intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                                    intent.putExtra("ShareFilePath", szFileSharePath);
                                    startActivity(intent);
                                } else {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    if (szFileSharePath.endsWith(".jpg")) {
                                        shareIntent.setType("image/*");
                                    } else {
                                        shareIntent.setType("*/*");
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));

                                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The file is attached as a URI built by AppHelper.getFileUri,
                                    // not as a raw path string.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(DataFormatExportActivityV2.this, new File(szFileSharePath)));
                                    startActivity(Intent.createChooser(shareIntent, getTitle()));
                                }

                            }

                            @Override
                            public void onNegativeClick(View view, DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    } else {
                        clearTextById(R.string.string_prompt_export_file_succeed);
                    }
                    break;

                // Example: progress 42 sets the label to the wait text followed by "42%".
                case 4:
                    CustomWaittingLayout viewWaitting = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                    viewWaitting.setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");

                    break;
            }
        }
    };

    /**
     * Turns the filter checkboxes and the date range into point ids and hands them to the
     * FormatFieldList selection. It returns without touching the selection when the content
     * section is hidden, and it skips the query when neither filter checkbox is checked.
     */
    private void loadExportData() {
        if (getVisibilityById(R.id.linearLayout_ExportContent) != View.VISIBLE) {
            return;
        }

        // 选择导出类型
        ArrayList<PointType> pointTypeList = new ArrayList<>();
        // The type boxes count only while the type filter is checked and the point-type section is
        // visible. Otherwise the list stays empty.
        if (getCheckedById(R.id.checkBox_DataType) && getVisibilityById(R.id.linearLayout_PointType) == View.VISIBLE) {
            if (getCheckedById(R.id.checkBox_SurveyPoint)) {
                pointTypeList.add(PointType.POINT_TYPE_SURVEY);
            }
            if (getCheckedById(R.id.checkBox_ControlPoint)) {
                pointTypeList.add(PointType.POINT_TYPE_SURVEY_CONTROL);
            }
            if (getCheckedById(R.id.checkBox_TpsPoint)) {
                pointTypeList.add(PointType.POINT_TYPE_TPS_SURVEY);
            }
            if (getCheckedById(R.id.checkBox_SetupPoint)) {
                pointTypeList.add(PointType.POINT_TYPE_TPS_SETUP);
            }
            if (getCheckedById(R.id.checkBox_InputPoint)) {
                pointTypeList.add(PointType.POINT_TYPE_INPUT);
            }
            if (getCheckedById(R.id.checkBox_CalculatePoint)) {
                pointTypeList.add(PointType.POINT_TYPE_CALCULATE);
            }
        }

        PointType[] pointTypes = null;
        // Checking all six boxes is treated like checking none: pointTypes stays null. Only a
        // partial choice of one to five types builds a filter array.
        if (pointTypeList.size() > 0 && pointTypeList.size() < 6) {
            // Each chosen type is widened with its related stored types. Example: Survey and
            // Calculate checked give Survey, its eight variants, then Calculate and Screen, eleven
            // entries in all. The Survey variants include SURVEY_CONTROL, so checking Control as
            // well lists it twice. INPUT_CONTROL is added at most once, because both of its
            // branches test indexOf first.
            ArrayList<PointType> pointTypeLists = new ArrayList<>();
            for (int i = 0; i < pointTypeList.size(); ++i) {
                pointTypeLists.add(pointTypeList.get(i));
                if (pointTypeList.get(i) == PointType.POINT_TYPE_SURVEY) {
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_SMOOTH);
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_CONTINUUM);
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_CONTROL);
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_BASE);
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_PPK);
                    pointTypeLists.add(PointType.POINT_TYPE_SURVEY_AVERAGE);
                    pointTypeLists.add(PointType.POINT_TYPE_OFFSET_SURVEY);
                    pointTypeLists.add(PointType.POINT_TYPE_LASER_SURVEY);
                } else if (pointTypeList.get(i) == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    if (pointTypeLists.indexOf(PointType.POINT_TYPE_INPUT_CONTROL) < 0) {
                        pointTypeLists.add(PointType.POINT_TYPE_INPUT_CONTROL);
                    }
                } else if (pointTypeList.get(i) == PointType.POINT_TYPE_INPUT) {
                    if (pointTypeLists.indexOf(PointType.POINT_TYPE_INPUT_CONTROL) < 0) {
                        pointTypeLists.add(PointType.POINT_TYPE_INPUT_CONTROL);
                    }
                } else if (pointTypeList.get(i) == PointType.POINT_TYPE_CALCULATE) {
                    pointTypeLists.add(PointType.POINT_TYPE_SCREEN);
                } else if (pointTypeList.get(i) == PointType.POINT_TYPE_TPS_SURVEY) {
                    pointTypeLists.add(PointType.POINT_TYPE_TPS_MULTIPLE);
                    pointTypeLists.add(PointType.POINT_TYPE_TPS_ANGLE_OFFSET);
                    pointTypeLists.add(PointType.POINT_TYPE_TPS_DISTANCE_OFFSET);
                    pointTypeLists.add(PointType.POINT_TYPE_TPS_PLANE_OFFSET);
                    pointTypeLists.add(PointType.POINT_TYPE_TPS_CYLINDER_OFFSET);
                } else if (pointTypeList.get(i) == PointType.POINT_TYPE_TPS_SETUP) {

                }
            }

            pointTypes = new PointType[pointTypeLists.size()];
            for (int i = 0; i < pointTypeLists.size(); ++i) {
                pointTypes[i] = pointTypeLists.get(i);
            }
        }

        // When the date filter is off, both times are passed on as empty strings. When it is on,
        // they are the texts shown in the fields, set by initDateTimeFilters or by the time
        // pickers.
        String szStartTime = "";
        String szEndTime = "";
        if (getCheckedById(R.id.checkBox_DateTime)) {
            szStartTime = getTextById(R.id.textViewStartTime);
            szEndTime = getTextById(R.id.textViewEndTime);
        }
        // 选择导出的点
        if (getCheckedById(R.id.checkBox_DataType) || getCheckedById(R.id.checkBox_DateTime)) {
            // Runs only if at least one filter box is checked. The query is for all points of the
            // given types inside the time range, and the ids it returns go to setSelection.
            ArrayList<Long> selectedPoints = ProjectDatabase.getInstance().searchPointIdsByDate(QueryType.TYPE_QUERY_ALL, "", pointTypes, szStartTime, szEndTime);
            FormatFieldList.getInstance().setSelection(selectedPoints);
        }
    }

    /**
     * Sets up the type and date filters for survey exports. Every type box starts checked, the
     * time fields follow their checkbox, and the first range comes from the caller or defaults to
     * today.
     */
    private void initDateTimeFilters() {
        // When the configuration does not support data filtering, linearLayout2 is hidden. The
        // rest still runs, so the type boxes keep their checked defaults.
        if (!AppHelper.getConfig().isDataFilterSupported()) {
            setVisibilityById(R.id.linearLayout2, View.GONE);
        }
        setCheckedById(R.id.checkBox_SurveyPoint, true);
        setCheckedById(R.id.checkBox_ControlPoint, true);
        setCheckedById(R.id.checkBox_TpsPoint, true);
        setCheckedById(R.id.checkBox_SetupPoint, true);
        setCheckedById(R.id.checkBox_InputPoint, true);
        setCheckedById(R.id.checkBox_CalculatePoint, true);

        CheckBox checkBoxDateTime = (CheckBox) findViewById(R.id.checkBox_DateTime);
        // The listener is attached before the range is applied, so the setChecked(true) below also
        // enables both time fields. In the default case the box is not touched, and the fields
        // keep the state set in the layout.
        checkBoxDateTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setViewEnabled(R.id.textViewStartTime, isChecked);
                setViewEnabled(R.id.textViewEndTime, isChecked);
            }
        });
        // 开始时间,结束时间
        String szStartTime = this.getIntent().getStringExtra("StartDateTime");
        String szEndTime = this.getIntent().getStringExtra("EndDateTime");
        // Both extras must be non-empty to be used. If either is missing, the range becomes today
        // from 00:00:00 to 23:59:59 and the date filter stays off.
        if (szStartTime == null || szStartTime.isEmpty() || szEndTime == null || szEndTime.isEmpty()) {
            szStartTime = TextUtil.formatDate("yyyy-MM-dd 00:00:00", new Date(System.currentTimeMillis()));
            szEndTime = TextUtil.formatDate("yyyy-MM-dd 23:59:59", new Date(System.currentTimeMillis()));
        } else {
            checkBoxDateTime.setChecked(true);
        }
        setTextById(R.id.textViewStartTime, szStartTime);
        setTextById(R.id.textViewEndTime, szEndTime);

        CheckBox checkBoxType = (CheckBox) findViewById(R.id.checkBox_DataType);
        // Toggling the type filter enables or disables all six type boxes together. loadExportData
        // reads them only while this box is checked.
        checkBoxType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setViewEnabled(R.id.checkBox_SurveyPoint, isChecked);
                setViewEnabled(R.id.checkBox_ControlPoint, isChecked);
                setViewEnabled(R.id.checkBox_TpsPoint, isChecked);
                setViewEnabled(R.id.checkBox_SetupPoint, isChecked);
                setViewEnabled(R.id.checkBox_InputPoint, isChecked);
                setViewEnabled(R.id.checkBox_CalculatePoint, isChecked);
            }
        });

        // set start datetime and end datetime
        CustomTextViewLayoutEdit startTimeEdit = (CustomTextViewLayoutEdit)findViewById(R.id.textViewStartTime);
        // Each time field opens a picker set to its current text. Only OK writes the picked value
        // back; Cancel leaves the text as it was.
        startTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDateTimeSelectPicker layout = new CustomDateTimeSelectPicker(DataFormatExportActivityV2.this);
                layout.setDateTime(getTextById(R.id.textViewStartTime));
                MessageDialog dialog = new MessageDialog(DataFormatExportActivityV2.this, layout, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
                dialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        setTextById(R.id.textViewStartTime, layout.getDateTimeString());
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });

        CustomTextViewLayoutEdit endTimeEdit = (CustomTextViewLayoutEdit)findViewById(R.id.textViewEndTime);
        // Same flow as the start time, applied to the end-time field.
        endTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomDateTimeSelectPicker layout = new CustomDateTimeSelectPicker(DataFormatExportActivityV2.this);
                layout.setDateTime(getTextById(R.id.textViewEndTime));
                MessageDialog dialog = new MessageDialog(DataFormatExportActivityV2.this, layout, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
                dialog.setListener(new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, DialogInterface dialog, int which) {
                        setTextById(R.id.textViewEndTime, layout.getDateTimeString());
                    }

                    @Override
                    public void onNegativeClick(View view, DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });
    }

    // 点类型选择
    private void showPointStyleDialog() {
        // Shows a grid of point styles 0 to 6, with the style in the main symbol view marked as
        // selected. Picking one copies it to that view. Style 1 is hidden, so only six styles can
        // be picked.
        final View layout = LayoutInflater.from(this).inflate(R.layout.layout_point_style_select, null);

        final CustomDialog dialog = new CustomDialog(this, R.style.CommonDialog);
        dialog.addContentView(layout,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancelling and picking both dismiss the dialog and reapply immersive mode to the
        // activity, so the screen's full-screen state is restored either way.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog2) {
                dialog.dismiss();

                MessageDialog.applyImmersiveToActivity();
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only taps on a PointStyleView change the style. Style 0 hides the symbol-size
                // field, the same rule initViews applies on load.
                if (view instanceof PointStyleView) {
                    PointStyleView pointStyleView = (PointStyleView) DataFormatExportActivityV2.this.findViewById(R.id.symbolView_PointStyle);
                    pointStyleView.setPointStyle(((PointStyleView) view).getPointStyle(), false);

                    setVisibilityById(R.id.layoutSelectEdit_SymbolSize, (pointStyleView.getPointStyle() == 0 ? View.GONE : View.VISIBLE));
                }

                dialog.dismiss();

                MessageDialog.applyImmersiveToActivity();
            }
        };

        PointStyleView symbolView = (PointStyleView) DataFormatExportActivityV2.this.findViewById(R.id.symbolView_PointStyle);

        PointStyleView pointStyle = (PointStyleView) layout.findViewById(R.id.pointStyleView0);
        pointStyle.setPointStyle(0, true);
        pointStyle.setSelected(symbolView.getPointStyle() == 0);
        pointStyle.setOnClickListener(clickListener);

        PointStyleView pointStyle1 = (PointStyleView) layout.findViewById(R.id.pointStyleView1);
        pointStyle1.setVisibility(View.GONE);
        pointStyle1.setPointStyle(1, true);
        pointStyle1.setSelected(symbolView.getPointStyle() == 1);
        pointStyle1.setOnClickListener(clickListener);

        PointStyleView pointStyle2 = (PointStyleView) layout.findViewById(R.id.pointStyleView2);
        pointStyle2.setPointStyle(2, true);
        pointStyle2.setSelected(symbolView.getPointStyle() == 2);
        pointStyle2.setOnClickListener(clickListener);

        PointStyleView pointStyle3 = (PointStyleView) layout.findViewById(R.id.pointStyleView3);
        pointStyle3.setPointStyle(3, true);
        pointStyle3.setSelected(symbolView.getPointStyle() == 3);
        pointStyle3.setOnClickListener(clickListener);

        PointStyleView pointStyle4 = (PointStyleView) layout.findViewById(R.id.pointStyleView4);
        pointStyle4.setPointStyle(4, true);
        pointStyle4.setSelected(symbolView.getPointStyle() == 4);
        pointStyle4.setOnClickListener(clickListener);

        PointStyleView pointStyle5 = (PointStyleView) layout.findViewById(R.id.pointStyleView5);
        pointStyle5.setPointStyle(5, true);
        pointStyle5.setSelected(symbolView.getPointStyle() == 5);
        pointStyle5.setOnClickListener(clickListener);

        PointStyleView pointStyle6 = (PointStyleView) layout.findViewById(R.id.pointStyleView6);
        pointStyle6.setPointStyle(6, true);
        pointStyle6.setSelected(symbolView.getPointStyle() == 6);
        pointStyle6.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Refreshes the format title and description, then shows only the option groups the manager
     * supports for this format. Other methods depend on these visibilities: onExportClicked
     * applies only the visible selectors, and loadExportData runs only when the content section is
     * visible.
     */
    private void updateFormatView(FormatConfig formatConfig) {
        TextView viewFormatName = (TextView) findViewById(R.id.textView_Format_Name);
        TextView viewFormatDescription = (TextView) findViewById(R.id.textView_Format_Description);

        // The title reads as the format title with its extension in parentheses, as
        // getExtension(true) returns it.
        viewFormatName.setText(TextUtil.format2("%s(%s)", formatConfig.title, formatConfig.fileType.getExtension(true)));

        // The south transect format shows a sample of its layout: a BEGIN line with mileage and
        // number labels, one offset,elevation line, then an ellipsis.
        if (formatConfig.formatId == FormatType.FormatType_Transect_SOUTH.getCode()) {
            viewFormatDescription.setText(TextUtil.format2("BEGIN,%s:%s\r\n%s,%s\r\n......",
                    AppHelper.getStringById(R.string.string_display_bar_transect_mileage),
                    AppHelper.getStringById(R.string.string_number),
                    AppHelper.getStringById(R.string.string_display_bar_transect_offset),
                    AppHelper.getStringById(R.string.label_point_detail_elevation)));

            viewFormatDescription.setVisibility(View.VISIBLE);
        } else {
            String szFormatDescription = formatConfig.getPlainText();
            viewFormatDescription.setText(szFormatDescription);
            // An empty description hides the field instead of leaving a blank line.
            viewFormatDescription.setVisibility(szFormatDescription.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // Without a manager, only the title and description are updated and the option groups keep
        // their current visibility.
        if (null == formatManager) {
            return;
        }

        setVisibilityById(R.id.layout_select_unit_type, formatManager.supportsOptionD(formatConfig.formatId) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layout_select_angle_format_type, formatManager.supportsOptionY(formatConfig.formatId) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layout_select_latlon_format_type, formatManager.supportsOptionC(formatConfig.formatId) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layout_select_sort_type, formatManager.supportsOptionB(formatConfig.formatId) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.layout_select_height_diff_type, formatManager.supportsOptionG(formatConfig.formatId)  ? View.VISIBLE : View.GONE);

        // 无需导出参数选项时，隐藏参数选择区
        if (getVisibilityById(R.id.layout_select_unit_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_angle_format_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_latlon_format_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_sort_type) == View.VISIBLE
                || getVisibilityById(R.id.layout_select_height_diff_type) == View.VISIBLE) {
            setVisibilityById(R.id.linearLayout_ExportParam, View.VISIBLE);
        } else {
            setVisibilityById(R.id.linearLayout_ExportParam, View.GONE);
        }

        // Image options appear only for the preview-map format of a survey data export, the same
        // case that startExport treats as a preview map.
        setVisibilityById(R.id.linearLayout_ImageParam, (formatManager.getFormatType() == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT && formatConfig.formatId == FormatType.FormatType_PREVIEW_MAP.getCode())  ? View.VISIBLE : View.GONE);

        setVisibilityById(R.id.linearLayout_ExportContent, formatManager.supportsOptionA(formatConfig.formatId) ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.linearLayout_PointType, formatManager.supportsOptionE(formatConfig.formatId) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the whole form from the intent and the saved settings. It is called from onCreate and
     * again after every configuration change on a freshly inflated layout, so it must fill every
     * list and value each time.
     */
    protected void initViews() {
        SharedPreferences preferences = getSharedPreferences("Format_Config", MODE_PRIVATE);

        // 解析数据类型
        FormatCategory dataFormatType = FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_POINT_DATA.getCode()));
        // The category comes from the intent, and a missing extra falls back to point data.
        formatManager = DataFormatManager.createByType(dataFormatType);

        // 创建文件所在的文件夹
        String szFileDirectory = formatManager.getDataDir();
        StorageUtils.ensureDir(szFileDirectory);

        // path
        String szPath = preferences.getString(szFileDirectory, "");
        if (szPath == null || szPath.isEmpty()) {
            szPath = szFileDirectory;
        }

        setTextById(R.id.editText_FilePath, szPath);

        // 文件格式设置区
        if (formatManager.getFormatType() == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT
                && !this.getIntent().getBooleanExtra("PointLibrary", false)) {
            setTextById(R.id.linearLayout_ExportData, getString(R.string.title_project_current));

            setClickListenerById(R.id.linearLayout_ExportData, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // Filters are set up only when no selection exists yet. If the caller has already selected
        // points, the filter widgets are not set up here.
        if (formatManager.getFormatType() == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT
                && FormatFieldList.getInstance().isSelectionEmpty()) {

            initDateTimeFilters();
        }

        // input method
        CustomInputView viewCustomInput = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The custom input view is bound only when it exists in the layout and SystemConfig is
        // ready.
        if (null != viewCustomInput && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_FileName, viewCustomInput);
        }

        // 文件名前缀
        CustomTextViewLayoutSelect selectCustomPrefix = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelectCustom_Prefix);
        // Ids 0 to 4 are the prefix codes that onExportClicked and startExport switch on. Changing
        // an id here changes how the file is named.
        selectCustomPrefix.addLabelWithId(getString(R.string.string_null), 0);
        selectCustomPrefix.addLabelWithId(getString(R.string.label_project_name), 1);
        selectCustomPrefix.addLabelWithId(getString(R.string.label_operator), 2);
        selectCustomPrefix.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
        selectCustomPrefix.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);
        // Survey and transect exports default to the project-name prefix; every other category
        // defaults to the date prefix.
        if (dataFormatType == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT || dataFormatType == FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT) {
            selectCustomPrefix.selectById(1);
        } else {
            selectCustomPrefix.selectById(3);
        }

        // 文件格式
        setClickListenerById(R.id.linearLayout_FormatParam, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataFormatExportActivityV2.this,
                        FormatManageActivityV2.class);
                intent.putExtra("ExportFormat", true);
                intent.putExtra("DataFormatType", formatManager.getFormatType().getCode());
                startActivityForResult(intent, R.id.linearLayout_FormatParam);
            }
        });

        // share
        if (AppHelper.getConfig().isShareSupported()) {
            setVisibilityById(R.id.button_Share, View.VISIBLE);
        }
        setClickListenerById(R.id.button_Share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share mode browses the current folder text with a single all-files filter.
                Intent intent = new Intent(DataFormatExportActivityV2.this, FileSelectActivity.class);
                ArrayList<String> listFormat = new ArrayList<>();
                listFormat.add(TextUtil.format2("%s(*.*)", getString(R.string.label_format_all_file)));
                intent.putStringArrayListExtra("FileFormatList", listFormat);
                intent.putExtra("RootPath", getTextById(R.id.editText_FilePath));
                intent.putExtra("is_share_mode", true);

                startActivity(intent);
            }
        });

        // exec
        setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExportClicked();
            }
        });

        // 导出参数
        // 单位
        CustomTextViewLayoutSelect selectUnit = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_unit_type);
        // The ids are UnitType values, so onExportClicked can map the selection back with
        // UnitType.fromValue.
        selectUnit.addLabelWithId(getString(R.string.string_unit_type_meter), UnitType.UNIT_TYPE_METER.getValue());
        selectUnit.addLabelWithId(getString(R.string.string_unit_type_us_feet), UnitType.UNIT_TYPE_FEET_USA.getValue());
        selectUnit.addLabelWithId(getString(R.string.string_unit_type_feet), UnitType.UNIT_TYPE_FEET_IOS.getValue());
        selectUnit.selectById(formatManager.getHeightDatum().getValue());

        // 角度格式
        CustomTextViewLayoutSelect selectAngleFormat = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_angle_format_type);
        // Codes below FORMAT_ANGLE_G are always listed. That code and the ones above it are listed
        // only when the app language is not Chinese.
        for (AngleFormat angleFormat : AngleFormat.class.getEnumConstants()) {
            if (angleFormat.getCode() < AngleFormat.FORMAT_ANGLE_G.getCode() || !AppHelper.isChineseLanguage()) {
                selectAngleFormat.addLabelWithId(angleFormat.getFormatName(), angleFormat.getCode());
            }
        }
        selectAngleFormat.selectById(formatManager.getCoordSystem().getCode());

        // 经纬度格式
        CustomTextViewLayoutSelect selectLongitudeFormat = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_latlon_format_type);
        // Same language rule as the angle list, with the selection loaded from
        // getOutputCoordSystem.
        for (AngleFormat longitudeFormat : AngleFormat.class.getEnumConstants()) {
            if (longitudeFormat.getCode() < AngleFormat.FORMAT_ANGLE_G.getCode() || !AppHelper.isChineseLanguage()) {
                selectLongitudeFormat.addLabelWithId(longitudeFormat.getFormatName(), longitudeFormat.getCode());
            }
        }
        selectLongitudeFormat.selectById(formatManager.getOutputCoordSystem().getCode());

        // 排序方式
        CustomTextViewLayoutSelect selectSortType = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_sort_type);
        // 0 means unsorted and 1 sorted; onExportClicked turns id 1 back into setEnabled(true).
        selectSortType.addLabelWithId(getString(R.string.string_not_sort), 0);
        selectSortType.addLabelWithId(getString(R.string.string_sort), 1);
        selectSortType.selectById(formatManager.isEnabled() ? 1 : 0);

        // 高差类型
        CustomTextViewLayoutSelect selectHeightDiffType = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_height_diff_type);
        // The ids 0 and 1 are passed straight to setValueType when exporting.
        selectHeightDiffType.addLabelWithId(getString(R.string.string_display_bar_relative_pre_point), 0);
        selectHeightDiffType.addLabelWithId(getString(R.string.string_display_bar_relative_middle), 1);
        selectHeightDiffType.selectById(formatManager.getValueType());

        setCheckedById(R.id.checkButton_DisplayName, SystemConfig.getInstance().isDisplayMapName());
        setCheckedById(R.id.checkButton_DisplayCode, SystemConfig.getInstance().isDisplayMapCode());
        setCheckedById(R.id.checkButton_DisplayHeight, SystemConfig.getInstance().isDisplayMapHeight());
        setClickListenerById(R.id.linearLayout_PointStyle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPointStyleDialog();
            }
        });

        // 长度单位
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        // The size list starts with an auto entry. A stored size below 0.0001 counts as auto and
        // shows that entry with the unit hidden. Any larger stored value is converted with
        // unitType.fromMeters and shown with its unit.
        CustomTextViewLayoutSelectEdit editSymbolSize = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelectEdit_SymbolSize);
        String[] szArraySymbolSize = {
                AppHelper.getStringById(R.string.string_auto_adjust),
                "0.1",
                "0.2",
                "0.5",
                "1.0",
                "2.0",
                "5.0"
        };
        editSymbolSize.clearValues();
        editSymbolSize.addValueArray(szArraySymbolSize);
        editSymbolSize.setUnitVisible(SystemConfig.getInstance().getPointSymbolSize() > 0.0001);
        if (SystemConfig.getInstance().getPointSymbolSize() < 0.0001) {
            editSymbolSize.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
        } else {
            editSymbolSize.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(SystemConfig.getInstance().getPointSymbolSize()), true));
        }
        // The symbol view is loaded from the config before the visibility check, so the size field
        // is hidden when the saved style is 0.
        PointStyleView pointStyleView2 = (PointStyleView) findViewById(R.id.symbolView_PointStyle);
        pointStyleView2.setPointStyle(SystemConfig.getInstance().getPointStyle(), false);
        setVisibilityById(R.id.layoutSelectEdit_SymbolSize, (pointStyleView2.getPointStyle() == 0 ? View.GONE : View.VISIBLE));

        // Uses the same auto entry and 0.0001 threshold as the symbol size.
        CustomTextViewLayoutSelectEdit editTextHeight = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelectEdit_TextHeight);
        String szArrayTextHeight[] = {
                AppHelper.getStringById(R.string.string_auto_adjust),
                "0.5",
                "1.0",
                "2.0",
                "3.0",
                "5.0",
                "8.0",
                "10.0"
        };
        editTextHeight.clearValues();
        editTextHeight.addValueArray(szArrayTextHeight);
        editTextHeight.setUnitVisible(SystemConfig.getInstance().getPointTextHeight() > 0.0001);
        if (SystemConfig.getInstance().getPointTextHeight() < 0.0001) {
            editTextHeight.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
        } else {
            editTextHeight.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(SystemConfig.getInstance().getPointTextHeight()), true));
        }

        // 文件格式
        int nExportFormatKeyId = preferences.getInt(TextUtil.format2("ExportFormatKeyId%d", formatManager.getFormatType().getCode()), -1);
        FormatConfig formatConfig = formatManager.findItem(nExportFormatKeyId);

        if (formatConfig != null) {
            updateFormatView(formatConfig);
        }

    }

    /**
     * Checks and applies the form, then exports. It reads the saved format id again, so the format
     * used is the one last stored by onActivityResult or by an earlier session.
     */
    protected void onExportClicked() {
        SharedPreferences preferences = getSharedPreferences("Format_Config", MODE_PRIVATE);

        // 文件格式
        int nExportFormatKeyId = preferences.getInt(TextUtil.format2("ExportFormatKeyId%d", formatManager.getFormatType().getCode()), -1);
        FormatConfig formatConfig = formatManager.findItem(nExportFormatKeyId);
        // With no saved format, or one the current manager cannot find, it shows a prompt and
        // stops.
        if (formatConfig == null) {
            clearTextById(R.string.string_prompt_select_export_format);
            return;
        }

        // Each selector is applied only when it is visible, so options the format does not use
        // keep the manager's previous values.
        CustomTextViewLayoutSelect selectUnit = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_unit_type);
        if (selectUnit.getVisibility() == View.VISIBLE) {
            formatManager.setHeightDatum(UnitType.fromValue(selectUnit.getSelectedId()));
        }

        CustomTextViewLayoutSelect selectAngleFormat = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_angle_format_type);
        if (selectAngleFormat.getVisibility() == View.VISIBLE) {
            formatManager.setCoordSystem(AngleFormat.fromCode(selectAngleFormat.getSelectedId()));
        }

        CustomTextViewLayoutSelect selectLongitudeFormat = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_latlon_format_type);
        if (selectLongitudeFormat.getVisibility() == View.VISIBLE) {
            formatManager.setDefaultCoordSystem(AngleFormat.fromCode(selectLongitudeFormat.getSelectedId()));
        }

        CustomTextViewLayoutSelect selectSortType = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_sort_type);
        if (selectSortType.getVisibility() == View.VISIBLE) {
            formatManager.setEnabled((selectSortType.getSelectedId() == 1));
        }

        CustomTextViewLayoutSelect selectHeightDiffType = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_height_diff_type);
        if (selectHeightDiffType.getVisibility() == View.VISIBLE) {
            formatManager.setValueType(selectHeightDiffType.getSelectedId());
        }

        // 获得输入的文件名
        String szYear = "";
        int nPrefix = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix)).getSelectedId();

        if (nPrefix == 1) {
            szYear = ProjectManager.getInstance().getOpenProjectName();
        } else if (nPrefix == 2) {
            szYear = ProjectManager.getInstance().getOperator();
        }
        //日期前缀
        if (nPrefix == 3) {
            szYear = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
        }
        //日期时间前缀
        if (nPrefix == 4) {
            szYear = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
        }
        // Kept for the worker thread, which reads it for prefix 4.
        exportPrefix = szYear;

        // The name may be empty when a prefix supplies text; the date prefix alone, for example,
        // names the file by the date. With prefix 0, or a prefix that comes out empty, the name is
        // required.
        if (szYear.isEmpty() && isTextEmpty(R.id.editText_FileName)) {
            clearTextById(R.string.string_prompt_input_name_null);
            return;
        }

        // Only the typed name is checked for illegal characters; the prefix and the folder are
        // not.
        if (TextUtil.containsIllegalChar(getTextById(R.id.editText_FileName))) {
            clearTextById(R.string.string_prompt_name_error);
            return;
        }

        String path = getTextById(R.id.editText_FilePath);
        // 文件路径记录
        String szFileDirectory = formatManager.getDataDir();
        // The chosen folder is remembered only when the data directory lies outside the project
        // path. It is written only when it differs from the stored value, ignoring case, and
        // initViews reads it back under the same key.
        if (szFileDirectory.indexOf(ProjectManager.getInstance().getProjectPath()) < 0) {
            String szTempPath = preferences.getString(szFileDirectory, "");
            if (szTempPath == null || szTempPath.isEmpty() || !szTempPath.equalsIgnoreCase(path)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(formatManager.getDataDir(), path);
                editor.commit();
            }
        }

        // Built with the same layout as the worker's path, and for prefix 4 both use exportPrefix,
        // so the check for an existing file looks at the name that will be written.
        final String filePathName = TextUtil.format2("%s/%s%s.%s",
                path,
                szYear,
                getTextById(R.id.editText_FileName),
                formatConfig.fileType.getExtension(true));

        // An existing file needs confirmation. Replace deletes it and then exports; Cancel exports
        // nothing.
        if (new File(filePathName).exists()) {
            MessageDialog dialog = new MessageDialog(this,  R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_replace, R.string.button_cancel);
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which) {
                    new File(filePathName).delete();
                    startExport(filePathName, formatConfig);
                }
                @Override
                public void onNegativeClick(View view, DialogInterface dialog, int which) {

                }
            });
            dialog.show();
            return;
        }

        startExport(filePathName, formatConfig);
    }

    @Override
    public void finish() {
        View inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
            return;
        }

        View waitingView = findViewById(R.id.waittingLayout);
        // Leaving is blocked while the overlay shows; messages 2 and 3 hide it.
        if (null != waitingView && waitingView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Clears the shared selection. Otherwise the next initViews would find it non-empty and
        // skip the filter setup.
        if (formatManager instanceof FormatFieldList) {
            FormatFieldList.getInstance().clearSelection();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // lookupMappedValue turns the request code into the field id. After editing, a value below
        // 0.0001 is reset to the auto text, and the unit shows only for a real value.
        if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.layoutSelectEdit_TextHeight) {
            CustomTextViewLayoutSelectEdit editTextHeight = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelectEdit_TextHeight);
            if (editTextHeight.getUnitDoubleValue() < 0.0001) {
                editTextHeight.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
            }
            editTextHeight.setUnitVisible(editTextHeight.getUnitDoubleValue() > 0.0001);
        } else if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.layoutSelectEdit_SymbolSize) {
            CustomTextViewLayoutSelectEdit editSymbolSize = (CustomTextViewLayoutSelectEdit)findViewById(R.id.layoutSelectEdit_SymbolSize);

            if (editSymbolSize.getUnitDoubleValue() < 0.0001) {
                editSymbolSize.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
            }
            editSymbolSize.setUnitVisible(editSymbolSize.getUnitDoubleValue() > 0.0001);
        }
        // Both the picker and the CAD activity must return 998 with data; any other result is
        // ignored here.
        if (resultCode == 998 && data != null) {
            if (requestCode == R.id.linearLayout_FormatParam) {
                int nDataFormatId = data.getIntExtra("DataFormatType", formatManager.getFormatType().getCode());

                // The manager is rebuilt from the returned category, which may differ from the
                // intent's. The format id is saved under that category's key so onExportClicked
                // finds it.
                formatManager = DataFormatManager.createByType(FormatCategory.fromCode(nDataFormatId));
                int nFormatKeyId = data.getIntExtra("FormatKeyId", -1);
                FormatConfig formatConfig = formatManager.findItem(nFormatKeyId);
                updateFormatView(formatConfig);

                SharedPreferences preferences = getSharedPreferences("Format_Config", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(TextUtil.format2("ExportFormatKeyId%d", formatManager.getFormatType().getCode()), nFormatKeyId);
                editor.commit();

            } else if (requestCode == R.id.button_Export) {
                // CAD output joins the normal success path: message 3 carries the returned
                // "RootPath" as the share path, so the share dialog can appear.
                Bundle bundle = new Bundle();
                bundle.putString("FileSharePath", data.getStringExtra("RootPath"));
                Message msg = new Message();
                msg.what = 3;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the saved language again before inflating so the new views use it, then rebuilds
        // the form. Text typed into the old views is not carried over.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_data_format_export_v2);

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews, which finds all of its views by id.
        setContentView(R.layout.activity_data_format_export_v2);

        initViews();
    }

    /**
     * Sends the level of each LevelEvent on as the progress percentage through message 4, so the
     * handler updates the waiting label.
     */
    public void onEventMainThread(LevelEvent event) {
        Bundle bundle = new Bundle();
        bundle.putInt("Progress", event.getLevel());
        Message msg = new Message();
        msg.what = 4;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }
}
