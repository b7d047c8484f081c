package com.veltania.birdseye;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltania.birdseye";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BirdsEye";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.2.65";
}
