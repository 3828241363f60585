/*
 * Shows one stored GNSS control point so it can be edited, with a plot and statistics of the
 * epochs behind it, and lets the user save changes or export a report. A caller stores the point
 * in the static controlPointData before starting the screen. onCreate copies its antenna values
 * into antennaData, and populateViews feeds the point's backup epochs into
 * ControlPointReportWriter. That writer then supplies the readings, the used epochs and the
 * averaged record to the plot and to refreshStatistics. Antenna edits change only antennaData and
 * the display until saveControlPoint writes them back into every epoch. Exports run on a worker
 * thread and report back through exportHandler.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.SettingRoverAntennaActivity;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.ControlPointReportWriter;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.DrawControlPointView;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.RecordSettings;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;

import java.io.File;
import java.util.ArrayList;

public class ControlPointEditActivity extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * Static handoff from the caller. onCreate finishes at once if this or its surveyRecord is
     * null, and later methods use it without further checks.
     */
    public static PointRecord3 controlPointData = null;

    // 仪器天线高
    AntennaHeight antennaData = new AntennaHeight();

    /**
     * Holds the epoch readings, the used epochs, the averaged record and the tolerances after
     * populateViews loads it. It also writes the report files.
     */
    ControlPointReportWriter recordManager = new ControlPointReportWriter();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. That is why handleMessage can touch views even though exportReportFile
     * posts to it from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler exportHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what comes from exportReportFile: 1 means the writer returned true and 0 means
            // it failed.
            switch (msg.what)
            {
            case 1:
                setWaitingVisible(false);

                // For a non-null filename, exportReportFile always puts the export path in the
                // message, even when the export failed.
                String sharePath = msg.getData().getString("FileSharePath");

                // With a null or empty path the file cannot be shared, so only the success prompt
                // is passed to clearTextById and the dialog is skipped.
                if (null == sharePath || sharePath.length() <= 0)
                {
                    clearTextById(R.string.string_prompt_export_file_succeed);
                    return;
                }

                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);

                ((TextView) layout.findViewById(R.id.textView_Message))
                        .setText(R.string.string_prompt_export_file_and_share);

                // The checkbox starts from the stored share preference. A changed tick is saved
                // only when the user confirms with the positive button.
                final CheckBox affirmBox = (CheckBox) layout.findViewById(R.id.checkBox_Affirm);

                affirmBox.setChecked(SystemConfig.getInstance().isExportShareApp());
                affirmBox.setText(getString(R.string.string_share_third_party_software));

                MessageDialog messageDialog = new MessageDialog(ControlPointEditActivity.this, layout,
                        ControlPointEditActivity.this.getString(R.string.string_prompt), getString(R.string.button_yes),
                        getString(R.string.button_no));
                messageDialog.setListener(new MessageDialog.OnButtonClickListener()
                {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dlg, int whichButton)
                    {
                        // The preference is saved before it is read below, so the branch always
                        // follows the box as it was ticked.
                        if (SystemConfig.getInstance().isExportShareApp() != affirmBox.isChecked())
                        {
                            SystemConfig.getInstance().setExportShareApp(affirmBox.isChecked());
                            SystemConfig.getInstance().saveConfig();
                        }

                        // When the preference is off, the file path goes to
                        // ShareDataUploadActivity with the file function code. When it is on, the
                        // system share chooser is used instead.
                        if (!SystemConfig.getInstance().isExportShareApp())
                        {
                            Intent shareIntent = new Intent();
                            shareIntent.setClass(ControlPointEditActivity.this, ShareDataUploadActivity.class);
                            shareIntent.putExtra("ShareFunctionType",
                                    com.melvilor.cloud.FunctionType.TYPE_FUNCTION_FILE.getCode());
                            shareIntent.putExtra("ShareFilePath", sharePath);
                            startActivity(shareIntent);
                        }
                        else
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("*/*");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The stream is passed as a Uri built by AppHelper.getFileUri rather
                            // than as a raw path. The NEW_TASK flag is set on the send intent
                            // before it is wrapped in the chooser.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(ControlPointEditActivity.this, new File(sharePath)));
                            startActivity(Intent.createChooser(shareIntent, getTitle()));
                        }
                    }

                    // Declining to share does nothing more, because the file has already been
                    // written.
                    @Override
                    public void onNegativeClick(View v, DialogInterface dlg, int whichButton)
                    {

                    }
                });
                messageDialog.show();

                break;

            case 0:
                clearTextById(R.string.string_prompt_export_file_failed);
                setWaitingVisible(false);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Runs on the thread started from onActivityResult, so it must not touch views. It only passes
     * its outcome to exportHandler.
     */
    private void exportReportFile(String filename)
    {
        int result = 0;

        // The format is picked by suffix alone. For example, "P1.xls" goes to
        // exportControlPointReport, while "P1.html", or any name not ending in "xls", goes to
        // exportHtmlReport.
        if (filename.endsWith("xls"))
        {
            result = recordManager.exportControlPointReport(filename) ? 1 : 0;
        }
        else
        {
            result = recordManager.exportHtmlReport(filename) ? 1 : 0;
        }

        Bundle resultData = new Bundle();
        resultData.putString("FileSharePath", filename);

        // The result is sent as a message instead of updating the UI here, because this method
        // runs off the main thread.
        Message msg = new Message();
        msg.what = result;
        msg.setData(resultData);
        exportHandler.sendMessage(msg);
    }

    /**
     * Writes the edited name, code and antenna values back into controlPointData. It returns
     * result code 998 only when something changed, then closes the screen.
     */
    private void saveControlPoint()
    {
        // 名称和编码修改
        String name = getTextById(R.id.editText_Name);
        String code = getTextById(R.id.editText_Code);

        // Starts true if the name or code text differs from the stored values. The antenna check
        // below can also force it true when the height type, the height (beyond 0.0001), or the
        // antenna record's string form differs.
        boolean bResult = !name.equals(controlPointData.name) || !code.equals(controlPointData.code);

        controlPointData.name = name;
        controlPointData.code = code;

        // 天线高修改
        // 是否需要重新计算坐标?
        if (controlPointData.surveyRecord.getProjectionType() != antennaData.getHeightType()
                || Math.abs(controlPointData.surveyRecord.getGeoidHeight() - antennaData.getHeightValue()) > 0.0001
                || !controlPointData.surveyRecord.getCoordSystem().toString().equals(antennaData.getAntenna().toString()))
        {
            // 矫正仪器参数和坐标
            controlPointData.surveyRecord.setProjectionType(antennaData.getHeightType());
            // These writes change the shared controlPointData object in place. recalculateCoords
            // then derives its coordinates from the new height values.
            controlPointData.surveyRecord.setGeoidHeight(antennaData.getHeightValue());
            controlPointData.surveyRecord.setCoordSystem(antennaData.getAntenna());

            controlPointData.surveyRecord.recalculateCoords();

            // Each epoch reading gets the same three antenna values and is recalculated. This
            // keeps the readings consistent with the point itself.
            ArrayList<GnssSurveyRecord> recordList = recordManager.getReadingItems();
            for (int i = 0; i < recordList.size(); i++)
            {
                GnssSurveyRecord surveyRecord = recordList.get(i);

                surveyRecord.setProjectionType(antennaData.getHeightType());
                surveyRecord.setGeoidHeight(antennaData.getHeightValue());
                surveyRecord.setCoordSystem(antennaData.getAntenna());

                surveyRecord.recalculateCoords();

                // Each recalculated epoch is saved to the database by its own recordId as the loop
                // runs.
                ProjectDatabase.getInstance().updateBackupGnss(surveyRecord.recordId, surveyRecord);
            }

            bResult = true;
        }

        // With no change the result is never set, so the caller receives the activity's default
        // result and no position extra.
        if (bResult)
        {
            Intent returnIntent = new Intent();
            // Position is echoed from the launching intent, or -1 if it was absent, so the caller
            // can find the row to refresh.
            returnIntent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            returnIntent.putExtra("PointType", PointType.POINT_TYPE_SURVEY_CONTROL.getValue());
            setResult(998, returnIntent);
        }

        // Hiding the input view first is needed. The overridden finish only hides that view when
        // it is visible, and would otherwise leave the screen open.
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    /**
     * Fills the average-coordinate list, the quality statistics and the four start-point rows from
     * recordManager. It is run again after antenna changes, because every displayed height depends
     * on antennaData.
     */
    public void refreshStatistics()
    {
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        CoordSystemRecord averageCoord = recordManager.getCurrentRecord();

        // If there is no averaged record, nothing is drawn and the lists keep their previous
        // contents.
        if (null == averageCoord)
        {
            return;
        }

        // This is the difference between the antenna height now chosen and the phase height stored
        // with the average. It is subtracted from each displayed height. For example, a calculated
        // height of 1.800 and a phase height of 1.500 lower each shown elevation by 0.300.
        double heightReceviceCorrect = antennaData.getCalculatedHeight() - averageCoord.getPhaseHeight();

        //平均结果
        CustomTextViewListLayout listAverage = (CustomTextViewListLayout) findViewById(R.id.linearLayout_AvgCoord);
        listAverage.clearValues();
        tagNEhCoord avgNeh = averageCoord.getNeCoord();

        // The display setting only decides whether northing or easting comes first. Both values
        // are converted from meters into the project length unit.
        if (SystemConfig.getInstance().isDisplayNorthFirst())
        {
            listAverage.addTextView(
                    TextUtil.format2("%s(%s)", getString(R.string.string_northing), unitType.getSuffix()),
                    TextUtil.formatDouble(unitType.fromMeters(avgNeh.getNorth())));

            listAverage.addTextView(
                    TextUtil.format2("%s(%s)", getString(R.string.string_easting), unitType.getSuffix()),
                    TextUtil.formatDouble(unitType.fromMeters(avgNeh.getEast())));
        }
        else
        {
            listAverage.addTextView(
                    TextUtil.format2("%s(%s)", getString(R.string.string_easting), unitType.getSuffix()),
                    TextUtil.formatDouble(unitType.fromMeters(avgNeh.getEast())));

            listAverage.addTextView(
                    TextUtil.format2("%s(%s)", getString(R.string.string_northing), unitType.getSuffix()),
                    TextUtil.formatDouble(unitType.fromMeters(avgNeh.getNorth())));
        }

        listAverage.addTextView(
                TextUtil.format2("%s(%s)", getString(R.string.string_elevation), unitType.getSuffix()),
                TextUtil.formatDouble(unitType.fromMeters(avgNeh.getHeight() - heightReceviceCorrect)));

        //统计结果
        CustomTextViewListLayout listResult = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        listResult.clearValues();

        //时间
        tagDateTime beginDate = averageCoord.getCorrectedDateTime();
        // The observation time is taken from clock fields only, with the date ignored.
        tagDateTime endDate = averageCoord.getEndDateTime();

        int nH1 =  beginDate.getHour();
        int nM1 = beginDate.getMinute();
        int nS1 = beginDate.getSecond();
        // Worked example: a begin time of 23:59:50 gives 86389 here because of the minus one. An
        // end time of 00:00:10 gives 10, which becomes 86410 after the wrap below, so 21 seconds
        // are shown.
        int nSecond1 = nH1 * 3600 + nM1 * 60 + nS1 - 1;
        int nH2 = endDate.getHour();
        int nM2 = endDate.getMinute();
        int nS2 = endDate.getSecond();
        int nSecond2 = nH2 * 3600 + nM2 * 60 + nS2;
        // An end time earlier in the day than the begin time is treated as the next day. This is
        // done by adding 24 hours, which assumes a session shorter than one day.
        if (nSecond1 > nSecond2)
        {
            nSecond2 += 24 * 3600;
        }

        //计算均方根和起算点利用率
        ArrayList<GnssSurveyRecord> recordList = recordManager.getReadingItems();
        int nUseCount = 0;
        double dAS = 0;
        double dSL = 0.0;
        double dDH = 0.0;
        // Each reading is compared with the averaged NEh coordinate. The planar offset feeds the
        // RMS and the maximum, and the height offset feeds the largest height deviation.
        for (int i = 0; i < recordList.size(); ++i)
        {
            tagNEhCoord coord = recordList.get(i).getNeCoord();

            double dN = coord.getNorth();
            double dE = coord.getEast();
            double dH = coord.getHeight();

            double dSN = avgNeh.getNorth();
            double dSE = avgNeh.getEast();
            double dSH = avgNeh.getHeight();

            double dX = dN - dSN;
            double dY = dE - dSE;
            double dZ = dH - dSH;
            // This is the horizontal distance only. For example, offsets of 0.003 m north and
            // 0.004 m east give ds = 0.005 m, whatever the height offset is.
            double ds = Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));

            dAS += Math.pow(ds, 2);
            dSL = Math.max(dSL, ds);
            // dDH keeps the signed height offset with the largest magnitude. A reading 0.012 m
            // below the average therefore shows as -12.0 mm, not 12.0 mm.
            if (Math.abs(dDH) < Math.abs(dZ))
            {
                dDH = dZ;
            }

            // A reading counts as qualified only when both its planar distance and its absolute
            // height offset are within the writer's tolerances, compared as written.
            if (ds <= recordManager.getVerticalTolerance() && Math.abs(dZ) <= recordManager.getHorizontalTolerance())
            {
                ++nUseCount;
            }
        }

        // RMS is the square root of the mean squared planar distance. With an empty reading list
        // this is 0/0, so it becomes NaN.
        double dRMS = Math.sqrt(dAS / recordList.size());
        // The pass rate is truncated to a whole percent, so 7 qualified readings out of 9 show as
        // 77. With no readings, the NaN casts to 0.
        int nRate = (int) (nUseCount * 100. / recordList.size());

        listResult.addTextView(getString(R.string.string_gps_control_point_qualification_rate), TextUtil.formatInt(nRate));
        // The RMS and maximum values are stored in meters and shown in millimeters with one
        // decimal, so 0.0054 m shows as 5.4.
        listResult.addTextView(TextUtil.format2("%s(mm)", getString(R.string.string_gps_control_point_mean_square_error)), TextUtil.formatDouble(dRMS * 1000.0, 1));
        listResult.addTextView(getString(R.string.string_gps_control_point_plane_max), TextUtil.formatDouble(dSL * 1000.0, 1));
        listResult.addTextView(getString(R.string.string_gps_control_point_height_max), TextUtil.formatDouble(dDH * 1000.0, 1));
        listResult.addTextView(TextUtil.format2("%s(S)", getString(R.string.string_observation_time)), String.valueOf(nSecond2 - nSecond1));
        listResult.addTextView(getString(R.string.string_adjust_station_refresh_start_time), averageCoord.getCorrectedDateTime().toString());
        listResult.addTextView(getString(R.string.string_adjust_station_refresh_end_time), averageCoord.getEndDateTime().toString());
        listResult.addTextView(getString(R.string.string_gps_control_point_record_number), TextUtil.formatInt(recordList.size()));
        listResult.addTextView(getString(R.string.string_gps_control_point_qualified_point), TextUtil.formatInt(nUseCount));
        listResult.addTextView(getString(R.string.string_gps_control_point_limit_point), TextUtil.formatInt(recordList.size() - nUseCount));

        //起算点数据
        ArrayList<GnssSurveyRecord> gnssUsedList = recordManager.getRecordEpochList();
        // The start-point rows are filled only when the writer reports exactly four used epochs.
        // With any other count, those fields are left as they were.
        if (gnssUsedList.size() == 4)
        {
            setTextById(R.id.editText_Name1, gnssUsedList.get(0).getDescription());
            tagNEhCoord coord1 = gnssUsedList.get(0).getNeCoord();
            setDistanceValue(R.id.editText_North1, coord1.getNorth());
            setDistanceValue(R.id.editText_East1, coord1.getEast());
            setDistanceValue(R.id.editText_Height1, coord1.getHeight() - heightReceviceCorrect);

            setTextById(R.id.editText_Name2, gnssUsedList.get(1).getDescription());
            tagNEhCoord coord2 = gnssUsedList.get(1).getNeCoord();
            setDistanceValue(R.id.editText_North2, coord2.getNorth());
            setDistanceValue(R.id.editText_East2, coord2.getEast());
            setDistanceValue(R.id.editText_Height2, coord2.getHeight() - heightReceviceCorrect);

            setTextById(R.id.editText_Name3, gnssUsedList.get(2).getDescription());
            tagNEhCoord coord3 = gnssUsedList.get(2).getNeCoord();
            setDistanceValue(R.id.editText_North3, coord3.getNorth());
            setDistanceValue(R.id.editText_East3, coord3.getEast());
            setDistanceValue(R.id.editText_Height3, coord3.getHeight() - heightReceviceCorrect);

            setTextById(R.id.editText_Name4, gnssUsedList.get(3).getDescription());
            tagNEhCoord coord4 = gnssUsedList.get(3).getNeCoord();
            setDistanceValue(R.id.editText_North4, coord4.getNorth());
            setDistanceValue(R.id.editText_East4, coord4.getEast());
            setDistanceValue(R.id.editText_Height4, coord4.getHeight() - heightReceviceCorrect);
        }
    }

    /**
     * While the custom input view is showing, any call to finish only hides it. A second call is
     * needed to actually close the activity.
     */
    @Override
    public void finish()
    {
        View view = findViewById(R.id.inputViewCustom);
        if (null != view && view.getVisibility() == View.VISIBLE)
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            super.finish();
        }
    }

    /**
     * Binds controlPointData and antennaData to a freshly inflated layout. It then rebuilds
     * recordManager from the stored backup epochs, so it is run both on create and after each
     * configuration change.
     */
    protected void populateViews()
    {
        setTextById(R.id.editText_Name, controlPointData.name);
        setTextById(R.id.editText_Code, controlPointData.code);

        setClickListenerById(R.id.button_Export, this);
        setClickListenerById(R.id.button_ImageNote, this);
        setClickListenerById(R.id.linearLayout_Antenna, this);
        setClickListenerById(R.id.button_OK, this);

        // The soft input view is bound to the name and code fields only when it exists in the
        // layout and SystemConfig reports ready.
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (null != inputView && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Name, inputView);
            bindInputView(R.id.editText_Code, inputView);
        }

        // The dot badge marks that the point already has an image note. onActivityResult rebuilds
        // the same label after the sketch screen returns.
        if (ProjectDatabase.getInstance().hasPointImage(controlPointData.recordId))
        {
            Button buttonImage = (Button)findViewById(R.id.button_ImageNote);
            buttonImage.setText(TextUtil.appendDotBadge(buttonImage.getText().toString()));
        }

        // 天线高和坐标
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        // With the type display on, this shows the height value plus the unit and the type label.
        // Otherwise it shows the height value, a plus sign, and the calculated height minus the
        // height value. For example, 1.500 and 1.600 give 1.5 plus 0.100 and the unit suffix.
        setTextById(R.id.textView_AntennaValue,
                AppHelper.getConfig().isAntennaTypeDisplayed() ?
                TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaData.getHeightValue()), true), unitType.getSuffix(), antennaData.getHeightType().getLabel()) :
                TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaData.getHeightValue()), true),
                        TextUtil.formatDouble(unitType.fromMeters(antennaData.getCalculatedHeight() - antennaData.getHeightValue())), unitType.getSuffix()));

        //历元记录
        RecordSettings settings = new RecordSettings();
        // Each settings field is copied from the survey record getter shown beside it. The
        // tolerance and threshold taken here are also the ones passed to the plot below.
        settings.coordSystemType = controlPointData.surveyRecord.getCoordSystemType();
        settings.decimalDigits = controlPointData.surveyRecord.getMinSatellites();
        settings.description = controlPointData.surveyRecord.getSiteName();
        settings.multiplier = controlPointData.surveyRecord.getUnitFactor();
        settings.step = controlPointData.surveyRecord.getBaseFactor();
        settings.tolerance = controlPointData.surveyRecord.getHorizontalSigma();
        settings.threshold = controlPointData.surveyRecord.getVerticalSigma();

        // The writer is prepared in this order: start time and settings first, then the epoch list
        // read from the database by the point's recordId, then endRecording. Only after that are
        // the readings, used epochs and current record queried below.
        recordManager.setStartTime(controlPointData.surveyRecord.getRecordDateTime(), settings);
        recordManager.setRecordList(ProjectDatabase.getInstance().getBackupPoints(controlPointData.recordId), controlPointData.surveyRecord.getCoordSystemType());
        recordManager.endRecording();

        //   绘图显示
        DrawControlPointView controlPointView = (DrawControlPointView) findViewById(R.id.view_DrawPanel);
        // The plot gets every reading, the used epochs, the averaged coordinate as its center, and
        // the tolerance pair. invalidate then asks for a redraw with these values.
        controlPointView.setGnssPositionDatas(recordManager.getReadingItems());
        controlPointView.setUsedPositionDatas(recordManager.getRecordEpochList());
        controlPointView.setCenterCoord(recordManager.getCurrentRecord().getNeCoord());
        controlPointView.setTolerances(settings.tolerance, settings.threshold);
        controlPointView.invalidate();

        //   统计结果
        refreshStatistics();
    }

    /**
     * Results are told apart by request code: the image note button id, 1421 for antenna settings,
     * 1111 for the code library, and the export button id. Only the last two branches call the
     * superclass first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (R.id.button_ImageNote == requestCode)
        {
            // The badge is refreshed only for result code 100, by asking the database again
            // whether an image exists.
            if (100 == resultCode)
            {
                Button buttonImage = (Button)findViewById(R.id.button_ImageNote);
                if (ProjectDatabase.getInstance().hasPointImage(controlPointData.recordId))
                {
                    buttonImage.setText(TextUtil.appendDotBadge(getString(R.string.button_image_note)));
                }
                else
                {
                    buttonImage.setText(getString(R.string.button_image_note));
                }
            }

            // Clears the static record that onClick handed to PhotoSketchActivity, for every
            // result code.
            PhotoSketchActivity.currentRecord = null;
        }
        else if (1421 == (0xFFFF & requestCode))
        {
            // Reached when the low 16 bits of requestCode equal 1421, the code used in onClick. If
            // the settings screen returns no data, the antenna values are left unchanged.
            if (null == data)
            {
                return;
            }

            // Missing extras fall back to code 0 and height 0.0. These values change only
            // antennaData and the display, and are persisted only if the user later saves.
            antennaData.setHeightType(AntennaType.fromCode(data.getIntExtra("AntennaMeasureType", 0)));
            antennaData.setHeightValue(data.getDoubleExtra("AntennaMeasureHeight", 0.0));

            // The antenna record is rebuilt from the string form that onClick sent out with
            // toString.
            CoordRecord coordInfo = new CoordRecord();
            coordInfo.parse(data.getStringExtra("AntennaInfo"));
            antennaData.setAntenna(coordInfo);

            // The statistics are recomputed because the height correction depends on
            // antennaData.getCalculatedHeight.
            refreshStatistics();

            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            setTextById(R.id.textView_AntennaValue, AppHelper.getConfig().isAntennaTypeDisplayed() ?
                    TextUtil.format2("%s%s[%s]", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaData.getHeightValue()), true), unitType.getSuffix(), antennaData.getHeightType().getLabel()) :
                    TextUtil.format2("%s+%s%s", TextUtil.formatDoubleAuto(unitType.fromMeters(antennaData.getHeightValue()), true),
                            TextUtil.formatDouble(unitType.fromMeters(antennaData.getCalculatedHeight() - antennaData.getHeightValue())), unitType.getSuffix()));
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);

            // Result of the code library screen. The codes are reloaded before any returned value
            // is applied.
            if (1111 == (0xFFFF & requestCode))
            {
                CustomEditTextCodeSpinner editTextCodeSpinner = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);
                editTextCodeSpinner.reloadCodes();

                if (data != null)
                {
                    String result = data.getStringExtra("resultValue");
                    if (result != null)
                    {
                        // With the addCode flag and an existing code, the new value is appended
                        // after a slash. For example, "TREE" plus "POLE" gives "TREE/POLE".
                        // Otherwise the returned value replaces the code.
                        if (data.getBooleanExtra("addCode", false))
                        {
                            String codeText = getTextById(R.id.editText_Code);
                            if (!codeText.isEmpty())
                            {
                                result = codeText + "/" + result;
                            }
                        }

                        setTextById(R.id.editText_Code, result);
                    }
                }
            }
            else if (requestCode == R.id.button_Export)
            {
                if (data == null)
                {
                    return;
                }

                // The RootPath extra returned by the file selector is used directly as the full
                // output filename, and its suffix decides the report format.
                final String filename = data.getStringExtra("RootPath");
                if (filename == null)
                {
                    return;
                }

                // The point name is taken from the field as currently typed, so an unsaved rename
                // already appears in the report.
                recordManager.setPointName(getTextById(R.id.editText_Name));
                // The report is written on a new thread so that file output does not run on the
                // main thread. Its result comes back through exportHandler.
                Thread threadExportReport = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exportReportFile(filename);
                    }
                });

                threadExportReport.start();
            }
        }
    }

    /**
     * Handles the OK, image note, export and antenna buttons. Each of the last three opens another
     * screen whose result is handled in onActivityResult.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.button_OK)
        {
            saveControlPoint();
        }
        else if (view.getId() == R.id.button_ImageNote)
        {
            Intent intent = new Intent(this, PhotoSketchActivity.class);

            // PhotoSketchActivity reads its record from this static field rather than from the
            // intent. It is cleared again when the result returns.
            PhotoSketchActivity.currentRecord = controlPointData;

            startActivityForResult(intent, R.id.button_ImageNote);
        }
        else if (view.getId() == R.id.button_Export)
        {
            // The file selector is offered an html entry first and an xls entry second. The
            // default file name is the current name field text.
            Intent intent = new Intent(this, FileSelectActivity.class);
            ArrayList<String> formatList = new ArrayList<>();
            formatList.add(TextUtil.format2("%s(*.html)", getString(R.string.string_gps_control_point_report)));
            formatList.add(TextUtil.format2("%s(*.xls)", getString(R.string.string_gps_control_point_report)));

            intent.putExtra("DefaultFileName", getTextById(R.id.editText_Name));
            intent.putExtra("InputNameEnable", true);

            // The export root depends on whether AppHelper.getConfig() equals
            // APP_ID_SURVEY_FOR_GEO, in which case the project export path is used instead of the
            // general one.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
            {
                intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
            }
            else
            {
                intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
            }

            intent.putStringArrayListExtra("FileFormatList", formatList);
            startActivityForResult(intent, R.id.button_Export);
        }
        else if (R.id.linearLayout_Antenna == view.getId())
        {
            // The current antenna values are sent so the settings screen opens prefilled. The
            // antenna record is sent in string form, which the 1421 branch parses back.
            Intent intent = new Intent();
            intent.putExtra("AntennaMeasureType", antennaData.getHeightType().getCode());
            intent.putExtra("AntennaMeasureHeight", antennaData.getHeightValue());
            intent.putExtra("AntennaInfo", antennaData.getAntenna().toString());
            intent.setClass(this, SettingRoverAntennaActivity.class);
            startActivityForResult(intent, 1421);
        }
    }

    /**
     * Rebuilds the whole screen after a configuration change instead of letting the old views
     * persist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The locale is applied again before inflating, so the new layout picks up strings in the
        // chosen language.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_control_point_edit);

        // Each swap pairs a north view with its east view. Both onCreate and this method make the
        // same five swaps right after inflating.
        exchangeViewsById(R.id.textView_North, R.id.textView_East);
        exchangeViewsById(R.id.editText_North1, R.id.editText_East1);
        exchangeViewsById(R.id.editText_North2, R.id.editText_East2);
        exchangeViewsById(R.id.editText_North3, R.id.editText_East3);
        exchangeViewsById(R.id.editText_North4, R.id.editText_East4);

        // populateViews refills the name and code from controlPointData, so text typed but not
        // saved is replaced. antennaData is a field and keeps any unsaved antenna change.
        populateViews();
    }

    /**
     * Requires the caller to have set controlPointData with a surveyRecord. Otherwise the screen
     * closes before any data is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_point_edit);

        exchangeViewsById(R.id.textView_North, R.id.textView_East);
        exchangeViewsById(R.id.editText_North1, R.id.editText_East1);
        exchangeViewsById(R.id.editText_North2, R.id.editText_East2);
        exchangeViewsById(R.id.editText_North3, R.id.editText_East3);
        exchangeViewsById(R.id.editText_North4, R.id.editText_East4);

        if (null == controlPointData || null == controlPointData.surveyRecord)
        {
            finish();
            return;
        }

        // antennaData must be seeded before populateViews, because the antenna label and the
        // height correction in refreshStatistics both read it.
        antennaData.setHeightType(controlPointData.surveyRecord.getProjectionType());
        antennaData.setHeightValue(controlPointData.surveyRecord.getGeoidHeight());
        antennaData.setAntenna(controlPointData.surveyRecord.getCoordSystem());

        populateViews();

        focusView(R.id.editText_Name);
    }

    /**
     * Device keys known to AppHelper act like the OK button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (AppHelper.isKnownDeviceCode(keyCode))
        {
            saveControlPoint();
            return true;
        }

        // Shortcut keys are matched only against the antenna setting and code library functions.
        ArrayList<FunctionType> functionTypeList = new ArrayList<>();
        functionTypeList.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        functionTypeList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

        FunctionType functionType = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionTypeList);
        if (functionType != FunctionType.FUNCTION_TYPE_NULL)
        {
            FunctionDispatcher.getInstance().executeFunction(functionType.getId());
            return true;
        }

        // Keys that match neither a device key nor a shortcut fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
