/*
 * Stores the map view's centre coordinate and zoom scale for the current project in
 * ConfigMapConvert.ini through one shared instance. loadConfig overwrites all four values from the
 * file, and leaves the current ones, such as the starting scale 0.8, untouched when the file
 * cannot be loaded. saveConfig writes the same four keys back.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;

public class MapConvertConfig {
    private static MapConvertConfig	instance		= null;
    private tagNEhCoord centerCoord=new tagNEhCoord();//地图中心点
    private double mapScale=0.8;//地图缩放比例

    private IniFile config;
    public MapConvertConfig()
    {
        config = new IniFile();
    }

    public static MapConvertConfig getInstance()
    {
        if (null == instance)
        {
            instance = new MapConvertConfig();
        }

        return instance;
    }

    public boolean loadConfig()
    {
        String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigMapConvert.ini";
        if (!config.load(strThePath))
        {
            return false;
        }

        centerCoord.setNorth(config.getDouble("[CenterCoordNorth]"));
        centerCoord.setEast(config.getDouble("[CenterCoordEast]"));
        centerCoord.setHeight(config.getDouble("[CenterCoordHeight]"));
        mapScale=config.getDouble("[MapScale]");
        return true;
    }

    public boolean saveConfig()
    {
        String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigMapConvert.ini";
        config.setDouble("[CenterCoordNorth]", centerCoord.getNorth());
        config.setDouble("[CenterCoordEast]", centerCoord.getEast());
        config.setDouble("[CenterCoordHeight]", centerCoord.getHeight());
        config.setDouble("[MapScale]", mapScale);
        return config.save(strThePath);
    }

    /**
     * Returns the held object itself, so changes a caller makes to it are what the next saveConfig
     * writes.
     */
    public tagNEhCoord getCenterCoord() {
        return centerCoord;
    }

    /**
     * Keeps the given reference rather than copying its values.
     */
    public void setCenterCoord(tagNEhCoord centerCoord) {
        this.centerCoord = centerCoord;
    }

    public double getMapScale()
    {
        return mapScale;
    }

    public void setMapScale(double mapScale) {
        this.mapScale = mapScale;
    }
}
