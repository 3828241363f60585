/*
 * Settings page for line stakeout options: prompt and record ranges, the direction prompt and its
 * reference, auto-entering the stake compass, auto zoom, corrected azimuth and showing the full
 * line. onCreateView builds the view once, fills the controls from StakeoutSettings and
 * LineStakeoutConfig, and hides controls that do not apply to the device or work mode.
 * saveSettings writes back only controls that are visible, so hidden options keep their stored
 * values. loadSettings only resets the controls to defaults, and those take effect when
 * saveSettings runs.
 */
package com.melvilor.survey.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.device.command.DirectionTypeRegistry;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.stakeout.LineStakeout;

import java.util.ArrayList;

public class SettingLineStakeoutFragment extends SettingFragment
{
    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.title_stakeout_setting);
    }

    @Override
    public boolean saveSettings()
    {
        if (null == rootView)
        {
            return false;
        }

        //自动进入放样界面
        CustomCheckButton checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoStakeCompass);
        // Each option is saved only while its control is visible, so options hidden by
        // onCreateView stay as stored.
        if (checkBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setAutoEnterStakeCompass(checkBox.isChecked());
        }

        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoZoom);
        if (checkBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setAutoZoom(checkBox.isChecked());
        }

        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
        if (checkBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setCorrectedAzimuth(checkBox.isChecked());
        }

        //设置中线放样显示完整中线
        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_ShowAllLine);
        if (checkBox.getVisibility() == View.VISIBLE)
        {
            // The full-line option lives in LineStakeoutConfig and is saved at once, apart from
            // StakeoutSettings.
            LineStakeoutConfig.getInstance().setDisplayAllLine(checkBox.isChecked());
            LineStakeoutConfig.getInstance().save();
        }

        // The range fields show the project unit and are converted back to metres for storage.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        CustomTextViewLayoutSelectEdit editBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PromptRange);
        if (editBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setPromptRange(unitType.toMeters(editBox.getDoubleValue()));
        }

        editBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_RecordRange);
        if (editBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setRecordRange(unitType.toMeters(editBox.getDoubleValue()));
        }

        //定向
        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_Stakeout_Direction);
        if (checkBox.getVisibility() == View.VISIBLE)
        {
            StakeoutSettings.getInstance().setStakeoutPromptDirection(checkBox.isChecked());
        }

        CustomTextViewLayoutSelect spinner = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Direction_Reference);
        if (spinner.getVisibility() == View.VISIBLE)
        {
            // The spinner ids are DirectionType values, added in onCreateView, so fromValue maps
            // the selection back to a type.
            StakeoutSettings.getInstance().setStakeoutReference(DirectionType.fromValue(spinner.getSelectedId()));
        }

        // All StakeoutSettings changes are persisted in one save. The method returns false on
        // every path.
        StakeoutSettings.getInstance().save();

        return false;
    }

    @Override
    public void refreshItemList()
    {

    }

    /**
     * Puts default values into the controls without saving them: auto compass and auto zoom off,
     * corrected azimuth and full line on, direction prompt on only for a TPS device, and the PDA
     * compass reference. The ranges are 1 m and 0.02 m, shown in the project unit. rootView is
     * used without a null check.
     */
    @Override
    public void loadSettings()
    {
        ((CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoStakeCompass)).setChecked(false);
        ((CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoZoom)).setChecked(false);
        ((CustomCheckButton)rootView.findViewById(R.id.checkButton_CorrectedAzimuth)).setChecked(true);

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        ((CustomCheckButton)rootView.findViewById(R.id.checkButton_Stakeout_Direction)).setChecked(AppHelper.isTpsDevice());
        ((CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Direction_Reference)).selectById(DirectionType.TYPE_PDA_COMPASS.getValue());

        ((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PromptRange)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(1), true));
        ((CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_RecordRange)).acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(0.02), true));

        ((CustomCheckButton)rootView.findViewById(R.id.checkButton_ShowAllLine)).setChecked(true);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built once and the cached view is returned on later calls.
        if (null != rootView)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_setting_stakeout_line, container, false);

        setInputView(inputView);

        setCheckedValue(R.id.checkButton_Stakeout_Direction, StakeoutSettings.getInstance().isStakeoutPromptDirection());

        CustomTextViewLayoutSelect spinner = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Direction_Reference);
        spinner.clearItems();
        // The reference options come from DirectionTypeRegistry, and the stored reference is
        // selected by its value.
        ArrayList<DirectionType> directionTypes = DirectionTypeRegistry.getInstance().getDirectionTypes();
        for (int i = 0; i < directionTypes.size(); i++)
        {
            DirectionType type = directionTypes.get(i);
            spinner.addLabelWithId(type.getDisplayName(), type.getValue());
        }
        spinner.selectById(StakeoutSettings.getInstance().getStakeoutReference().getValue());
        // With the AR azimuth reference the spinner is hidden, so saveSettings leaves that
        // reference unchanged.
        if (DirectionType.TYPE_AR_AZIMUTH == StakeoutSettings.getInstance().getStakeoutReference())
        {
            spinner.setVisibility(View.GONE);
        }

        CustomTextViewLayoutSelectEdit editBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_PromptRange);
        String[] promptRangeList = {"0.5", "1", "1.5", "2", "3", "5", "10"};
        editBox.addValueArray(promptRangeList);
        // Stored ranges are in metres and are converted to the project unit for display.
        setDoubleText(R.id.linearLayout_PromptRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getPromptRange()));

        CustomCheckButton checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoStakeCompass);
        checkBox.setChecked(StakeoutSettings.getInstance().isAutoEnterStakeCompass());
        // In node mode this option is made visible. Otherwise it keeps the layout's visibility,
        // unless the TPS check below hides it.
        if (LineStakeout.getInstance().isNodeMode())
        {
            checkBox.setVisibility(View.VISIBLE);
        }

        editBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.linearLayout_RecordRange);
        String[] recordRangeList = {"0.02", "0.05", "0.1", "0.2", "0.5", "1", "10"};
        editBox.addValueArray(recordRangeList);
        setDoubleText(R.id.linearLayout_RecordRange, ProjectManager.getInstance().getLengthUnit().fromMeters(StakeoutSettings.getInstance().getRecordRange()));

        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_AutoZoom);
        checkBox.setChecked(StakeoutSettings.getInstance().isAutoZoom());
        // Auto zoom is always hidden, so saveSettings never writes it.
        checkBox.setVisibility(View.GONE);

        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_CorrectedAzimuth);
        checkBox.setChecked(StakeoutSettings.getInstance().isCorrectedAzimuth());

        //设置中线放样是否显示完整中线
        checkBox = (CustomCheckButton)rootView.findViewById(R.id.checkButton_ShowAllLine);
        checkBox.setChecked(LineStakeoutConfig.getInstance().isDisplayAllLine());
        // The full-line option appears only in line stakeout mode.
        if (WorkMode.WORK_MODE_STAKEOUT_LINE != SurveyManager.getInstance().getWorkMode())
        {
            checkBox.setVisibility(View.GONE);
        }

        // This check runs last, so on a TPS device it hides the direction controls and the auto
        // compass option even in node mode.
        if (AppHelper.isTpsDevice())
        {
            setViewVisibility(R.id.checkButton_Stakeout_Direction, View.GONE);
            setViewVisibility(R.id.layoutSelect_Direction_Reference, View.GONE);

            setViewVisibility(R.id.checkButton_AutoStakeCompass, View.GONE);
        }

        return rootView;
    }
}
