package com.melvilor.survey.setting;

/**
 * Stakeout settings page for excavation lines. An excavation line is staked out as a line at an
 * offset, so the page is the line stakeout page.
 */
public class SettingExcavationLineStakeoutFragment extends SettingLineStakeoutFragment
{
}
