/*
 * Lets the user choose which function shortcuts appear in the survey display menu for the current
 * work mode, using one list of available items and one of chosen items. onCreateView reads the
 * saved choice from the work mode's SurveyDisplayConfig, drops items the device or app config
 * cannot use, and wires both lists so that a tap moves an item across. Every change edits
 * listSelectedMenuId and then calls refreshItemList to rebuild both lists from it. saveSettings
 * writes that list back and persists it through DisplayInfoService.
 */
package com.melvilor.survey.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.display.SurveyDisplayConfig;

import app.survey.config.TiltMode;

import java.util.ArrayList;

public class SettingMenuDisplayFragment extends SettingFragment
{
	/**
	 * Assigned in onCreateView and null before then; loadSettings and refreshItemList dereference
	 * it without a check.
	 */
	private SurveyDisplayConfig				menuInfo = null;
	private ArrayList<Integer>				listSelectedMenuId = new ArrayList<>();

	@Override
	public boolean saveSettings()
	{
		// Before onCreateView has run there is no config to update, so nothing is saved; the
		// method returns false either way.
		if (null != menuInfo)
		{
			menuInfo.setSavedFunctionItems(listSelectedMenuId);

			DisplayInfoService.getInstance().save();
		}
		
		return false;
	}

	@Override
	public void refreshItemList()
	{
		if (null == rootView)
			return;
		
		CustomItemListLayout waitList = (CustomItemListLayout) rootView.findViewById(R.id.linearLayout_SelectList);
		waitList.clearItems();

		// Available items are the config's functions minus those already chosen. The bubble item
		// is hidden unless the tilt mode is TiltSurvey or Incline_South, and laser power is hidden
		// when the device type is TYPE_NULL.
		for (Integer menuId : menuInfo.subtractFunctionItems(listSelectedMenuId))
		{
			if (menuId == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId() && DeviceManager.getInstance().getTiltMode() != TiltMode.TiltSurvey && DeviceManager.getInstance().getTiltMode() != TiltMode.Incline_South)
            {
                continue;
            }
            if (menuId == FunctionType.FUNCTION_TYPE_LASER_POWER.getId() && DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
            {
				continue;
			}

			waitList.addFunctionItem(FunctionType.fromId(menuId));
		}
		waitList.refresh();

		CustomItemListLayout selectedList = (CustomItemListLayout) rootView.findViewById(R.id.linearLayout_SelectedList);
		selectedList.clearItems();
		
		// Walks the chosen ids from last to first, so the most recently added item is shown at the
		// top. Only the laser-power check is repeated here; a chosen bubble item stays listed in
		// any tilt mode.
		for (int i = listSelectedMenuId.size() - 1; i >= 0; i--)
		{
			FunctionType dataNaviType = FunctionType.fromId(listSelectedMenuId.get(i));
			if (dataNaviType == FunctionType.FUNCTION_TYPE_LASER_POWER && DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
			{
				continue;
			}
			selectedList.addFunctionItem(dataNaviType);
		}
		selectedList.refresh();
	}
	
	
	@Override
	public void resetSettings()
	{
		// With nothing chosen, every offered item returns to the available list; nothing is stored
		// until saveSettings.
		listSelectedMenuId.clear();
		
		refreshItemList();
	}
	
	
	@Override
	public void loadSettings()
	{
		// The mode's default items are taken as returned, without the availability checks
		// onCreateView applies to saved items.
		listSelectedMenuId = menuInfo.getFunctionItemsByMode();
		
		refreshItemList();
	}
	
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
        if (null != rootView)
        {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.layout_fragment_menu_info_select, container, false);

        WorkMode workMode = SurveyManager.getInstance().getWorkMode();

        menuInfo = DisplayInfoService.getInstance().getDisplayConfig(workMode);

        // Saved ids keep their stored order but are skipped when the feature is unavailable. That
        // covers the bubble outside the two tilt modes, laser power without a device type, and the
        // camera unless isTxOrGoodSurveyType passes. It also covers PPK and static record without
        // static-record support, reset without reset support, and the CAD layer when it is
        // disabled.
        listSelectedMenuId.clear();
        ArrayList<Integer> savedInfo = menuInfo.getSavedFunctionItems();
        for (int i = 0; i < savedInfo.size(); i++)
        {
            FunctionType dataNaviType = FunctionType.fromId(savedInfo.get(i));

            if (dataNaviType == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE && DeviceManager.getInstance().getTiltMode() != TiltMode.TiltSurvey && DeviceManager.getInstance().getTiltMode() != TiltMode.Incline_South)
            {
                continue;
            }

            if (dataNaviType == FunctionType.FUNCTION_TYPE_LASER_POWER && DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_NULL)
			{
				continue;
			}

            if (dataNaviType == FunctionType.FUNCTION_TYPE_OPEN_CAMERA && !DeviceManager.getInstance().getDeviceType().isTxOrGoodSurveyType())
            {
            	continue;
            }

			if ((dataNaviType == FunctionType.FUNCTION_TYPE_PPK_SURVEY || dataNaviType == FunctionType.FUNCTION_TYPE_DEVICE_STATIC_RECORD)
					&& !DeviceCommand.getInstance().isStaticRecordSupported())
			{
				continue;
			}

			if (dataNaviType == FunctionType.FUNCTION_TYPE_DEVICE_RESET && !DeviceCommand.getInstance().isResetSupported())
			{
				continue;
			}

			if (dataNaviType == FunctionType.FUNCTION_TYPE_CAD_LAYER && !AppHelper.getConfig().isCadLayerEnabled())
			{
				continue;
			}

            listSelectedMenuId.add(dataNaviType.getId());
        }

        CustomItemListLayout waitList = (CustomItemListLayout) rootView.findViewById(R.id.linearLayout_SelectList);
        waitList.setColumnCount(1);
        waitList.setOnClickListener(new CustomListItemRow.ItemClickListener()
        {
            @Override
            public void onItemClick(String strItemData, int nIndex)
            {
                // The row index given to the listener is used as the function id, and that id is
                // appended to the end of the chosen list.
                FunctionType dataNaviType = FunctionType.fromId(nIndex);

                listSelectedMenuId.add(dataNaviType.getId());

                refreshItemList();
            }

            @Override
            public void onItemLongClick(String strItemData, int nIndex)
            {

            }
        });

        CustomItemListLayout selectedList = (CustomItemListLayout) rootView.findViewById(R.id.linearLayout_SelectedList);
        selectedList.setColumnCount(1);
        selectedList.setOnClickListener(new CustomListItemRow.ItemClickListener()
        {
            @Override
            public void onItemClick(String strItemData, int nIndex)
            {
                FunctionType dataNaviType = FunctionType.fromId(nIndex);

                // Integer.valueOf makes this call remove(Object), which deletes the id itself; a
                // plain int would pick remove(int) and delete by position.
                listSelectedMenuId.remove(Integer.valueOf(dataNaviType.getId()));

                refreshItemList();
            }

            @Override
            public void onItemLongClick(String strItemData, int nIndex)
            {

            }
        });

        // The lists are filled here from the saved items read above; loadSettings (Default) refills
        // them with the mode's defaults.
        refreshItemList();

        return rootView;
    }
    
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.string_display_menu);
	}
	
	@Override
	public boolean isConfirmable()
	{
		return true;
	}
}
