package com.calravel;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.calravel.pra.wbgo";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "wbgo";

  public static final int VERSION_CODE = 318;

  public static final String VERSION_NAME = "4.5.3";
}
