package de.renvevia.acardo.couponplatz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.renvevia.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2024061001;
  public static final String VERSION_NAME = "8.0.8";
}
