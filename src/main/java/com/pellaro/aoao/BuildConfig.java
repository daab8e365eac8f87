package com.pellaro.aoao;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pellaro.aoao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ALI";
  public static final int VERSION_CODE = 2019051710;
  public static final String VERSION_NAME = "3.3.18";
}
