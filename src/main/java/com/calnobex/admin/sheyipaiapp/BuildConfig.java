package com.calnobex.admin.sheyipaiapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calnobex.admin.sheyipaiapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sougou";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.5.4";
}
