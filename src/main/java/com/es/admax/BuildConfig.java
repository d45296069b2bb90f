package com.es.admax;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.es.admax";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 110;
  public static final String VERSION_NAME = "1.6.110";
  public static final String flavor = "full";
  public static final Boolean deployRelease = true;
  public static final Integer runMod = 1;
  public static final String tag = "100071";
  public static final String hostUrl = "http://sdk.vendor.example";
}
