package com.yzq.ikan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yzq.ikan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hiapk";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.3";
}
