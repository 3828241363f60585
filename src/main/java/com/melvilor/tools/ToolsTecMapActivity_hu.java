package com.melvilor.tools;

/**
 * The TEC map screen that the Hungarian and Polish locales open: the same downloaded map in the
 * same DrawTecBitmapView.
 */
public class ToolsTecMapActivity_hu extends ToolsTecMapActivity
{
}
