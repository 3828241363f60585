package com.prirara.rtk.firmwareupdate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirara.rtk.firmwareupdate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AppRelease";
  public static final String BASE_URL = "https://app.example";
}
