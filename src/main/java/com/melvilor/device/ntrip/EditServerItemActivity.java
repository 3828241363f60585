/*
 * Edit form for one NTRIP server entry, which comes in and goes out as the string form of
 * NtripConfig under the NtripServerItem extra. onCreate fills the fields from the incoming string.
 * OK writes the fields into a new NtripConfig and returns it with result code 998 and the caller's
 * Position extra. A BaseMode extra hides the user, password and VRS controls, and the custom input
 * view must be hidden before the activity will close.
 */
package com.melvilor.device.ntrip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.software.settings.SystemConfig;

public class EditServerItemActivity extends CommonBaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_item_edit);

        setClickListenerById(R.id.button_OK, this);

        fillFromIntent();
    }

    private void fillFromIntent()
    {
        CustomInputView inputViewCustom = findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom)
        {
            // The custom input view is attached to the five text fields only when the system
            // config reports ready.
            if (SystemConfig.getInstance().isReady())
            {
                bindInputView(R.id.editText_Name, inputViewCustom);
                bindInputView(R.id.editText_IP, inputViewCustom);
                bindInputView(R.id.editText_Port, inputViewCustom);
                bindInputView(R.id.editText_User, inputViewCustom);
                bindInputView(R.id.editText_Password, inputViewCustom);
            }
        }

        // A missing or empty item string leaves the fields blank, which is the add case.
        String strAdjustItem = getIntent().getStringExtra("NtripServerItem");
        if (null != strAdjustItem && !strAdjustItem.isEmpty())
        {
            NtripConfig item = new NtripConfig();
            item.parse(strAdjustItem);

            CustomPasswordEditText passwordEditText = findViewById(R.id.editText_Password);
            // The password field's mode is set from passwordEncoded, and onClick stores
            // isPasswordMode back into that flag.
            passwordEditText.setPasswordVisible(item.passwordEncoded);
            // The Name field holds host and the IP field holds mountPoint; onClick reads them back
            // the same way, so each value returns to the field it came from.
            setTextById(R.id.editText_Name, item.host);
            setTextById(R.id.editText_IP, item.mountPoint);
            setIntValue(R.id.editText_Port, item.port);
            setTextById(R.id.editText_User, item.user);
            setTextById(R.id.editText_Password, item.password);
            setCheckedById(R.id.checkButton_VRS, item.enabled);
        }

        if (getIntent().getBooleanExtra("BaseMode", false))
        {
            setVisibilityById(R.id.editText_User, View.GONE);
            setVisibilityById(R.id.editText_Password, View.GONE);
            setVisibilityById(R.id.checkButton_VRS, View.GONE);
        }
    }

    @Override
    public void finish()
    {
        // While the custom input view is showing, finish only hides it and the activity stays
        // open.
        View inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && inputView.getVisibility() == View.VISIBLE)
        {
            inputView.setVisibility(View.GONE);
            return;
        }
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.button_OK == id)
        {
            // An empty name stops here without returning a result.
            if (isTextEmpty(R.id.editText_Name))
            {
                clearTextById(R.string.string_prompt_input_name_error);
                return;
            }

            NtripConfig item = new NtripConfig();
            item.host = getTextById(R.id.editText_Name);
            item.mountPoint = getTextById(R.id.editText_IP);

            item.port = getIntValueById(R.id.editText_Port);
            item.user = getTextById(R.id.editText_User);

            CustomPasswordEditText passwordTextEdit = findViewById(R.id.editText_Password);
            item.passwordEncoded = passwordTextEdit.isPasswordMode();
            item.enabled = getCheckedById(R.id.checkButton_VRS);

            item.password = passwordTextEdit.getText().toString();

            Intent intent = new Intent();

            intent.putExtra("NtripServerItem", item.toString());
            // Position is passed back unchanged, or -1 when the caller sent none, so the list can
            // tell which entry was edited.
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            setResult(998, intent);

            // The input view must be hidden first; otherwise finish would only hide it and return.
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
    }
}
