package com.melvilor.survey.display;

import java.util.ArrayList;

/**
 * Default display items and stake buttons of a stakeout screen.
 */
public abstract class BaseDisplayConfig
{
	public abstract ArrayList<Integer> getDisplayItemDefaults();

	public abstract ArrayList<Integer> getStakeFunctionItems();

	public abstract ArrayList<Integer> getTpsDisplayDefaults();
}
