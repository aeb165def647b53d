package com.oblevex.justinmobile.obscured;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oblevex.commons";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_FLAVOR_DEBUG = false;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.3.7";
}
