/*
 * Base for map layers that holds shared display settings with defaults; subclasses supply load and
 * may override getConfig and setConfig, which by default return an empty string and do nothing.
 */
package com.melvilor.layer;

import android.graphics.Color;

import app.cad.entity.EntityBehavior;

abstract public class MapLayer extends EntityBehavior
{
    abstract public boolean load();

	// 配置项
	public String getConfig()
	{
		return "";
	}

	public void setConfig(String strConfig)
	{
	}

    public String displayName = "";
    public String sourcePath = "";
    
	protected boolean loaded = false;

    public boolean visible = true;
    public boolean selected = true;
	
	public int labelIndex = 0;
	public int labelColor = Color.rgb(255, 102, 51);

    public int borderColor = Color.rgb(102, 255, 102);
    public int fillColor = Color.rgb(102, 204, 255);
    /**
     * loadLayers uses 50 when the saved value is missing, not this default.
     */
    public int fillTransparency = 80;
}
