/*
 * Lets the user bind a function to a key. In edit mode the intent fixes the function and the
 * current key; otherwise a comma-separated list of function ids fills the function picker. The key
 * picker always starts with an input-keycode placeholder (id 0) and both volume keys. While the
 * placeholder is selected, onKeyDown captures a supported key press by rebuilding the picker with
 * that key. OK returns Position, FunctionType and ShortCutKey with result code 998.
 */
package com.melvilor.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.survey.display.FunctionType;

public class EditShortCutsActivity extends CommonBaseActivity {
    /**
     * Rebuilt from scratch on every call, since onKeyDown calls it again after a key is captured.
     */
    private void populateKeySelect(int defaultKeyCode) {
        CustomTextViewLayoutSelect keySelect = findViewById(R.id.layoutSelect_ShortcutsKey);
        keySelect.clearItems();
        keySelect.addLabelWithId(getString(R.string.string_input_keycode), 0);
        keySelect.addLabelWithId(getString(R.string.label_shortcut_vol_up), KeyEvent.KEYCODE_VOLUME_UP);
        keySelect.addLabelWithId(getString(R.string.label_shortcut_vol_down), KeyEvent.KEYCODE_VOLUME_DOWN);
        // Adds the given key only if it is positive and not a volume key already listed. For
        // example, KEYCODE_A gets a fourth item labelled by ShortcutManager.getKeyName, while -1
        // from add mode adds nothing.
        if (defaultKeyCode > 0 && defaultKeyCode != KeyEvent.KEYCODE_VOLUME_UP && defaultKeyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            keySelect.addLabelWithId(ShortcutManager.getKeyName(defaultKeyCode), defaultKeyCode);
        }
        // The placeholder is made the default before selecting by id; in add mode the id is -1,
        // which matches no item added here.
        keySelect.setDefaultIndex(0);
        keySelect.selectById(defaultKeyCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_edit);

        Intent intent = getIntent();
        FunctionType editFunctionType = null;
        int keyCode = -1;
        boolean isEditMode = intent.getBooleanExtra("EditMode", false);
        if (isEditMode) {
            int functionId = intent.getIntExtra("FunctionType", -1);
            editFunctionType = FunctionType.fromId(functionId);
            keyCode = intent.getIntExtra("ShortCutKey", -1);
        }

        CustomTextViewLayoutSelect functionSelect = findViewById(R.id.layoutSelect_Function);
        if (editFunctionType != null) {
            functionSelect.addLabelWithId(editFunctionType.getTitle(), editFunctionType.getId());
            functionSelect.selectById(editFunctionType.getId());
            // Locked so that an edit changes only the key, not the function.
            functionSelect.setEnabled(false);
        } else {
            // For example, "2,5" offers the two functions with ids 2 and 5; a missing or empty
            // string leaves the picker without items.
            String validFunctionIdString = intent.getStringExtra("ValidSelectFunction");
            if (validFunctionIdString != null && !validFunctionIdString.isEmpty()) {
                StringSplitter splitter = new StringSplitter();
                splitter.split(validFunctionIdString, ",");
                for (int i = 0; i < splitter.getCount(); i++) {
                    FunctionType functionType = FunctionType.fromId(splitter.getInt(i));
                    functionSelect.addLabelWithId(functionType.getTitle(), functionType.getId());
                }
            }
            functionSelect.selectById(0);
        }

        populateKeySelect(keyCode);

        setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextViewLayoutSelect keySelectView = findViewById(R.id.layoutSelect_ShortcutsKey);
                int selectedKeyCode = keySelectView.getSelectedId();
                // Id 0 is the placeholder, so OK does nothing until a real key is chosen.
                if (selectedKeyCode <= 0) {
                    return;
                }

                Intent returnIntent = new Intent();
                CustomTextViewLayoutSelect funcSelect = findViewById(R.id.layoutSelect_Function);
                // Position from the launching intent is passed back unchanged, or -1 if it was
                // absent.
                int position = getIntent().getIntExtra("Position", -1);
                returnIntent.putExtra("Position", position);
                returnIntent.putExtra("FunctionType", funcSelect.getSelectedId());
                returnIntent.putExtra("ShortCutKey", selectedKeyCode);
                setResult(998, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A recognised device key is swallowed outright, neither captured nor passed on, while the
        // point-survey function is selected.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            CustomTextViewLayoutSelect keySelect = findViewById(R.id.layoutSelect_Function);
            if (FunctionType.fromId(keySelect.getSelectedId()) == FunctionType.FUNCTION_TYPE_POINT_SURVEY) {
                return true;
            }
        }

        // Accepted keys are volume, digits, letters, period, minus, enter, delete, tab and every
        // code at or above KEYCODE_FOCUS.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9)
                || (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z)
                || keyCode == KeyEvent.KEYCODE_PERIOD || keyCode == KeyEvent.KEYCODE_MINUS
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_TAB || keyCode >= KeyEvent.KEYCODE_FOCUS) {
             CustomTextViewLayoutSelect shortcutSelect = findViewById(R.id.layoutSelect_ShortcutsKey);
             // A key is only captured while the placeholder is selected; once a key is chosen,
             // later presses fall through to the default handling.
             if (shortcutSelect.getSelectedId() == 0) {
                 // A volume key just reselects its existing item; any other key is added as a new
                 // item and selected, so pressing Z yields a fourth item for Z.
                 populateKeySelect(keyCode);
                 return true;
             }
        }

        return super.onKeyDown(keyCode, event);
    }
}
