// Stand-in for the Baidu map SDK's offline map manager: the map server can't be reached, so nothing is
// downloaded; a searched name is listed as one record with no cities under it.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {
  public static final int TYPE_DOWNLOAD_UPDATE = 0;

  public boolean init(MKOfflineMapListener listener) {
    return true;
  }

  public void destroy() {
  }

  public ArrayList<MKOLSearchRecord> getHotCityList() {
    return new ArrayList<>();
  }

  public ArrayList<MKOLSearchRecord> searchCity(String name) {
    ArrayList<MKOLSearchRecord> list = new ArrayList<>();
    MKOLSearchRecord record = new MKOLSearchRecord();
    record.cityName = name;
    list.add(record);
    return list;
  }

  /** Null: no city has been downloaded. */
  public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
    return null;
  }

  public MKOLUpdateElement getUpdateInfo(int cityId) {
    return null;
  }

  public boolean start(int cityId) {
    return false;
  }

  public boolean pause(int cityId) {
    return false;
  }

  public boolean remove(int cityId) {
    return false;
  }
}
