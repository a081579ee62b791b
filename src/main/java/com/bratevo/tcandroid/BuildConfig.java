package com.bratevo.tcandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bratevo.tcmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String appType = "mobile";
  public static final String refDirRoot = "/tcmobile";
}
