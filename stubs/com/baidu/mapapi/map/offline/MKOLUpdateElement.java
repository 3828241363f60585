// Stand-in for the Baidu map SDK's offline download state of a city.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
  public int cityID;
  public int ratio;
}
