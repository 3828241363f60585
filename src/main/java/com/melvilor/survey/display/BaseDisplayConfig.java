package com.melvilor.survey.display;

import java.util.ArrayList;

/**
 * Default display items and stake buttons of a stakeout screen; the rest (catalogs, function
 * buttons) as the stake panel has them.
 */
public abstract class BaseDisplayConfig extends PadPanelConfig
{
	public abstract ArrayList<Integer> getDisplayItemDefaults();

	public abstract ArrayList<Integer> getStakeFunctionItems();

	public abstract ArrayList<Integer> getTpsDisplayDefaults();
}
