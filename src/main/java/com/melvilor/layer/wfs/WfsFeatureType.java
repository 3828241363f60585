package com.melvilor.layer.wfs;

/**
 * One feature type a WFS server offers: the name used in requests and its title.
 */
public class WfsFeatureType {

    private String name = "";
    private String title = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
