package com.adobe.creativesdk.foundation.auth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.adobe.creativesdk.foundation.auth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "9.28.29-743";

  public static final String SKU_SUBSCRIPTION_YEARLY = "adobe.csdk.sample.app.subscription.yearly";
  public static final String SKU_SUBSCRIPTION_WEEKLY = "adobe.csdk.sample.app.subscription.weekly";
  public static final String SKU_SUBSCRIPTION_MONTHLY = "adobe_csdk_sample_app_subscription_monthly";
  public static final String SKU_PRODUCT_FEATURE = "adobe_csdk_sample_app_product_feature";

  public static final String SKU_SUBSCRIPTION_PAID_YEARLY = "com.adobe.creativesdk.sample.yearly.paid";
  public static final String SKU_SUBSCRIPTION_PAID_MONTHLY = "com.adobe.creativesdk.sample.monthly.paid";
  public static final String SKU_SUBSCRIPTION_PAID_WEEKLY = "com.adobe.creativesdk.sample.weekly.paid";
  public static final String SKU_SUBSCRIPTION_PAID_6_MONTHLY = "com.adobe.creativesdk.sample.sixmonths.paid";
  public static final String SKU_SUBSCRIPTION_PAID_3_MONTHLY = "com.adobe.creativesdk.sample.threemonths.paid";

  public static final String SKU_SUBSCRIPTION_ASHUTOSH_WEEKLY = "com.adobe.creativesdk.sample.testera.weekly";
  public static final String SKU_SUBSCRIPTION_ASHUTOSH_MONTHLY = "com.adobe.creativesdk.sample.testera.monthly";
  public static final String SKU_SUBSCRIPTION_ASHUTOSH_YEARLY = "com.adobe.creativesdk.sample.testera.yearly";

  public static final String SKU_SUBSCRIPTION_AISHWARYA_WEEKLY = "com.adobe.creativesdk.sample.testerb.weekly";
  public static final String SKU_SUBSCRIPTION_AISHWARYA_MONTHLY = "com.adobe.creativesdk.sample.testerb.monthly";
  public static final String SKU_SUBSCRIPTION_AISHWARYA_YEARLY = "om.adobe.creativesdk.sample.testerb.yearly";

  public static final String SKU_SUBSCRIPTION_KANKANA_WEEKLY = "com.adobe.creativesdk.sample.testerc.weekly";
  public static final String SKU_SUBSCRIPTION_KANKANA_MONTHLY = "com.adobe.creativesdk.sample.testerc.monthly";
  public static final String SKU_SUBSCRIPTION_KANKANA_YEARLY = "com.adobe.creativesdk.sample.testerc.yearly";


  public static final String SKU_SUBSCRIPTION_FREE_WEEKLY_SAMSUNG = "com.adobe.creativesdk.sample.weekly.free.samsung";
  public static final String SKU_SUBSCRIPTION_FREE_MONTHLY_SAMSUNG = "com.adobe.creativesdk.sample.monthly.free.samsung";
  public static final String SKU_SUBSCRIPTION_FREE_YEARLY_SAMSUNG = "com.adobe.creativesdk.sample.yearly.free.samsung";
  public static final String SKU_SUBSCRIPTION_FREE_6_MONTHS_SAMSUNG = "com.adobe.creativesdk.sample.sixmonths.free.samsung";
  public static final String SKU_SUBSCRIPTION_FREE_3_MONTHS_SAMSUNG = "com.adobe.creativesdk.sample.threemonths.free.samsung";



  public static final String SKU_SUBSCRIPTION_PAID_YEARLY_SAMSUNG = "com.adobe.creativesdk.sample.yearly.paid.samsung";
  public static final String SKU_SUBSCRIPTION_PAID_MONTHLY_SAMSUNG = "com.adobe.creativesdk.sample.monthly.paid.samsung";
  public static final String SKU_SUBSCRIPTION_PAID_WEEKLY_SAMSUNG = "com.adobe.creativesdk.sample.weekly.paid.samsung";
  public static final String SKU_SUBSCRIPTION_PAID_6_MONTHS_SAMSUNG = "com.adobe.creativesdk.sample.sixmonths.paid.samsung";
  public static final String SKU_SUBSCRIPTION_PAID_3_MONTHS_SAMSUNG = "com.adobe.creativesdk.sample.threemonths.paid.samsung";

}
