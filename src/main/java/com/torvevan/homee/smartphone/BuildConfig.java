package com.torvevan.homee.smartphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvevan.homee.smartphone.nvb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nvb";
  public static final int VERSION_CODE = 205;
  public static final String VERSION_NAME = "2.31.1";
}
