package com.melvilor.survey.setting;

import com.melvilor.base.CommonV4Fragment;

/**
 * A page of the survey settings. OK saves every page (isInputValid), Default loads the page's
 * default values into its views (loadSettings), Clear and Backspace act on the pages that show
 * them (resetSettings, removeLastItem).
 */
public abstract class SettingFragment extends CommonV4Fragment
{
	/** Writes the views into the settings; true when a change needs the main screen to reload. */
	public boolean saveSettings()
	{
		return false;
	}

	public void loadSettings()
	{
	}

	public void resetSettings()
	{
	}

	public void removeLastItem()
	{
	}

	public void refreshItemList()
	{
	}

	public void updateColumnCount()
	{
	}

	/** The page shows the Clear button. */
	public boolean isConfirmable()
	{
		return false;
	}

	/** The page shows the Backspace button. */
	public boolean isTopBarVisible()
	{
		return false;
	}

	@Override
	public void loadData()
	{
	}

	@Override
	public boolean isInputValid()
	{
		return saveSettings();
	}
}
