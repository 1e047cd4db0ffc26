package com.oblefen.weather;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final Boolean DEBUG_ABLE = false;

  public static final String APPLICATION_ID = "com.oblefen.weather";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "2.5.8";
}
