package com.ralberen.keyboard;

public final class BuildConfig {
  public static final String author = "liMing";
  public static final String versionCodeText = "010002";
  public static final boolean isStatsEnabled = true;
  public static final String buildTime = "2023-11-15-1033";
  public static final String versionName = "1.0.2";
  public static final boolean isBeta = false;
  public static final boolean isCrashReportEnabled = false;
  public static final boolean isLogEnabled = false;
  public static final boolean isAlpha = false;
  public static final boolean isOfflineMode = false;
  public static final boolean isDefaultEnabled = false;
  public static final String channelId = "0";
  public static final boolean isTest = false;
  public static final int versionCode = 10002;
  public static final String flavor = "miyu";
  public static final String applicationId = "com.ralberen.keyboard";
  public static final String buildType = "release";
  public static final boolean isDebug = false;
}
