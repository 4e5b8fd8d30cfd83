package com.dorrotec.suzhou;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrotec.suzhou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "示例应用";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "V2.3.20170731";
}
