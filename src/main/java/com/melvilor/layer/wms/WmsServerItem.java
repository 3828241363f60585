package com.melvilor.layer.wms;

/**
 * A preset map server offered for adding: its name and service address.
 */
public class WmsServerItem {

    public String name = "";
    public String url = "";
}
