package com.melvilor.layer.wms;

/**
 * One saved map-server configuration: its name and remark, the server address and the GetMap
 * request built for the chosen layers (ending in "&BBOX="), and whether it is shown (enabled)
 * or chosen in a list (selected).
 */
public class WmsLayerConfig {

    public String name = "";
    public String remark = "";
    public String baseUrl = "";
    public String configUrl = "";
    public boolean enabled = true;
    public boolean selected = false;
}
