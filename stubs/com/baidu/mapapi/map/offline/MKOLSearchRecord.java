// Stand-in for the Baidu map SDK's offline city record.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
  public int cityID;
  public String cityName;
  public ArrayList<MKOLSearchRecord> childCities;
}
