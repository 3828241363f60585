package com.melvilor.survey;

/**
 * The main screen opened by another screen to pick points on the map (WORK_MODE_SELECT_*), as a
 * second instance over a running survey screen.
 */
public class MainCadStakeoutActivity_Map extends MainCadStakeoutActivity
{
}
