package com.norbelio.virtual;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norbelio.virtual";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppo";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.4.0";
  public static final boolean IS_PREVIEW = false;
}
