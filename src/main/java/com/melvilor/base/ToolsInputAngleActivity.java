/*
 * Lets the user enter an angle in a chosen format and, as they type, lists the same value in the
 * other formats. The selector and the result list leave out the G, G_C_CC and C formats under a
 * Chinese language. The chosen format is saved in the InputAngle_Config preferences when the
 * screen finishes normally, and restored next time. OK returns the angle as the AngleValue extra
 * with result code 998, and Back first hides the custom on-screen keyboard before it closes the
 * screen.
 */
package com.melvilor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.software.settings.SystemConfig;

public class ToolsInputAngleActivity extends CommonBaseActivity
        implements View.OnClickListener, CustomTextViewLayoutSelect.OnItemSelectListener {

    /**
     * Rebuilds the result list from scratch on each call, adding one row for each known format
     * except the one being typed in. With DU_FENMIAO selected, seven rows appear under a
     * non-Chinese language and four under Chinese. It returns early if the field is not found.
     */
    private void updateResultList() {
        CustomAngleEditTextLayout customAngleEditTextLayout = (CustomAngleEditTextLayout) findViewById(R.id.editText_InputAngle);
        if (customAngleEditTextLayout == null) {
            return;
        }

        double angle_value = customAngleEditTextLayout.getValue();

        CustomTextViewListLayout customTextViewListLayout =
                (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
        customTextViewListLayout.clearValues();

        if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_DECIMAL_DU) {
            customTextViewListLayout.addTextView(
                    AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getFormatName(),
                    AngleFormat.FORMAT_ANGLE_DECIMAL_DU.formatWithMode(angle_value)
            );
        }

        if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_DU_FENMIAO) {
            customTextViewListLayout.addTextView(
                    AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getFormatName(),
                    AngleFormat.FORMAT_ANGLE_DU_FENMIAO.formatWithMode(angle_value)
            );
        }

        if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON) {
            customTextViewListLayout.addTextView(
                    AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getFormatName(),
                    AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.formatWithMode(angle_value)
            );
        }

        if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT) {
            customTextViewListLayout.addTextView(
                    AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getFormatName(),
                    AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(angle_value)
            );
        }

        if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_RADIAN) {
            customTextViewListLayout.addTextView(
                    AngleFormat.FORMAT_ANGLE_RADIAN.getFormatName(),
                    AngleFormat.FORMAT_ANGLE_RADIAN.formatWithMode(angle_value)
            );
        }

        // These three formats are left out under a Chinese language, as in initViews, which also
        // hides G and C from the selector.
        if (!AppHelper.isChineseLanguage()) {
            if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_G) {
                customTextViewListLayout.addTextView(
                        AngleFormat.FORMAT_ANGLE_G.getFormatName(),
                        AngleFormat.FORMAT_ANGLE_G.formatWithMode(angle_value)
                );
            }

            if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_G_C_CC) {
                customTextViewListLayout.addTextView(
                        AngleFormat.FORMAT_ANGLE_G_C_CC.getFormatName(),
                        AngleFormat.FORMAT_ANGLE_G_C_CC.formatWithMode(angle_value)
                );
            }

            if (customAngleEditTextLayout.getAngleFormatType() != AngleFormat.FORMAT_ANGLE_C) {
                customTextViewListLayout.addTextView(
                        AngleFormat.FORMAT_ANGLE_C.getFormatName(),
                        AngleFormat.FORMAT_ANGLE_C.formatWithMode(angle_value)
                );
            }
        }
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title");
        // A non-empty title shows Cancel and, further down, raises the keyboard on open.
        if (title != null && !title.isEmpty()) {
            setTitleText(title);
            setVisibilityById(R.id.button_Cancel, View.VISIBLE);
        }

        setClickListenerById(R.id.button_Cancel, this);
        setClickListenerById(R.id.button_OK, this);

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input view is bound only when it exists in the layout and SystemConfig
        // reports ready.
        if (customInputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_InputAngle, customInputView);
        }

        CustomTextViewLayoutSelect selectFormatType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FormatType);
        selectFormatType.setOnItemSelectListener(this);
        selectFormatType.clearItems();
        // Only five formats are offered, and three of them under a Chinese language. The result
        // list can still show formats not offered here, such as the colon and unit forms.
        selectFormatType.addLabelWithId(AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getFormatName(), AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getCode());
        selectFormatType.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getCode());
        selectFormatType.addLabelWithId(AngleFormat.FORMAT_ANGLE_RADIAN.getFormatName(), AngleFormat.FORMAT_ANGLE_RADIAN.getCode());
        if (!AppHelper.isChineseLanguage()) {
            selectFormatType.addLabelWithId(AngleFormat.FORMAT_ANGLE_G.getFormatName(), AngleFormat.FORMAT_ANGLE_G.getCode());
            selectFormatType.addLabelWithId(AngleFormat.FORMAT_ANGLE_C.getFormatName(), AngleFormat.FORMAT_ANGLE_C.getCode());
        }

        SharedPreferences mySharedPreferences = getSharedPreferences("InputAngle_Config", Activity.MODE_PRIVATE);
        // The saved format defaults to DU_FENMIAO, and the stored int goes through fromCode before
        // it is selected.
        int formatType = mySharedPreferences.getInt("FormatType", AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getCode());
        selectFormatType.selectById(AngleFormat.fromCode(formatType).getCode());


        double dValue = getIntent().getDoubleExtra("AngleValue", 0.0);

        CustomAngleEditTextLayout customEditTextLayout = (CustomAngleEditTextLayout) findViewById(R.id.editText_InputAngle);
        // The format is set before the value, so the initial angle is written in the selected
        // format.
        customEditTextLayout.setAngleFormatType(AngleFormat.fromCode(selectFormatType.getSelectedId()));
        customEditTextLayout.setValue(dValue);
        // The watcher is attached after setValue, so that first write does not trigger it; this is
        // why updateResultList is called directly right after.
        customEditTextLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateResultList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateResultList();

        if (title != null && !title.isEmpty()) {
            // The focus and keyboard request wait 100 ms so they run after the window is laid out.
            // If no input method service is returned, nothing is focused.
            getWindow().getDecorView().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                findViewById(R.id.editText_InputAngle).requestFocus();
                                imm.showSoftInput(findViewById(R.id.editText_InputAngle), 0);
                            }
                        }
                    },
                    100);
        }
    }

    @Override
    public void onItemSelected(View v, String strOption, int nId) {
        CustomAngleEditTextLayout customEditTextLayout =
                (CustomAngleEditTextLayout) findViewById(R.id.editText_InputAngle);
        // The numeric value is read in the old format before switching and then written back, so
        // the angle is kept and only its text changes to the new format.
        double value = customEditTextLayout.getValue();
        customEditTextLayout.setLabel(strOption);
        customEditTextLayout.setAngleFormatType(AngleFormat.fromCode(nId));
        customEditTextLayout.requestFocus();
        customEditTextLayout.setValue(value);
    }

    @Override
    public void finish() {
        // While the custom keyboard is visible, finish only hides it, so the first Back closes the
        // keyboard and a second Back closes the screen.
        View vInput = findViewById(R.id.inputViewCustom);
        if (vInput != null && vInput.getVisibility() == View.VISIBLE) {
            vInput.setVisibility(View.GONE);
            return;
        }

        // The selected format is saved with commit only on this path. Cancel calls super.finish
        // directly, which skips both the keyboard check and the save.
        SharedPreferences mySharedPreferences = getSharedPreferences("InputAngle_Config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("FormatType", ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FormatType)).getSelectedId());
        editor.commit();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (R.id.button_OK == v.getId()) {
            CustomAngleEditTextLayout customEditTextLayout =
                    (CustomAngleEditTextLayout) findViewById(R.id.editText_InputAngle);
            double value = customEditTextLayout.getValue();

            Intent intent = new Intent();
            intent.putExtra("AngleValue", value);

            setResult(998, intent);
            // The keyboard is hidden first so that finish does not stop at hiding it, and OK
            // closes the screen in one step.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        } else if (R.id.button_Cancel == v.getId()) {
            super.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this configuration change itself, so the locale is reapplied and
        // the layout reinflated. initViews then reads the angle from the starting intent again.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_tools_input_angle);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools_input_angle);

        initViews();
    }
}
