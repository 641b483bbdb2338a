package com.example.printer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kwikorder.print";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String TASTYIGNITER_API_TOKEN = "";
  public static final String TASTYIGNITER_ACCEPTED_STATUS_ID = "1";
  public static final String TASTYIGNITER_ORDERS_URL = "";
  public static final String TASTYIGNITER_READY_STATUS_ID = "5";
  public static final String TASTYIGNITER_MISSED_STATUS_ID = "10";
}
