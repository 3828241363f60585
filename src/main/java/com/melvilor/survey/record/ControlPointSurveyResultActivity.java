/*
 * Shows the outcome of a control point survey held in the shared static ControlPointReportWriter.
 * It lists the averaged north/east/height coordinate, then checks each reading against the plane
 * and height tolerances to get a pass rate, an RMS error, the largest errors and the observation
 * time. It also fills the four used-epoch rows and hands the readings, used epochs, centre and
 * tolerances to DrawControlPointView for the plot. Export runs on a worker thread and reports back
 * through resultHandler, which can then offer to share the file. OK and the keep dialog return
 * result 998. Give-up paths leave the default result.
 */
package com.melvilor.survey.record;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;

public class ControlPointSurveyResultActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Shared with the caller and must be assigned before this activity starts, since onCreate and
     * initResultViews dereference it with no null check. The same object supplies the readings,
     * the used epochs, the point name and the export writers.
     */
    public static ControlPointReportWriter surveyResult = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_point_survey_result);

        // The header pair and all four row pairs go through the same call, so whatever it does to
        // the north and east views applies to the whole table at once.
        exchangeViewsById(R.id.textView_North, R.id.textView_East);
        exchangeViewsById(R.id.editText_North1, R.id.editText_East1);
        exchangeViewsById(R.id.editText_North2, R.id.editText_East2);
        exchangeViewsById(R.id.editText_North3, R.id.editText_East3);
        exchangeViewsById(R.id.editText_North4, R.id.editText_East4);

        
        // initResultViews calls super.finish() when there is no current record. The check below
        // then stops onCreate before the draw panel reads that null record's coordinate.
        initResultViews();
        if (null == surveyResult.getCurrentRecord()) {
            return;
        }

        DrawControlPointView drawPanel = (DrawControlPointView) findViewById(R.id.view_DrawPanel);
        drawPanel.setGnssPositionDatas(surveyResult.getReadingItems());
        drawPanel.setUsedPositionDatas(surveyResult.getRecordEpochList());
        drawPanel.setCenterCoord(surveyResult.getCurrentRecord().getNeCoord());
        
        // These are the same tolerances initResultViews uses to count qualified readings, so the
        // plot's colouring matches the listed qualified and over-limit counts.
        PointRecordParams controlParams = RecordPointConfig.getInstance().getControlCondition();
        
        drawPanel.setTolerances(controlParams.planeTolerance,  controlParams.heightTolerance);
        
        setTitleText(String.format("%s-%s", getString(R.string.string_control_point_survey_result), surveyResult.getPointName()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // Keys that AppHelper recognises as device keys act like the OK button: they keep the
        // point and close without the confirm dialog.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            onClick(findViewById(R.id.button_OK));
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Builds both result panels and wires the three buttons. The averaged coordinate is converted
     * from metres into the project length unit. The error figures are always shown in millimetres,
     * so readings are treated as metre values.
     */
    private void initResultViews() {

        findViewById(R.id.button_GiveUp).setOnClickListener(this);
        findViewById(R.id.button_OK).setOnClickListener(this);
        findViewById(R.id.button_Export).setOnClickListener(this);

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        
        CoordSystemRecord coordSystemRecord = surveyResult.getCurrentRecord();
        // A record can't be shown without data, so the activity closes straight away with no
        // dialog and no result code.
        if (null == coordSystemRecord) {
            super.finish();
            return;
        }
        
        // 三维坐标平均值
        CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_AvgCoord);
        viewListLayout.clearValues();

        // This average is the centre that every reading's plane and height difference below is
        // measured from.
        tagNEhCoord avgCoord = coordSystemRecord.getNeCoord();

        // 北坐标在前
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            viewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(avgCoord.getNorth())));
            viewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(avgCoord.getEast())));
        } else {
            // 东坐标在前
            viewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_easting), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(avgCoord.getEast())));
            viewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_northing), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(avgCoord.getNorth())));
        }
        viewListLayout.addTextView(TextUtil.format2("%s(%s)", getString(R.string.string_elevation), unitType.getSuffix()), TextUtil.formatDouble(unitType.fromMeters(avgCoord.getHeight())));
        
        // 检测结果
        CustomTextViewListLayout controlPointResultLayout = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        controlPointResultLayout.clearValues();

        // The start second counts as observed, so one is subtracted from it: 10:00:00 to 10:00:59
        // gives 36059 - 35999 = 60 seconds.
        tagDateTime startDateTime = coordSystemRecord.getCorrectedDateTime();
        tagDateTime endDateTime = coordSystemRecord.getEndDateTime();
        int observationSeconds1 = startDateTime.getHour() * 3600 + startDateTime.getMinute() * 60 + startDateTime.getSecond() - 1;
        int observationSeconds2 = endDateTime.getHour() * 3600 + endDateTime.getMinute() * 60 + endDateTime.getSecond();
        // 跨越午夜时加一天的秒数
        if (observationSeconds1 > observationSeconds2) {
            observationSeconds2 += 86400;
        }
        // Midnight example: 23:59:50 gives 86389 and 00:00:10 gives 10 + 86400 = 86410, so the
        // time is 21 seconds. Only one day can be spanned.
        int nObservationSeconds = observationSeconds2 - observationSeconds1;       

        ArrayList<GnssSurveyRecord> gnssPositionDatas = surveyResult.getReadingItems();

        int nControlPointNumber = 0;
        double dDifferenceSum = 0;
        double dPlaneMaxError  = 0;
        double dHeightMaxError  = 0;

        // 获取点位限差
        PointRecordParams controlParams = RecordPointConfig.getInstance().getControlCondition();
        
        for(int i = 0; i < gnssPositionDatas.size(); ++i) {
            tagNEhCoord coordDifference = gnssPositionDatas.get(i).getNeCoord();
            double dPlaneDifference = Math.sqrt(Math.pow(coordDifference.getNorth() - avgCoord.getNorth(), 2) + Math.pow(coordDifference.getEast() - avgCoord.getEast(), 2));
            double dHeightDifference = coordDifference.getHeight() - avgCoord.getHeight();
            // Only the plane difference goes into the RMS sum; height differences affect only the
            // maximum and the qualification test.
            dDifferenceSum += Math.pow(dPlaneDifference, 2);
            
            dPlaneMaxError = Math.max(dPlaneMaxError, dPlaneDifference);
            
            // This keeps the signed value of the largest height difference. For differences +0.004
            // and -0.007 it holds -0.007, which is shown as -7.0 mm.
            if (Math.abs(dHeightMaxError) < Math.abs(dHeightDifference)) {
                dHeightMaxError = dHeightDifference;
            }
            
            // A reading qualifies only when it is inside both limits. The horizontal distance must
            // be within planeTolerance and the absolute height difference within heightTolerance.
            if (dPlaneDifference <= controlParams.planeTolerance 
                    && Math.abs(dHeightDifference) <= controlParams.heightTolerance) {
                ++nControlPointNumber;
            }
        }
        
        // With no readings, the double division gives NaN here. The rate below casts NaN to 0, so
        // the point is reported as unusable.
        double dRootMeanSquareError = Math.sqrt(dDifferenceSum / gnssPositionDatas.size());
        // The cast truncates. For example, 7 of 12 qualified is 58.33, which shows 58 and falls
        // below the 60 needed for the "can be used" verdict.
        int nQualificationRate = (int) (100.0 * nControlPointNumber / gnssPositionDatas.size());
        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_qualification_rate), TextUtil.formatInt(nQualificationRate));


        TextView viewQualificationRate = (TextView) findViewById(R.id.viewListLayout_Result);

        if (nQualificationRate >= 60) {
            viewQualificationRate.setText(R.string.string_gps_control_point_conclusion_point_can_used);
            viewQualificationRate.setTextColor(Color.GREEN);
        } else {
            viewQualificationRate.setText(R.string.string_gps_control_point_conclusion_point_can_not_used);
            viewQualificationRate.setTextColor(Color.RED);
        }

        // RMS and the two maxima are converted from metres to millimetres and shown with one
        // decimal.
        controlPointResultLayout.addTextView(TextUtil.format2("%s(mm)", getString(R.string.string_gps_control_point_mean_square_error)), TextUtil.formatDouble(dRootMeanSquareError * 1000.0, 1));
        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_plane_max), TextUtil.formatDouble(dPlaneMaxError * 1000.0, 1));
        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_height_max), TextUtil.formatDouble(dHeightMaxError * 1000.0, 1));
        controlPointResultLayout.addTextView(TextUtil.format2("%s(S)", getString(R.string.string_observation_time)), String.valueOf(nObservationSeconds));

        controlPointResultLayout.addTextView(getString(R.string.string_adjust_station_refresh_start_time), coordSystemRecord.getCorrectedDateTime().toString());
        controlPointResultLayout.addTextView(getString(R.string.string_adjust_station_refresh_end_time), coordSystemRecord.getEndDateTime().toString());

        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_record_number), TextUtil.formatInt(gnssPositionDatas.size()));
        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_qualified_point), TextUtil.formatInt(nControlPointNumber));
        controlPointResultLayout.addTextView(getString(R.string.string_gps_control_point_limit_point),TextUtil.formatInt(gnssPositionDatas.size() - nControlPointNumber));
        
        ArrayList<GnssSurveyRecord> usedPositionDatas = surveyResult.getRecordEpochList();

        // The four rows are filled only when exactly four used epochs exist. With any other count
        // the fields keep their layout values.
        if (4 == usedPositionDatas.size()) {

            setTextById(R.id.editText_Name1, usedPositionDatas.get(0).getDescription());

            tagNEhCoord vUsedPositionCoord = usedPositionDatas.get(0).getNeCoord();
            setDistanceValue (R.id.editText_North1, vUsedPositionCoord.getNorth());
            setDistanceValue (R.id.editText_East1, vUsedPositionCoord.getEast());
            setDistanceValue (R.id.editText_Height1, vUsedPositionCoord.getHeight());

            setTextById(R.id.editText_Name2, usedPositionDatas.get(1).getDescription());

            vUsedPositionCoord = usedPositionDatas.get(1).getNeCoord();
            setDistanceValue (R.id.editText_North2, vUsedPositionCoord.getNorth());
            setDistanceValue (R.id.editText_East2, vUsedPositionCoord.getEast());
            setDistanceValue (R.id.editText_Height2, vUsedPositionCoord.getHeight());

            setTextById(R.id.editText_Name3, usedPositionDatas.get(2).getDescription());

            vUsedPositionCoord = usedPositionDatas.get(2).getNeCoord();
            setDistanceValue (R.id.editText_North3, vUsedPositionCoord.getNorth());
            setDistanceValue (R.id.editText_East3, vUsedPositionCoord.getEast());
            setDistanceValue (R.id.editText_Height3, vUsedPositionCoord.getHeight());

            setTextById(R.id.editText_Name4, usedPositionDatas.get(3).getDescription());

            vUsedPositionCoord = usedPositionDatas.get(3).getNeCoord();
            setDistanceValue (R.id.editText_North4, vUsedPositionCoord.getNorth());
            setDistanceValue (R.id.editText_East4, vUsedPositionCoord.getEast());
            setDistanceValue (R.id.editText_Height4, vUsedPositionCoord.getHeight());
        }
    }
    
    /**
     * Overrides finish so that Back and any other finish() call ask whether to keep the point.
     * Code that must really close calls finishActivity or super.finish instead.
     */
    @Override
    public void finish() {   
        
        MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_control_point_keep_it, R.string.button_ok, R.string.button_give_up);
    
        dialog.setListener(new MessageDialog.OnButtonClickListener() {
            
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                // 结束当前Activity
                setResult(998);
                // Goes through finishActivity because calling finish() here would show the dialog
                // again.
                finishActivity();
            }
            
            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {
                finishActivity();
            }
        });        
        dialog.show();
    }
    
    /**
     * Lets the dialog listener reach the base finish(), skipping the confirm override above.
     */
    public void finishActivity() {
        super.finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Back: {
                // The only button path that goes through the keep or give-up dialog. GiveUp and OK
                // close straight away.
                finish();
            }
            break;

            case R.id.button_Export: {
                // Opens the file picker with an HTML and an XLS report choice. The export button's
                // id is used as the request code, and onActivityResult matches on it.
                Intent intent = new Intent(this, FileSelectActivity.class);
                
                ArrayList<String> inputFormatList = new ArrayList<String>();
                
                inputFormatList.add(TextUtil.format2("%s(*.html)", getString(R.string.string_gps_control_point_report)));
                inputFormatList.add(TextUtil.format2("%s(*.xls)", getString(R.string.string_gps_control_point_report)));
                
                // The point name is the suggested file name. The geo-survey app build exports
                // under the project's own export path, and other builds use the general export
                // path.
                intent.putExtra("DefaultFileName", surveyResult.getPointName());
                intent.putExtra("InputNameEnable", true);
                if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
                {
                    intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
                }
                else
                {
                    intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                }
                intent.putStringArrayListExtra("FileFormatList", inputFormatList);
                startActivityForResult(intent, v.getId());
            }
            break;

            case R.id.button_GiveUp: {
                // Closes with the default result, so the caller does not get 998 and the point is
                // discarded.
                super.finish();
            }
            break;

            case R.id.button_OK: {
                // 998 tells the caller to keep the point. The keep choice in the finish dialog
                // sets the same code.
                setResult(998);
                super.finish();
            }
            break;
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case R.id.button_Export: {
                // A cancelled picker returns no Intent and no path, and nothing is exported.
                if (data == null) {
                    break;
                }

                // 获取文件名
                String filePath = data.getStringExtra("RootPath");
                if (filePath == null) {
                    break;
                }

                // Writing the report happens off the UI thread. exportFile posts its outcome to
                // resultHandler, which updates views on the thread that created the handler.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        exportFile(filePath);                            
                    }
                }).start();              
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * Created during construction on the UI thread, so messages sent by exportFile's worker thread
     * are handled there. what is 1 when the writer reported success and 0 when it failed.
     */
    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setWaitingVisible(false);
                // exportFile always puts the chosen path here. The share prompt is skipped only
                // when that path is empty, and then the success text is shown.
                final String filePath = msg.getData().getString("FileSharePath");
                if (null != filePath && filePath.length() > 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_custom_affirm_dialog, null);

                    TextView messageTextView = (TextView) linearLayout.findViewById(R.id.textView_Message);
                    messageTextView.setText(R.string.string_prompt_export_file_and_share);

                    final CheckBox affirmBox = (CheckBox) linearLayout.findViewById(R.id.checkBox_Affirm);
                    // The checkbox starts from the saved preference. A changed choice is saved
                    // only when the user confirms with Yes.
                    affirmBox.setChecked(SystemConfig.getInstance().isExportShareApp());
                    affirmBox.setText(getString(R.string.string_share_third_party_software));

                    MessageDialog dialog = new MessageDialog(ControlPointSurveyResultActivity.this, linearLayout, 
                            ControlPointSurveyResultActivity.this.getString(R.string.string_prompt),
                            ControlPointSurveyResultActivity.this.getString(R.string.button_yes), ControlPointSurveyResultActivity.this.getString(R.string.button_no));

                    dialog.setListener(new MessageDialog.OnButtonClickListener() {

                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which) {
                            // Saves the preference only when it differs, so an unchanged choice
                            // does not rewrite the config.
                            if (SystemConfig.getInstance().isExportShareApp() != affirmBox.isChecked()) {
                                SystemConfig.getInstance().setExportShareApp(affirmBox.isChecked());
                                SystemConfig.getInstance().saveConfig();
                            }
                            
                            // Unchecked means the file goes to the in-app ShareDataUploadActivity.
                            // Checked means it goes to the system share chooser with a file URI
                            // from AppHelper.
                            if (!SystemConfig.getInstance().isExportShareApp()) {
                                Intent intent = new Intent();
                                intent.setClass(ControlPointSurveyResultActivity.this, ShareDataUploadActivity.class);
                                intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                                intent.putExtra("ShareFilePath", filePath);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(ControlPointSurveyResultActivity.this, new File(filePath)));
                                startActivity(Intent.createChooser(intent,getTitle()));
                            }
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which) {

                        }
                    });
                    
                    dialog.show();
                } else {
                    // Reached when the path is empty. Export worked, but there is nothing to
                    // share.
                    clearTextById(R.string.string_prompt_export_file_succeed);
                }
                break;
                
            case 0:
                // A failed write skips the share prompt and only reports the failure, then hides
                // the waiting indicator.
                clearTextById(R.string.string_prompt_export_file_failed);
                setWaitingVisible(false);
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Runs on the worker thread. Paths ending in "xls" go to the control point XLS writer, and all
     * others go to the HTML report writer. The boolean result becomes 1 or 0 for msg.what.
     */
    private void exportFile(final String fileName) {
        int nResult = 0;
        
        if (fileName.endsWith("xls")) {
            nResult = surveyResult.exportControlPointReport(fileName) ? 1 : 0;
        } else {
            nResult = surveyResult.exportHtmlReport(fileName) ? 1 : 0;
        }

        // The path travels in the Bundle so the handler can offer to share the exact file that was
        // written.
        Bundle bundle = new Bundle();
        bundle.putString("FileSharePath", fileName);
        Message msg = new Message();
        msg.what = nResult;
        msg.setData(bundle);
        resultHandler.sendMessage(msg);
    }
}
