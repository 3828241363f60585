/*
 * Enumerates the online base-map choices, each with an integer code whose bits above the low
 * nibble (code & 0xff0) name the provider family and whose low nibble numbers the style within it.
 * Codes are assigned while the constants are built: an explicit argument sets the code and primes
 * a shared counter, and a constant without one takes the counter's next value. fromCode turns a
 * stored code back into a constant, availableMapTypes builds the ordered menu list from language,
 * API keys, Play Services and WMS settings, and the other methods classify a type or give its icon
 * and label. WMS codes are checked against WmsLayerManager's layer count at call time, so isWms,
 * icons and names for them change as layers are added or removed.
 */
package com.melvilor.layer;

import com.alpha.surpro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.layer.wms.WmsLayerManager;

import java.util.ArrayList;

public enum NetworkMapType {
    /**
     * Negative codes mark menu entries and the no-map choice; none matches a family mask, since
     * for example -1 & 0xff0 is 0xff0.
     */
    NETWORK_MAP_WMS_SETTING(-3),
    NETWORK_MAP_MAP_SETTING(-2),
    NETWORK_MAP_TYPE_NULL(-1),
    NETWORK_MAP_TYPE_BAIDU_NORMAL(0x00 + 0),
    /**
     * Takes 1 from the counter primed by BAIDU_NORMAL(0); each constant without an argument
     * continues the run of the nearest explicit code above it, e.g. NAVER_TERRAIN is 0x40 + 5 =
     * 69.
     */
    NETWORK_MAP_TYPE_BAIDU_SATELLITE, //1
    NETWORK_MAP_TYPE_GOOGLE_NORMAL(0x10 + 0), //16
    NETWORK_MAP_TYPE_GOOGLE_SATELLITE, //17
    NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL(0x20 + 0), //32
    NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE, //33
    NETWORK_MAP_TYPE_OSM_NORMAL(0x30 + 0), //48
    NETWORK_MAP_TYPE_VWORLD_SATELLITE(0x30 + 8), //48+8
    NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL(0x40 + 0), //64
    NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL_CADASTRAL, //65
    NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE, //66
    NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE_CADASTRAL, //67
    NETWORK_MAP_TYPE_KOREA_NAVER_HYBRID, //68
    NETWORK_MAP_TYPE_KOREA_NAVER_TERRAIN, //69
    NETWORK_MAP_TYPE_KOREA_KAKAO_NORMAL(0x50 + 0), //80
    NETWORK_MAP_TYPE_KOREA_KAKAO_SATELLITE, //81
    NETWORK_MAP_TYPE_KOREA_KAKAO_HYBRID, //82
    NETWORK_MAP_TYPE_TianDiTu_NORMAL(0x60 + 0), //96
    NETWORK_MAP_TYPE_TianDiTu_SATELLITE, //97
    NETWORK_MAP_TYPE_AutoNavi_NORMAL(0x70 + 0), //112
    NETWORK_MAP_TYPE_AutoNavi_SATELLITE, //113
    NETWORK_MAP_TYPE_Tencent_NORMAL(0x70 + 8), //120
    NETWORK_MAP_TYPE_MAPKIT_NORMAL(0x80 + 0), //128
    NETWORK_MAP_TYPE_MAPKIT_SATELLITE, //129
    NETWORK_MAP_TYPE_MAPKIT_HYBRID, //130
    NETWORK_MAP_TYPE_MAPKIT_VECTOR_MAP, //131
    NETWORK_MAP_TYPE_WMS_CUSTOM(0x100 + 0), //256
    NETWORK_MAP_TYPE_WMS_CUSTOM_01, //257
    NETWORK_MAP_TYPE_WMS_CUSTOM_02, //258
    NETWORK_MAP_TYPE_WMS_CUSTOM_03, //259
    NETWORK_MAP_TYPE_WMS_CUSTOM_04, //260
    NETWORK_MAP_TYPE_WMS_CUSTOM_05, //261
    NETWORK_MAP_TYPE_WMS_CUSTOM_06, //262
    NETWORK_MAP_TYPE_WMS_CUSTOM_07, //263
    NETWORK_MAP_TYPE_WMS_CUSTOM_08, //264
    NETWORK_MAP_TYPE_WMS_CUSTOM_09, //265
    NETWORK_MAP_TYPE_WMS_CUSTOM_0A, //266
    NETWORK_MAP_TYPE_WMS_CUSTOM_0B, //267
    NETWORK_MAP_TYPE_WMS_CUSTOM_0C, //268
    NETWORK_MAP_TYPE_WMS_CUSTOM_0D, //269
    NETWORK_MAP_TYPE_WMS_CUSTOM_0E, //270
    NETWORK_MAP_TYPE_WMS_CUSTOM_0F, //271
  ;

  /**
   * No two constants share a code, so fromCode's first match is the only match.
   */
  private final int code;

  /**
   * Java forbids an enum constructor from reading the enum's own non-constant static fields, so
   * the running counter lives in a nested class.
   */
  private static class NetworkMapCodeHolder {
    /**
     * The initializer runs when the first constant's constructor first touches the holder, and
     * that constructor at once overwrites it with -3 + 1 = -2.
     */
    private static int nextCode = 0;
  }

  /**
   * Gives the constant whose code equals the argument, or NETWORK_MAP_TYPE_NULL when none does.
   */
  public static NetworkMapType fromCode(int code) {
    NetworkMapType[] networkMapType = NetworkMapType.class.getEnumConstants();
    // Uses the code as an array index, and accepts that constant only when its own code equals the
    // argument; the bounds checks keep negative or large codes from indexing out of range.
    if (code < networkMapType.length && code >= 0 && networkMapType[code].code == code) {
      return networkMapType[code];
    }

    // Otherwise a linear scan over every constant in declaration order.
    for (NetworkMapType map : networkMapType) {
      if (map.code == code) {
        return map;
      }
    }

    // Unknown codes, such as 272 past the last WMS slot, fall back to the no-map choice and not to
    // null.
    return NETWORK_MAP_TYPE_NULL;
  }

  /**
   * Constants run their constructors in declaration order, so the counter always holds the
   * previous constant's code plus one.
   */
  NetworkMapType() {
    this.code = NetworkMapCodeHolder.nextCode;
    ++NetworkMapCodeHolder.nextCode;
  }

  /**
   * Sets this code and primes the counter for the argument-less constants that follow.
   */
  NetworkMapType(int i) {
    this.code = i;
    NetworkMapCodeHolder.nextCode = i + 1;
  }

  /**
   * Returns a new list on each call; its order is the menu order, and the flags it reads are
   * checked at call time.
   */
  public static ArrayList<NetworkMapType> availableMapTypes() {
    ArrayList<NetworkMapType> availableMapTypes = new ArrayList<>();

    // 添加没有地图
    availableMapTypes.add(NETWORK_MAP_TYPE_NULL);

    // 添加百度地图类型
    if (AppHelper.isChineseCustomLanguage()) {
      // Baidu entries need both the Chinese language setting and a configured Baidu key.
      if (AppHelper.hasBaiduAk()) {
        availableMapTypes.add(NETWORK_MAP_TYPE_BAIDU_NORMAL);
        availableMapTypes.add(NETWORK_MAP_TYPE_BAIDU_SATELLITE);
      }

      // 添加Google地图类型
      if (!AppHelper.isChineseCustomLanguage()) {
        // 如果安装了 Google Play Services
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppHelper.currentActivity) == ConnectionResult.SUCCESS) {
          availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_NORMAL);
          availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_SATELLITE);
        } else {
          availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL);
          availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE);
        }
      }

      // 添加高德地图类型
      availableMapTypes.add(NETWORK_MAP_TYPE_AutoNavi_NORMAL);
      availableMapTypes.add(NETWORK_MAP_TYPE_AutoNavi_SATELLITE);
    } else {
      // 添加韩国Naver地图类型
      if (AppHelper.hasNaverClientId()) {
        // Only four of the six Naver styles are listed; HYBRID and TERRAIN are never offered here.
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL);
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL_CADASTRAL);
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE);
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE_CADASTRAL);
      }

      // 添加韩国Kakao地图类型
      if (AppHelper.hasKakaoAppKey()) {
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_KAKAO_NORMAL);
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_KAKAO_SATELLITE);
        availableMapTypes.add(NETWORK_MAP_TYPE_KOREA_KAKAO_HYBRID);
      }

      // 添加韩国V-World地图类型
      if (AppHelper.isKoreanLanguage()) {
        // VWorld depends only on the Korean language setting, not on any key.
        availableMapTypes.add(NETWORK_MAP_TYPE_VWORLD_SATELLITE);
      }

      // 添加MapKit地图类型
      if (AppHelper.isRussianLanguage()) {
        // Only the normal MapKit style is offered, and only under the Russian language setting.
        availableMapTypes.add(NETWORK_MAP_TYPE_MAPKIT_NORMAL);
      }

      // 添加Google Tile地图类型
      availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL);
      // Outside the Chinese branch the tile-based Google maps are always added, whether or not
      // Play Services is present.
      availableMapTypes.add(NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE);
    }

    // 添加OpenStreetMap地图类型
    availableMapTypes.add(NETWORK_MAP_TYPE_OSM_NORMAL);

    // 添加用户自定义WMS地图类型
    if (!AppHelper.getConfig().isWmsMapDisabled() && !AppHelper.getConfig().isWmsMapHidden()) {
      // Adds one entry per saved WMS layer, using codes 256 + i; codes 256..271 give 16 slots, and
      // from i = 16 on, fromCode returns NETWORK_MAP_TYPE_NULL.
      for (int i = 0; i < WmsLayerManager.getInstance().size(); ++i) {
        availableMapTypes.add(NetworkMapType.fromCode(NetworkMapType.NETWORK_MAP_TYPE_WMS_CUSTOM.getCode() + i));
      }
      // The WMS management entry follows the layer entries and is shown only when WMS is neither
      // disabled nor hidden.
      availableMapTypes.add(NetworkMapType.NETWORK_MAP_WMS_SETTING);
    }

    // 添加地图设置
    availableMapTypes.add(NETWORK_MAP_MAP_SETTING);

    // The list always starts with NETWORK_MAP_TYPE_NULL and ends with NETWORK_MAP_MAP_SETTING,
    // with OSM just before any WMS entries.
    return availableMapTypes;
  }

  /**
   * Masking drops the low nibble, so every style in a family gives the family base: KAKAO_HYBRID
   * is 82 = 0x52, and 0x52 & 0xff0 = 0x50.
   */
  public boolean isKakao() {
    return (getCode() & 0xff0) == 0x50;
  }

  public boolean isNaver() {
    return (getCode() & 0xff0) == 0x40;
  }

  public boolean isMapKit() {
    return (getCode() & 0xff0) == 0x80;
  }

  public boolean isOsm() {
    // VWORLD_SATELLITE is 0x38, which masks to 0x30, so it is also counted as OSM here.
    return (getCode() & 0xff0) == 0x30;
  }

  public boolean isTianDiTu() {
    return (getCode() & 0xff0) == 0x60;
  }

  public boolean isWms() {
    // The upper bound follows the current layer count: with 3 layers, 256..258 are WMS and 259 is
    // not, and negative codes always fail the lower bound.
    return getCode() >= NETWORK_MAP_TYPE_WMS_CUSTOM.getCode() && getCode() < NETWORK_MAP_TYPE_WMS_CUSTOM.getCode() + WmsLayerManager.getInstance().size();
  }

  public int getCode() {
    return code;
  }

  /**
   * Any online base map is shown, as opposed to NETWORK_MAP_TYPE_NULL.
   */
  public boolean isEnabled() {
    return this != NETWORK_MAP_TYPE_NULL;
  }

  /**
   * The saved WMS configurations are switched on and off one by one (and drawn over the base
   * map) unless the base map is itself one of them.
   */
  public boolean isLayerCheckable() {
    // For example, OSM is checkable, while code 257 with at least two saved layers is not, and
    // neither is NETWORK_MAP_TYPE_NULL.
    return isEnabled() && !isWms();
  }

  /**
   * Satellite styles share one icon; hybrid, terrain, vector and cadastral-over-normal styles fall
   * through to the default normal icon.
   */
  public int getIconResId() {
    switch (this) {
      case NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE:
      case NETWORK_MAP_TYPE_GOOGLE_SATELLITE:
      case NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE:
      case NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE_CADASTRAL:
      case NETWORK_MAP_TYPE_BAIDU_SATELLITE:
      case NETWORK_MAP_TYPE_AutoNavi_SATELLITE:
      case NETWORK_MAP_TYPE_TianDiTu_SATELLITE:
      case NETWORK_MAP_TYPE_KOREA_KAKAO_SATELLITE:
      case NETWORK_MAP_TYPE_MAPKIT_SATELLITE:
        return R.drawable.icon_menu_map_satellite;

      case NETWORK_MAP_TYPE_NULL:
        return R.drawable.icon_menu_map_disable;

      case NETWORK_MAP_MAP_SETTING:
        return R.drawable.icon_menu_setting;

      default:
        // NETWORK_MAP_WMS_SETTING also reaches this point, but with code -3 isWms is false, so it
        // gets the normal-map icon.
        if (isWms()) {
          return R.drawable.icon_menu_wms;
        }
        return R.drawable.icon_menu_map_normal;
    }
  }

  /**
   * Localized names come from string resources; the provider name is combined with a localized
   * style word in each pattern's placeholders.
   */
  public String getDisplayName() {
    switch (this) {
      case NETWORK_MAP_WMS_SETTING:
        return AppHelper.getStringById(R.string.string_wms_map_manage);

      case NETWORK_MAP_MAP_SETTING:
        return AppHelper.getStringById(R.string.string_network_map_correct);

      case NETWORK_MAP_TYPE_NULL:
        return AppHelper.getStringById(R.string.string_none);

      case NETWORK_MAP_TYPE_OSM_NORMAL:
        return AppHelper.getStringById(R.string.string_network_type_open_street_map);

      case NETWORK_MAP_TYPE_VWORLD_SATELLITE:
        return "VWorld Satellite";

      case NETWORK_MAP_TYPE_Tencent_NORMAL:
        return "腾讯地图";

      case NETWORK_MAP_TYPE_BAIDU_NORMAL:
        return TextUtil.format2("百度地图(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_BAIDU_SATELLITE:
        return TextUtil.format2("百度地图(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_AutoNavi_NORMAL:
        return TextUtil.format2("高德地图(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_AutoNavi_SATELLITE:
        return TextUtil.format2("高德地图(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_TianDiTu_NORMAL:
        return TextUtil.format2("天地图(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_TianDiTu_SATELLITE:
        return TextUtil.format2("天地图(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_GOOGLE_NORMAL:
        return TextUtil.format2("Google Map(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_GOOGLE_SATELLITE:
        return TextUtil.format2("Google Map(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL:
        return TextUtil.format2("Google Tile Map(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE:
        return TextUtil.format2("Google Tile Map(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_KOREA_KAKAO_NORMAL:
        return TextUtil.format2("Kakao Map(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_KOREA_KAKAO_SATELLITE:
        return TextUtil.format2("Kakao Map(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_KOREA_KAKAO_HYBRID:
        return TextUtil.format2("Kakao Map(%s)", AppHelper.getStringById(R.string.string_network_map_hybrid));

      case NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL:
        return TextUtil.format2("Naver Map(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_KOREA_NAVER_NORMAL_CADASTRAL:
        return TextUtil.format2(
            "Naver Map(%s+%s)", AppHelper.getStringById(R.string.string_network_map_normal), AppHelper.getStringById(R.string.string_network_map_cadastral));

      case NETWORK_MAP_TYPE_KOREA_NAVER_HYBRID:
        return TextUtil.format2("Naver Map(%s)", AppHelper.getStringById(R.string.string_network_map_hybrid));

      case NETWORK_MAP_TYPE_KOREA_NAVER_TERRAIN:
        return TextUtil.format2("Naver Map(%s)", AppHelper.getStringById(R.string.string_network_map_terrain));

      case NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE:
        return TextUtil.format2("Naver Map(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_KOREA_NAVER_SATELLITE_CADASTRAL:
        return TextUtil.format2(
            "Naver Map(%s+%s)", AppHelper.getStringById(R.string.string_network_map_satellite), AppHelper.getStringById(R.string.string_network_map_cadastral));

      case NETWORK_MAP_TYPE_MAPKIT_NORMAL:
        return TextUtil.format2("MapKit(%s)", AppHelper.getStringById(R.string.string_network_map_normal));

      case NETWORK_MAP_TYPE_MAPKIT_SATELLITE:
        return TextUtil.format2("MapKit(%s)", AppHelper.getStringById(R.string.string_network_map_satellite));

      case NETWORK_MAP_TYPE_MAPKIT_HYBRID:
        return TextUtil.format2("MapKit(%s)", AppHelper.getStringById(R.string.string_network_map_hybrid));

      case NETWORK_MAP_TYPE_MAPKIT_VECTOR_MAP:
        return TextUtil.format2("MapKit(%s)", AppHelper.getStringById(R.string.string_network_map_vector_map));

      default:
        if (isWms()) {
          // isWms has already bounded the code, so code - 256 is a valid layer index: code 258
          // reads layer 2's name.
          return TextUtil.format2("WMS[%s]", WmsLayerManager.getInstance().get(getCode() - NETWORK_MAP_TYPE_WMS_CUSTOM.getCode()).name);
        }
        // Reached by a WMS constant beyond the current layer count, since isWms is then false.
        return "Unknown";
    }
  }

  public boolean isAutoNavi() {
    // Tencent is 0x78, so it masks to 0x70 and is also counted as AutoNavi.
    return (getCode() & 0xff0) == 0x70;
  }

  public boolean isBaidu() {
    // Only codes 0 and 1 mask to 0; WMS code 256 masks to 0x100 and negative codes to 0xff0, so
    // neither counts.
    return (getCode() & 0xff0) == 0x00;
  }

  public boolean isGoogle() {
    return (getCode() & 0xff0) == 0x10;
  }

  /**
   * An explicit list rather than a mask: the Baidu, Naver, Kakao, MapKit, WMS and no-map choices
   * all return false.
   */
  public boolean isGlobalMap() {
    switch (this) {
      case NETWORK_MAP_TYPE_GOOGLE_NORMAL:
      case NETWORK_MAP_TYPE_GOOGLE_SATELLITE:
      case NETWORK_MAP_TYPE_GOOGLE_TILE_NORMAL:
      case NETWORK_MAP_TYPE_GOOGLE_TILE_SATELLITE:
      case NETWORK_MAP_TYPE_OSM_NORMAL:
      case NETWORK_MAP_TYPE_VWORLD_SATELLITE:
      case NETWORK_MAP_TYPE_AutoNavi_NORMAL:
      case NETWORK_MAP_TYPE_AutoNavi_SATELLITE:
      case NETWORK_MAP_TYPE_Tencent_NORMAL:
      case NETWORK_MAP_TYPE_TianDiTu_NORMAL:
      case NETWORK_MAP_TYPE_TianDiTu_SATELLITE:
        return true;

      default:
        return false;
    }
  }

  public boolean isGoogleTile() {
    // Codes 32 and 33 mask to 0x20, while GOOGLE_NORMAL (16) masks to 0x10, so isGoogle and
    // isGoogleTile never both hold.
    return (getCode() & 0xff0) == 0x20;
  }

}
