package com.cyvilio.petowner;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyvilio.petowner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 585;
  public static final String VERSION_NAME = "4.2.1";
  public static final String BASE_URL = "https://api.petcare.example";
  public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
  public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
  public static final String SUPPORT_ORG_ID = "YOUR_SUPPORT_ORG_ID";
  public static final String ENV = "prod";
  public static final String SUPPORT_URL = "https://www.salesforce.com/servlet/servlet.WebToCase?encoding=UTF-8";
}
