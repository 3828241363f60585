/*
 * Exports the current coordinate system parameters to a file. onCreate fills in the project export
 * path as the folder, a default name and today's date as the limit. The limit date and two
 * password fields show only while the encrypt check box is on. On OK, saveParameterFile checks the
 * path and name and takes the parameters from CoordSystemManager2. It saves through
 * CCoordinateSystemManage as a plain ".sys" file or, when encrypted, as ".EP" with limit date,
 * password and update password.
 */
package com.melvilor.setting.coordsystem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.CustomDateTimeSelectPicker;
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManager;

import java.util.Date;

public class EncryptParameterSaveActivity extends CommonBaseActivity implements View.OnClickListener, com.melvilor.base.widget.CustomCheckButton.OnCheckedChangeListener {

    private String currentDateText() {
        // Eight digits of year, month and day with no separators, used in the default file name.
        return TextUtil.formatDate("yyyyMMdd", new Date(System.currentTimeMillis()));
    }

    private void fillDefaultName() {
        String name = ProjectManager.getInstance().getOpenProjectName();

        // The default name is the open project name, then "_CorSys_", then the date text.
        setTextById(R.id.editText_Name, name + "_CorSys_" + currentDateText());
    }

    private void fillDefaultLimitDate() {
        // saveParameterFile splits this yyyy-MM-dd text on "-" into year, month and day, so the
        // two must stay in step.
        final String dateFormat = "yyyy-MM-dd";

        Date dCurrentDate = new Date(System.currentTimeMillis());
        String timeText = TextUtil.formatDate(dateFormat, dCurrentDate);

        CustomTextViewLayoutEdit timerTextEditText = findViewById(R.id.text_LimitDate);
        timerTextEditText.acceptText(timeText);
    }

    private void showDatePicker() {
        CustomTextViewLayoutEdit timerTextEditText = findViewById(R.id.text_LimitDate);

        CustomDateTimeSelectPicker dateTimeSelectPicker = new CustomDateTimeSelectPicker(this);
        // Only the date part of the picker is shown.
        dateTimeSelectPicker.setTimeVisible(false);

        MessageDialog yearMonthDayPickerDialog =
                new MessageDialog(this,
                        dateTimeSelectPicker,
                        getString(R.string.string_select_time),
                        getString(R.string.button_ok),
                        getString(R.string.button_cancel));

        yearMonthDayPickerDialog.setListener(
                new MessageDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {

                        CustomTextViewLayoutEdit timerTextEditText = (CustomTextViewLayoutEdit) findViewById(R.id.text_LimitDate);
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    }
                });

        yearMonthDayPickerDialog.show();
    }

    @Override
    public void onCheckedChanged(Button btn, boolean ischeck) {
        // The encrypt box drives the visibility of the limit date and both password fields.
        setPasswordVisibility(ischeck);
    }

    private void saveParameterFile() {
        CustomTextViewLayoutFilePath customTextViewFilePath = (CustomTextViewLayoutFilePath) findViewById(R.id.textView_FilePath);
        String strPath = customTextViewFilePath.getText();

        String strName = getTextById(R.id.editText_Name).trim();

        // An empty path or name shows a message through clearText and stops before any parameters
        // are read. The name is trimmed first, so a name of only blanks counts as empty.
        if (strPath.equals("")) {
            clearText(getString(R.string.string_select_save_path));
            return;
        }

        if (strName.equals("")) {
            clearText(getString(R.string.string_toast_name_input));
            return;
        }

        tagCoordinateSystemParameter coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
        // With no current coordinate system, nothing is saved and no message appears.
        if (coordinateSystemParameter == null) {
            return;
        }

        // The folder and name are joined with "/"; the encrypt box picks the extension below.
        strName = strPath + "/" + strName;
        String strFileName = "";

        CustomCheckButton customCheckButton = (CustomCheckButton) findViewById(R.id.checkButton_Use);
        CCoordinateSystemManage cCoordinateSystemManage = new CCoordinateSystemManage();
        cCoordinateSystemManage.setParameter(coordinateSystemParameter);

        //非加密文件
        if (!customCheckButton.isChecked()) {
            strFileName = strName + ".sys";
        } else {
            strFileName = strName + ".EP";

            // Encryption needs both passwords non-empty; if either is empty, a message is shown
            // and nothing is written.
            if (getTextById(R.id.editText_Password).equals("") || getTextById(R.id.editText_upPassword).equals("")) {
                clearText(getString(R.string.string_toast_empty_password));
                return;
            }

            cCoordinateSystemManage.setEncrypt(true);

            StringSplitter stringSplitter = new StringSplitter();
            // Splits the limit date on "-" and passes its three parts as year, month and day,
            // matching the text set in fillDefaultLimitDate.
            stringSplitter.split(((CustomTextViewLayoutEdit) findViewById(R.id.text_LimitDate)).getText(), "-");
            cCoordinateSystemManage.setLimitDate(stringSplitter.getInt(0), stringSplitter.getInt(1), stringSplitter.getInt(2));

            cCoordinateSystemManage.setPassword(getTextById(R.id.editText_Password));
            cCoordinateSystemManage.setUpdatePassword(getTextById(R.id.editText_upPassword));
        }



        // On success the file name is logged and the screen closes; on failure a message is shown
        // and the form stays open for another try.
        if (cCoordinateSystemManage.save(strFileName)) {
            AppHelper.logDebug(strFileName);

            finish();
            return;
        }

        clearText(getString(R.string.string_prompt_export_file_failed));
    }

    private void setPasswordVisibility(boolean bVisibility) {
        setVisibilityById(R.id.text_LimitDate, bVisibility ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_Password, bVisibility ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.editText_upPassword, bVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only OK and the limit date field are wired to this listener, in onCreate.
        switch (view.getId()) {
            case R.id.button_OK:
                saveParameterFile();
                break;

            case R.id.text_LimitDate:
                showDatePicker();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt_parameter_save);

        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.text_LimitDate, this);

        CustomCheckButton customCheckButton = (CustomCheckButton) findViewById(R.id.checkButton_Use);
        customCheckButton.setOnCheckedChangeListener(this);

        // Applies the box's starting state so the fields match it from the start.
        if (customCheckButton.isChecked()) {
            setPasswordVisibility(true);
        } else {
            setPasswordVisibility(false);
        }

        CustomTextViewLayoutFilePath customTextViewFilePath = (CustomTextViewLayoutFilePath) findViewById(R.id.textView_FilePath);
        // The save folder starts at the project's export path.
        customTextViewFilePath.acceptText(ProjectManager.getInstance().getExportPath());

        fillDefaultName();
        fillDefaultLimitDate();
    }
}
