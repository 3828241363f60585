/*
 * Dialog-sized screen for naming a point. It fills the name and code from the starting intent,
 * lets the user pick a code from the code library or open survey settings, and on OK returns
 * result code 998 with PointName and PointCode extras. Its window is shrunk to 95% of the display
 * width with a light dim, and the saved original attributes are put back in onDestroy.
 */
package com.melvilor.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.setting.SurveySettingActivity;

public class InputPointInfoActivity extends CommonBaseActivity implements View.OnClickListener {
    private WindowManager.LayoutParams params = null;

    private void initViews() {
        // With more than one point, the name field is relabelled with the first-point-name string;
        // a missing extra counts as one point.
        int nIndex = getIntent().getIntExtra("PointCount", 1);

        if (nIndex > 1) {
            CustomEditTextLayout customEditTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_Name);
            customEditTextLayout.setLabel(getString(R.string.cad_element_type_point_name_first));
        }

        setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));
        setTextById(R.id.editText_Code, getIntent().getStringExtra("PointCode"));
        setClickListenerById(R.id.imageButton_CodeSelect, this);
        setClickListenerById(R.id.button_Setting, this);
        setClickListenerById(R.id.button_Cancel, this);
        setClickListenerById(R.id.button_OK, this);

        setupWindowSize();
    }

    /**
     * 设置窗口的大小
     */
    private void setupWindowSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a display 1080 px wide gives a window 1026 px wide.
        int width = (int) (size.x * 0.95);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // A copy of the attributes is taken before p is changed, so onDestroy can restore the
        // unmodified values.
        this.params = new WindowManager.LayoutParams();
        this.params.copyFrom(p);
        p.width = width;
        p.dimAmount = 0.2f;
        getWindow().setAttributes(p);
    }

    @Override
    public boolean isStandaloneMode() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits are compared, so a request code carrying extra high bits still
        // matches 1111.
        if ((requestCode & 0x0000ffff) == 1111) {
            // 选择编码结果
            if (data != null) {
                String strAddCode = data.getStringExtra("resultValue");
                if (strAddCode != null) {
                    // With addCode set, the chosen code is appended after a slash: existing A plus
                    // new B gives A/B, and an empty field just takes B. Without addCode, the field
                    // is replaced.
                    if (data.getBooleanExtra("addCode", false)) {
                        String strValue = getTextById(R.id.editText_Code);
                        if (!strValue.isEmpty()) {
                            strAddCode = strValue + "/" + strAddCode;
                        }
                    }

                    setTextById(R.id.editText_Code, strAddCode);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.imageButton_CodeSelect:
                FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CODE_LIBRARY.getId());
                break;

            case R.id.button_Setting:
                intent = new Intent(this, SurveySettingActivity.class);
                intent.putExtra("SurveyWorkMode", WorkMode.WORK_MODE_SURVEY_AUTO_POINT.getCode());

                // The button's view id serves as the request code.
                startActivityForResult(intent, R.id.button_Setting);
                break;

            case R.id.button_OK:
                intent = new Intent();

                intent.putExtra("PointName", getTextById(R.id.editText_Name));

                intent.putExtra("PointCode", getTextById(R.id.editText_Code));

                // The result code is 998 rather than RESULT_OK. Cancel finishes with no result
                // set, so the caller sees the default canceled result.
                setResult(998, intent);
                finish();
                break;

            case R.id.button_Cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_point_info);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.params != null)
            getWindow().setAttributes(this.params);
    }
}
