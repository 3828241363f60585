/*
 * Base activity for fragment screens. It reads and writes widget text by checking the concrete
 * widget class, sets visibility, enabled state and focus by view ID, and shows prompts as toasts.
 * Its lifecycle methods apply the stored orientation, locale and fullscreen setting, keep the
 * screen on, and bind the connect manager held statically in CommonBaseActivity to whichever
 * activity is in front. The static paused flag and serviceIntent, also kept in CommonBaseActivity,
 * let onStop start SoftwareService and onStart stop it again. As the NFC device-info listener it
 * stores a newly reported Bluetooth device and opens the connect warning screen.
 */
package com.melvilor.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.device.link.ConnectListener;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomEditCodeLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.base.widget.CustomValueView48;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.ConnectWarningActivity;
import com.melvilor.device.connect.NfcDeviceConnector;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareService;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SystemConfig;

public class CommonBaseFragmentActivity extends FragmentActivity implements NfcDeviceConnector.DeviceInfoListener
{
    /**
     * Parses the text from getViewText with NumberParser, so it reads every widget type that
     * method knows; a missing view hands the parser an empty string.
     */
    protected double readDouble(int viewId)
    {
        return NumberParser.parseDouble(getViewText(viewId));
    }

    /**
     * Branches run in order and the first instanceof match decides how the text is read; a missing
     * view, or a class that no branch matches, yields an empty string rather than null.
     */
    protected String getViewText(int viewId)
    {
        View view = findViewById(viewId);
        if (view == null)
        {
            return "";
        }

        if (view instanceof CustomEditTextLayout)
        {
            return ((CustomEditTextLayout) view).getText().toString();
        }
        else if (view instanceof CustomEditTextCodeSpinner)
        {
            return ((CustomEditTextCodeSpinner) view).getText();
        }
        else if (view instanceof CustomTextViewLayout)
        {
            return ((CustomTextViewLayout) view).getText();
        }
        else if (view instanceof CustomPasswordEditText)
        {
            return ((CustomPasswordEditText) view).getText().toString();
        }
        else if (view instanceof CustomAngleEditTextLayout)
        {
            return ((CustomAngleEditTextLayout) view).getText().toString();
        }
        else if (view instanceof TextView)
        {
            // TextView is tested before CustomValueView, CustomValueView48, CustomLabelLayout and
            // CustomEditCodeLayout, so any of those that extends TextView is read here instead of
            // in its own branch.
            return ((TextView) view).getText().toString();
        }
        else if (view instanceof CustomValueView)
        {
            return ((CustomValueView) view).getText();
        }
        else if (view instanceof CustomValueView48)
        {
            return ((CustomValueView48) view).getText();
        }
        else if (view instanceof CustomLabelLayout)
        {
            return ((CustomLabelLayout) view).getText();
        }
        else if (view instanceof CustomEditCodeLayout)
        {
            return ((CustomEditCodeLayout) view).getText().toString();
        }

        return "";
    }

    /**
     * Converts the typed number with the current project's length unit via fromMeters; the unit is
     * looked up on every call, so a unit change in ProjectManager applies at once.
     */
    protected double getProjectValue(int viewId)
    {
        return ProjectManager.getInstance().getLengthUnit().fromMeters(readDouble(viewId));
    }

    protected void setClickListenerById(int viewId, View.OnClickListener listener)
    {
        View view = findViewById(viewId);
        if (view != null)
        {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Attaches the on-screen input view only to the six editor types listed; any other view, or an
     * ID absent from the layout, is left untouched.
     */
    protected void bindInputView(int viewId, CustomInputView inputView)
    {
        View view = findViewById(viewId);
        if (view == null)
        {
            return;
        }

        if (view instanceof CustomEditText)
        {
            ((CustomEditText) view).setInputView(inputView);
        }
        else if (view instanceof CustomEditTextLayout)
        {
            ((CustomEditTextLayout) view).setInputView(inputView);
        }
        else if (view instanceof CustomAngleEditTextLayout)
        {
            ((CustomAngleEditTextLayout) view).setInputView(inputView);
        }
        else if (view instanceof CustomEditTextCodeSpinner)
        {
            ((CustomEditTextCodeSpinner) view).setInputView(inputView);
        }
        else if (view instanceof CustomEditCodeLayout)
        {
            ((CustomEditCodeLayout) view).setInputView(inputView);
        }
        else if (view instanceof CustomPasswordEditText)
        {
            ((CustomPasswordEditText) view).setInputView(inputView);
        }
    }

    /**
     * 检查控件输入为空
     *
     * @param viewId 输入控件ID
     * @return 是否为空
     */
    protected boolean isTextEmpty(int viewId)
    {
        // The view must be a TextView or a subclass, or the cast throws; an ID absent from the
        // layout counts as empty, while whitespace-only text counts as not empty.
        TextView textView = (TextView) findViewById(viewId);
        if (null == textView)
        {
            return true;
        }
        return textView.getText().toString().isEmpty();
    }

    protected void speakResource(int textResId)
    {
        AppHelper.showToastMessage(AppHelper.getStringById(textResId), true);
    }

    protected void speakText(String message)
    {
        AppHelper.showToastMessage(message, true);
    }


    /**
     * Formats with TextUtil.formatFixed using valueType, then writes through setTextById so the
     * same widget dispatch applies; the two-argument overload passes 4 as valueType.
     */
    protected void setDoubleTextById(int textViewId, double value, int valueType)
    {
        String strOld = TextUtil.formatFixed(value, valueType, true);
        setTextById(textViewId, strOld);
    }

    /**
     * 设置控件是否可用
     */
    protected void setEnabledById(int join, boolean empty)
    {
        // join is the view ID and empty is the enabled state passed straight to setEnabled; an
        // unknown ID is ignored.
        View view = findViewById(join);
        if (view != null)
        {
            view.setEnabled(empty);
        }
    }

    protected void requestFocusById(int textViewId)
    {
        View view = findViewById(textViewId);
        if (view == null)
        {
            return;
        }

        if (view instanceof CustomAngleEditTextLayout)
        {
            ((CustomAngleEditTextLayout) view).requestEditFocus();
        }
        else
        {
            view.requestFocus();
        }
    }


    /**
     * 设置控件文字
     *
     * @param viewId 控件ID
     * @param text   文字
     */
    protected void setTextById(int viewId, String text)
    {
        View view = findViewById(viewId);
        if (view == null)
        {
            return;
        }

        // Null becomes an empty string, so every branch below, including the
        // setSelection(text.length()) call, gets a non-null value.
        if (text == null)
        {
            text = "";
        }

        // CustomEditText and the other custom editors are matched before the generic EditText and
        // TextView branches, so they keep their own cursor handling; the first match wins, and
        // unmatched types are left unchanged.
        if (view instanceof CustomEditText)
        {
            CustomEditText textView = (CustomEditText) view;
            textView.setText(text);

            // After the text is replaced, the cursor is moved to the end, as the generic EditText
            // branch does with setSelection.
            textView.moveCursorToEnd(false);
        }
        else if (view instanceof CustomEditTextCodeSpinner)
        {
            CustomEditTextCodeSpinner textView = (CustomEditTextCodeSpinner) view;
            textView.setText(text);

            textView.moveCursor(false);
        }
        else if (view instanceof CustomEditTextLayout)
        {
            CustomEditTextLayout textView = (CustomEditTextLayout) view;
            textView.setTextSafely(text);

            textView.moveCursorToEnd(false);
        }
        else if (view instanceof CustomTextView)
        {
            CustomTextView textView = (CustomTextView) view;
            textView.setText(text);
        }
        else if (view instanceof CustomTextViewLayout)
        {
            CustomTextViewLayout textView = (CustomTextViewLayout) view;
            textView.acceptText(text);
        }
        else if (view instanceof CustomPasswordEditText)
        {
            ((CustomPasswordEditText) view).setPassword(text);
        }
        else if (view instanceof CustomEditCodeLayout)
        {
            ((CustomEditCodeLayout) view).setCodeText(text, false);
        }
        else if (view instanceof EditText)
        {
            EditText textView = (EditText) view;
            textView.setText(text);

            textView.setSelection(text.length());
        }
        else if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
        else if (view instanceof CustomValueView)
        {
            CustomValueView textView = (CustomValueView) view;
            textView.setText(text);
        }
        else if (view instanceof CustomValueView48)
        {
            CustomValueView48 textView = (CustomValueView48) view;
            textView.setText(text);
        }
        else if (view instanceof CustomLabelLayout)
        {
            CustomLabelLayout textView = (CustomLabelLayout) view;
            textView.setLabelText(text);
        }
    }

    protected void showPromptById(int nTextId)
    {
        AppHelper.showToastMessage(AppHelper.getStringById(nTextId), true);
    }

    protected void showPrompt(String strPrompt)
    {
        AppHelper.showToastMessage(strPrompt, true);
    }

    protected void setTitleText(String text)
    {
        setTextById(R.id.custom_title_text_title, text);
    }

    protected void setDoubleTextById(int textViewId, double value)
    {
        setDoubleTextById(textViewId, value, 4);
    }

    protected void setWaitingVisible(boolean batchMode)
    {
        // true shows the waiting overlay; false sets it to GONE so it takes no layout space.
        setVisibilityById(R.id.waittingLayout, batchMode ? View.VISIBLE : View.GONE);
    }


    protected void setVisibilityById(int viewId, int visibility)
    {
        View view = findViewById(viewId);
        if (view != null)
        {
            view.setVisibility(visibility);
        }
    }


    /**
     * Acts only for special-connection RTK models, while ConnectWarningActivity is not already
     * active and no NTRIP commands are queued. It then saves the model, Bluetooth link type, name,
     * address and Bluetooth type 0, updates DeviceLinkManager, sends the setting and opens
     * ConnectWarningActivity.
     */
    @Override
    public void onDeviceInfo(DeviceModel type, String name, String mac)
    {
        //接收蓝牙设备信息
        if (type.isSpecialConnectionRtk() && !ConnectWarningActivity.isActive && NtripCommandSender.getInstance().getCommandCount() <= 0) {
            // In reconnect mode, a report for the stored address is ignored unless the link state
            // is FAIL; any other device, or the stored one after a failure, first disconnects the
            // current link.
            if (DeviceLinkManager.getInstance().isReconnect()) {
                // 只要当前设备是断开状态就要进入重连
                if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.FAIL
                        && mac.equals(DeviceConnectConfig.getInstance().getBluetoothAddress())) {
                    return;
                }
                DeviceLinkManager.getInstance().disconnect();
            }

            DeviceConnectConfig.getInstance().setModelType(type);
            DeviceConnectConfig.getInstance().setLinkerType(DeviceLinkType.BLUETOOTH);
            DeviceConnectConfig.getInstance().setBluetoothName(name);
            DeviceConnectConfig.getInstance().setBluetoothAddress(mac);
            DeviceConnectConfig.getInstance().setBluetoothType(0);
            DeviceConnectConfig.getInstance().save();

            DeviceLinkManager.getInstance().setDeviceType(type);
            DeviceLinkManager.getInstance().setConnectionType(DeviceLinkType.BLUETOOTH);

            //拼接
            String text = TextUtil.format2("%s|%s", name, mac);
            // The setting is the name and address joined by a bar; for example, a device named
            // Rover sends Rover| followed by its address.
            DeviceLinkManager.getInstance().sendSetting(text);

            startActivity(new Intent(this, ConnectWarningActivity.class));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppHelper.currentActivity = this;

        //  设置屏幕方向
        int screen = SystemConfig.getInstance().getOrientationScreen();
        setRequestedOrientation(screen);

        // 设置语言
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // Orientation, locale and fullscreen are applied before super.onCreate and before any
        // layout a subclass inflates.
        if (SystemConfig.getInstance().isFullScreen())
        {
            // 设置全屏状态
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        //保持屏幕常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to run before a content view is set, so subclasses must call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The shared connect manager may be null; when present, it is bound to this activity and
        // routes device-info callbacks to onDeviceInfo.
        if (null != CommonBaseActivity.connectManager)
        {
            CommonBaseActivity.connectManager.setActivity(this);
            CommonBaseActivity.connectManager.setDeviceInfoListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (null != CommonBaseActivity.connectManager)
        {
            DeviceModel type = DeviceConnectConfig.getInstance().getModelType();
            CommonBaseActivity.connectManager.handleIntent(this, type, intent);
        }
    }


    @Override
    public void onPause()
    {
        //关闭输入控件
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        // The static paused flag is set before super.onPause and read in onStop to decide whether
        // to start the background service.
        CommonBaseActivity.paused = true;

        super.onPause();

        if (null != CommonBaseActivity.connectManager)
        {
            CommonBaseActivity.connectManager.onActivityPause(this);
        }
    }

    @Override
    public void onResume()
    {
        CommonBaseActivity.paused = false;

        // 动态设置 attachActivity
        if (null != CommonBaseActivity.connectManager && CommonBaseActivity.connectManager.getActivity()!=this)
        {
            // If another activity had taken the connect manager, it is rebound here so device
            // callbacks reach the activity now in front.
            CommonBaseActivity.connectManager.setActivity(this);
            CommonBaseActivity.connectManager.setDeviceInfoListener(this);
        }

        super.onResume();
        AppHelper.currentActivity = this;
        //关闭输入控件
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        MessageDialog.applyImmersive(this);

        if (null != CommonBaseActivity.connectManager)
        {
            CommonBaseActivity.connectManager.onActivityResume(this);
        }
    }


    @Override
    protected void onStart()
    {
        // 后台服务管理
        if (CommonBaseActivity.serviceIntent != null)
        {
            // A service started by an earlier onStop is stopped when this activity starts again,
            // and the stored intent is cleared so it is not stopped twice.
            stopService(CommonBaseActivity.serviceIntent);
            CommonBaseActivity.serviceIntent = null;
        }


        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // 后台服务管理
        if (CommonBaseActivity.paused && CommonBaseActivity.isServiceEnabled())
        {
            // paused stays true only if no activity has run onResume since the last onPause. When
            // switching between screens of this base, the new screen's onResume clears paused
            // before this onStop runs, so that switch does not start the service.
            try
            {
                Intent intent = new Intent(this, SoftwareService.class);
                startService(intent);

                CommonBaseActivity.serviceIntent = intent;
            } catch (Exception e)
            {
                // If startService throws, no intent is recorded, so onStart has nothing to stop.
                CommonBaseActivity.serviceIntent = null;
            }
        }


        super.onStop();
    }

    /**
     * Without the super call, neither view nor fragment state goes into the bundle, so a recreated
     * activity starts from its initial layout.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // 不保存实例状态
    }
}
