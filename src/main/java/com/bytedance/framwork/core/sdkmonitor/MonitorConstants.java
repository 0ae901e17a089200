/*
 * Gathers the string keys, setting names, request paths and numeric defaults of the monitoring SDK
 * in one place, with no methods and no state beyond these fields. Most values are literal field
 * names, so changing one changes the text written or looked up wherever it is used.
 */
package com.bytedance.framwork.core.sdkmonitor;

public class MonitorConstants {

  /*config*/
  public static final String KEY_AID = "aid";
  public static final String KEY_DEVICE_ID = "device_id";
  public static final String KEY_MONITOR_VERSION = "sdkmonitor_version";
  public static final String MONITOR_TYPE_API_ERROR = "api_error";
    public static final String MONITOR_TYPE_API_ALL = "api_all";
  public static final String MONITOR_TYPE_SERVICE_MONITOR = "service_monitor";
  public static final String MONITOR_CONFIG_REFRESH_TIME =
          "monitor_configure_refresh_time";
  public static final String MONITOR_CONFIG_UPDATE = "monitor_config_update";
  public static final String MONITOR_CONFIG = "monitor_config";
    public static final String MONITOR_NET_CONFIG = "monitor_net_config";
  public static final String KEY_QUERY_MINOR_VERSION = "minor_version";
  public static final String MONITOR_CONFIG_CALCULATE_TIME =
          "monitor_last_calculate_timestamp";
  public static final String MONITOR_CONFIG_FULL_CALCULATE_TIME =
          "monitor_last_full_calculate_timestamp";

  public static final String KEY_MONITOR_FROM = "monitor_from";
  public static final String MONITOR_FROM_SDK = "sdk";
    public static final String HOST_APP_ID = "host_aid";

    public static final String HOST_APP_PACKAGE_NAME = "package_name";


    /**
     * Both paths are relative, beginning with a slash and naming no host or scheme.
     */
    public static final String SETTING_V5_PATH = "/monitor/appmonitor/v5/batch_settings";

  public static final String COLLECT_PATH = "/monitor/collect/";

  /**
   * Unlike the constants above, this and the general-setting names after it are public static but
   * not final, so any code may reassign them at runtime and every reader then sees the new text.
   */
  public static String COMPRESS_TYPE = "compress_type";
  /*>>>>>>>>>>>>>>general event report_interval setting and log melting setting<<<<<<<<<<<*/

    public static String SETTING_GENERAL = "general";
    public static String SETTING_GENERAL_API="slardar_api_settings";
    public static String SETTING_GENERAL_API_FETCH="fetch_setting";
  public static String SETTING_GENERAL_API_FETCH_INTERVAL="fetch_setting_interval";
  public static String SETTING_GENERAL_API_REPORT="report_setting";
    public static String SETTING_NETWORK="network";
    public static String SETTING_GENERAL_ENABLE_REPORT_INTERNAL_EXCEPTION = "enable_report_internal_exception";
    public static String SETTING_CUSTOM_EVENT="custom_event_settings";
    public static String SETTING_NETWORK_IMAGE_MODULES ="network_image_modules";




  //************Keys********
  static final String KEY_OVERSEA = "oversea";

  /**
   * Like KEY_OVERSEA above, the keys from here to the channel key have package access, so only
   * classes in com.bytedance.framwork.core.sdkmonitor can use them.
   */
  static final String KEY_APP_VERSION = "app_version";
  static final String KEY_VERSION_CODE = "version_code";
  static final String KEY_VERSION_NAME = "version_name";

  static final String KEY_PLATFORM = "device_platform";
  static final String KEY_DEVICE_MANUFACTURER = "device_manufacturer";
  static final String KEY_DEVICE_BRAND = "device_brand";
  static final String KEY_DEVICE_MODEL = "device_model";
  static final String KEY_OS_VERSION = "os_version";
  static final String KEY_OS = "os";
  static final String KEY_OS_API = "os_api";

  static final String KEY_CHANNEL = "channel";


  /*network*/
  public static final long MIN_FETCH_SETTING_INTERVAL = 600;
  /**
   * Written as 20 * 60, giving 1200, which is twice MIN_FETCH_SETTING_INTERVAL's 600 in whatever
   * unit the two share.
   */
  public static final long FETCH_SETTING_INTERVAL = 20 * 60;
  //每次log 日志最大的上传数量
  public static final int LOG_REPORT_COUNT = 100;

  public static final int LOG_REPORT_INTERVAL = 60;

  // 默认关闭错误api
  public static final int DISABLE_ERROR_API = 0;
  /**
   * Holds the same value 0 as DISABLE_ERROR_API; the two are separate constants, so changing one
   * does not change the other.
   */
  public static final int ENABLE_NET_STATA = 0;
}
