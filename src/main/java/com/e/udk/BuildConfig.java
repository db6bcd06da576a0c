package com.e.udk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.e.udk";
  public static final String BUILD_TYPE = "prod";
  public static final boolean DEV_ON = false;
}
