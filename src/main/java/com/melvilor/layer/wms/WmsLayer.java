package com.melvilor.layer.wms;

import java.util.ArrayList;
import java.util.Map;

/**
 * One layer of a WMS server's capabilities: name (used in GetMap), title, the extents it offers
 * per reference system and its lat/lon extent.
 */
public class WmsLayer {

    private String name = "";
    private String title = "";
    private String version = "";
    private boolean queryable = false;
    private final ArrayList<BoundingBox> boundingBoxes = new ArrayList<>();
    private LatLonBoundingBox latLonBoundingBox = null;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isQueryable() {
        return queryable;
    }

    public void setQueryable(boolean queryable) {
        this.queryable = queryable;
    }

    public void addBoundingBox(BoundingBox boundingBox) {
        boundingBoxes.add(boundingBox);
    }

    public ArrayList<BoundingBox> getBoundingBoxes() {
        return boundingBoxes;
    }

    public LatLonBoundingBox getLatLonBoundingBox() {
        return latLonBoundingBox;
    }

    public void setLatLonBoundingBox(LatLonBoundingBox latLonBoundingBox) {
        this.latLonBoundingBox = latLonBoundingBox;
    }

    /** Adds one to each reference system of the map this layer has an extent in. */
    public void countSupportedSrs(Map<String, Integer> srsMap) {
        for (String key : srsMap.keySet()) {
            for (BoundingBox box : boundingBoxes) {
                if (key.equalsIgnoreCase(box.getSrs())) {
                    srsMap.put(key, srsMap.get(key) + 1);
                    break;
                }
            }
        }
    }
}
