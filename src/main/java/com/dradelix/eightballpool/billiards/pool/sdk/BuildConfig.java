package com.dradelix.eightballpool.billiards.pool.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dradelix.eightballpool.billiards.pool.sdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.dradelix.eightballpool.billiards.pool.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String BUILD_TIME = "2020-05-06 15:33:02";
  public static final String applicationIdHost = "com.dradelix.eightballpool.billiards.pool.sdk";
  public static final String gitHash = "c7602b4";
  public static final String minSdkVersion = "DefaultApiVersion{mApiLevel=21, mCodename='null'}";
  public static final String procAnim = "com.dradelix.eightballpool.billiards.pool.sdk_anim";
  public static final String procDaemon = "com.dradelix.eightballpool.billiards.pool.sdk_daemon";
  public static final String procDownload = "com.dradelix.eightballpool.billiards.pool.sdk_download";
  public static final String procGame = "com.dradelix.eightballpool.billiards.pool.sdk_game";
  public static final String procUI = "com.dradelix.eightballpool.billiards.pool.sdk";
  public static final String suffixProDaemon = "_daemon";
}
