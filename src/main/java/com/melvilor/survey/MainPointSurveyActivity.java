package com.melvilor.survey;

/**
 * Entry of the menu's survey and stakeout jobs: the main screen in the mode of the
 * "SurveyWordModeId" extra.
 */
public class MainPointSurveyActivity extends MainCadStakeoutActivity
{
}
