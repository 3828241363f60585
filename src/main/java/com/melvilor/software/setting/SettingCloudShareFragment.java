/*
 * Settings page for cloud sharing: server, link validity time, encryption key and a share-app
 * switch, all held in the SystemConfig singleton. loadData fills the widgets from config, and
 * isInputValid checks the input and writes it back, returning false after resetField when a value
 * is rejected. Both return early when no view exists; isInputValid then reports true without
 * writing anything.
 */
package com.melvilor.software.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.software.settings.SystemConfig;

public class SettingCloudShareFragment extends CommonV4Fragment
{
    @Override
    public boolean isInputValid()
    {
        if(rootView == null)
        {
            return true;
        }

        String strPassword = this.getTextValue(R.id.layoutSelectEdit_Encrypted);
        // The key may not contain '|' or '+'. Both checks run before any config write, so a
        // rejected page leaves the config unchanged.
        if (strPassword.indexOf('|') >= 0 || strPassword.indexOf('+') >= 0)
        {
            resetField(R.string.string_prompt_encrypted_error);
            return false;
        }

        {
            CustomTextViewLayoutSelect cloudServerSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Server);
            // Id -1 is the custom address. It needs a colon after at least one character:
            // "name:port" passes, while ":80" or a text without a colon fails.
            if(cloudServerSelect.getSelectedId() < 0)
            {
                String cloudServerAddress = cloudServerSelect.getText();
                if(cloudServerAddress.indexOf(':') <= 0)
                {
                    resetField(R.string.string_prompt_input_value_error);
                    return false;
                }

                SystemConfig.getInstance().setCloudServerAddress(cloudServerAddress);
            }

            // Saved in either case: 0 for the default server, -1 for the custom address.
            SystemConfig.getInstance().setCloudServerIndex(cloudServerSelect.getSelectedId());
        }

        {
            CustomTextViewLayoutSelect effectiveTimeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_EffectiveTime);
            // Ids are seconds, so "3 hour" stores 10800.
            SystemConfig.getInstance().setEffectiveTime(effectiveTimeSelect.getSelectedId());
        }

        {
            SystemConfig.getInstance().setCloudEncrypted(strPassword);
        }

        {
            SystemConfig.getInstance().setExportShareApp(this.getCheckedValue(R.id.checkButton_ShareApp));
        }

        return true;
    }

    @Override
    public void loadData()
    {
        if(rootView == null)
        {
            return;
        }

        CustomTextViewLayoutSelectCustom cloudServerSelect = (CustomTextViewLayoutSelectCustom) rootView.findViewById(R.id.layoutSelect_Server);
        cloudServerSelect.clearItems();

        // The default server always sits at id 0; a stored custom address follows at id -1 only
        // when it is non-empty.
        cloudServerSelect.addLabelWithId(AppHelper.getStringById(R.string.string_default_server), 0);
        String strCloudServerAddress = SystemConfig.getInstance().getCloudServerAddress(true);
        if(!strCloudServerAddress.isEmpty())
        {
            cloudServerSelect.addLabelWithId(strCloudServerAddress, -1);
        }

        // A stored index of -1 picks the custom address item, and 0 picks the default.
        cloudServerSelect.selectById(SystemConfig.getInstance().getCloudServerIndex());

        CustomTextViewLayoutSelect effectiveTimeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_EffectiveTime);
        effectiveTimeSelect.clearItems();
        effectiveTimeSelect.addLabelWithId("30min", 1800);
        effectiveTimeSelect.addLabelWithId("1 hour", 3600);
        effectiveTimeSelect.addLabelWithId("2 hour", 7200);
        effectiveTimeSelect.addLabelWithId("3 hour", 3600 * 3);
        effectiveTimeSelect.addLabelWithId("6 hour", 3600 * 6);
        effectiveTimeSelect.addLabelWithId("12 hour", 3600 * 12);
        effectiveTimeSelect.addLabelWithId("24 hour", 3600 * 24);
        effectiveTimeSelect.selectById(SystemConfig.getInstance().getEffectiveTime());

        // The selector is only made visible here, never hidden, so otherwise it keeps the
        // visibility set by the layout.
        if(!SystemConfig.getInstance().hasAutoSurveyAzimuth())
        {
            // 连接服务器有效时间
            effectiveTimeSelect.setVisibility(View.VISIBLE);
        }

        // 连接服务器密钥
        CustomTextViewLayoutSelectEdit passwordSelectEdit = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.layoutSelectEdit_Encrypted);
        passwordSelectEdit.acceptText(SystemConfig.getInstance().getCloudEncrypted());

        //显示分享软件开关
        setCheckedValue(R.id.checkButton_ShareApp, SystemConfig.getInstance().isExportShareApp());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Returns the view already inflated, so the layout is inflated once per fragment instance
        // and its widgets keep their state.
        if(this.rootView != null)
        {
            return rootView;
        }

        this.rootView = inflater.inflate(R.layout.fragment_cloud_share_settings, container, false);
        this.setInputView(inputView);
        return this.rootView;
    }

    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.main_menu_setting_cloud_share);
    }
}
