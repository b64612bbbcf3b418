package com.valraren.splay;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.valraren.splay";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "5.0.94";
  public static final long VERSION_CODE = 94;
}
