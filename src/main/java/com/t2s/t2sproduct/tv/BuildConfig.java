package com.t2s.t2sproduct.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.t2s.t2sproduct.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 153;
  public static final String VERSION_NAME = "9.14";
  public static final boolean USB_SUPPORT = false;
  public static final String APP_TYPE = "DIGITAL_BOARD";
}
