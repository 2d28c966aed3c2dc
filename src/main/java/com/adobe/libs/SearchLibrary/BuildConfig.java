package com.adobe.libs.SearchLibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.adobe.libs.SearchLibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 210000100;
  public static final String VERSION_NAME = "1.0.0";
  public static final String DIST_TYPE = "develop";
  public static final int BRANCH_BUILD_NUM = 10136;
}
